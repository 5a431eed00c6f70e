package app.chart;

import app.coordinator.DisplayConstants;
import app.curve.CurveVersion;
import app.curve2.LasUtils;
import app.memory.MathUtil;
import com.cynolia.data.DoubleVector;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Axis series for a main track with two limit curves and two threshold values,
 * able to find where the main track crosses them.
 */
public final class ThresholdCrossingSeries extends AutoRangeSeries {

    public static Color[] palette = new Color[] { DisplayConstants.GREEN_DARK, Color.magenta, DisplayConstants.ORANGE_DARK };
    private Color lineColor = null;
    private CurveVersion trackMain = null;
    private CurveVersion trackHigh = null;
    private CurveVersion trackMid = null;
    private CurveVersion trackLow = null;
    private double thresholdLow = Double.NaN;
    private double thresholdHigh = Double.NaN;

    /** Create a threshold crossing series over the requested X range. */
    public ThresholdCrossingSeries(double min, double max, Color lineColor) {
        super(min, max);
        // Set color
        this.lineColor = (lineColor == null ? Color.blue : lineColor);
    }

    /** Assign the curves that participate in threshold detection. */
    public final void assignSources(CurveVersion trackP, CurveVersion trackM, CurveVersion trackL, CurveVersion trackH) {
        // Set the series
        this.trackMain = trackP;
        this.trackHigh = trackH;
        this.trackMid = trackM;
        this.trackLow = trackL;
        // Assign to the component
        setSources(trackHigh, trackMid, trackLow, trackMain);
        setPrimarySource(trackMain);
    }

    /** Activate one of the four threshold-crossing series. */
    public final void selectSource(int index) {
        // Determine the series to activate
        CurveVersion trk = null;
        if (index == 0) {
            trk = trackLow;
        } else if (index == 1) {
            trk = trackMain;
        } else if (index == 2) {
            trk = trackMid;
        } else if (index == 3) {
            trk = trackHigh;
        }
        setSelected(trk);
    }

    /**
     * Collect the intervals where the main track lies below the lower limits or above
     * the upper limits, as {start, end, direction} entries.
     */
    public final List collectCrossings(List curves) {
        // Just in case the list has an instance
        if (curves != null && !curves.isEmpty()) {
            curves.clear();
        }
        // Value must be valid
        if (trackMain != null && trackMain.hasData()) {
            // Compare main track data
            List<DoubleVector> ovlData = trackMain.getPoints();
            List<DoubleVector> midData = (trackMid == null ? null : trackMid.getPoints());
            List<DoubleVector> lowData = (trackLow == null ? null : trackLow.getPoints());
            final boolean hasM = (midData != null && !midData.isEmpty());
            final boolean hasL = (lowData != null && !lowData.isEmpty());
            final boolean hasT0 = MathUtil.isFiniteNumber(thresholdLow);
            final boolean hasT1 = MathUtil.isFiniteNumber(thresholdHigh);
            final int count = ovlData.size();
            final int[] idx = new int[] { 0, 0 };
            final int[] rows = new int[] { hasM ? midData.size() : 0, hasL ? lowData.size() : 0 };
            final boolean[] has = new boolean[] { hasM, hasL };
            final boolean[] threshValid = new boolean[] { hasT0, hasT1 };
            final double[] threshold = new double[] { thresholdLow, thresholdHigh };
            final List[] points = new List[] { midData, lowData };
            final double[] range = new double[2];
            final double[] lpvec = new double[2];
            final double[] rpvec = new double[2];
            final double[] control = new double[2];
            // Crossing state
            double lastValue = Double.NaN, pos = Double.NaN;
            int lastMode = 0, i;
            // Loop through the values and check them
            for (i = 0; i < count; i++) {
                // Obtain the value
                double[] vec = ovlData.get(i).getValues();
                // Set the current position
                control[0] = vec[0];
                control[1] = vec[1];
                // Check for start
                if (i == 0) {
                    lpvec[0] = vec[0] - 0.01;
                    lpvec[1] = Double.NaN;
                }
                else {
                    // Obtain the previous vector
                    double[] prev = ovlData.get(i - 1).getValues();
                    lpvec[0] = prev[0];
                    lpvec[1] = prev[1];
                }
                // Status flag
                int mode = 0;
                // Check the vector
                if (MathUtil.isValidArray(vec)) {
                    // Check the lower limits, then the upper limits
                    for (int n = 0; mode == 0 && n < 2; n++) {
                        // Change polarity
                        final int flip = (2 * n - 1);
                        // Horizontal line threshold
                        if (mode == 0 && threshValid[n] && flip * vec[1] > flip * threshold[n]) {
                            // Match on the threshold value
                            mode = flip;
                            // Copy the control vector
                            range[0] = lpvec[0];
                            range[1] = threshold[n];
                            // Override the control values
                            rpvec[0] = control[0];
                            rpvec[1] = threshold[n];
                        }
                        // Curve limit
                        if (mode == 0 && has[n]) {
                            // Obtain curve vector for comparison
                            List<DoubleVector> ldtv = points[n];
                            // Advance to the last limit point at or before the current position
                            for (int k = idx[n]; k < rows[n] && ldtv.get(k).getValues()[0] <= vec[0] + ULP_TOLERANCE; k++) {
                                idx[n] = k;
                            }
                            // Initialize the comparison value
                            double cval = Double.NaN;
                            // Check if inside the range
                            if (idx[n] < rows[n] - 1 && vec[0] + ULP_TOLERANCE >= ldtv.get(idx[n]).getValues()[0]) {
                                // Obtain the current control line value
                                double[] rpvec0 = ldtv.get(idx[n]).getValues();
                                double[] rpvec1 = ldtv.get(idx[n] + 1).getValues();
                                // Set the comparison value
                                cval = rpvec0[1];
                                // Check for valid position
                                if (MathUtil.isValidArray(rpvec0) && MathUtil.isValidArray(rpvec1)) {
                                    // Interpolate the control value
                                    cval = LasUtils.interpolate(vec[0], rpvec0[0], rpvec0[1], rpvec1[0], rpvec1[1]);
                                }
                                // Set the control vector
                                range[0] = rpvec0[0];
                                range[1] = rpvec0[1];
                                // Override the control values
                                rpvec[0] = rpvec1[0];
                                rpvec[1] = rpvec1[1];
                            }
                            // Check for overreach
                            else if (idx[n] == rows[n] - 1 && Math.abs(vec[0] - ldtv.get(idx[n]).getValues()[0]) <= 2.0 * ULP_TOLERANCE) {
                                // Obtain the last value
                                double[] rpvec0 = ldtv.get(idx[n]).getValues();
                                // Set the comparison value
                                cval = rpvec0[1];
                                // Set the control vector
                                range[0] = rpvec0[0];
                                range[1] = rpvec0[1];
                                // Override the control values
                                rpvec[0] = rpvec0[0] + 0.01;
                                rpvec[1] = Double.NaN;
                            }
                            // Analyze comparison value
                            if (mode == 0 && MathUtil.isFiniteNumber(cval) && flip * vec[1] > flip * cval) {
                                mode = flip;
                            }
                        }
                    }
                }
                // Change in status from last mode
                if (lastMode != mode) {
                    // Determine the midpoint to display between the two
                    double minerr = (lpvec[0] + control[0]) / 2.0;
                    // Close crossing
                    if (lastMode != 0) {
                        // Create if necessary
                        if (curves == null) {
                            curves = new ArrayList();
                        }
                        // Add the finished interval
                        curves.add(new double[] { lastValue, minerr, lastMode });
                        // Clear the last value
                        lastValue = Double.NaN;
                    }
                    // Open crossing
                    if (mode != 0) {
                        lastValue = minerr;
                    }
                    // Assign new mode
                    lastMode = mode;
                }
                else if (lastMode != 0 && i >= count - 1) {
                    // Create if necessary
                    if (curves == null) {
                        curves = new ArrayList();
                    }
                    // Create the new vector
                    pos = control[0];
                    curves.add(new double[] { lastValue, pos, lastMode });
                    // Clear the last value
                    lastValue = Double.NaN;
                    lastMode = 0;
                }
            }
        }
        return curves;
    }

