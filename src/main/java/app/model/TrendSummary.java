/*
 * Holds a trend's mode, x and y ranges and a table of points. It renders as one formatted value
 * drawn from the third column of the points.
 */
package app.model;

import app.curve2.LasUtils;
import app.memory.MathUtil;

/**
 * Trend evaluation result with axis ranges and points.
 */
public class TrendSummary
{
    public int mode = -1;

    public double xMin = Double.NaN;
    public double xMax = Double.NaN;

    public double yMin = Double.NaN;
    public double yMax = Double.NaN;

    public double[][] points = null;


    @Override
    public String toString()
    {
        if (this.points == null)
        {
            return ("(empty)");
        }

        // When either axis range is set and increasing, the smallest third-column value is chosen,
        // otherwise the largest. For example, yMin 0 and yMax 10 with values 3 and 7 give 3.
        boolean inverse = ((MathUtil.bothSet(this.yMin, this.yMax) &&
            this.yMin < this.yMax) || (MathUtil.bothSet(this.xMin, this.xMax) &&
            this.xMin < this.xMax));

        double best = (inverse) ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
        int row = 0;

        while (row < this.points.length)
        {
            // Every row needs at least three columns. Rows whose third value fails MathUtil.isSet
            // are skipped, and if none pass, the infinite starting value is formatted.
            if (MathUtil.isSet(this.points[row][2]))
            {
                best = (inverse) ? Math.min(best, this.points[row][2]) : Math.max(best, this.points[row][2]);
            }

            row++;
        }

        return (LasUtils.formatNumberFlags(best, false, true));
    }
}
