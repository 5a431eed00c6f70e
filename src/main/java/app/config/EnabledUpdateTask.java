package app.config;

import javax.swing.JComponent;

import app.curve2.AppLog;

/** Runnable component enabled state update task. */
public final class EnabledUpdateTask implements Runnable {
  private JComponent component = null;
  private boolean enabled = false;

  /**
   * Constructs task for component enabled state change.
   *
   * @param comp component to enable or disable
   * @param enable enabled state to set
   */
  public EnabledUpdateTask(final JComponent comp, final boolean enable) {
    this.component = comp;
    this.enabled = enable;
  }

  /** Applies the enabled state if it differs from the current one. */
  @Override
  public final void run() {
    try {
      if (this.component != null && enabled != this.component.isEnabled()) {
        component.setEnabled(enabled);
        component.revalidate();
        component.repaint();
      }
    }
    catch (final Exception ex) {
      AppLog.logException("GAr^3wYBOIt$;hWb#N/T~2E*G;f+KL1e[g2Rt", ex);
    }
  }
}
