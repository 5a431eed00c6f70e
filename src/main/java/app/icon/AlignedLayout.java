/*
 * Stacks a container's components in one row (axis 0) or one column (axis 1). Each component gets
 * its preferred length along the axis, with a 2-pixel gap between components, while its cross size
 * and position follow a per-entry fill and alignment code. Components come in through the AWT add
 * callbacks or addAligned and are kept as LayoutEntry records in insertion order, which is also
 * the on-screen order. Minimum, preferred and maximum sizes are summed together by computeSizes
 * and cached until invalidateLayout clears them. Every public callback first adopts the container
 * it is handed, so measuring uses whichever container last called in.
 */
package app.icon;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.util.Vector;

//-------------------------------------------------------------------
// AlignedLayout
//-------------------------------------------------------------------
public final class AlignedLayout implements LayoutManager, LayoutManager2 {
  // 0 = horizontal, 1 = vertical
  private int axis = 1;
  /**
   * Pixels between neighbouring components along the axis; the constructor always leaves it at 2.
   */
  private int gap = 0;
  private Container container = null;
  /**
   * LayoutEntry records in stacking order; an entry leaves the list when its component is removed.
   */
  private Vector entries = null;
  /**
   * The three size caches are filled together by computeSizes and cleared together by
   * invalidateLayout, so null means they must be recomputed.
   */
  private Dimension minimumSize = null;
  private Dimension preferredSize = null;
  private Dimension maximumSize = null;

  //-------------------------------------------------------------------
  public AlignedLayout(Container container, int axis) {
    this(container, axis, 2);
  }
  /**
   * The layout installs itself on the container first, then folds axis into 0 or 1 by absolute
   * value modulo 2, so 3 or -1 become vertical and 2 becomes horizontal.
   */
  private AlignedLayout(Container container, int axis, int gap) {
    container.setLayout(this);
    this.axis = Math.abs(axis) % 2;
    this.gap = 2;
    this.container = container;
    this.entries = new Vector();
  }
  //-------------------------------------------------------------------
  @Override
  public final void addLayoutComponent(String name, Component component) {
    if (component != null) {
      int index = -1;
      LayoutEntry entry = null;
      // update existing entry or create and add new one
      if ((index = entries.indexOf(new LayoutEntry(this, component))) >= 0) {
        entry = (LayoutEntry)entries.elementAt(index);
      }
      else{
        entries.addElement(entry = new LayoutEntry(this, component));
      }
      // Adding again reactivates an existing entry; visible is what layoutContainer and
      // computeSizes test before placing or measuring.
      entry.visible = true;
    }
  }
  @Override
  public final void removeLayoutComponent(Component component) {
    int index = -1;
    if (component != null) {
      if ((index = entries.indexOf(new LayoutEntry(this, component))) >= 0) {
        ((LayoutEntry)entries.elementAt(index)).visible = false;
        entries.removeElementAt(index);
      }
    }
  }
  @Override
  public final Dimension preferredLayoutSize(Container container) {
    // Adopting the container before computing lets computeSizes read the insets of the container
    // that is asking.
    this.attach(container);
    if (this.preferredSize == null) {
      this.computeSizes();
    }
    return this.preferredSize;
  }
  @Override
  public final Dimension minimumLayoutSize(Container container) {
    this.attach(container);
    if (this.minimumSize == null) {
      this.computeSizes();
    }
    return this.minimumSize;
  }
  @Override
  public final void layoutContainer(Container container) {
    this.attach(container);
    // A container with zero or negative area is left alone, so components keep their earlier
    // bounds until it gets space.
    if (this.container == null || this.container.getSize() == null
     || this.container.getSize().width*this.container.getSize().height <= 0) {
      return;
    }
    int offsetX = 0;
    int offsetY = 0;
    int width = this.container.getSize().width;
    int height = this.container.getSize().height;
    Insets insets = null;
    // Placement starts inside the top-left inset; if the container reports no insets, a zero
    // Insets is used so the fill arithmetic below still works.
    boolean offset = ((insets = this.container.getInsets()) != null);
    if (offset) {
      offsetX += insets.left;
      offsetY += insets.top;
    }
    else{
      insets = new Insets(0, 0, 0, 0);
    }
    // Each visible entry starts where the previous one ended plus the gap, so list order is screen
    // order.
    int rows = this.entries.size();
    LayoutEntry entry = null;
    Component component = null;
    for (int i=0; i<rows; i++) {
      entry = (LayoutEntry)this.entries.elementAt(i);
      component = entry.component;
      if (entry.visible && component != null) {
        int x = offsetX;
        int y = offsetY;
        int minX = 0;
        int minY = 0;
        // Horizontal: width is always the preferred width; fill 0 keeps the preferred height, fill
        // 1 stretches to the inner height, any other fill takes the larger of the two.
        if (this.axis == 0) {
          width = component.getPreferredSize().width;
          if (entry.fill == 0) {
            height = component.getPreferredSize().height;
          }
          else if (entry.fill == 1) {
            height = this.container.getSize().height - (insets.top+insets.bottom);
          }
          else{
            height = Math.max(component.getPreferredSize().height, this.container.getSize().height-(insets.top+insets.bottom));
          }
          // Alignment 1 centres and 2 moves to the far edge, other values keep the top; e.g.
          // container height 100 and component height 20 give minY 80, so centring adds 40.
          minY = this.container.getSize().height - height;
          if (entry.alignment == 1) {
            y += (minY/2);
          }
          else if (entry.alignment == 2) {
            y += minY;
          }
          // With widths 30 and 40 and the 2-pixel gap, the second component starts 32 pixels after
          // the first.
          offsetX += (width + this.gap);
        }
        else{
          // Vertical mirrors the horizontal case: preferred height along the axis, fill and
          // alignment acting on width and x.
          height = component.getPreferredSize().height;
          if (entry.fill == 0) {
            width = component.getPreferredSize().width;
          }
          else if (entry.fill == 1) {
            width = this.container.getSize().width - (insets.left+insets.right);
          }
          else{
            width = Math.max(component.getPreferredSize().width, this.container.getSize().width-(insets.left+insets.right));
          }
          minX = this.container.getSize().width - width;
          if (entry.alignment == 1) {
            x += (minX/2);
          }
          else if (entry.alignment == 2) {
            x += minX;
          }
          offsetY += (height + this.gap);
        }
        component.setBounds(x, y, width, height);
      }
    }
  }

