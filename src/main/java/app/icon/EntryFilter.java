/*
 * Predicate that passes a painter entry only when the owning panel is enabled, the entry has a
 * painter, its component is absent or showing, and the panel does not exclude that painter.
 */
package app.icon;

import java.util.function.Predicate;

final class EntryFilter implements Predicate {
  private OverlayPanel owner = null;

  EntryFilter(OverlayPanel owner) {
    this.owner = owner;
  }
  @Override
  public final boolean test(Object element) {
    PainterEntry entry = (PainterEntry)element;
    boolean clearance = false;
    if (this.owner.enabled && entry != null
      && entry.painter != null
      && (entry.component == null || entry.component.isShowing())) {
      clearance = true;
      if (this.owner.isExcluded(entry.painter)) {
        clearance = false;
      }
    }
    return clearance;
  }

}
