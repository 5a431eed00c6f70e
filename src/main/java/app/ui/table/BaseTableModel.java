/*
 * Supplies shared column naming, an enabled switch and listener notification for the application's
 * Swing table models. Every fire override passes the matching AbstractTableModel call to
 * TaskRunner.runSafely with the method's own name as the label, so each change event a subclass
 * raises goes through that runner.
 */
package app.ui.table;

import app.curve2.TaskRunner;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public abstract class BaseTableModel extends AbstractTableModel {

    /**
     * Volatile, so a change made on one thread is seen by readers on other threads; subclasses
     * consult it, for instance to refuse edits while disabled.
     */
    private volatile boolean enabled = true;
    /**
     * Stays null until a subclass assigns names; getColumnCount then reports 0 and getColumnName
     * falls back to generated labels.
     */
    protected String[] columnNames = null;

    public final boolean isEnabled() { return enabled; }
    /**
     * Returns true only when the flag actually changes; setting the current value again leaves it
     * alone and returns false.
     */
    public final boolean setEnabled(final boolean flag) {
        if (enabled != flag) {
            enabled = flag;
            return true;
        }

        return false;
    }

    @Override
    public int getColumnCount() { return (columnNames != null && 0 < columnNames.length) ? columnNames.length : 0; }
    @Override
    public String getColumnName(int c) { return (columnNames == null || c < 0 || c >= columnNames.length) ? ("Col " + (c + 1)) : columnNames[c]; }

    @Override
    public void fireTableCellUpdated(int row, int column) {
        TaskRunner.runSafely(() -> { super.fireTableCellUpdated(row, column); }, "fireTableCellUpdated", true, true);            
    }
    @Override
    public void fireTableChanged(TableModelEvent e) {
        TaskRunner.runSafely(() -> { super.fireTableChanged(e); }, "fireTableChanged", true, true);            
    }
    @Override
    public void fireTableDataChanged() {
        TaskRunner.runSafely(() -> { super.fireTableDataChanged(); }, "fireTableDataChanged", true, true);            
    }
    @Override
    public void fireTableRowsDeleted(int firstRow, int lastRow) {
        TaskRunner.runSafely(() -> { super.fireTableRowsDeleted(firstRow, lastRow); }, "fireTableRowsDeleted", true, true);            
    }
    @Override
    public void fireTableRowsInserted(int firstRow, int lastRow) {
        TaskRunner.runSafely(() -> { super.fireTableRowsInserted(firstRow, lastRow); }, "fireTableRowsInserted", true, true);            
    }
    @Override
    public void fireTableRowsUpdated(int firstRow, int lastRow) {
        TaskRunner.runSafely(() -> { super.fireTableRowsUpdated(firstRow, lastRow); }, "fireTableRowsUpdated", true, true);            
    }
    @Override
    public void fireTableStructureChanged() {
        TaskRunner.runSafely(() -> { super.fireTableStructureChanged(); }, "fireTableStructureChanged", true, true);            
    }
}
