/*
 * Shows a list of CoefficientModel objects in one column of names and lets the user rename them in
 * place. The list passed to the constructor is held by reference. Renames write straight into the
 * model objects and fire a cell update.
 */
package app.ui.table;

import app.curve.CoefficientModel;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import java.util.List;

/**
 * TableModel implementation for model table.
 * <br>Supports the following columns:
 * <ul>
 * <li>Model.
 * </ul>
 *
 */
public final class ModelListTableModel extends BaseTableModel {

    /**
     * May be null, which gives an empty table.
     */
    private List models = null;

    /**
     * Constructor.
     */
    public ModelListTableModel(List models) {
        super();

        this.models = models;

        columnNames = new String[] { LasUtils.translate("t20_TblCol_ModelList_Model") };
    }

    /**
     * Returns the model at the given row, or null if out of range.
     */
    public final CoefficientModel getModel(int rowIndex) {
        if (rowIndex >= 0 && rowIndex < getRowCount()) {
            return (CoefficientModel) models.get(rowIndex);
        }
        return null;
    }

    @Override
    public final int getColumnCount() {
        return 1;
    }

    @Override
    public final Class getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public final int getRowCount() {
        return models == null ? 0 : models.size();
    }

    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex) {
        // Name cells are editable only while the model is enabled.
        return isEnabled() && columnIndex == 0;
    }

    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        try {
            if (models != null) {
                if (rowIndex >= 0 && rowIndex < getRowCount()) {
                    if (columnIndex >= 0 && columnIndex < getColumnCount()) {
                        CoefficientModel model = getModel(rowIndex);
                        if (columnIndex == 0) {
                            return model.getName();
                        }
                    }
                }
            }
        } catch (Exception exc) {
            AppLog.logException("oi$U`OuLUD&g\\1 +K!W`O1y.ScF?8UYIj=", exc);
        }
        return null;
    }

    @Override
    public final void setValueAt(Object value, int rowIndex, int columnIndex) {
        try {
            if (models != null) {
                if (rowIndex >= 0 && rowIndex < getRowCount() && columnIndex == 0) {
                    CoefficientModel model = getModel(rowIndex);
                    String str = (value == null) ? null : value.toString();
                    // Null or blank names are ignored, so this method never gives a model an empty
                    // name; the untrimmed text is what is stored, e.g. " Alpha" keeps its leading
                    // space.
                    if (str != null && str.trim().length() > 0) {
                        // Setting the same name again writes nothing and fires no event.
                        if (!str.equals(model.getName())) {
                            model.setName(str);
                            fireTableCellUpdated(rowIndex, columnIndex);
                        }
                    }
                }
            }
        } catch (Exception exc) {
            AppLog.logException("~x3do^%[dS5vk@/:Z0fo^@)#brUNGdhXyL", exc);
        }
    }
}
