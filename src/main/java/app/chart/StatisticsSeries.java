package app.chart;

import app.config.CurvesListener;
import app.curve.CurveVersion;
import app.ini.IniFile;
import java.awt.Color;
import java.util.Arrays;
import java.util.DoubleSummaryStatistics;
import java.util.List;

/**
 * Axis series whose scale, labels, colors and direction come from each curve itself.
 */
public class StatisticsSeries extends TrackPanel implements CurvesListener {

    // Workspace
    private double[] vec2_xrng = null;
    private double[] vec2_scale = null;

    /** Create a statistics series for the given visible X range. */
    public StatisticsSeries(double min, double max) {
        super(min, max);
        vec2_scale = new double[2];
        vec2_xrng = new double[] { Double.NaN, Double.NaN };
    }

    /** Configure the curves that participate in statistics generation. */
    public final void setSeries(List curves) {
        tracks = curves;
    }

    /** Compute the combined bounds of all curves with data, or NaN when empty or degenerate. */
    public final double[] getStatRange() {
        // Reset range
        vec2_xrng[0] = Double.NaN;
        vec2_xrng[1] = Double.NaN;
        // Check for valid value
        if (tracks != null && !tracks.isEmpty()) {
            // Calculate the range for conversion
            DoubleSummaryStatistics stats;
            if ((stats = tracks.stream().filter(CurveVersion::hasData).map(CurveVersion::getXBounds).flatMapToDouble(s -> Arrays.stream(s)).summaryStatistics()) != null
                    && stats.getMin() < stats.getMax()) {
                // Assign scale
                vec2_xrng[0] = stats.getMin();
                vec2_xrng[1] = stats.getMax();
            }
        }
        // Return the available range
        return vec2_xrng;
    }

    @Override
    public final void onCurvesChanged(List newCurves) {
        // Set the new curve array
        setSeries(newCurves);
    }

    @Override
    public final void prepare() {
        // Nothing to prepare
    }

    /** Compute the values of a curve for the requested mode from its current scale. */
    @Override
    protected final double[] computeValues(CurveVersion t, int tab, double[] a) {
        // Calculate from the current scale
        if (t != null) {
            a = t.getRange(tab, getScale(t), null);
        }
        return a;
    }

    @Override
    public Color getColor2(CurveVersion t) {
        // Use the curve's own color when set
        return (t == null || t.getColor() == null ? Color.lightGray : t.getColor());
    }

    @Override
    public double[] getScale(CurveVersion t) {
        // Just return the current scale
        return (t == null ? null : t.computeAxisLabels(vec2_scale));
    }

    @Override
    public String[] getLabels(CurveVersion t) {
        // Obtain the array
        String[] labels = (t == null ? null : t.getLabels());
        // Check for valid configuration
        if (labels != null) {
            // Check each label
            for (int i = 0; i < labels.length; i++) {
                // Make sure the label is not null
                labels[i] = IniFile.trimOrDefault(labels[i], "");
            }
        }
        return labels;
    }

    @Override
    public boolean isReversed(CurveVersion t) {
        // Follow the curve's direction
        return (t == null ? false : t.isReversed());
    }

    @Override
    public boolean isLogScale(CurveVersion t) {
        // Obtain the scale type
        return (t == null ? false : t.isLogX());
    }

}
