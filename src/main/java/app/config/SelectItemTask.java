package app.config;

import javax.swing.JList;
import javax.swing.event.ListSelectionListener;

/** Helper task for list selections on the event thread. */
public final class SelectItemTask implements Runnable {
  private JList list = null;
  private Object value = null;
  private boolean shouldScroll = true;
  private ListSelectionListener listener = null;

  /**
   * Constructs list selection process task.
   *
   * @param lst UI list object
   * @param val selected object
   * @param scroll scroll to object
   * @param listen selection listener
   */
  public SelectItemTask(final JList lst, final Object val, final boolean scroll, final ListSelectionListener listen) {
    list = lst;
    value = val;
    shouldScroll = scroll;
    listener = listen;
  }

  /** Selects the value in the list. */
  @Override
  public final void run() {
    // A null list makes this a no-op.
    if (list != null) {
      if (listener != null) {
        // Detaching the listener keeps this programmatic selection from firing it. The finally
        // block reattaches it even if selecting throws.
        list.removeListSelectionListener(listener);
      }
      try {
        list.setSelectedValue(value, shouldScroll);
      }
      finally {
        if (listener != null) {
          list.addListSelectionListener(listener);
        }
      }
    }
  }
}
