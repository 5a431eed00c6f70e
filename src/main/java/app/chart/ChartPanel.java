/*
 * Draws a chart with a legend column, a primary curve plot and a comparison plot, arranged by a
 * TableLayout. Curve lists arrive through onCurvesChanged and setCompareCurves; each hands its
 * list and the shared displayed range to its CurvePlot and then decides whether the comparison
 * plot should show. setValues updates the shared two-value range and pushes it into both plots.
 * paintComponent fills the plot backgrounds, centers a title above each plot and stacks one
 * colored legend chip per primary curve, picking a readable text color for each chip.
 */
package app.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import app.config.CurvesListener;
import app.coordinator.ModulusKeys;
import app.curve.CurveVersion;
import app.curve.Well;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.layout.TableLayout;

public final class ChartPanel extends JPanel implements ModulusKeys, CurvesListener, Cloneable {

	// Cached label colors per curve color
	private static final Map<Color, Color> colorCache = new HashMap<>();

	// Contained curves
	private List curves = null;

	// Curves for comparing
	private List compareCurves = null;

	// Scale for curves
	private double scale = Double.NaN;

	// Layout
	TableLayout layout = null;

	// Legend width
	int legendWidth = 0;

	// Primary curve graphics
	private CurvePlot curvePlot = null;

	// Secondary curve graphics
	CurvePlot comparePlot = null;

	// Displayed range
	private double[] values = null;

	public ChartPanel(double scale) {
		super();

		this.scale = scale;

		// Three rows (a title band, the plots, a bottom band) and three columns (legend, primary,
		// comparison); the plot titles are drawn above each plot's top edge, inside the first row.
		layout = new TableLayout(this, new Insets(2, 2, 2, 2));

		// Legend width
		legendWidth = 100;
		layout.addRow(34);
		layout.addRow(1.0);
		layout.addRow(14);

		layout.addColumn(legendWidth); // [0] Legend
		layout.addColumn(1.0); // [1] Primary curve
		layout.addColumn(1); // [2] Secondary curve
		layout.setGap(1, 2);

		// Curve plot
		curvePlot = new CurvePlot(this.scale);

		comparePlot = new CurvePlot(this.scale);

		layout.addComponent(curvePlot, 1, 1, 1, 1, -4, -4);

		layout.addComponent(comparePlot, 2, 1, 1, 1, -4, -4);
		// The comparison plot starts hidden; only the VisibilityTask scheduled by setCompareCurves
		// or onCurvesChanged changes that.
		comparePlot.setVisible(false);

		// Starts as {0, 0}, which is finite, so a first setValues call of {0, 0} reports no change
		// and does not repaint.
		values = new double[2];
	}

	/**
	 * @return true if the range changed
	 */
	public final boolean setValues(double[] values) {
		// Only the first two entries are used, and only if every value is finite and there are at
		// least two. Each end is replaced when the stored value is not finite or differs by more
		// than ULP_TOLERANCE; for example, stored {100, 200} and input {100, 250} replaces only
		// index 1 and returns true.
		boolean changed = false;

		// Require two or more values
		if (LasUtils.allFinite(values) && values.length > 1) {
			if ((! LasUtils.isFiniteValue(this.values[0])) || (Math.abs(this.values[0] - values[0]) > ULP_TOLERANCE)) {
				changed = true;
				this.values[0] = values[0];
			}

			if ((! LasUtils.isFiniteValue(this.values[1])) || (Math.abs(this.values[1] - values[1]) > ULP_TOLERANCE)) {
				changed = true;
				this.values[1] = values[1];
			}
		}

		if (changed) {
			// Both plots receive the same internal array, so they always share one range.
			this.curvePlot.setRange(this.values);
			this.curvePlot.repaint();

			this.comparePlot.setRange(this.values);
			this.comparePlot.repaint();

			this.repaint();
		}

		return changed;
	}

