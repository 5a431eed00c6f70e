/*
 * Draws animated overlays from registered painters on top of other Swing content, without taking
 * mouse input or painting children or a border. Painters are kept by id in a concurrent map as
 * PainterEntry records, together with their data and an optional watched component whose show and
 * hide events re-evaluate the overlay. A 50 ms Swing timer calls repaintDirty while the entry
 * filter accepts at least one entry, and updateTimer starts or stops it after each change.
 * repaintDirty repaints the previous dirty area plus the union of the current RegionPainter areas,
 * or the whole panel when an accepted painter gives no area.
 */
package app.icon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.swing.JPanel;
import javax.swing.Painter;
import javax.swing.Timer;

//*******************************************************************
// OverlayPanel class.
//*******************************************************************
public final class OverlayPanel extends JPanel implements ComponentListener {
  /**
   * Id to PainterEntry; stays null until the first addPainter.
   */
  private Map painters = null;
  private Timer timer = null;
  private int pendingIndex = -1;
  /**
   * Read by updateTimer and paintComponent; paintComponent also checks it after each painter and
   * stops early once it turns false.
   */
  volatile boolean enabled = true;
  private List excludedTypes = null;
  private Predicate filter = null;
  /**
   * Area repainted on the last tick; repainting it again first erases overlay drawn there before a
   * painter moved or was removed.
   */
  private Rectangle dirtyRect = null;
  /**
   * Rectangle handed to the next computeBounds call so a painter can refill it.
   */
  private Rectangle scratchRect = null;

  //-------------------------------------------------------------------
  // public interface
  //-------------------------------------------------------------------
  public OverlayPanel() {
    this.filter = new EntryFilter(this);
    this.setOpaque(false);
    // Coalescing folds backed-up ticks into one, so a slow repaint does not queue a burst of
    // repaintDirty calls.
    this.timer = new Timer(50, event -> {
      this.repaintDirty();
    });
    this.timer.setCoalesce(true);
    this.timer.setRepeats(true);
    this.enabled = true;
  }
  /**
   * Removing an entry stops listening to its component and repaints once so its last drawing is
   * erased; the timer is re-evaluated even when nothing was removed.
   */
  public final void removePainter(Object id) {
    PainterEntry entry = null;
    if (id != null && this.painters != null && !this.painters.isEmpty()
      && (entry = ((PainterEntry)this.painters.remove(id))) != null) {
      if (entry.component != null) {
        entry.component.removeComponentListener(this);
      }
      this.repaintDirty();
    }
    this.updateTimer();
  }
  public final void addPainter(Object id, Painter painter, Object data, Component component) {
    // Without an id the painter itself is the key, so registering the same painter twice replaces
    // its entry.
    if (id == null) {
      id = painter;
    }
    PainterEntry entry = null;
    if ( id != null && painter != null) {
      entry = (this.painters == null) ? null : (PainterEntry)this.painters.get(id);

      // An existing entry for the id is updated in place rather than replaced.
      if (entry == null) {
        entry = new PainterEntry();
      }
      entry.painter = painter;
      entry.data = data;
      entry.component = component;
      if (entry.component != null) {
        // This listener is what lets the watched component's show and hide events re-run
        // updateTimer and repaintDirty.
        entry.component.addComponentListener(this);
      }
 
      if (this.painters == null) {
        this.painters = new ConcurrentHashMap();
      }
      this.painters.put(id, entry);
      this.repaintDirty();
    }
    this.updateTimer();
  }
  public final boolean setTypeExcluded(Class clazz, boolean exclude) {
    boolean changed = false;
    // Un-excluding while nothing is excluded does no work and returns false; a class is listed at
    // most once.
    if (exclude || (this.excludedTypes != null && !this.excludedTypes.isEmpty())) {
      if (exclude && this.excludedTypes == null) {
        this.excludedTypes = new ArrayList();
      }
      if (exclude) {
        if (!this.excludedTypes.contains(clazz)) {
          this.excludedTypes.add(clazz);
          changed = true;
        }
      }
      else{
        if (this.excludedTypes.contains(clazz)) {
          this.excludedTypes.remove(clazz);
          changed = true;
        }
      }
      // re-evaluate the timer as painters of this type are now included or excluded
      if (changed) {
        this.updateTimer();
      }
    }
    return changed;
  }
  public final boolean isExcluded(Painter painter) {
    if (painter == null || this.excludedTypes == null || this.excludedTypes.isEmpty()) {
      return false;
    }

    // isInstance also matches subclasses, so excluding a base class excludes every painter derived
    // from it.
    for (Class cls : (List<Class>)this.excludedTypes) {
      if (cls.isInstance(painter)) {
        return true;
      }
    }
    return false;
  }

