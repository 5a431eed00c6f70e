/*
 * Paints a translucent colour pulse over a target area: a whole component, one table cell, a band
 * of table rows or columns, or a component cut to given bounds. Instances are shared per
 * identifier through forComponent, and each one builds, at construction, a colour table from the
 * static settings, stepping hue across rows and alpha across columns. paint picks a colour from
 * the clock in 50 ms ticks and fills the rectangle from computeTargetBounds, which computeBounds
 * also exposes so an overlay can repaint just that area. The area is clipped to an enclosing
 * JViewport and widened by the margin.
 */
package app.icon;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JViewport;

import app.ini.IniFile;

//-------------------------------------------------------------------
// PulsePainter
//-------------------------------------------------------------------
public class PulsePainter implements Group {
  /**
   * The static settings are read only by the constructor, so a setter affects painters created
   * afterwards, not existing ones or those already cached in instances.
   */
  private static int padding = 0;
  private static int alphaSteps = 53;
  private static int hueSteps = 113;
  private static double hueStart = 0.01d;
  private static double hueEnd = 1.0d;
  private static double saturation = 0.7d;
  private static double brightness = 1.0d;
  private static double alphaStart = 0.1d;
  private static double alphaEnd = 0.7d;
  /**
   * Identifier to shared painter; computeIfAbsent creates at most one per identifier.
   */
  private static final Map instances = new ConcurrentHashMap();
  
  /**
   * Colour table indexed [hue row][alpha column], hueSteps by alphaSteps.
   */
  private Color colors[][] = null;
  private int margin = 0;
  /**
   * Rectangles reused between calls; paintBounds is the area paint fills.
   */
  private Rectangle viewportBounds = null;
  private Rectangle componentBounds = null;
  private Rectangle paintBounds = null;
  
  //-------------------------------------------------------------------
  public static void setPadding(int padding) {
    PulsePainter.padding = padding;
  }
  public static void setAlphaSteps(int alphaSteps) {
    PulsePainter.alphaSteps = alphaSteps;
  }
  public static void setHueSteps(int hueSteps) {
    PulsePainter.hueSteps = hueSteps;
  }
  public static void setHueStart(double hueStart) {
    PulsePainter.hueStart = hueStart;
  }
  public static void setHueEnd(double hueEnd) {
    PulsePainter.hueEnd = hueEnd;
  }
  public static void setSaturation(double saturation) {
    PulsePainter.saturation = saturation;
  }
  public static void setBrightness(double brightness) {
    PulsePainter.brightness = brightness;
  }
  public static void setAlphaStart(double alphaStart) {
    PulsePainter.alphaStart = alphaStart;
  }
  public static void setAlphaEnd(double alphaEnd) {
    PulsePainter.alphaEnd = alphaEnd;
  }
  public static PulsePainter forComponent(Object identifier) {
    return ((PulsePainter)PulsePainter.instances.computeIfAbsent(identifier, value -> new PulsePainter()));
  }

