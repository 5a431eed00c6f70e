package app.model;

/**
 * Named graph marker with bounds, value and order.
 */
public class GraphMarker
{
    public String label = "";
    public boolean visible = true;
    public boolean selected = false;
    public double lowerBound = Double.NaN;
    public double value = Double.NaN;
    public double upperBound = Double.NaN;
    public int order = 0;
    public boolean locked = false;
}
