package app.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.ui.table.BaseTableModel;

/**
 * Simple non-editable table model with single column
 */
final class DataCoeffsTableModel extends BaseTableModel
        implements RowMovable {

    private List rows = null;
    private Map labels = null;


    DataCoeffsTableModel(final List nameList) {
        rows = nameList;
        columnNames = new String[] {LasUtils.translate("t61_TblCol_Cols_Data")};
        labels = new HashMap();
        nameList.stream().forEach(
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
            if (!isEnabled()
                    || (row < 0)
                    || (row >= getRowCount())) {
                return;
            }
            if (up && (row > 0)) {
                final String temp = (String)rows.get(row - 1);
                rows.set(row - 1, rows.get(row));
                rows.set(row, temp);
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
        return String.class;
    }

    @Override
    public final int getRowCount() {
        return rows.size();
    }

    @Override
    public final boolean isCellEditable(final int row,
            final int col) {
        return false;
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
            if ((row < 0)
                    || (row >= getRowCount())) {
                return null;
            }
            return labels.get(rows.get(row));
        } catch (Exception ex) {
            AppLog.logError("M3ExportCoeffsTableModel.getValueAt", ex);
        }
        return null;
    }
}