  //-------------------------------------------------------------------
  // PulsePainter methods
  //-------------------------------------------------------------------
  public PulsePainter() {
    this.margin = PulsePainter.padding;
    // Row i has hue hueStart + i*(hueEnd-hueStart)/(hueSteps-1), so with the defaults row 0 has
    // hue 0.01 and row 112 has hue 1.0.
    this.colors = new Color[PulsePainter.hueSteps][PulsePainter.alphaSteps];
    for (int i=0; i<PulsePainter.hueSteps; i++) {
      this.colors[i][0] = Color.getHSBColor(
        (float)(PulsePainter.hueStart + i*(PulsePainter.hueEnd-PulsePainter.hueStart)/(PulsePainter.hueSteps-1)),
        (float)PulsePainter.saturation, (float)PulsePainter.brightness);
      // The opaque HSB colour in column 0 only supplies the RGB values; the column loop then
      // overwrites it with its translucent copy.
      int red = this.colors[i][0].getRed();
      int green = this.colors[i][0].getGreen();
      int blue = this.colors[i][0].getBlue();
      for (int j=0; j<PulsePainter.alphaSteps; j++) {
        // Alpha runs linearly from alphaStart to alphaEnd: with the defaults, column 0 gets
        // 255*0.1, truncated to 25, and column 52 gets 255*0.7, truncated to 178.
        this.colors[i][j] = new Color(red, green, blue,
          (int)(255d * (PulsePainter.alphaStart + j*(PulsePainter.alphaEnd-PulsePainter.alphaStart)/(PulsePainter.alphaSteps-1))));
      }
    }
  }
  @Override
  public void paint(Graphics2D graphics, Object target, int width, int height) {
    if (this.isActive() && graphics != null) {
      this.paintBounds = this.computeTargetBounds(target, this.paintBounds);
      // Paint and stroke are saved so the caller's graphics is left as it was found.
      Paint pnt = graphics.getPaint();
      Stroke str = graphics.getStroke();
      // Time in 50 ms ticks drives both indices; the alpha column cycles every alphaSteps ticks.
      long time = System.currentTimeMillis() / 50;
      int length = colors.length;
      int remainder = (int)(time % colors[0].length);
      // hue index runs back and forth over the rows
      int row = (int)(time % (2*length));
      // Folding 0..2*length-1 onto 0..length-1 makes hue rise then fall: with 113 rows, a tick
      // remainder of 120 maps to 225-120 = 105.
      row = (row < length) ? row : (2*length-1)-row;
      int column = remainder;
      graphics.setPaint(this.colors[row][column]);
      // fill the target bounds
      graphics.fillRect(this.paintBounds.x, this.paintBounds.y,
        this.paintBounds.width, this.paintBounds.height);
      // restore the original settings held before invoking this method
      graphics.setStroke(str);
      graphics.setPaint(pnt);
    }
  }
  //-------------------------------------------------------------------
  // RegionPainter interface
  //-------------------------------------------------------------------
  @Override
  public final Rectangle computeBounds(Object target, Rectangle previous) {
    // Returns the same rectangle paint fills, so an overlay that repaints only this area still
    // covers the whole pulse.
    return this.computeTargetBounds(target, previous);
  }
  private Rectangle computeTargetBounds(Object target, Rectangle previous) {
    // The passed rectangle is reused and reset; a target that yields no showing component leaves
    // it empty apart from the margin.
    if (previous == null) {
      previous = new Rectangle();
    }
    else{
      previous.setRect(0d, 0d, 0d, 0d);
    }
    JComponent component = null;
    if (target instanceof JComponent) {
      component = (JComponent)target;
    }
    else if (target instanceof TableCell) {
      component = ((TableCell)target).table;
    }
    else if (target instanceof ComponentBounds) {
      component = ((ComponentBounds)target).component;
    }
    if (component != null && component.isShowing()) {
      this.componentBounds = IniFile.getComponentBounds(component, this.componentBounds);

      previous.setRect(this.componentBounds.x, this.componentBounds.y,
        this.componentBounds.width, this.componentBounds.height);
      // For a TableCell, point.x is a model row and point.y a model column, both converted to view
      // indices; a negative value selects the whole column or row, and a value below -1 widens the
      // span.
      if (target instanceof TableCell) {
        JTable table = ((TableCell)target).table;
        Point point = ((TableCell)target).point;
        if (table != null && table.isShowing()) {
          // use the table's component bounds instead as the fallback scenario
          this.componentBounds = IniFile.getComponentBounds(table, this.componentBounds);
          previous.setRect(this.componentBounds.x, this.componentBounds.y,
            this.componentBounds.width, this.componentBounds.height);
          // With both coordinates negative, or an index at or past the row or column count, the
          // whole table stays the area.
          if (point != null && (point.x >= 0 || point.y >= 0)) {
            if (point.x < table.getRowCount() && point.y < table.getColumnCount()) {
              // access the table cell
              int r = ((point.x < 0) ? 0 : table.convertRowIndexToView(point.x));
              int c = ((point.y < 0) ? 0 : table.convertColumnIndexToView(point.y));
              Rectangle pos = null;
              if ((pos = table.getCellRect(r, c, true)) != null) {
                // apply cell position shift
                if (point.x >= 0 && point.y >= 0) {
                  previous.x += pos.x;
                  previous.y += pos.y;
                  previous.width = pos.width;
                  previous.height = pos.height;
                }
                else if (point.x >= 0) {
                  // Row case: keep the full table width and take the row's height; point.y of -3
                  // then adds the 2 rows below, a band of 3 rows unless the table ends first.
                  previous.y += pos.y;
                  previous.height = pos.height;
                  // merge multiple rows below each other
                  if (point.y < -1) {
                    Rectangle next = null;
                    for (int offset=1; offset<=-(point.y+1)
                      && (r+offset)<table.getRowCount(); offset++) {
                      next = table.getCellRect(r+offset, c, true);
                      previous.height += next.height;
                    }
                  }
                }
                else if (point.y >= 0) {
                  // Column case, the mirror of the row case: point.x of -3 covers the column and
                  // the 2 to its right.
                  previous.x += pos.x;
                  previous.width = pos.width;
                  // merge multiple columns side by side
                  if (point.x < -1) {
                    Rectangle next = null;
                    for (int offset=1; offset<=-(point.x+1)
                      && (c+offset)<table.getColumnCount(); offset++) {
                      next = table.getCellRect(r, c+offset, true);
                      previous.width += next.width;
                    }
                  }
                }
              }
            }
          }
        }
      }
      else if (target instanceof ComponentBounds) {
        Rectangle bounds = null;
        if ((bounds = ((ComponentBounds)target).bounds) != null && !bounds.isEmpty()) {
          // Explicit bounds narrow the component's area; empty bounds are ignored.
          PulsePainter.clipTo(previous, bounds);
        }
      }
      // check if the component is embedded in a viewport
      Container container = component;
      // The component itself and at most 19 of its ancestors are checked for a JViewport, so a
      // viewport further up is not used for clipping.
      int levels = 0;
      while (container != null && !(container instanceof JViewport) && ++levels < 20) {
        container = container.getParent();
      }
      if (container instanceof JViewport) {
        this.viewportBounds = IniFile.getComponentBounds((JComponent)container, this.viewportBounds);
        // Clipping to the viewport keeps the pulse inside the visible part of a scrolled view.
        PulsePainter.clipTo(previous, this.viewportBounds);
      }
    }
    // The margin widens every side, even for an empty result: margin 2 turns (10,10,30,20) into
    // (8,8,34,24).
    previous.x -= this.margin;
    previous.y -= this.margin;
    previous.width += 2*this.margin;
    previous.height += 2*this.margin;
    return previous;
  }
  //-------------------------------------------------------------------
  private static void clipTo(Rectangle target, Rectangle clip) {
    // Intersects target with clip in place without negative sizes: x 5 width 20 against clip x 10
    // width 8 becomes x 10 width 15, then min(15, 8) = 8; a target starting at or past the right
    // edge collapses to width 0 at that edge.
    if (target != null && clip != null) {
      // check if x lies beyond clip bounds
      if (target.x <= clip.x) {
        target.width -= (clip.x - target.x);
        target.x = clip.x;
      }
      else if (target.x >= (clip.x + clip.width)) {
        target.width = 0;
        target.x = clip.x + clip.width;
      }
      // adjust width as x moves closer to boundary
      target.width = Math.min(Math.max(0, target.width), (clip.x + clip.width) - target.x);
      // check if y lies beyond clip bounds
      if (target.y <= clip.y) {
        // The vertical pass repeats the same steps for y and height against the clip's top and
        // bottom.
        target.height -= (clip.y - target.y);
        target.y = clip.y;
      }
      else if (target.y >= (clip.y + clip.height)) {
        target.height = 0;
        target.y = clip.y + clip.height;
      }
      // adjust height as y moves closer to boundary
      target.height = Math.min(Math.max(0, target.height), (clip.y + clip.height) - target.y);
    }
  }

}
