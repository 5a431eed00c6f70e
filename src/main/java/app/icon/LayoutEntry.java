/*
 * Per-component record for AlignedLayout holding alignment, fill mode and visibility; equality
 * depends only on the wrapped component, so an entry can be matched against a plain Component or
 * another entry.
 */
package app.icon;

import java.awt.Component;

//*******************************************************************
// LayoutEntry class.
//*******************************************************************
final class LayoutEntry {
  // public interface
  public Component component = null;
  // 1 = center, 2 = end, otherwise start
  public int alignment = 1;
  // 0 = preferred size, 1 = fill the container, otherwise at least the preferred size
  public int fill = 2;
  public boolean visible = false;
  // private members
  private AlignedLayout layout = null;

  public LayoutEntry(AlignedLayout layout) {
    this.layout = layout;
  }
  public LayoutEntry(AlignedLayout layout, Component component) {
    this.layout = layout;
    this.component = component;
  }
  @Override
  public final boolean equals(Object object) {
    // A Component argument is compared with the wrapped component; two entries are equal when both
    // wrap null or their components are equal; any other argument gives false.
    boolean result = false;
    if (object instanceof Component) {
      result = ((Component)object).equals(this.component);
    }
    else if (object instanceof LayoutEntry) {
      if (this.component == null) {
        if (((LayoutEntry)object).component == null) {
          result = true;
        }
      }
      else{
        result = this.component.equals(((LayoutEntry)object).component);
      }
    }
    return result;
  }

}
