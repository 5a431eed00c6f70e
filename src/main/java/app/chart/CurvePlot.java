/*
 * Draws stacked, filled curve shapes over a depth grid: each curve's value at every depth is added
 * to the totals of the curves before it, clamped to [0, maxValue], and traced as a region from the
 * zero axis out to that running total. setCurves (or onCurvesChanged) marks the shapes dirty, and
 * the next paintComponent rebuilds paths and pathColors from the shared samples list, whose second
 * entries carry the running totals from one curve to the next. The shapes are then mapped from
 * data space (0..maxValue by the range set through setRange) onto the panel and filled, but only
 * once both range ends are finite.
 */
package app.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

import app.config.CurvesListener;
import app.coordinator.ModulusKeys;
import app.curve.CurveVersion;
import app.curve.Well;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.ini.IniFile;
import app.memory.MathUtil;

/*
 * Shape for showing curves on grid
 */
public final class CurvePlot extends JPanel implements ModulusKeys, CurvesListener {

	// Maximum value
	private double maxValue = -1;

	// Curve collection
	private List curves = null;

	// Dirty draw curves
	private boolean dirty = false;

	// Building draw shapes
	private boolean updating = false;

	// Samples for grid
	private List samples = null;

	// Shapes for curves
	private List paths = null;

	// Colors for curves
	private List pathColors = null;

	// Range depths (y axis)
	private double[] range = null;

	// Data-to-screen transform and its inverse
	private AffineTransform toScreen = null;
	private AffineTransform fromScreen = null;

	// Drawing surface
	private Rectangle bounds = null;

	// Data coordinates
	private Rectangle2D dataRect = null;

	public CurvePlot(double maxValue) {
		super();

		this.maxValue = maxValue;
		// A non-finite maxValue or one below ULP_TOLERANCE (for example 0 or -5) falls back to 1,
		// so the data rectangle always has a positive width.
		if ((! LasUtils.isFiniteValue(this.maxValue)) || (this.maxValue < ULP_TOLERANCE)) {
			this.maxValue = 1;
		}

		// Transparent for manual paints
		this.setOpaque(false);

		// Both ends start as NaN, so nothing is painted until setRange supplies two finite depths.
		this.range = new double[] { Double.NaN, Double.NaN };
		this.bounds = new Rectangle(0, 0, 0, 0);

		this.toScreen = new AffineTransform();
		this.fromScreen = new AffineTransform();
	}

	/**
	 * Copies the first two entries into this panel's own array. A null array or one with fewer
	 * than two entries resets both ends to NaN, which turns painting off. The shapes are not
	 * marked dirty because the range only affects the transform.
	 */
	public final void setRange(double[] range) {
		if ((range == null) || (range.length <= 1)) {
			this.range[0] = Double.NaN;
			this.range[1] = Double.NaN;
		}
		else {
			this.range[0] = range[0];
			this.range[1] = range[1];
		}
	}

	public final void setCurves(List curves) {
		this.curves = curves;

		// The new list is not processed here; shapes are rebuilt on the next paint, and no repaint
		// is requested.
		dirty = true;
	}

