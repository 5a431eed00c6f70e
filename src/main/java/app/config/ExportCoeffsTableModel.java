/*
 * Table model with a Boolean export checkbox column and a translated label column over a
 * caller-supplied list of names. Ticking a box adds or removes that name in the shared selected
 * set, and moveRow swaps adjacent names to reorder them. Both the list and the set are changed in
 * place, so the caller sees every edit directly. Moves and edits are ignored while the model is
 * disabled.
 */
package app.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.ui.table.BaseTableModel;

/**
 * Editable table model for selecting/ranking export columns
 */
final class ExportCoeffsTableModel extends BaseTableModel
        implements RowMovable {

    private List rows = null;
    private Set selectedNames = null;
    /**
     * Maps each name to its translation, built once in the constructor; a name added to the list
     * later has no entry, so its label cell shows null.
     */
    private Map labels = null;


    ExportCoeffsTableModel(final List nameList,
            final Set selected) {
        rows = nameList;
        selectedNames = selected;
        columnNames = new String[] {LasUtils.translate("t61_TblCol_Cols_Export"),
            LasUtils.translate("t61_TblCol_Cols_Data")};
        labels = new HashMap();
        // Each name serves both as the row key and as the translation key passed to
        // LasUtils.translate.
        rows.stream().forEach(
                c -> labels.put(c, LasUtils.translate((String)c)));
    }

    /**
     * Moves table model row up or down the list
     *
     * @param row integer row, 0 <= row < total rows
     * @param up indicates if row moves up (= true) or down
     */
    @Override
    public final void moveRow(final int row,
            final boolean up) {
        try {
            // Out-of-range rows are ignored rather than thrown.
            if (!isEnabled()
                    || (row < 0)
                    || (row >= getRowCount())) {
                return;
            }
            // Moving row 0 up, or the last row down, matches neither branch and changes nothing.
            if (up && (row > 0)) {
                final String temp = (String)rows.get(row - 1);
                rows.set(row - 1, rows.get(row));
                rows.set(row, temp);
                // For example, moving row 2 up swaps entries 1 and 2 and repaints rows 1 through
                // 2.
                fireTableRowsUpdated(row - 1, row);
                return;
            }
            if (!up && (row < (getRowCount() - 1))) {
                final String temp = (String)rows.get(row);
                rows.set(row, rows.get(row + 1));
                rows.set(row + 1, temp);
                fireTableRowsUpdated(row, row + 1);
            }
        } catch (Exception ex) {
            AppLog.logError("M3ExportCoeffsTableModel.getValueAt", ex);
        }
    }

    @Override
    public final Class getColumnClass(final int col) {
        if (col == 0) {
            return Boolean.class;
        }
        return String.class;
    }

    @Override
    public final int getRowCount() {
        return rows.size();
    }

    @Override
    public final boolean isCellEditable(final int row,
            final int col) {
        // Only the checkbox column can be edited; labels stay read-only.
        if (!isEnabled()
                || (col != 0)) {
            return false;
        }
        return true;
    }

    /**
     * Gets value for table cell
     *
     * @param row integer row
     * @param col integer column
     *
     * @return cell value
     */
    @Override
    public final Object getValueAt(final int row,
            final int col) {
        try {
            // Any cell outside the table yields null instead of an exception.
            if ((row < 0)
                    || (row >= getRowCount())
                    || (col < 0)
                    || (col >= getColumnCount())) {
                return null;
            }
            final String key = (String)rows.get(row);
            if (col == 0) {
                if (selectedNames.contains(key)) {
                    return true;
                }
                return false;
            }
            if (col == 1) {
                return labels.get(key);
            }
        } catch (Exception ex) {
            AppLog.logError("M3ExportCoeffsTableModel.getValueAt", ex);
        }
        return null;
    }

    @Override
    public final void setValueAt(Object v,
            final int row,
            final int col) {
        try {
            // Non-Boolean values and any column but 0 are rejected, so only checkbox toggles reach
            // the set.
            if (!isEnabled()
                    || !(v instanceof Boolean)
                    || (row < 0)
                    || (row >= getRowCount())
                    || (col != 0)
                    || !isCellEditable(row, col)) {
                return;
            }
            final String key = (String)rows.get(row);
            final boolean selected = (Boolean)v;
            // Setting a box to the state it already has returns early, so no update event fires.
            if (selected == selectedNames.contains(key)) {
                return;
            }
            if (selected) {
                selectedNames.add(key);
            } else {
                selectedNames.remove(key);
            }
            fireTableCellUpdated(row, col);
        } catch (Exception ex) {
            AppLog.logError("M3ExportCoeffsTableModel.setValueAt", ex);
        }
    }
}
