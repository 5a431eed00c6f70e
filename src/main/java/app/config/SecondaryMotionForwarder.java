package app.config;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/** Forwards mouse motion to the secondary motion handler of a panel. */
final class SecondaryMotionForwarder extends MouseMotionAdapter {
  private CurveComparePanel owner = null;

  /**
   * Constructs forwarder for a panel.
   *
   * @param panel panel receiving the events
   */
  SecondaryMotionForwarder(final CurveComparePanel panel) {
    this.owner = panel;
  }

  /**
   * Forwards a drag event.
   *
   * @param e mouse interaction event
   */
  @Override
  public final void mouseDragged(final MouseEvent e) {
    owner.highlightBound(e);
  }

  /**
   * Forwards a move event.
   *
   * @param e mouse interaction event
   */
  @Override
  public final void mouseMoved(final MouseEvent e) {
    owner.highlightBound(e);
  }
}
