/*
 * Runnable that ends any active cell edit on one table, escalating from commit to cancel to
 * removing the editor, with a TaskRunner yield after each step taken.
 */
package app.config;

import javax.swing.JTable;

import app.curve2.AppLog;
import app.curve2.TaskRunner;

public final class TableStopEditingTask implements Runnable {
	
	private JTable table = null;
	
    public TableStopEditingTask(JTable table) {
		super();
		this.table = table;
	}

    @Override
    public final void run() {
    	try {
            if (this.table == null) return;
            // Each step runs only while the table is still editing, so a stopCellEditing that
            // leaves it editing, such as an editor refusing its value, leads to cancel, and a
            // failed cancel leads to removeEditor.
            if (this.table.isEditing() && this.table.getCellEditor() != null) {
                this.table.getCellEditor().stopCellEditing();
	            TaskRunner.yieldOccasionally(1.0);
            }
            if (this.table.isEditing() && this.table.getCellEditor() != null) {
                this.table.getCellEditor().cancelCellEditing();
	            TaskRunner.yieldOccasionally(1.0);
            }
            if (this.table.isEditing() && this.table.getCellEditor() != null) {
                this.table.removeEditor();
	            TaskRunner.yieldOccasionally(1.0);
            }
    	} catch (IndexOutOfBoundsException ex) {
    	} catch (Exception ex) {
            AppLog.logException("HBs_4xZCPJuF/+y8l[f'.;A:CIih-MN3g]i4Tu", ex);
        }
    }
}
