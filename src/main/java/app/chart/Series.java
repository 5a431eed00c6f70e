package app.chart;

import java.awt.Color;

/**
 * Series represents samples that may be manipulated for display
 */
public interface Series {

	public Color getColor();

	public void setColor(Color color);

	/**
	 * Visibility and highlight are display flags kept apart from the sample values.
	 */
	public boolean isVisible();

	public void setVisible(boolean visible);

	public boolean isHighlighted();

	public void setHighlighted(boolean highlight);

	/**
	 * Series data values.
	 */
	public double[] getValues();

	public boolean isInRange(double[] range);
}
