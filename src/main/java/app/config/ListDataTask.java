/*
 * Runnable that replaces a JList's contents with the given array; a null list or null array leaves
 * it untouched, and exceptions are logged.
 */
package app.config;

import javax.swing.JList;

import app.curve2.AppLog;

public final class ListDataTask implements Runnable {
	
	private JList list = null;
    private Object[] data = null;

	public ListDataTask(JList list, Object[] data) {
		super();
		this.list = list;
		this.data = data;
	}

    @Override
    public final void run() {
        try {
            if (list != null && data != null) {
            	list.setListData(data);
            }
        } catch (Exception ex) {
            AppLog.logException("SM~j?$eN[U!-#>u=/vHSBL}E q6VW<pfr=]!", ex);
        }
    }
}
