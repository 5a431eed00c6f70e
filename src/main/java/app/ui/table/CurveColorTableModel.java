/*
 * Presents the chart color palettes as a one-row table of Color cells, so a table editor can show
 * and change them. Reads come from the static palette arrays of ColorCodedSeries and
 * ThresholdCrossingSeries. Writes go to those arrays and also to the project's color array at the
 * same column index, which keeps all three in step. The extendedColumns flag shows or hides the
 * last two threshold columns.
 */
package app.ui.table;

import app.chart.ColorCodedSeries;
import app.chart.ThresholdCrossingSeries;
import app.curve.Project;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import java.awt.Color;

/**
 * TableModel implementation for curve color table.
 *
 */
public final class CurveColorTableModel extends BaseTableModel {

    /**
     * When true, six columns are shown; when false, only the first four are shown, although
     * columnNames always holds all six labels.
     */
    private boolean extendedColumns = true;

    /**
     * Constructor.
     */
    public CurveColorTableModel() {
        super();

        columnNames = new String[] {
            LasUtils.translate("t51_TblCol_CrvClrs_Raw"),
            LasUtils.translate("t51_TblCol_CrvClrs_Result"),
            LasUtils.translate("t51_TblCol_CrvClrs_Compare"),
            LasUtils.translate("t51_TblCol_CrvClrs_Calibrate"),
            LasUtils.translate("t51_TblCol_CrvClrs_LowerBd"),
            LasUtils.translate("t51_TblCol_CrvClrs_UpperBd") };
    }

    /**
     * Fires a structure change only on an actual toggle, since that event makes a JTable rebuild
     * its columns.
     */
    public final void setExtendedColumns(boolean extendedColumns) {
        if (extendedColumns != this.extendedColumns) {
            this.extendedColumns = extendedColumns;
            fireTableStructureChanged();
        }
    }

    @Override
    public final int getColumnCount() {
        return extendedColumns ? 6 : 4;
    }

    @Override
    public final Class getColumnClass(int columnIndex) {
        return Color.class;
    }

    @Override
    public final int getRowCount() {
        return 1;
    }

    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex) {
        return isEnabled();
    }

    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        try {
            if (rowIndex >= 0 && rowIndex < getRowCount()) {
                if (columnIndex >= 0 && columnIndex < getColumnCount()) {
                    // Columns 0 to 3 index ColorCodedSeries.palette directly, while columns 4 and
                    // 5 map to ThresholdCrossingSeries.palette entries 1 and 2, so threshold entry
                    // 0 never has a column of its own.
                    if (columnIndex < 4) {
                        return ColorCodedSeries.palette[columnIndex];
                    } else if (columnIndex == 4) {
                        return ThresholdCrossingSeries.palette[1];
                    } else if (columnIndex == 5) {
                        return ThresholdCrossingSeries.palette[2];
                    }
                }
            }
        } catch (Exception exc) {
            AppLog.logException("~xvJ\":PE\\'#>e,bkZ<%9^nQJC`dTuL", exc);
        }
        return null;

    }

    @Override
    public final void setValueAt(Object value, int rowIndex, int columnIndex) {
        try {
            if (rowIndex >= 0 && rowIndex < getRowCount()) {
                if (columnIndex >= 0 && columnIndex < getColumnCount()) {
                    // Values that are not Colors are ignored without any logging.
                    if (value instanceof Color) {
                        if (columnIndex < 4) {
                            ColorCodedSeries.palette[columnIndex] = (Color) value;
                            // The compare color doubles as threshold palette entry 0, so setting
                            // column 2 to red also makes ThresholdCrossingSeries.palette[0] red.
                            if (columnIndex == 2) {
                                ThresholdCrossingSeries.palette[0] =
                                    (Color) value;
                            }
                        } else if (columnIndex == 4) {
                            ThresholdCrossingSeries.palette[1] =
                                (Color) value;
                        } else if (columnIndex == 5) {
                            ThresholdCrossingSeries.palette[2] =
                                (Color) value;
                        }
                        // Runs for each accepted column from 0 to 5 and indexes the project's
                        // array by the same column number; no table event is fired after the
                        // write.
                        Project.getInstance().getColors()[columnIndex] =
                            (Color) value;
                    }
                }
            }
        } catch (Exception exc) {
            AppLog.logException("& }Q)AWLc.*El3iraC,&euXQJgk[|S", exc);
        }
    }
}
