package app.config;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/** Forwards mouse motion to the primary motion handler of a panel. */
final class PrimaryMotionForwarder extends MouseMotionAdapter {
  private CurveComparePanel owner = null;

  /**
   * Constructs forwarder for a panel.
   *
   * @param panel panel receiving the events
   */
  PrimaryMotionForwarder(final CurveComparePanel panel) {
    this.owner = panel;
  }

  /**
   * Forwards a drag event.
   *
   * @param e mouse interaction event
   */
  @Override
  public final void mouseDragged(final MouseEvent e) {
    owner.highlightVersion(e);
  }

  /**
   * Forwards a move event.
   *
   * @param e mouse interaction event
   */
  @Override
  public final void mouseMoved(final MouseEvent e) {
    owner.highlightVersion(e);
  }
}