	/**
	 * Paint image.
	 */
	@Override
	public final void paintComponent(Graphics g) {
		super.paintComponent(g);

		try {
			long start = System.currentTimeMillis();
			Graphics2D g2d = (Graphics2D) g;

			// Update shapes
			if (dirty && (! updating)) {
				if (dirty) {
					// Set for the length of the rebuild so that a nested paint does not start a
					// second rebuild.
					updating = true;

					long[] timing = new long[] { 0, 0, 0, 0, 0, 0, 0 };
					try {
						long start1 = 0, end1 = 0, start2 = 0, end2 = 0;
						long start3 = 0, end3 = 0, start4 = 0, end4 = 0;

						start1 = System.currentTimeMillis();

						// Reset collections
						if ((samples != null) && (! samples.isEmpty())) {
							samples.clear();
						}
						if ((paths != null) && (! paths.isEmpty())) {
							paths.clear();
						}
						if ((pathColors != null) && (! pathColors.isEmpty())) {
							pathColors.clear();
						}

						if ((curves != null) && (! curves.isEmpty())) {
							CurveVersion curve = null;
							Well domain = null;
							int n;
							// The first curve with a non-null axis defines the depth grid, and
							// every curve is sampled on that grid.
							for (n = 0; n < curves.size(); ++n) {
								curve = (CurveVersion) curves.get(n);
								if ((domain = curve.getAxis()) != null) {
									break;
								}
							}

							if (domain != null) {
								// maxPoints is ceil(|stop - start| / step); for example start
								// 1000, stop 1500 and step 0.5 give 1000. It is raised to at least
								// 100 and only sizes the storage.
								int maxPoints = (int) MathUtil
										.round(Math.ceil(Math.abs(domain.getStopDepth() - domain.getStartDepth()) / domain.getDepthStep()));

								maxPoints = Math.max(maxPoints, 100);

								// Re-use sample storage
								if (samples == null) {
									samples = Collections.synchronizedList(new ArrayList(maxPoints));
								}
								else if (samples instanceof ArrayList) {
									((ArrayList) samples).ensureCapacity(maxPoints);
								}

								// Re-use path storage
								if (paths == null) {
									paths = Collections.synchronizedList(new ArrayList(curves.size()));
								}
								else if (paths instanceof ArrayList) {
									((ArrayList) paths).ensureCapacity(curves.size());
								}

								// Re-use color storage
								if (pathColors == null) {
									pathColors = Collections.synchronizedList(new ArrayList(curves.size()));
								}
								else if (pathColors instanceof ArrayList) {
									((ArrayList) pathColors).ensureCapacity(curves.size());
								}

								// Fill in sample grid (y axis)
								for (double depth = domain.getStartDepth(); depth <= (domain.getStopDepth() + ULP_TOLERANCE); depth += domain
										.getDepthStep()) {
									// Each sample is {depth, running total}. The loop accepts the
									// stop depth within ULP_TOLERANCE, so start 100, stop 101 and
									// step 0.5 give depths 100, 100.5 and 101, each with a running
									// total of 0.
									samples.add(new double[] { depth, 0 });
								}

								end1 = System.currentTimeMillis();
								timing[0] += (end1 - start1);

								double[] point = null;
								Color color = null;

								double step = domain.getDepthStep();

								// Build one filled path per curve
								for (n = 0; n < curves.size(); ++n) {
									start2 = System.currentTimeMillis();

									curve = (CurveVersion) curves.get(n);
									if ((curve != null) && curve.hasData()) {
										color = (curve != null && curve.getColor() != null ? curve.getColor() : Color.lightGray);

										Path2D.Float curvePath = new Path2D.Float(Path2D.WIND_NON_ZERO, samples.size());
										double curveValue = 0;

										// Path state flags
										boolean constant = true;
										// constant means the previous sample added nothing for
										// this curve, unclosed means a region is still open, and
										// closed means at least one region was finished.
										boolean unclosed = false;
										boolean closed = false;
										boolean isChanged = false;

										end2 = System.currentTimeMillis();
										timing[1] += (end2 - start2);

										for (int q = 0; q < samples.size(); ++q) {
											start3 = System.currentTimeMillis();

											// X,Y
											point = (double[]) samples.get(q);

											end3 = System.currentTimeMillis();

											timing[2] += (end3 - start3);
											start4 = end3;

											// Curve value at this depth
											curveValue = curve.interpolateY(point[0]);
											// NaN, infinite or negative values count as 0, so they
											// add nothing to the stack.
											if (! LasUtils.isFiniteValue(curveValue) || (curveValue < 0)) {
												curveValue = 0;
											}

											// Stack on values of previous curves
											curveValue = point[1] + curveValue;

											// Clamp to [0, maxValue]
											curveValue = Math.min(Math.max(0, curveValue), this.maxValue);
											// A sample counts as changed only if this curve moves
											// the total by at least ULP_TOLERANCE after clamping.
											// When the stack has already reached maxValue, the
											// clamp leaves the total where it is and the sample is
											// unchanged.
											if (Math.abs(point[1] - curveValue) >= ULP_TOLERANCE) {
												isChanged = true;
											}
											else {
												isChanged = false;
											}

											end4 = System.currentTimeMillis();

											timing[3] += (end4 - start4);
											start3 = end4;

											// An unchanged sample ends any open region. It draws
											// to the total half a step below, returns to the axis
											// a full step below, and closes the shape.
											if (! isChanged) {
												if (! constant) {
													curvePath.lineTo(curveValue, point[0] + (step / 2d));

													// Path not a closed shape
													unclosed = true;
												}

												// Close the open shape back to the axis
												if (unclosed) {
													curvePath.lineTo(0, point[0] + step);
													curvePath.closePath();

													closed = true;
												}
												constant = true;
												unclosed = false;
											}
											else if (constant) {
												// Start point and a half step beyond
												curvePath.moveTo(0, point[0] - step);
												// A new region starts on the axis one step above the
												// sample and ramps to the value half a step above
												// it.
												curvePath.lineTo(curveValue, point[0] - (step / 2d));

												constant = false;
												unclosed = false;
											}
											else {
												// Curve point
												curvePath.lineTo(curveValue, point[0]);

												unclosed = true;
											}

											// The stacked total is stored for every sample,
											// changed or not, so the next curve builds on it.
											point[1] = curveValue;

											end3 = System.currentTimeMillis();

											timing[4] += (end3 - start3);
										}
										end2 = System.currentTimeMillis();

										// Close the open shape back to the axis
										if (unclosed) {
											// A region still open after the last sample is closed
											// on the axis one step past the last depth.
											curvePath.lineTo(0, point[0] + step);
											curvePath.closePath();
											closed = true;
										}

										// Keep only paths that contain a closed shape
										if (closed) {
											// paths and pathColors are appended together and stay
											// index-aligned. A curve that never closes a region
											// (for example one that is all zeros) adds nothing, so
											// their indices need not match the curves list.
											paths.add(curvePath);
											pathColors.add(color);
										}
										end3 = System.currentTimeMillis();

										timing[5] += (end3 - end2);
									}
								}
							}
						}
					}
					catch (Exception e) {
						AppLog.logException("E?=pCrW`(1e{m}RA8,?\"m=C7'rG,mVb0l2O4h~F8`c$4=_r", e);
					}
					finally {
						updating = false;
						// dirty is cleared even when the build throws, so a failed build is not
						// retried until setCurves is called again.
						dirty = false;
					}
				}
			}

			// Too long - too bad
			if ((System.currentTimeMillis() - start) > 1000) {
				// If the rebuild took more than 1000 ms, nothing is painted on this pass.
				return;
			}

			// Paint samples
			if (paths != null && ! paths.isEmpty() && pathColors != null && ! pathColors.isEmpty()) {
				if (LasUtils.allFinite(range) && g instanceof Graphics2D) {
					Color oldColor = g2d.getColor();
					Paint oldPaint = g2d.getPaint();
					Stroke oldStroke = g2d.getStroke();
					Font oldFont = g2d.getFont();

					// Available offset
					bounds.width = getWidth();
					bounds.height = getHeight();

					// Different mapping points
					if (dataRect == null) {
						// For example, range {1000, 1500} and maxValue 150 give the rectangle (0,
						// 1000, 150, 500): x from 0 to maxValue and y spanning the depth range.
						dataRect = new Rectangle2D.Double(0, range[0], maxValue, range[1] - range[0]);
					}
					else {
						dataRect.setRect(0, range[0], maxValue, range[1] - range[0]);
					}

					IniFile.computeRectTransform(toScreen, fromScreen, dataRect, bounds, false, false);

					// Draw filled paths
					g2d.transform(toScreen);

					Path2D pathCur = null;
					Color colorCur = null;

					// Display in reverse order
					for (int n = paths.size() - 1; n >= 0; --n) {
						pathCur = (Path2D) paths.get(n);
						colorCur = (Color) pathColors.get(n);

						// Skip empty paths
						if (! (pathCur == null) && ! (pathCur.getCurrentPoint() == null)) {

							g2d.setColor(colorCur);
							g2d.fill(pathCur);

							// Too long - too bad
							if ((System.currentTimeMillis() - start) > 1000) {
								return;
							}
						}
					}
					// Applying the inverse transform undoes toScreen before the saved attributes
					// are restored.
					g2d.transform(fromScreen);

					g2d.setFont(oldFont);
					g2d.setStroke(oldStroke);
					g2d.setPaint(oldPaint);
					g2d.setColor(oldColor);
				}
			}
		}
		catch (Exception e) {
			AppLog.logException("60.a4cHQx\"Vl^nC2)|0r^.4(wc8|^Gwi9?3O0U 3F+H<c", e);
		}
	}

	@Override
	public final void onCurvesChanged(List curves) {
		if (curves != null) {
			curves.size();
		}

		// The listener path only stores the list and marks the shapes dirty, like setCurves.
		this.setCurves(curves);
	}
}
