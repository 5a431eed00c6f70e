/*
 * Plain holder pairing an app.curve.CurveData source with a name, index, x and y arrays, unit,
 * label and weights; its private constructor starts every field null or zero.
 */
package app.config;

/**
 * Holds data values for a curve
 */
final class CurveData {
    public app.curve.CurveData source;
    public String name;
    public int index;
    public double[] xValues;
    public double[] yValues;
    public String unit;
    public String label;
    public double[] weights;

    private CurveData() {
        source = null;
        name = null;
        index = 0;
        xValues = null;
        yValues = null;
        unit = null;
        label = null;
        weights = null;
    }
}
