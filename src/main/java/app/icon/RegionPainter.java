package app.icon;

import java.awt.Rectangle;

import javax.swing.Painter;

/**
 * A painter that knows the region it paints, so the overlay repaints only that region.
 */
public interface RegionPainter extends Painter {

  /**
   * Returns the region painted for the target, reusing the given rectangle if not null;
   * null means the region is unknown and everything is repainted.
   */
  Rectangle computeBounds(Object target, Rectangle reuse);

  /**
   * Returns whether the painter paints at present.
   */
  default boolean isActive() {
    return true;
  }
}