	/**
	 * Returns the axis of the first curve whose axis is non-null, or null for a null list, an
	 * empty list or when no curve has an axis; every element must be a CurveVersion.
	 */
	private static Well findFirstDomain(List curves) {
		Well result = null;
		if (curves != null) {
			for (int i = 0; i < curves.size(); ++i) {
				CurveVersion cur = (CurveVersion) curves.get(i);
				if ((result = cur.getAxis()) != null) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * The result is overwritten on each pass, so when no name has text the last curve's name comes
	 * back; callers check hasText again for that reason.
	 */
	private static String findFirstLabel(List curves) {
		String result = null;
		if (curves != null) {
			for (int i = 0; i < curves.size(); ++i) {
				CurveVersion cur = (CurveVersion) curves.get(i);
				if (LasUtils.hasText(result = cur.getVersionName())) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Paint image.
	 */
	@Override
	public final void paintComponent(Graphics g) {
		// Every exception while painting is logged here instead of escaping into the Swing paint
		// cycle.
		try {
			super.paintComponent(g);

			// Fill in chart areas with white and draw grey border
			Color oldColor = g.getColor();

			g.setColor(Color.white);
			g.fillRect(curvePlot.getX(), curvePlot.getY(), curvePlot.getWidth(), curvePlot.getHeight());
			g.setColor(Color.gray);
			// Width and height minus one keep the grey border inside the filled area.
			g.drawRect(curvePlot.getX(), curvePlot.getY(), curvePlot.getWidth() - 1, curvePlot.getHeight() - 1);

			if (comparePlot.isVisible()) {
				g.setColor(Color.white);
				g.fillRect(comparePlot.getX(), comparePlot.getY(), comparePlot.getWidth(), comparePlot.getHeight());
				g.setColor(Color.gray);
				g.drawRect(comparePlot.getX(), comparePlot.getY(), comparePlot.getWidth() - 1, comparePlot.getHeight() - 1);
			}
			g.setColor(oldColor);

			// Anti-aliase curve labels
			if ((curves != null) && (! curves.isEmpty()) && (g instanceof Graphics2D)) {
				Graphics2D g2d = (Graphics2D) g;
				Object antialias = g2d.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
				g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				try {
					// Draw curve labels
					Color tc = g2d.getColor();
					String label = null;

					// Determine text size
					FontMetrics fm = g2d.getFontMetrics();
					fm.getAscent();
					int textDescent = fm.getDescent();

					if (LasUtils.hasText(label = findFirstLabel(curves))) {
						g2d.setColor(ColorCodedSeries.palette[1]);
						int labelWidth = fm.stringWidth(label);

						// Center label over tracks
						int textX = curvePlot.getX() + curvePlot.getWidth() / 2 - labelWidth / 2;

						// Top border of plot minus text descent
						int textY = curvePlot.getY() - textDescent;

						g2d.drawString(label, textX, textY);
					}
					if (comparePlot.isVisible() && LasUtils.hasText(label = findFirstLabel(compareCurves))) {
						g2d.setColor(ColorCodedSeries.palette[2]);
						int labelWidth = fm.stringWidth(label);

						// Center label over tracks
						int textX = comparePlot.getX() + comparePlot.getWidth() / 2 - labelWidth / 2;

						// Top border of plot minus text descent
						int textY = comparePlot.getY() - textDescent;

						g2d.drawString(label, textX, textY);
					}
					g2d.setColor(tc);
				}
				catch (Exception e) {
					AppLog.logException("|vtHzJ/8_h=S{lr39YXDx]?(XJy s5fPzi>J", e);
				}

				// Fill in color chips
				Graphics2D g2d2 = (Graphics2D) g;
				try {
					int maxSampleWidth = 0;
					Color gc = g2d2.getColor();
					Paint gp = g2d2.getPaint();
					Stroke gs = g2d2.getStroke();
					Font gf = g2d2.getFont();

					Object antialiasHints = g2d2.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
					g2d2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

					FontMetrics fm = g2d2.getFontMetrics();

					// Allow space for letters
					int textHeight = 2 + fm.getMaxAscent();
					textHeight += 2 + fm.getMaxDescent();

					// Chips run from x = 6 to 6 pixels left of the primary plot; with plot x 104,
					// chipWidth is 98 - 6 = 92.
					int chipBottom = curvePlot.getX() - 6;
					int chipLeft = 6;
					int chipHeight = textHeight;
					int chipWidth = chipBottom - 6;

					// The first chip sits 16 pixels below the plot top, and each later chip starts
					// where the previous one ends, so chips stack without gaps.
					int sampleY = 16 + curvePlot.getY();
					for (int n = 0; n < curves.size(); ++n) {
						CurveVersion curve = (CurveVersion) curves.get(n);
						Color curveColor = curve.getColor();
						String curveName = (curve.getWellCurve() == null ? "(Curve " + n + ")" : curve.getWellCurve().getName());
						int nameWidth = fm.stringWidth(curveName);

						// Pick a readable text color for the chip background
						Color labelColor = (Color) colorCache.computeIfAbsent(curveColor, k -> {
							Color result = Color.black;
							if (k != null) {
								// Relative luminance on a 0 to 1 scale using Rec. 709 weights;
								// pure red gives 0.2126 and falls in the first branch, so its text
								// is white.
								double luma = ((0.2126 * k.getRed()) + (0.7152 * k.getGreen()) + (0.0722 * k.getBlue())) / 255;

								float[] hsb = Color.RGBtoHSB(k.getRed(), k.getGreen(), k.getBlue(), null);
								double hue = 360 * hsb[0];

								// Luma of 0.4 or less gets white and luma above 0.6 stays black.
								// Between those values, a near-white or near-black tint is chosen
								// per 60-degree hue band. For example, (200, 100, 50) has luma
								// about 0.46 and hue 20, giving (245, 255, 255).
								if (luma <= 0.4) {
									result = Color.white;
								}
								else if ((0.4 <= luma) && (luma <= 0.5)) {
									if ((330 <= hue) || (hue <= 30)) {
										result = new Color(245, 255, 255);
									}
									else if ((30 <= hue) && (hue <= 90)) {
										result = new Color(250, 250, 255);
									}
									else if ((90 <= hue) && (hue <= 150)) {
										result = new Color(255, 245, 255);
									}
									else if ((150 <= hue) && (hue <= 210)) {
										result = new Color(255, 250, 250);
									}
									else if ((210 <= hue) && (hue <= 270)) {
										result = new Color(255, 255, 245);
									}
									else {
										// 270 <= hue && hue <= 330
										result = new Color(250, 255, 250);
									}
								}
								else if ((0.5 <= luma) && (luma <= 0.6)) {
									if ((330 <= hue) || (hue <= 30)) {
										result = new Color(0, 5, 5);
									}
									else if ((30 <= hue) && (hue <= 90)) {
										result = new Color(0, 0, 10);
									}
									else if ((90 <= hue) && (hue <= 150)) {
										result = new Color(5, 0, 5);
									}
									else if ((150 <= hue) && (hue <= 210)) {
										result = new Color(10, 0, 0);
									}
									else if ((210 <= hue) && (hue <= 270)) {
										result = new Color(5, 5, 0);
									}
									else {
										// 270 <= hue && hue <= 330
										result = new Color(0, 10, 0);
									}
								}
							}
							return result;
						});
						g2d2.setColor(curveColor);
						g2d2.fillRect(chipLeft, sampleY, chipWidth, chipHeight);
						g2d2.setColor(gc);
						// The outline is drawn in the caller's original color after the fill, so
						// each chip has a visible edge.
						g2d2.drawRect(chipLeft, sampleY, chipWidth - 1, chipHeight - 1);

						// Center text
						int indent = (chipWidth - nameWidth) / 2;
						int tx = indent + chipLeft;
						// The baseline leaves the same 2-pixel top padding that was counted in
						// textHeight.
						int ty = sampleY + 2 + fm.getMaxAscent();
						g2d2.setColor(labelColor);
						g2d2.drawString(curveName, tx, ty);

						// The widest name plus 16 pixels is the width requested for the legend
						// column.
						maxSampleWidth = Math.max(maxSampleWidth, nameWidth + 16);

						sampleY += chipHeight;
					}
					// Graphics state is restored in the reverse of the order it was saved, leaving
					// the shared Graphics as it was received.
					g2d2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, antialiasHints);
					g2d2.setFont(gf);
					g2d2.setStroke(gs);
					g2d2.setPaint(gp);
					g2d2.setColor(gc);

					// A HeightTask carrying the measured width is queued on the event thread
					// whenever that width differs from legendWidth.
					if (maxSampleWidth != legendWidth) {
						SwingUtilities.invokeLater(new HeightTask(this, maxSampleWidth));
					}
				}
				catch (Exception e) {
					AppLog.logException("ica5g7{%LU*@hY_ &FE1eJ,tE7fl`|P(@V49c~N}7", e);
				}

				g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, antialias);
			}
		}
		catch (Exception e) {
			AppLog.logException("mge9k; )PY.Dl]c$*JI5iN0xI;jpd!a'Qdw\\ym;", e);
		}
	}

	/**
	 * Paint children only when curves are present.
	 */
	@Override
	public final void paintChildren(Graphics g) {
		// Both plots, including the comparison plot, are painted only while the primary list is
		// non-empty.
		if ((curves != null) && ! curves.isEmpty()) {
			super.paintChildren(g);
		}
	}

	/*
	 * Set curves shown in the comparison plot
	 */
	public final void setCompareCurves(List curves) {
		this.compareCurves = curves;
		if (this.compareCurves != null) {
			this.compareCurves.size();
		}

		// The comparison plot is given the same range array as the primary plot.
		this.comparePlot.setCurves(this.compareCurves);
		this.comparePlot.setRange(values);

		boolean showCompare = false;

		// Show compare if contain curves comparable to curves in primary plot
		if ((this.curves != null) && ! this.curves.isEmpty()) {
			if ((this.compareCurves != null) && ! this.compareCurves.isEmpty()) {

				Well noCurvesDomain = findFirstDomain(this.curves);
				Well yesCurvesDomain = findFirstDomain(this.compareCurves);

				if ((noCurvesDomain != null) && noCurvesDomain.equals(yesCurvesDomain)) {
					showCompare = true;
				}
			}
		}

		// Visibility is applied by a task that runs later on the event queue, not during this
		// call.
		SwingUtilities.invokeLater(new VisibilityTask(this, showCompare));

		this.revalidate();
		this.repaint();
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
		return this.copy();
	}

	public final ChartPanel copy() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so the copy shares the plots, layout, curve lists and
		// range array with this panel.
		Object copy = super.clone();
		if (copy instanceof ChartPanel) {
			return (ChartPanel) copy;
		}

		return null;
	}

	@Override
	public final void onCurvesChanged(List curves) {
		// Mirrors setCompareCurves for the primary list and applies the same visibility rule, so a
		// change to either list reevaluates whether the comparison plot shows.
		this.curves = curves;
		if (this.curves != null) {
			this.curves.size();
		}

		this.curvePlot.setCurves(this.curves);
		this.curvePlot.setRange(values);

		boolean showCompare = false;

		// Show compare if contain curves comparable to curves in primary plot
		if ((this.curves != null) && ! this.curves.isEmpty()) {
			if ((this.compareCurves != null) && ! this.compareCurves.isEmpty()) {

				Well noCurvesDomain = findFirstDomain(this.curves);
				Well yesCurvesDomain = findFirstDomain(this.compareCurves);

				if ((noCurvesDomain != null) && noCurvesDomain.equals(yesCurvesDomain)) {
					showCompare = true;
				}
			}
		}

		SwingUtilities.invokeLater(new VisibilityTask(this, showCompare));

		this.revalidate();
		this.repaint();
	}
}
