/*
 * Mutable holder for axis settings: range, step, precision, auto and logarithmic modes, unit and
 * title text, and offset, with auto-scaling on by default.
 */
package app.model;

/**
 * Scale/axis configuration for a graph.
 */
public class ScaleSettings
{
    public double minScale = 0.0;
    public double maxScale = 0.0;
    public double step = 0.0;
    public int precision = 0;
    public boolean autoScale = true;
    public boolean logarithmic = false;
    public String unitLabel = null;
    public String titleText = null;
    public double offset = 0.0;
}