    /** Set the color used for the main track. */
    public final void setLineColor(Color color) {
        lineColor = (color == null ? lineColor : color);
    }

    /** Return the color used for the main track. */
    public final Color getLineColor() {
        return lineColor;
    }

    /** Return the color of the middle curve. */
    public static Color getAccentColor() {
        return palette[1];
    }

    /** Return the color of the low curve. */
    public static Color getAltColor() {
        return palette[2];
    }

    /** Set the one or two threshold positions drawn on the graph. */
    public final void setThresholds(double value1, double value2) {
        thresholdLow = value1;
        thresholdHigh = value2;
        prepare();
    }

    @Override
    public final Color getColor2(CurveVersion t) {
        // Check for valid source
        if (t == null) {
            return Color.lightGray;
        }
        // Match the source to its color
        else if (t.equals(trackMain)) {
            return lineColor;
        }
        else if (t.equals(trackHigh)) {
            return palette[0];
        }
        else if (t.equals(trackMid)) {
            return palette[1];
        }
        else if (t.equals(trackLow)) {
            return palette[2];
        }
        // Use default color
        else {
            return Color.gray;
        }
    }

    @Override
    public final void prepare() {
        // Process as normal
        super.prepare();
        // Adjust overall and inside range for threshold values
        extendRange(thresholdLow);
        extendRange(thresholdHigh);
    }

    /**
     * Extend the current range and labels when a threshold value lies outside the
     * curve bounds.
     */
    private void extendRange(double value) {
        if (MathUtil.isFiniteNumber(value)) {
            if (!MathUtil.isFiniteNumber(vec2_overall[0]) || value + ULP_TOLERANCE < vec2_overall[0]) {
                vec2_overall[0] = value;
            }
            if (!MathUtil.isFiniteNumber(vec2_primary[0]) || value + ULP_TOLERANCE < vec2_primary[0]) {
                vec2_primary[0] = value;
                vec_labels[0] = LasUtils.formatNumberWith(vec2_primary[0], false, false);
            }
            if (!MathUtil.isFiniteNumber(vec2_overall[1]) || value > vec2_overall[1] + ULP_TOLERANCE) {
                vec2_overall[1] = value;
            }
            if (!MathUtil.isFiniteNumber(vec2_primary[1]) || value > vec2_primary[1] + ULP_TOLERANCE) {
                vec2_primary[1] = value;
                vec_labels[1] = LasUtils.formatNumberWith(vec2_primary[1], false, false);
            }
        }
    }

}
