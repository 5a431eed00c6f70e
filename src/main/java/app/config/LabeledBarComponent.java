/*
 * Paints a horizontal bar whose filled width shows where value lies between minValue and maxValue,
 * outlined in gray with text drawn over it. Each setter stores a field, requests a repaint and
 * returns the component for chaining. The range starts at 0 to 0, and the bar is filled only when
 * max exceeds min.
 */
package app.config;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

import app.memory.MathUtil;

final class LabeledBarComponent extends JComponent {

	private String text;
	private double minValue;
	private double value;
	private double maxValue;
	private Color barColor;

	private static final RenderingHints TEXT_HINTS = new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

	LabeledBarComponent() {
		super();
	}

	public final LabeledBarComponent setText(final String s) {
		text = s;
		repaint();
		return this;
	}

	/**
	 * Non-finite bounds are ignored and the old range is kept. Reversed bounds are ordered, so
	 * setRange(5, 1) gives 1 to 5.
	 */
	public final LabeledBarComponent setRange(final double low, final double high) {
		if (MathUtil.allFinite(low, high)) {
			minValue = Math.min(low, high);
			maxValue = Math.max(low, high);
			repaint();
		}
		return this;
	}


	public final LabeledBarComponent setValue(final double d) {
		value = d;
		repaint();
		return this;
	}

	public final LabeledBarComponent setBarColor(final Color c) {
		barColor = c;
		repaint();
		return this;
	}

	@Override
	public final void paintComponent(Graphics g) {
		super.paintComponent(g); // clears last paint here

		// With no text and no finite value, nothing is drawn after super.paintComponent.
		if (!MathUtil.isEmpty(text) || MathUtil.isFinite(value)) {

			final Color existingColor = g.getColor();
			final RenderingHints existingHints;

			if (g instanceof Graphics2D) {
				// Text antialiasing is swapped in; the caller's hints, color and font are restored
				// before returning.
				existingHints = ((Graphics2D) g).getRenderingHints();
				((Graphics2D) g).setRenderingHints(TEXT_HINTS);
			} else {
				existingHints = null;
			}

			final int width = getWidth();
			final int height = getHeight();

			if (isOpaque()) {

				Color here;
				if ((here = getBackground()) != null) {
					g.setColor(here);
					g.fillRect(0, 0, width, height);
				}
			}

			// The value is clamped into the range, and the bar is at least 2 pixels wide: width
			// 102, range 0 to 10 and value 2.5 give 2 + 100 × 0.25 = 27 pixels.
			if (MathUtil.allFinite(value, minValue, maxValue) && maxValue > minValue && barColor != null) {

				double range = maxValue - minValue;
				double r = Math.min(Math.max(0.0, value - minValue), range);
				double barWidthD = (2 + (width - 2) * (r / range));
				int barWidth = (int) Math.round(barWidthD);

				g.setColor(barColor);
				g.fillRect(0, 0, barWidth, height);
			}

			Color here;
			g.setColor(Color.gray);
			// The outline is inset by one so the right and bottom edges fall inside the component.
			g.drawRect(0, 0, width - 1, height - 1);

			if (MathUtil.hasText(text)) {

				Font existingFont = g.getFont();

				if (getFont() != null) {
					g.setFont(getFont());
				}

				if ((here = getForeground()) != null) {
					g.setColor(here);
				}

				final int ascent = g.getFontMetrics().getAscent();

				// A baseline of (height + ascent) / 2 centers the ascent vertically: height 20 and
				// ascent 12 give 16.
				g.drawString(text, 3, (height + ascent) / 2);

				g.setFont(existingFont); // return to prev font
			}

			if (g instanceof Graphics2D) {
				((Graphics2D) g).setRenderingHints(existingHints);
			}
			g.setColor(existingColor); // return to prev color
		}
	}
}
