/*
 * Draws one vertical bar per value, with all bars scaled against the largest finite value and the
 * row centred. setColors and setValues store their arrays as given and repaint, and paintComponent
 * reads both on each paint.
 */
package app.config;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

import app.coordinator.DisplayConstants;
import app.memory.MathUtil;

final class ValueBarComponent extends JComponent {

	private Color[] colors;
	private double[] values;

	ValueBarComponent() {
		super();
	}

	public final ValueBarComponent setColors(final Color... vals) {
		colors = vals;
		repaint();
		return this;
	}

	public final ValueBarComponent setValues(final double... vals) {
		values = vals;
		repaint();
		return this;
	}

	@Override
	public final void paintComponent(Graphics g) {
		super.paintComponent(g); // clears last paint here

		final Color existingColor = g.getColor();

		final int width = getWidth();
		final int height = getHeight();

		if (isOpaque()) {

			Color here;
			if ((here = getBackground()) != null) {
				g.setColor(here);
				g.fillRect(0, 0, width, height);
			}

			if ((here = getForeground()) != null) {
				g.setColor(here);
				g.drawRect(0, 0, width - 1, height - 1);
			}
		}

		if (values != null && values.length > 0) {

			// Starting at 1.0 means values below 1 are drawn as fractions of 1 and the divisor is
			// never zero; NaN and infinite values are ignored here and skipped below.
			double maxValue = 1.0;
			for (int a = 0; a < values.length; a++) {
				if (MathUtil.isFinite(values[a])) {
					maxValue = Math.max(maxValue, values[a]);
				}
			}

			// Example: width 102 with 5 values gives min(24, 100/5) = 20, and left = 1 + (100 -
			// 100)/2 = 1.
			int barWidth = Math.min(24, (width - 2) / values.length);
			int left = 1 + ((width - 2) - (barWidth * values.length)) / 2;

			for (int a = 0; a < values.length; a++) {

				double value = values[a];

				if (MathUtil.isFinite(value)) {

					int b = a;

					// A missing or null color for this index falls back to the default tint.
					Color color = (colors != null && colors.length > b ? colors[b] : null);
					if (color == null) {
						color = DisplayConstants.ROSE_TINT;
					}

					int x = left + b * barWidth;
					// Every drawn bar is at least 2 pixels tall; height 50, value 0.5 and max 1
					// give 2 + round(46 * 0.5) = 25, so y = 49 - 25 = 24.
					int barHeight = 2 + (int) Math.round((height - 4) * value / maxValue);
					int y = (height - 1) - barHeight;

					g.setColor(color);
					g.fillRect(x, y, barWidth, barHeight);
				}
			}

			g.setColor(Color.gray);
			g.drawRect(left - 1, 0, (barWidth * values.length), height - 1);

		}
		g.setColor(existingColor); // return to prev color
	}
}
