/*
 * Implements a two-thumb range slider drawn on a panel. The lower, upper and middle positions are
 * integers on a 0 to 1,000,000 scale, mapped linearly onto minValue..maxValue and onto the track's
 * pixels. paint records each thumb's rectangle and caches the size, and the mouse handlers use
 * both to hit-test and convert pointer coordinates, so input maps correctly only after a first
 * paint. Every position change goes through fireChanged, which either posts a ChangeFirer to the
 * event thread at once or marks the change pending and restarts the one-shot timer, whose
 * TimerAction posts it later.
 */
package app.icon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.PanelUI;

@SuppressWarnings("deprecation")
public class RangeSlider extends JPanel implements MouseListener, MouseMotionListener,
	MouseWheelListener, SwingConstants {
	
	private int orientation = SwingConstants.HORIZONTAL;
	private float minValue = 0.0f, maxValue = 100.0f;
	private Timer timer = null;
	private int delay = 0;
	boolean changePending = false;
	/**
	 * Positions, not values, are stored; with range 0..100, lowerPos 250000 reads back as 25.0.
	 * midPos is kept at (lowerPos + upperPos) / 2 after every update.
	 */
	private int lowerPos = 0, midPos = 500000, upperPos = 1000000;
	private Dimension size = null;
	private Dimension endThumbSize = null, centerThumbSize = null;
	private Color lightColor = null, shadowColor = null, darkShadowColor = null, edgeColor = null;
	private double[] values = null;
	private Color focusColor = null;
	/**
	 * The three dragging flags are set by mousePressed and read by mouseDragged and mouseClicked;
	 * dragged tells a click from the end of a drag.
	 */
	private boolean draggingLower = false, draggingCenter = false, draggingUpper = false, dragged = false, altDrag = false;
	/**
	 * Hit rectangles rewritten on every paint; until then they are 1x1 at the origin.
	 */
	private Rectangle lowerThumbBounds = null, centerThumbBounds = null, upperThumbBounds = null;
	List<ChangeListener> listeners = null;
	private boolean armed = false;
	/**
	 * Starting at -1 makes the first fireChanged post immediately, since the elapsed time is then
	 * huge.
	 */
	long lastFireTime = -1;

	
	
	public RangeSlider(int orientation, float min, float max) {
		super();
		
		this.orientation = orientation;
		this.minValue = min;
		this.maxValue = max;
		
		// Thumb sizes are swapped by orientation so the thin side always lies along the track.
		if (this.orientation == SwingConstants.VERTICAL) {
			endThumbSize = new Dimension(22, 10);
			centerThumbSize = new Dimension(24, 10);
		} else {
			endThumbSize = new Dimension(10, 22);
			centerThumbSize = new Dimension(10, 24);
		}
		
		this.lightColor = SystemColor.control;
		this.shadowColor = SystemColor.controlShadow;
		this.darkShadowColor = SystemColor.controlDkShadow;
		this.edgeColor = Color.black;
		
		this.values = null;
		this.focusColor = null;
		this.lowerThumbBounds = new Rectangle(0, 0, 1, 1);
		this.centerThumbBounds = new Rectangle(0, 0, 1, 1);
		this.upperThumbBounds = new Rectangle(0, 0, 1, 1);
		
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
		
		// Add an empty list of change listeners
		this.listeners = new ArrayList<ChangeListener>();

		// Set up delay timer
		this.delay = 15;
		this.changePending = false;
		// The timer only flushes a pending change; it does not repeat, and coalesce merges queued
		// ticks.
		this.timer = new Timer(this.delay, new TimerAction(this));
		this.timer.setRepeats(false);
		this.timer.setCoalesce(true);
	}
	
	public final int getLowerPixel() {
		// size is only set by paint, so before the first paint this reports 0.
		if (this.endThumbSize == null || this.size == null) {
			return 0;
		}
		
		int pixel = 0;
		
		if (this.orientation == SwingConstants.VERTICAL) {
			// The long cast keeps size * position from overflowing int; width 400 and lowerPos
			// 250000 give pixel 100.
			pixel += (int) (((long) this.size.height * this.lowerPos) / 1000000);
		} else {
			pixel += (int) (((long) this.size.width * this.lowerPos) / 1000000);
		}
		return pixel;
	}
	
	public final int getUpperPixel() {
		if (this.endThumbSize == null || this.size == null) {
			return this.getHeight();
		}
		
		int pixel = 0;
		
		if (this.orientation == SwingConstants.VERTICAL) {
			pixel += (int) (((long) this.size.height * this.upperPos) / 1000000);
		} else {
			pixel += (int) (((long) this.size.width * this.upperPos) / 1000000);
		}
		return pixel;
	}
	
	/**
	 * Only the bounds change; positions stay, so reported values rescale and no change is fired.
	 */
	public final void setRange(double min, double max) {
		this.minValue = (float) min;
		this.maxValue = (float) max;
	}
	
	public final float getLowerValue() {
		// Linear mapping; min 10, max 30, lowerPos 500000 gives 10 + 20 * 0.5 = 20.
		return (this.minValue + (this.maxValue - this.minValue) *
			((float) this.lowerPos) / ((float) 1000000));
	}
	
	public final float getUpperValue() {
		return (this.minValue + (this.maxValue - this.minValue) *
			((float) this.upperPos) / ((float) 1000000));
	}
	
	public final void setValues(float low, float high) {
		// Inverse of getLowerValue, truncated toward zero; no clamping to 0..1,000,000 happens
		// here.
		this.lowerPos = (int) (((low - this.minValue) * (float) 1000000) /
			(this.maxValue - this.minValue));
		this.upperPos = (int) (((high - this.minValue) * (float) 1000000) /
			(this.maxValue - this.minValue));
			
		this.midPos = (this.lowerPos + this.upperPos) / 2;
			
		this.fireChanged();
	}
	
	protected double[] getSnapRange() {
		return null;
	}
	
	public final void setDelay(int millis) {
		if (millis <= 0) {
			return;
		}
		
		// A request of 1 ms becomes 2; non-positive requests are ignored above.
		this.delay = Math.max(2, millis);
		this.timer.stop();
		this.timer.setDelay(this.delay);
		this.fireChanged();
	}
	
	public void paint(Graphics g) {
		Color oldC = g.getColor();
		// Caching the size here is what lets the mouse handlers and pixel getters work.
		this.size = this.getSize();
		
		if (this.size == null) {
			return;
		}
		
		g.setColor(this.shadowColor);
		if (this.isOpaque()) {
			g.fillRect(0, 0, this.size.width, this.size.height);
		}
		
		int armL, armT, armR, armB, armW, armH;
		
		// The track is inset by half an end thumb at each end so thumbs at positions 0 and
		// 1,000,000 stay inside; width 210 with end thumb width 10 gives a track from 5 to 205,
		// 200 pixels long.
		if (this.orientation == SwingConstants.VERTICAL) {
			int rad = endThumbSize.height / 2;
			
			armW = 5;
			armH = (this.size.height - (2 * rad));
			armT = rad;
			armL = (this.size.width - 5) / 2;
			armB = this.size.height - rad;
			armR = armL + 5;
		} else {
			int rad = endThumbSize.width / 2;
			
			armW = (this.size.width - (2 * rad));
			armH = 5;
			armT = (this.size.height - 5) / 2;
			armL = rad;
			armB = armT + 5;
			armR = this.size.width - rad;
		}
		
		// Right and bottom become inclusive pixel coordinates for drawLine.
		armR--;
		armB--;
		
		g.setColor(this.darkShadowColor);
		g.fillRect(armL, armT, armW, armH);
		
		g.setColor(this.lightColor);
		g.drawLine(armL, armB, armR, armB);
		g.drawLine(armR, armT, armR, armB);
		
		g.setColor(this.edgeColor);
		g.drawLine(armL, armT, armR, armT);
		g.drawLine(armL, armT, armL, armB);
		
		// Upper is drawn first so the lower thumb covers it where they meet, and the center
		// diamond drawn next sits on top of both.
		drawThumb(g, this.upperPos, this.upperThumbBounds);
		drawThumb(g, this.lowerPos, this.lowerThumbBounds);
		
		int qX, qY;
		int pos = this.midPos;

		if (this.orientation == SwingConstants.VERTICAL) {
			int rad = this.endThumbSize.height / 2;
			
			qX = this.size.width / 2;
			// Same position-to-pixel mapping as drawThumb, so the diamond lines up with the end
			// thumbs.
			qY = rad + (int) (((long) (this.size.height - (2 * rad)) * pos) / 1000000);
			
			armL = qX - this.centerThumbSize.width / 2;
			armT = qY - this.centerThumbSize.height / 2;
			armR = qX + this.centerThumbSize.width / 2;
			armB = qY + this.centerThumbSize.height / 2;
		} else {
			int rad = this.endThumbSize.width / 2;
			
			qX = rad + (int) (((long) (this.size.width - (2 * rad)) * pos) / 1000000);
			qY = this.size.height / 2;
			
			armL = qX - this.centerThumbSize.width / 2;
			armT = qY - this.centerThumbSize.height / 2;
			armR = qX + this.centerThumbSize.width / 2;
			armB = qY + this.centerThumbSize.height / 2;
		}
		
		armR--;
		armB--;
		
		qX = (armL + armR) / 2;
		qY = (armT + armB) / 2;
		
		// Diamond vertices in order top, left, bottom, right.
		int[] xPoints = {qX, armL, qX, armR};
		int[] yPoints = {armT, qY, armB, qY};
		
		g.setColor(this.shadowColor);
		g.fillPolygon(xPoints, yPoints, 4);
		
		g.setColor(this.lightColor);
		g.drawLine(qX, armT, armL, qY);
		
		g.setColor(this.darkShadowColor);
		g.drawLine(armL, qY, qX, armB);
		g.drawLine(qX, armT, armR, qY);
		
		g.setColor(this.edgeColor);
		g.drawLine(qX, armB, armR, qY);
		
		// The center hit area is padded by 2 pixels per side; mousePressed tests it first, so it
		// wins over overlapping end thumbs.
		this.centerThumbBounds.x = armL - 2;
		this.centerThumbBounds.y = armT - 2;
		this.centerThumbBounds.width = this.centerThumbSize.width + 4;
		this.centerThumbBounds.height = this.centerThumbSize.height + 4;
		
		g.setColor(oldC);
	}
	
	/**
	 * Centers an end thumb on the given position along the inset track and stores its rectangle in
	 * bounds for hit-testing.
	 */
	private void drawThumb(Graphics g, int center, Rectangle bounds) {
		int armL, armT, armR, armB;
		int pos = center;

		if (this.orientation == SwingConstants.VERTICAL) {
			int rad = this.endThumbSize.height / 2;
			
			int qX, qY;
			qX = this.size.width / 2;
			qY = rad + (int) (((long) (this.size.height - (2 * rad)) * pos) / 1000000);
			
			armL = qX - this.endThumbSize.width / 2;
			armT = qY - this.endThumbSize.height / 2;
			armR = qX + this.endThumbSize.width / 2;
			armB = qY + this.endThumbSize.height / 2;
		} else {
			int rad = this.endThumbSize.width / 2;
			
			int qX, qY;
			qX = rad + (int) (((long) (this.size.width - (2 * rad)) * pos) / 1000000);
			qY = this.size.height / 2;
			
			armL = qX - this.endThumbSize.width / 2;
			armT = qY - this.endThumbSize.height / 2;
			armR = qX + this.endThumbSize.width / 2;
			armB = qY + this.endThumbSize.height / 2;
		}
		
		armR--;
		armB--;
		
		g.setColor(this.shadowColor);
		g.fillRect(armL, armT, this.endThumbSize.width, this.endThumbSize.height);
		
		g.setColor(this.edgeColor);
		g.drawLine(armL, armB, armR, armB);
		g.drawLine(armR, armT, armR, armB);
		
		g.setColor(this.lightColor);
		g.drawLine(armL, armT, armR, armT);
		g.drawLine(armL, armT, armL, armB);
		
		bounds.x = armL;
		bounds.y = armT;
		bounds.width = this.endThumbSize.width;
		bounds.height = this.endThumbSize.height;
	}
	
	public Dimension getPreferredSize() {
		Dimension pref = super.getPreferredSize();
		
		// Used when the inherited preferred size is missing or at most 1 pixel in either
		// dimension.
		if (pref == null || pref.width <= 1 || pref.height <= 1) {
			if (this.orientation == SwingConstants.HORIZONTAL) {
				pref = new Dimension(1000000 + endThumbSize.width + 2,
					Math.max(endThumbSize.height, centerThumbSize.height) + 2);
			} else {
				pref = new Dimension(Math.max(endThumbSize.width, centerThumbSize.width) + 2,
					1000000 + endThumbSize.height + 2);
			}
		}
		return pref;
	}
	
	public void mouseEntered(MouseEvent e) { }
	public void mouseExited(MouseEvent e) { }
	
	public void mouseClicked(MouseEvent e) {
		if (this.size == null) {
			return;
		}
		
		if (!this.dragged) {
			// One step is 1000000 / 75 = 13333 positions, about 1.33% of the range.
			int twelfth = Math.abs(1000000) / 75;
			
			// On the center thumb, button 1 with Alt resets to the full range, with Ctrl snaps to
			// getSnapRange when it is finite, increasing and within min..max, with no modifier
			// narrows both ends by one step, and with Shift widens them; each end stays 200 from
			// midPos.
			if (this.draggingCenter) {
				int btn = e.getButton();
				int mod = e.getModifiersEx() &
					(InputEvent.ALT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
				
				if ((btn == MouseEvent.BUTTON1 && mod == InputEvent.ALT_DOWN_MASK) ||
					(btn != MouseEvent.BUTTON1 && mod == -1)) {
					lowerPos = 0;
					upperPos = 1000000;
				} else if ((btn == MouseEvent.BUTTON1 && mod == InputEvent.CTRL_DOWN_MASK) ||
					(btn != MouseEvent.BUTTON1 && mod == -1)) {
					double[] snapPts = this.getSnapRange();
					
					if (snapPts != null && snapPts.length >= 2 &&
						Double.isFinite(snapPts[0]) && Double.isFinite(snapPts[1])) {
						double newLow = snapPts[0];
						double newHigh = snapPts[1];
						
						if (this.minValue <= newLow && newLow < newHigh && newHigh <= this.maxValue) {
							this.setValues((float) newLow, (float) newHigh);
						}
					}
				} else if ((btn == MouseEvent.BUTTON1 && mod == 0) || (btn != MouseEvent.BUTTON1 && mod == -1)) {
					// With lowerPos 0 and midPos 500000: clamp(0, 13333, 499800) yields 13333.
					lowerPos = clamp(0, lowerPos + twelfth, midPos - 200);
					upperPos = clamp(midPos + 200, upperPos - twelfth, 1000000);
				} else if ((btn == MouseEvent.BUTTON1 && mod == InputEvent.SHIFT_DOWN_MASK) ||
					(btn != MouseEvent.BUTTON1 && mod == 0)) {
					lowerPos = clamp(0, lowerPos - twelfth, midPos - 200);
					upperPos = clamp(midPos + 200, upperPos + twelfth, 1000000);
				}
				
				this.midPos = (this.lowerPos + this.upperPos) / 2;
				this.fireChanged();
			} else if (this.draggingLower) {
				// getModifiers must equal BUTTON1_MASK exactly, so button 1 alone pulls the upper
				// end in and any other combination pushes it out.
				int btn = e.getModifiers();
				
				if (btn == InputEvent.BUTTON1_MASK) {
					upperPos = clamp(midPos + 200, upperPos - twelfth, 1000000);
				} else {
					upperPos = clamp(midPos + 200, upperPos + twelfth, 1000000);
				}
				
				this.midPos = (this.lowerPos + this.upperPos) / 2;
				this.fireChanged();
			} else if (this.draggingUpper) {
				int btn = e.getModifiers();
				
				if (btn == InputEvent.BUTTON1_MASK) {
					lowerPos = clamp(0, lowerPos + twelfth, midPos - 200);
				} else {
					lowerPos = clamp(0, lowerPos - twelfth, midPos - 200);
				}
				
				this.midPos = (this.lowerPos + this.upperPos) / 2;
				this.fireChanged();
			} else {
				// A track click converts the pointer to a position and shifts the range one step
				// toward that side; a click exactly on midPos moves nothing but still fires.
				int pos = 0;
				if (this.orientation == SwingConstants.VERTICAL) {
					int rad = endThumbSize.height / 2;
					pos += (int) (((e.getY() - rad) * 1000000.0) / (this.size.height - (2 * rad)));
				} else {
					int rad = endThumbSize.width / 2;
					pos += (int) (((e.getX() - rad) * 1000000.0) / (this.size.width - (2 * rad)));
				}
				
				int value = clamp(0, pos, 1000000);
				if (value < this.midPos) {
					lowerPos = Math.max(0, lowerPos - twelfth);
					upperPos = Math.max(lowerPos + 200, upperPos - twelfth);
				} else if (value > this.midPos) {
					upperPos = Math.min(1000000, upperPos + twelfth);
					lowerPos = Math.min(upperPos - 200, lowerPos + twelfth);
				}

				this.midPos = (this.lowerPos + this.upperPos) / 2;
				this.fireChanged();
			}
			
			this.repaint();
		}
		
		// Flags are cleared after every click so the next press starts fresh.
		this.draggingLower = false;
		this.draggingCenter = false;
		this.draggingUpper = false;
		this.dragged = false;
	}
	
	public void mousePressed(MouseEvent e) {
		this.dragged = false;
		Point p = e.getPoint();
		
		// Precedence is center, then lower, then upper; a press outside all three leaves the flags
		// unchanged.
		if (this.centerThumbBounds.contains(p)) {
			this.draggingLower = false;
			this.draggingCenter = true;
			this.draggingUpper = false;
		} else if (this.lowerThumbBounds.contains(p)) {
			this.draggingLower = true;
			this.draggingCenter = false;
			this.draggingUpper = false;
		} else if (this.upperThumbBounds.contains(p)) {
			this.draggingLower = false;
			this.draggingCenter = false;
			this.draggingUpper = true;
		}
		
		// Middle or right button drags move the whole range at its current width instead of a
		// single end.
		this.altDrag = (e.getButton() == MouseEvent.BUTTON2 ||
			e.getButton() == MouseEvent.BUTTON3);
	}
	
	public void mouseReleased(MouseEvent e) {
		// A drag already fired as it went; only a press without movement fires here.
		if (this.dragged) {
			this.draggingLower = false;
			this.draggingCenter = false;
			this.draggingUpper = false;
			return;
		}
		
		this.fireChanged();
	}
	
	public void mouseMoved(MouseEvent e) { }
	
	public void mouseDragged(MouseEvent e) {
		if (!this.draggingLower && !this.draggingCenter && !this.draggingUpper) {
			return;
		}
		
		int oldLower = this.lowerPos;
		int oldUpper = this.upperPos;
		
		// Current width, at least 400, kept constant by alt-drags.
		int minSpread = Math.max(upperPos - lowerPos, 400);
		
		int pos = 0;
		if (this.orientation == SwingConstants.VERTICAL) {
			int rad = endThumbSize.height / 2;
			// Inverse of the paint mapping; width 210, rad 5, x 105 gives (100 * 1e6) / 200 =
			// 500000.
			pos += (int) (((e.getY() - rad) * 1000000.0) / (this.size.height - (2 * rad)));
		} else {
			int rad = endThumbSize.width / 2;
			pos += (int) (((e.getX() - rad) * 1000000.0) / (this.size.width - (2 * rad)));
		}
		
		int value = clamp(0, pos, 1000000);
		if (this.draggingLower) {
			if (this.altDrag) {
				value = clamp(0, value, 1000000 - minSpread);
			}
			
			lowerPos = Math.min(value, upperPos - 400);
			this.lowerPos = clamp(0, lowerPos, 1000000 - 400);
			
			if (this.altDrag) {
				this.upperPos = lowerPos + minSpread;
			}
		} else if (this.draggingCenter) {
			if (this.altDrag) {
				value = clamp(0 + minSpread / 2, value, 1000000 - minSpread / 2);
			}
			
			// Both ends shift by the same delta; if one would cross an edge it stops there and the
			// other is set so value stays centered. With lower 100000, upper 300000, mid 200000
			// and value 50000, lDelta becomes -100000 and uDelta -200000, giving range 0..100000
			// around 50000.
			int lDelta = value - this.midPos, uDelta = lDelta;
			
			if (lowerPos + lDelta < 0) {
				lDelta = 0 - lowerPos;
				uDelta = (2 * value) - upperPos;
			} else if (upperPos + uDelta > 1000000) {
				lDelta = (2 * value) - lowerPos -  1000000;
				uDelta = 1000000 - upperPos;
			}
			
			this.midPos = clamp(200, this.midPos + (value - this.midPos), 1000000 - 200);
			this.lowerPos = Math.min(lowerPos + lDelta, this.midPos - 200);
			this.lowerPos = clamp(0, lowerPos, 1000000 - 400);
			this.upperPos = Math.max(upperPos + uDelta, this.midPos + 200);
			this.upperPos = clamp(400, upperPos, 1000000);
		} else if (this.draggingUpper) {
			if (this.altDrag) {
				value = clamp(0 + minSpread, value, 1000000);
			}
			
			upperPos = Math.max(value, lowerPos + 400);
			this.upperPos = clamp(400, upperPos, 1000000);
			
			if (this.altDrag) {
				this.lowerPos = upperPos - minSpread;
			}
		}
		
		// Final clamp keeps lowerPos within 0..999600 and upperPos within 400..1,000,000 whichever
		// thumb moved.
		this.lowerPos = clamp(0, lowerPos, 1000000 - 400);
		this.upperPos = clamp(400, upperPos, 1000000);
		
		this.midPos = (lowerPos + upperPos) / 2;
		
		this.dragged = true;
		
		// Listeners are notified and the panel repainted only if an end actually moved.
		if (this.lowerPos != oldLower || this.upperPos != oldUpper) {
			this.fireChanged();
			this.repaint();
		}
	}
	
	public void mouseWheelMoved(MouseWheelEvent e) {
		// The step scales with precise rotation; one notch of 1.0 is 13333 positions, and the sign
		// gives the direction.
		int twelfth = (int) Math.round((e.getPreciseWheelRotation() * Math.abs(1000000)) / 75.0);
		
		if (e.getModifiers() == 0 && e.getModifiersEx() == 0) {
			// With no modifiers the whole range scrolls by the step, each end held 200 from
			// midPos.
			lowerPos = clamp(0, lowerPos + twelfth, midPos - 200);
			upperPos = clamp(midPos + 200, upperPos + twelfth, 1000000);
		} else {
			double offset = 0.0;
			
			// The thumb inset applies only when the event's component is this slider.
			if (this.equals(e.getComponent())) {
				offset = (this.orientation == SwingConstants.VERTICAL ? endThumbSize.height / 2.0 : endThumbSize.width / 2.0);
			}
			
			double ratio = this.orientation == SwingConstants.VERTICAL ?
				((e.getY() - offset) / (e.getComponent().getHeight() - (offset * 2.0))) :
				((e.getX() - offset) / (e.getComponent().getWidth() - (offset * 2.0)));
			// With modifiers the range zooms around the pointer: ratio 0.25 and step 13333 lower
			// the low end by 3333 and raise the high end by 10000, so positive rotation widens and
			// negative narrows.
			int twelfthLower = (int) Math.round(ratio * twelfth);
			int twelfthUpper = (int) Math.round(((1.0 - ratio) * twelfth));
			
			lowerPos = clamp(0, lowerPos - twelfthLower, midPos - 200);
			upperPos = clamp(midPos + 200, upperPos + twelfthUpper, 1000000);
		}
		
		this.midPos = (this.lowerPos + this.upperPos) / 2;
		this.fireChanged();
		this.repaint();
	}
	
	/**
	 * Bounds may come in either order; clamp(500, 10, 100) returns 100 because the smaller bound
	 * is used as the minimum.
	 */
	private static int clamp(int min, int value, int max) {
		if (value < Math.min(min, max)) {
			return Math.min(min, max);
		} else if (Math.max(min, max) < value) {
			return Math.max(min, max);
		}
		
		return value;
	}
	
	public final void addChangeListener(ChangeListener l) {
		// Duplicates, judged by equals, are ignored.
		if (!this.listeners.contains(l)) {
			this.listeners.add(l);
		}
	}
	
	private void fireChanged() {
		// Have we registered any change listeners?
		if (this.listeners == null || this.listeners.isEmpty()) {
			// Bail out
			return;
		}
		
		// Fires at once when at least half the delay has passed since the last fire, otherwise
		// defers; with delay 15 and the last fire 5 ms ago, 10 < 15, so the change waits for the
		// timer. Delivery always goes through invokeLater, so listeners run later even when called
		// on the event thread.
		long nowTime = System.currentTimeMillis();

		if (2 * (nowTime - this.lastFireTime) >= this.delay) {
			SwingUtilities.invokeLater(new ChangeFirer(this, new ChangeEvent(this)));

			// Update the last change fired time
			this.lastFireTime = nowTime;

			// No change firing is pending
			this.changePending = false;
		} else {
			// Change firing is pending
			this.changePending = true;

			// Fire this change soon
			this.timer.restart();
		}
	}
	
	/**
	 * Plain pass-throughs to JPanel for UI delegation.
	 */
	public void setUI(ComponentUI ui) {
		super.setUI(ui);
	}
	
	public void setUI(PanelUI ui) {
		super.setUI(ui);
	}
	
	public String getUIClassID() {
		return super.getUIClassID();
	}
	
}
