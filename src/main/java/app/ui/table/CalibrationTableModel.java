/*
 * Presents a list of curves as a two-column table: each curve, and the curve applied to it as its
 * calibration. setCalibrations swaps in the list and refreshes the view. getValueAt reads rows
 * through getCalibration. While the model is enabled, setValueAt edits the second column, either
 * assigning a new calibration curve or clearing the current one, then marks the model modified and
 * refreshes only that cell.
 */
package app.ui.table;

import app.curve.CommonCurve;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.memory.MathUtil;
import java.util.List;

public final class CalibrationTableModel extends BaseTableModel {

    /**
     *  Table model, behavior and content update
     */

    /*
     *  Members
     */
    private boolean modified = false;

    /**
     * Elements are cast to CommonCurve on read; while this is null the table has zero rows.
     */
    private List calibrations = null;

    /*
     *  Methods
     *      calibrationTableModel()
     */

    public
    CalibrationTableModel() {
        super();
        //  construct named columns
        this.columnNames = new String[] {
            LasUtils.translate("t51_TblCol_Cali_Curve"),
            LasUtils.translate("t51_TblCol_Cali_Calibrate")
        };
    }

    /**
     * Replaces the whole row source and notifies listeners so every row is redrawn; the result is
     * always true.
     */
    public final boolean setCalibrations(
        final List calibrations ){

        this.calibrations = calibrations;

        //  update the data grid

        this.fireTableDataChanged();

        return true;
    }

    /**
     * An out-of-range row yields null instead of a list index exception, so callers must test the
     * result.
     */
    private CommonCurve getCalibration(
        final int row )
    {
        if (row>=0 && row<this.getRowCount()) {
            return (CommonCurve)this.calibrations.get(row);
        }

        return null;
    }

    //  AbstractTableModel members

    @Override
    public final Class getColumnClass(
        final int column)
    {
        // Both columns report CommonCurve, because column 1 holds the calibration curve itself,
        // which may be null.
        return CommonCurve.class;
    }

    @Override
    public final int getRowCount(){
        return this.calibrations == null ? 0 : this.calibrations.size();
    }

    @Override
    public final boolean isCellEditable(
        final int row,
        final int column)
    {
        // Only the calibration column is editable, and only while the model is enabled.
        if (this.isEnabled() && column == 1) {
            return true;
        }
        return false;
    }

    @Override
    public final Object getValueAt(
        final int  row,
        final int  column)
    {
        try {
            if (    this.calibrations == null
                 || row < 0 || row >= this.getRowCount()
                 || column < 0 || column >= this.getColumnCount() )
            {
                return null;
            }

            //  get curve value

            final CommonCurve milkedCurve;
            // Column 0 yields the row's curve and column 1 its calibration; any other column falls
            // through to null.
            if ((milkedCurve = this.getCalibration(row)) != null) {
                //  calibration curve
                if (column == 0) return milkedCurve;
                if (column == 1) return milkedCurve.getCalibration();
            }
        }
        catch (final Exception e){
            // Errors are logged and the cell shows empty rather than interrupting table painting.
            AppLog.logException("LFAz\\|B.88Czdm:Q%\\t+Ma8A0qZn4D' x6:*Ky", e);
        }

        return null;
    }

    @Override
    public final void setValueAt(
        final Object aValue,
        final int    row,
        final int    column)
    {
        try {
            if (    row >= 0 && row < this.getRowCount()
                 && 1 == column )
            {
                final CommonCurve milkedCurve;
                // A value that is not a CommonCurve, equals the row's own curve, equals its
                // current calibration, or has a name MathUtil.isValidName rejects is treated as a
                // request to clear. For example, picking the already-applied curve again removes
                // it.
                if ((milkedCurve = this.getCalibration(row)) != null) {
                    //  select a different curve as calibration
                    if (    !(aValue instanceof CommonCurve) || aValue.equals(milkedCurve)
                         || aValue.equals(milkedCurve.getCalibration()) || !MathUtil.isValidName(((CommonCurve)aValue).getName()))
                    {
                        //  ... or reset a calibration
                        if (milkedCurve.getCalibration() != null) {
                            // Clearing happens only when a calibration exists, so a repeated clear
                            // neither marks the model modified nor fires an update.
                            milkedCurve.setCalibration((CommonCurve)null);
                            this.modified = true;
                            this.fireTableCellUpdated(row, column);
                        }
                        return;
                    }

                    //  set a calibration curve to be applied

                    milkedCurve.setCalibration((CommonCurve)aValue);

                    //  make calibration dirty

                    this.modified = true;

                    //  update only the changed cell

                    this.fireTableCellUpdated(row, column);
                }
            }
        }
        catch (final Exception e){
            AppLog.logException("LFAz\\|B.88Czdm:Q%\\t+Ma8A0qZT4D' x6:*Ky", e);
        }
    }

}   //  end of class CalibrationTableModel
