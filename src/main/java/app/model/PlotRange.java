package app.model;

import java.awt.Color;
import java.util.function.Function;

/**
 * Plot range settings: index bounds, color, threshold and axis ranges.
 */
public class PlotRange
{
    public int startIndex = -1;
    public int endIndex = -1;

    public Color color = null;

    public double threshold = Double.NaN;
    public double[] xRange = new double[2];
    public double[] yRange = new double[2];

    public Iterable items = null;
    public Function formatter = null;
}
