package app.config;

import javax.swing.JComponent;

import app.curve2.AppLog;

/** Runnable enabled state update task for several components. */
public final class MultiEnabledUpdateTask implements Runnable {
  private boolean enabled = false;
  private JComponent[] components = null;

  /**
   * Constructs task for components enabled state change.
   *
   * @param enable enabled state to set
   * @param array components to update
   */
  public MultiEnabledUpdateTask(final boolean enable, final JComponent... array) {
    this.enabled = enable;
    this.components = array;
  }

  /** Applies the enabled state to each component that differs. */
  @Override
  public final void run() {
    try {
      if (components != null && components.length > 0) {
        for (final JComponent comp : components) {
          if (comp != null && enabled != comp.isEnabled()) {
            comp.setEnabled(enabled);
            comp.revalidate();
            comp.repaint();
          }
        }
      }
    }
    catch (final Exception ex) {
      AppLog.logException("ICt`5y[DQKv&=jYd%P1V!4G,I=Pi.NO4h^j5Uv", ex);
    }
  }
}
