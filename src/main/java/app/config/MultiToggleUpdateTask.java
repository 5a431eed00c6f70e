package app.config;

import app.curve2.AppLog;
import app.ui.table.BaseTableModel;

/** Runnable enabled state update task for several table models. */
public final class MultiToggleUpdateTask implements Runnable {
  private boolean enabled = false;
  private BaseTableModel[] toggles = null;

  /**
   * Constructs task for table models enabled state change.
   *
   * @param enable enabled state to set
   * @param array table models to update
   */
  public MultiToggleUpdateTask(final boolean enable, final BaseTableModel... array) {
    this.enabled = enable;
    this.toggles = array;
  }

  /** Applies the enabled state to each table model that differs. */
  @Override
  public final void run() {
    try {
      if (toggles != null && toggles.length > 0) {
        for (final BaseTableModel tog : toggles) {
          if (tog != null && enabled != tog.isEnabled()) {
            tog.setEnabled(enabled);
          }
        }
      }
    }
    catch (final Exception ex) {
      AppLog.logException("ZT&qF+lUb\\(7N{ju6L!oz;pGP?!GTZS~CcdI}s Jj(", ex);
    }
  }
}
