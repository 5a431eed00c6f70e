/*
 * Shows a list of LasFileWell entries as a read-only five-column table of file name, well number,
 * preferred name, ID and path. The list passed to the constructor is held by reference, so later
 * changes to it appear on the next read, although the model fires no event for them. The only
 * write path toggles a row's include flag.
 */
package app.ui.table;

import app.curve.LasFileWell;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.ini.IniFile;
import java.util.List;

/**
 * TableModel implementation for file table.
 *
 */
public final class FileTableModel extends BaseTableModel {

    /**
     * May be null, in which case every accessor treats the table as empty.
     */
    private List rows = null;

    /**
     * Constructor.
     */
    public FileTableModel(List rows) {
        super();

        this.rows = rows;

        columnNames = new String[] {
            LasUtils.translate("t10_TblCol_File"),
            LasUtils.translate("t10_TblCol_Seq"),
            LasUtils.translate("t10_TblCol_Name"),
            LasUtils.translate("t10_TblCol_ID"),
            LasUtils.translate("t10_TblCol_Path") };
    }

    /**
     * Returns the row at the given index, or null if out of range.
     */
    public final LasFileWell getRow(int rowIndex) {
        if (rowIndex >= 0 && rowIndex < getRowCount()) {
            return (LasFileWell) rows.get(rowIndex);
        }
        return null;
    }

    @Override
    public final int getColumnCount() {
        return 5;
    }

    @Override
    public final Class getColumnClass(int columnIndex) {
        return columnIndex == 1 ? Integer.class : String.class;
    }

    @Override
    public final int getRowCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        // Any failure, such as a list element that is not a LasFileWell, is logged and the cell
        // shows null.
        try {
            if (rows != null) {
                if (rowIndex >= 0 && rowIndex < rows.size()) {
                    if (columnIndex >= 0 && columnIndex < getColumnCount()) {
                        LasFileWell LFW = (LasFileWell) rows.get(rowIndex);
                        if (LFW != null) {
                            if (columnIndex == 0) {
                                // A well without a file shows null in this column, while column 4
                                // shows translated not-found text instead.
                                return (LFW.getLasFile() != null) ?
                                    LFW.getLasFile().getName() : null;
                            } else if (columnIndex == 1) {
                                return LFW.getWellNumber();
                            } else if (columnIndex == 2) {
                                return LFW.getPreferredName();
                            } else if (columnIndex == 3) {
                                // Falls back to the base ID when the numeric ID has no text.
                                String wellId = LFW.getNumericId();
                                return LasUtils.hasText(wellId) ?
                                    wellId : LFW.getBaseId();
                            } else if (columnIndex == 4) {
                                return (LFW.getLasFile() != null) ?
                                    LFW.getLasFile().getPath() :
                                    LasUtils.translate("t10_TblVal_FileNotFound");
                            }
                        }
                    }
                }
            }
        } catch (Exception exc) {
            AppLog.logException("(\"<?xLp;[;]?@uJ9Dd:pyhJ3Gl|_XQnrb$U", exc);
        }
        return null;
    }

    @Override
    public final void setValueAt(Object value, int rowIndex, int columnIndex) {
        try {
            if (rows != null) {
                // Accepts only column -1, which no visible column uses and which isCellEditable
                // never offers, so this branch is reached only by direct calls that pass -1.
                if (rowIndex >= 0 && rowIndex < rows.size() &&
                    -1 == columnIndex) {
                    LasFileWell LFW = (LasFileWell) rows.get(rowIndex);
                    // Converts the value with IniFile.toBoolean and fires an update only when the
                    // flag actually changes, so repeated identical calls stay quiet.
                    boolean chk = IniFile.toBoolean(value);
                    if (chk != LFW.isInclude()) {
                        LFW.setInclude(chk);
                        fireTableCellUpdated(rowIndex, columnIndex);
                    }
                }
            }
        } catch (Exception exc) {
            AppLog.logException("#|7:sGk6V6X:;pE4?_5ktcE.(gwZSLim]~P", exc);
        }
    }
}
