/*
 * Runnable that passes its table and row to LasUtils.fitColumnWidths; a null table does nothing,
 * and any exception from that call is logged.
 */
package app.config;

import javax.swing.JTable;

import app.curve2.AppLog;
import app.curve2.LasUtils;

public final class TableRowScrollTask implements Runnable {

	public TableRowScrollTask(JTable table, int row) {
		super();
		this.table = table;
		this.row = row;
	}

    @Override
    public final void run() {
        try {
            if (this.table != null) {
            	LasUtils.fitColumnWidths(this.table, this.row);
            }
        } catch (Exception ex) {
            AppLog.logException("KEvb7{]FSMxI#3:n]h)^BHW8onHDB]Vo4TU:ndp;[x", ex);
        }
    }
    
    private JTable table = null;
    private int row = -1; 
}
