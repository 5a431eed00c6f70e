package app.config;

import java.awt.Component;

import app.curve2.AppLog;

/** Runnable component visibility update task. */
public final class VisibilityUpdateTask implements Runnable {
  private Component component = null;
  private boolean visible = false;

  /**
   * Constructs task for component visibility change.
   *
   * @param comp component to show or hide
   * @param show displayed state to set
   */
  public VisibilityUpdateTask(final Component comp, final boolean show) {
    this.component = comp;
    this.visible = show;
  }

  /** Applies the visibility if it differs from the current one. */
  @Override
  public final void run() {
    try {
      if (component != null && visible != component.isVisible()) {
        component.setVisible(visible);
        component.revalidate();
        component.repaint();
      }
    }
    catch (final Exception ex) {
      AppLog.logException("`Z,wL1r[hb4OOZ2{%QhIn9L_DaU!EefK u\"Ll.", ex);
    }
  }
}