  //-------------------------------------------------------------------
  private void updateTimer() {
    if (this.timer != null) {
      if (this.enabled && this.painters != null && !this.painters.isEmpty()) {
        // The timer runs only while enabled, painters exist and the filter accepts at least one
        // entry; every other state stops it.
        boolean hasCustoms = this.painters.values().stream().anyMatch(this.filter);
        if (hasCustoms) {
          // start overlay timer to activate painters at regular intervals
          if (!this.timer.isRunning()) {
            this.timer.start();
          }
        }
        else if (this.timer.isRunning()) {
          // stop overlay timer when no painter is currently active
          this.timer.stop();
        }
      }
      else if (this.timer.isRunning()) {
        this.timer.stop();
      }
    }
  }
  private void repaintDirty() {
    Rectangle sum = this.dirtyRect;
    Rectangle one = null;
    // The old area is repainted and cleared first, so overlay drawn there on the last tick is
    // erased even if a painter now draws elsewhere.
    if (sum != null && !sum.isEmpty()) {
      this.repaint(5L, sum.x, sum.y, sum.width, sum.height);
      sum.setRect(0d, 0d, 0d, 0d);
    }
    if (this.painters != null && !this.painters.isEmpty()) {
      for (PainterEntry entry : (Collection<PainterEntry>)this.painters.values()) {
        if (this.filter.test(entry)) {
          one = null;
          // Only a RegionPainter can report its area; the rectangle it returns becomes the scratch
          // one for the next call.
          if (entry.painter instanceof RegionPainter) {
            one = ((RegionPainter)entry.painter).computeBounds(entry.data, this.scratchRect);
            if (one != null) {
              this.scratchRect = one;
            }
          }
          if (one == null) {
            // repaint everything if any painter cannot provide its region
            sum = null;
            break;
          }
          else if (!one.isEmpty()) {
            // Non-empty areas are unioned, e.g. (0,0,10,10) and (20,0,10,10) give (0,0,30,10).
            if (sum != null) {
              sum.add(one);
            }
            else{
              sum = new Rectangle(one);
            }
          }
        }
      }
    }
    // sum is still null when no area was ever recorded or an accepted painter gave none, and then
    // the whole panel is repainted.
    if (sum == null) {
      this.repaint();
    }
    else{
      // The union is kept so the next tick repaints it again to erase what was drawn there.
      this.dirtyRect = sum;
      if (!this.dirtyRect.isEmpty()) {
        this.repaint(5L, this.dirtyRect.x, this.dirtyRect.y, this.dirtyRect.width, this.dirtyRect.height);
      }
    }
  }
  //-------------------------------------------------------------------
  @Override
  public final boolean contains(int x, int y) {
    // Returning false keeps the panel out of mouse hit testing, so events reach the components
    // beneath it.
    return false;
  }
  @Override
  public final boolean contains(Point point) {
    return false;
  }
  //-------------------------------------------------------------------
  // JComponent methods
  //-------------------------------------------------------------------
  @Override
  public final void paintChildren(Graphics graphics) {
    // don't paint any children
  }
  @Override
  public final void paintBorder(Graphics graphics) {
    // don't reapply any border effects
  }
  @Override
  public final void paintComponent(Graphics graphics) {
    // All painters share one Graphics2D copy, made only on reaching the first accepted painter and
    // disposed after the loop, so their transform or clip changes do not reach the caller's
    // graphics.
    if (this.enabled && graphics instanceof Graphics2D
      && this.painters != null && !this.painters.isEmpty()) {
      Graphics2D painting = null;
      int width = this.getWidth();
      int height = this.getHeight();
      for (PainterEntry entry : (Collection<PainterEntry>)this.painters.values()) {
        if (entry.painter == null || !this.filter.test(entry)) {
          continue;
        }
        if (painting == null) {
          Graphics clone = null;
          if ((clone = graphics.create()) instanceof Graphics2D) {
            painting = (Graphics2D)clone;
          }
          else if (clone != null) {
            clone.dispose();
          }
        }
        if (painting == null) {
          // abort rendering process
          break;
        }
        // painter is rendered with the graphics copy as parameter
        entry.painter.paint(painting, entry.data, width, height);
        if (!this.enabled) {
          break;
        }
      }
      if (painting != null) {
        painting.dispose();
      }
    }
  }
  @Override
  public final void componentResized(ComponentEvent event) {
    //event.getComponent() is resized
  }
  @Override
  public final void componentMoved(ComponentEvent event) {
    //event.getComponent() is moved
  }
  /**
   * A watched component becoming visible re-evaluates the timer and repaints the overlay areas.
   */
  @Override
  public final void componentShown(ComponentEvent event) {
    //event.getComponent() is now visible
    this.updateTimer();
    this.repaintDirty();
  }
  @Override
  public final void componentHidden(ComponentEvent event) {
    //event.getComponent() is no longer visible
    this.updateTimer();
    this.repaintDirty();
  }

}
