/*
 * Shows a list of CurveData matrices in two columns, the name of each matrix's data source and its
 * label, with only the label editable. The list is supplied through setMatrices and held by
 * reference. Edits write the new label straight into the CurveData object and notify listeners.
 */
package app.ui.table;

import app.curve.CurveData;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import java.util.List;

/**
 * TableModel implementation for matrix table.
 * <br>Supports the following columns:
 * <ul>
 * <li>Model.
 * <li>Matrix.
 * </ul>
 *
 */
public final class MatrixListTableModel extends BaseTableModel {

    private List matrices = null;

    /**
     * Constructor.
     */
    public MatrixListTableModel() {
        super();

        columnNames = new String[] {
            LasUtils.translate("t20_TblCol_MatrixList_Model"),
            LasUtils.translate("t20_TblCol_MatrixList_Matrix") };
    }

    /**
     * Replaces the matrix list and notifies listeners if it changed.
     */
    public final void setMatrices(List matrices) {
        // Compares references, so passing the same list after changing its contents fires nothing
        // and the table is not told.
        if (matrices != this.matrices) {
            this.matrices = matrices;
            fireTableDataChanged();
        }
    }

    /**
     * Returns the matrix at the given row, or null if out of range.
     */
    public final CurveData getMatrix(int rowIndex) {
        if (rowIndex >= 0 && rowIndex < getRowCount()) {
            return (CurveData) matrices.get(rowIndex);
        }
        return null;
    }

    @Override
    public final int getColumnCount() {
        return 2;
    }

    @Override
    public final Class getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public final int getRowCount() {
        return matrices == null ? 0 : matrices.size();
    }

    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex) {
        // Label cells are editable only while the model is enabled and a list is set.
        return isEnabled() && columnIndex == 1 && matrices != null;
    }

    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        try {
            if (matrices != null) {
                if (rowIndex >= 0 && rowIndex < getRowCount()) {
                    if (columnIndex >= 0 && columnIndex < getColumnCount()) {
                        CurveData matrix = getMatrix(rowIndex);
                        if (columnIndex == 0) {
                            // A matrix without a data source shows translated fallback text in the
                            // model column.
                            return (matrix.getDataSource() == null) ?
                                LasUtils.translate("text_2_0_MatrixList_MoModel") :
                                    matrix.getDataSource().getName();
                        } else if (columnIndex == 1) {
                            return matrix.getLabel();
                        }
                    }
                }
            }
        } catch (Exception exc) {
            AppLog.logException("|v1bm\\xYP?@DT)wlA0;[1gp_A*>csVOHeiYzJ", exc);
        }
        return null;
    }

    @Override
    public final void setValueAt(Object value, int rowIndex, int columnIndex) {
        try {
            if (matrices != null) {
                if (rowIndex >= 0 && rowIndex < getRowCount() &&
                    1 == columnIndex) {
                    CurveData matrix = getMatrix(rowIndex);
                    String str = (value == null) ? null : value.toString();
                    // Null or blank input is ignored and leaves the label unchanged; the trim is
                    // only used for this test, so " A " is stored with its spaces.
                    if (str != null && str.trim().length() > 0) {
                        // An identical label causes no write and no event.
                        if (!str.equals(matrix.getLabel())) {
                            matrix.setLabel(str);
                            fireTableCellUpdated(rowIndex, columnIndex);
                        }
                    }
                }
            }
        } catch (Exception exc) {
            AppLog.logException("A;U'2!=}tcdhxM<1eT_ U,5$eNH(8zsl*.}?n", exc);
        }
    }
}
