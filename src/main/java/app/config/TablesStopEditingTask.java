/*
 * Runnable that runs the commit, cancel, remove-editor sequence on each of several tables in turn,
 * skipping null entries.
 */
package app.config;

import javax.swing.JTable;

import app.curve2.AppLog;

public final class TablesStopEditingTask implements Runnable {
	
	private JTable[] tables = null;
	
    public TablesStopEditingTask(JTable ... tables) {
		super();
		this.tables = tables;
	}

    @Override
    public final void run() {
    	try {
            // One try covers the whole loop, so an exception on one table is logged and the tables
            // after it are left as they are.
            if (this.tables != null && this.tables.length > 0) {
            	for (JTable table : tables) {
            		if (table != null) {
            	            // Later steps run only while the table is still editing, that is,
            	            // after its editor refused to stop or cancel.
            	            if (table.isEditing() && table.getCellEditor() != null) {
            	            	table.getCellEditor().stopCellEditing();
            	            }
            	            if (table.isEditing() && table.getCellEditor() != null) {
            	            	table.getCellEditor().cancelCellEditing();
            	            }
            	            if (table.isEditing() && table.getCellEditor() != null) {
            	            	table.removeEditor();
            	            }
            		}
            	}
            }
    	} catch (Exception ex) {
            AppLog.logException("ke7#W<}fsm9iRN=[0~*JlR_e^gm.-QqrW,\".Xx9", ex);
        }
    }
}
