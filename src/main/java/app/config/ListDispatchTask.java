package app.config;

import java.util.List;

import app.curve2.AppLog;

/** Runnable task passing a list to a listener. */
public final class ListDispatchTask implements Runnable {
  private List items = null;
  private CurvesListener callback = null;

  /**
   * Constructs task for a list update.
   *
   * @param list list to pass on
   * @param func list consumer callback
   */
  public ListDispatchTask(final List list, final CurvesListener func) {
    this.items = list;
    this.callback = func;
  }

  /** Calls consumer callback with the list. */
  @Override
  public final void run() {
    try {
      if (callback != null) {
        callback.onCurvesChanged(items);
      }
    }
    catch (final Exception ex) {
      AppLog.logException(")#nnyQ;Dp([3KaSc8'}q%+Dh)*nC9Eo0V", ex);
    }
  }
}
