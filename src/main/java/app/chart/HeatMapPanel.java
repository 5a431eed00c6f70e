/*
 * Draws a scatter plot in which each item becomes a value array; two entries give its position and
 * a third picks its color. setData copies these arrays and drops those too short for the current
 * indices, so setIndices and setColorRange must come before it. updateRanges after setData sets
 * the axis ranges from the data; setXValues and setYValues can replace them. paintComponent maps
 * the values into a bordered area inside the margin and draws a dot for each point in range. It
 * then draws an optional horizontal line and labels for the y bounds and the x maximum.
 */
package app.chart;

import app.coordinator.DisplayConstants;
import app.curve2.LasUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.JPanel;

/**
 * Scatter of data points (one value pair per item), each point colored between two colors by one of its values;
 * translucent points let dense regions build up.
 */
public final class HeatMapPanel extends JPanel {

    /**
     * Sets the alpha of every point color: 96 when true, 255 when false.
     */
    private final boolean translucent;
    private int margin = 0;
    private int xIndex = 0, yIndex = 1, colorIndex = 1;
    private Color lowColor = Color.blue, highColor = Color.red;
    private boolean blend = true;
    /**
     * Each range holds [min, max]; the NaN start values make paintComponent draw only the border
     * until ranges are set. A null zValues colors every point at the midpoint.
     */
    private double[] xValues = { Double.NaN, Double.NaN }, yValues = { Double.NaN, Double.NaN }, zValues = null;
    private Color lineColor = null;
    private double lineValue = Double.NaN;
    private List<double[]> points = new ArrayList<>();

    public HeatMapPanel(boolean translucent) {
        this.translucent = translucent;
        setBackground(Color.white);
    }

    public final void setMargin(int margin) {
        // Negative margins are clamped to 0.
        this.margin = Math.max(0, margin);
    }

    /** Colors the points by value [index]: low color at or below the first z value, high color at or above the second. */
    public final void setColorRange(int index, Color low, Color high, boolean blend) {
        colorIndex = index;
        lowColor = low;
        highColor = high;
        this.blend = blend;
    }

    public final void setZValues(double[] zValues) {
        this.zValues = zValues;
    }

    /** Selects which values of a point give its x and y position. */
    public final void setIndices(int x, int y) {
        xIndex = x;
        yIndex = y;
    }

    /** A horizontal reference line at the y value (none when NaN). */
    public final void setLine(Color color, double y) {
        lineColor = color;
        lineValue = y;
    }

    /** Maps every item to its values (the mapper may reuse its array, so each result is copied). */
    public final void setData(List items, Function mapper) {
        points = new ArrayList<>();
        for (int i = 0; items != null && i < items.size(); i++) {
            double[] p = (double[]) mapper.apply(items.get(i));
            // The array must be long enough for the largest index: with x 0, y 1 and color index
            // 3, it needs at least 4 values.
            if (p != null && p.length > Math.max(Math.max(xIndex, yIndex), colorIndex)) {
                // Copied, because the mapper may return the same array for each item.
                points.add(p.clone());
            }
        }
    }

    /** Sets the x and y ranges to those of the data. */
    public final void updateRanges() {
        // With no finite value at an index, rangeOf returns {+Infinity, -Infinity}, which
        // paintComponent rejects as not finite.
        xValues = rangeOf(xIndex);
        yValues = rangeOf(yIndex);
    }

    public final void setXValues(double[] xValues) {
        this.xValues = xValues.clone();
    }

    public final void setYValues(double[] yValues) {
        this.yValues = yValues.clone();
    }

    private double[] rangeOf(int index) {
        // Non-finite values are skipped: values 3, NaN and 7 give [3, 7].
        double[] range = { Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY };
        for (double[] p : points) {
            if (LasUtils.isFiniteValue(p[index])) {
                range[0] = Math.min(range[0], p[index]);
                range[1] = Math.max(range[1], p[index]);
            }
        }
        return range;
    }

    private Color colorOf(double z) {
        // t is the position of z between the two z values, clamped to [0, 1]; with z values [0,
        // 10] and z = 2.5, t = 0.25, so blending blue (0,0,255) toward red gives (64, 0, 191).
        // Missing or equal z values keep t at 0.5.
        double t = 0.5;
        if (zValues != null && zValues.length > 1 && zValues[1] != zValues[0]) {
            t = Math.min(1, Math.max(0, (z - zValues[0]) / (zValues[1] - zValues[0])));
        }
        if (!blend) {
            // Without blending, t snaps to 0 or 1; Math.round(0.5) is 1, so with no usable z
            // values every point gets the high color.
            t = Math.round(t);
        }
        return new Color((int) Math.round(lowColor.getRed() + t * (highColor.getRed() - lowColor.getRed())),
                (int) Math.round(lowColor.getGreen() + t * (highColor.getGreen() - lowColor.getGreen())),
                (int) Math.round(lowColor.getBlue() + t * (highColor.getBlue() - lowColor.getBlue())), translucent ? 96 : 255);
    }

    @Override
    protected final void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The minus one keeps the right and bottom border lines inside the component.
        int left = margin, top = margin, width = getWidth() - 2 * margin - 1, height = getHeight() - 2 * margin - 1;
        g.setColor(Color.gray);
        g.drawRect(left, top, width, height);
        double dx = xValues[1] - xValues[0], dy = yValues[1] - yValues[0];
        // Nothing more is drawn when the area is too small or a range is not finite or has no
        // width; for example, all points sharing one x give dx = 0.
        if (width < 4 || height < 4 || !LasUtils.allFinite(xValues) || !LasUtils.allFinite(yValues) || dx <= 0 || dy <= 0) {
            return;
        }
        for (double[] p : points) {
            if (LasUtils.isFiniteValue(p[xIndex]) && LasUtils.isFiniteValue(p[yIndex])) {
                // Linear mapping: with x range [0, 100] and width 200, a value of 25 lands at left
                // + 50. The y mapping is flipped, so larger values are drawn higher.
                int x = left + (int) Math.round((p[xIndex] - xValues[0]) / dx * width);
                int y = top + height - (int) Math.round((p[yIndex] - yValues[0]) / dy * height);
                // Points outside the set ranges are skipped, so ranges narrower than the data clip
                // it.
                if (x >= left && x <= left + width && y >= top && y <= top + height) {
                    g.setColor(colorOf(p[colorIndex]));
                    // A 5 by 5 dot centered on the mapped point.
                    g.fillOval(x - 2, y - 2, 5, 5);
                }
            }
        }
        if (LasUtils.isFiniteValue(lineValue)) {
            // The line's y uses the same flipped mapping as the points.
            int y = top + height - (int) Math.round((lineValue - yValues[0]) / dy * height);
            g.setColor(lineColor == null ? Color.gray : lineColor);
            g.drawLine(left, y, left + width, y);
        }
        g.setColor(Color.black);
        int ascent = g.getFontMetrics().getAscent();
        // The y maximum is drawn at top left, the y minimum at bottom left, and the x maximum
        // right-aligned at bottom right; the x minimum gets no label.
        g.drawString(DisplayConstants.TWO_DECIMAL_FORMAT.format(yValues[1]), left + 2, top + ascent);
        g.drawString(DisplayConstants.TWO_DECIMAL_FORMAT.format(yValues[0]), left + 2, top + height - 2);
        String xMax = DisplayConstants.TWO_DECIMAL_FORMAT.format(xValues[1]);
        g.drawString(xMax, left + width - 2 - g.getFontMetrics().stringWidth(xMax), top + height - 2);
    }
}
