package app.model;

import java.awt.Color;

/**
 * Style for a text label on a plot or graph.
 */
public class LabelStyle
{
    public String text = "";
    public Color fill = Color.white;
    public boolean visible = true;
    public boolean bold = false;
    public boolean drawBorder = true;
    public boolean italic = false;
}