  //-------------------------------------------------------------------
  @Override
  public final void addLayoutComponent(Component component, Object constraints) {
    // An int[] constraint means {alignment, fill}; a one-element array gets fill 2, and any other
    // constraint, including null, falls back to the plain add with default settings.
    if (constraints instanceof int[]) {
      int[] alignment = (int[])constraints;
      if (alignment.length >= 2) {
        this.addAligned(component, alignment[0], alignment[1]);
        return;
      }
      else if (alignment.length > 0) {
        this.addAligned(component, alignment[0], 2);
        return;
      }
    }
    this.addLayoutComponent("", component);
  }
  @Override
  public final Dimension maximumLayoutSize(Container container) {
    this.attach(container);
    if (this.maximumSize == null) {
      this.computeSizes();
    }
    return this.maximumSize;
  }
  @Override
  public final float getLayoutAlignmentX(Container container) {
    // Both alignments report 0.5, the centred value in the LayoutManager2 contract.
    this.attach(container);
    return 0.5f;
  }
  @Override
  public final float getLayoutAlignmentY(Container container) {
    this.attach(container);
    return 0.5f;
  }
  @Override
  public final void invalidateLayout(Container container) {
    // Only the cached sizes are dropped; entries stay, and the next size query recomputes all
    // three at once.
    this.minimumSize = null;
    this.preferredSize = null;
    this.maximumSize = null;
  }
  //-------------------------------------------------------------------
  private void addAligned(Component component, int alignment, int fill) {
    int index = -1;
    LayoutEntry entry = null;
    if (component != null) {
      // add new entry if no existing one is found for component
      if ((index = this.entries.indexOf(new LayoutEntry(this, component))) < 0) {
        entry = new LayoutEntry(this);
        entry.component = component;
        entry.alignment = alignment;
        entry.fill = fill;
        entry.visible = true;
        this.entries.addElement(entry);
        // The entry is stored before container.add, so when the container calls back into
        // addLayoutComponent the lookup finds it and only marks it visible rather than adding a
        // second entry.
        if (this.container != null && component.getParent() != this.container) {
          this.container.add("", component);
        }
      }
    }
  }
  private void attach(Container container) {
    if (container != null) {
      // Any non-null container replaces the current one; null keeps it.
      if (container != this.container) {
        this.container = container;
      }
    }
  }
  private void computeSizes() {
    int rows = this.entries.size();
    LayoutEntry entry = null;
    Component component = null;
    // count starts at -1 so it ends as the number of gaps: three visible components give count 2,
    // adding 2*gap, 4 pixels.
    int count = -1;
    int minX = 0;
    int minY = 0;
    int prefX = 0;
    int prefY = 0;
    int maxX = 0;
    int maxY = 0;
    for (int i=0; i<rows; i++) {
      entry = (LayoutEntry)this.entries.elementAt(i);
      component = entry.component;
      if (entry.visible && component != null) {
        count += 1;
        // Along the axis sizes are summed and across it the largest is kept, so a row of 30x10 and
        // 40x20 prefers 70 plus one gap by 20.
        if (this.axis == 0) {
          minX += component.getMinimumSize().width;
          prefX += component.getPreferredSize().width;
          maxX += component.getMaximumSize().width;
          minY = Math.max(minY, component.getMinimumSize().height);
          prefY = Math.max(prefY, component.getPreferredSize().height);
          maxY = Math.max(maxY, component.getMaximumSize().height);
        }
        else{
          minX = Math.max(minX, component.getMinimumSize().width);
          prefX = Math.max(prefX, component.getPreferredSize().width);
          maxX = Math.max(maxX, component.getMaximumSize().width);
          minY += component.getMinimumSize().height;
          prefY += component.getPreferredSize().height;
          maxY += component.getMaximumSize().height;
        }
      }
    }
    if (this.axis == 0) {
      minX += (count * this.gap);
      prefX += (count * this.gap);
      maxX += (count * this.gap);
    }
    else{
      minY += (count * this.gap);
      prefY += (count * this.gap);
      maxY += (count * this.gap);
    }
    Insets insets = null;
    // Insets are added to both sides of every dimension; with no container or no insets the plain
    // sums are cached.
    if (this.container != null && (insets = this.container.getInsets()) != null) {
      minX += (insets.left + insets.right);
      prefX += (insets.left + insets.right);
      maxX += (insets.left + insets.right);
      minY += (insets.top + insets.bottom);
      prefY += (insets.top + insets.bottom);
      maxY += (insets.top + insets.bottom);
    }
    this.minimumSize = new Dimension(minX, minY);
    this.preferredSize = new Dimension(prefX, prefY);
    this.maximumSize = new Dimension(maxX, maxY);
  }

}
