/*
 * Shows the optimizations of one RunResults as the rows of a read-only table, one row per
 * M3Optimization. setSource swaps the results and pulls the row list from them. Each cell then
 * asks the same source for that row's initial curve data or scan settings, and derives sizes and
 * counts from those settings. Column 0 returns the optimization object itself, which is why its
 * column class is M3Optimization rather than String.
 */
package app.ui.table;

import app.curve.CurveData;
import app.curve.M3Optimization;
import app.curve.RunResults;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.model.ScanSettings;
import java.util.List;

/**
 * TableModel implementation for interval matrix tables.
 *
 */
public final class IntervalTableModel extends BaseTableModel {

    private RunResults source = null;
    /**
     * Taken from source.getOptimizations() and held by reference; it is null whenever there is no
     * source.
     */
    private List rows = null;

    /**
     * Constructor.
     */
    public IntervalTableModel() {
        super();

        columnNames = new String[] {
            LasUtils.translate("t30b_TblCol_Intervals_Interval"),
            LasUtils.translate("t30b_TblCol_Intervals_Size"),
            LasUtils.translate("t30b_TblCol_Intervals_UnkCoeffs"),
            LasUtils.translate("t30b_TblCol_Intervals_TotUnks"),
            LasUtils.translate("t30b_TblCol_Intervals_TotEqns"),
            LasUtils.translate("t30b_TblCol_Intervals_Valid"),
            LasUtils.translate("t30b_TblCol_Intervals_Wells"),
            LasUtils.translate("t30b_TblCol_Coeffs_Limits"),
            LasUtils.translate("t30b_TblCol_Coeffs_Initial"),
            LasUtils.translate("t30b_TblCol_Coeffs_Result") };
    }

    /**
     * Always fires a data change, even when the same source is set again, and returns true only if
     * the reference differed.
     */
    public final boolean setSource(RunResults source) {
        boolean changed = this.source != source;
        this.source = source;
        this.rows = (this.source == null) ? null : this.source.getOptimizations();
        fireTableDataChanged();
        return changed;
    }

    @Override
    public final Class getColumnClass(int columnIndex) {
        if (columnIndex == 0) {
            return M3Optimization.class;
        } else if (columnIndex == 1) {
            return String.class;
        } else if (columnIndex == 2 || columnIndex == 3 ||
            columnIndex == 4 || columnIndex == 5 || columnIndex == 6) {
            return Integer.class;
        } else{
            return String.class;
        }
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
        try {
            if (rows != null) {
                if (rowIndex >= 0 && rowIndex < getRowCount()) {
                    if (columnIndex >= 0 && columnIndex < getColumnCount()) {
                        M3Optimization row = (rowIndex >= 0 && rowIndex < getRowCount()) ?
                                (M3Optimization) rows.get(rowIndex) : null;
                        if (row != null) {
                            if (columnIndex == 0) {
                                return row;
                            } else if (columnIndex == 7) {
                                if (row.getCoefficientModel() == null) {
                                    return "";
                                } else {
                                    return row.getCoefficientModel().getName();
                                }
                            } else if (columnIndex == 8) {
                                // When there is no initial data for the row, the cell reads
                                // {Midpoints}.
                                CurveData ini = (source == null) ? null :
                                    source.getInitialFor(row);
                                return (ini == null) ? "{Midpoints}" :
                                    ini.getLabel();
                            } else {
                                ScanSettings info = (source == null) ? null :
                                    source.getOptimizationInfo(row);
                                // Without scan settings for the row, every column derived from
                                // them reads null.
                                if (info != null) {
                                    // m is the number of matrix rows, n is the settings height and
                                    // p is the length of the first matrix row; m only guards the
                                    // read of p, so a null or empty matrix gives p = 0.
                                    int m = (info.matrix == null) ?
                                        0 : info.matrix.length;
                                    int n = info.height;
                                    int p = (m > 0 && info.matrix[0] != null) ?
                                        info.matrix[0].length : 0;
                                    if (columnIndex == 1) {
                                        // Builds the caption once and stores it back into the
                                        // shared settings, so later reads see it too; for example,
                                        // height 10 with a 4 by 3 matrix gives "10 x 3".
                                        if ((LasUtils.isEmpty(info.caption))) {
                                            info.caption = "" + n + " x " + p;
                                        }
                                        return info.caption;
                                    } else if (columnIndex == 2) {
                                        return info.channelCount;
                                    } else if (columnIndex == 3) {
                                        // Example: channelCount 5, readIndex 2 and p 3 give 5 + 2
                                        // * 3 = 11 here, and with n 10, column 4 gives 2 * 10 =
                                        // 20.
                                        return info.channelCount + (info.readIndex * p);
                                    } else if (columnIndex == 4) {
                                        return info.readIndex * n;
                                    } else if (columnIndex == 5) {
                                        return info.readIndex;
                                    } else if (columnIndex == 6) {
                                        return info.frameStep;
                                    } else if (columnIndex == 9) {
                                        return info.label;
                                    } else {
                                        // Any other in-range column index falls through to a
                                        // placeholder that shows the row and column numbers.
                                        return "(" + rowIndex + ", " + columnIndex + ")";
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception exc) {
            AppLog.logException("MGxO|.v/8P%9m\\g(]4=,mVj0@#{t26&Gz", exc);
        }
        return null;
    }
}
