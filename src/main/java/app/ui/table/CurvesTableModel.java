package app.ui.table;

import app.curve.CommonCurve;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.ini.IniFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This table model contains curves
 * as well as whether or not they show up in a plot.
 */
public final class CurvesTableModel extends BaseTableModel {

    // column numbers
    private static final int
            COLUMN_DISPLAY = 0,
            COLUMN_CURVE = 1;

    /** Set when the user changed which curves are displayed. */
    private boolean dirty = false;

    /** All curves shown in the table. */
    private List<CommonCurve> curves = null;
    /** Subset of curves which are displayed in the plot. */
    private List<CommonCurve> displayed = null;

    /** Default constructor initializes data. */
    public CurvesTableModel() {
        super();
        this.displayed = Collections.synchronizedList(new ArrayList<CommonCurve>());
        this.columnNames = new String[] {
                LasUtils.translate("t15_TblCol_Curves_Display"),
                LasUtils.translate("t15_TblCol_Curves_Curve")
        };
    } // constructor

    /**
     * Sync up the local collection of displayed curves
     * with the curves' own "is displayed" state.
     * @return <code>true</code> if there had been "displayed" state changes,
     * <br><code>false</code> if all changes were consistent with the table data
     */
    public final boolean syncDisplayed() {
        boolean changed = false;
        if (null != this.curves) {
            boolean added;
            for (CommonCurve curve : this.curves) {
                added = false;
                if (curve.isDisplayed()) {
                    if (! this.displayed.contains(curve)) {
                        added = this.displayed.add(curve);
                    } // else already got it
                } else { // !curve.isDisplayed()
                    added = this.displayed.remove(curve);
                }
                changed = (changed || added);
            } // check out every curve in the table
        } // else no curves in the table model
        if (changed) {
            this.fireTableDataChanged();
        }
        return changed;
    }


    /**
     * Get the quantity of displayed curves.
     * @return the number of displayed curves
     */
    public final int getViewCount() {
        return (null == this.displayed) ? 0 : this.displayed.size();
    }


    /**
     * Get curves that are marked as <i>currently being drawn</i>.
     * @return curves that are marked as <i>currently being drawn</i>
     */
    public final List<CommonCurve> getDisplayed() {
        return this.displayed;
    }


    /**
     * Set the list of curves which are shown in this table.
     * @param curves list, or <code>null</code>
     * @param fresh <code>true</code> to clear the displayed curves and reload
     * even when the list is the same object,
     * <br><code>false</code> to reload only when a different list object is given
     *
     * @return <code>true</code> if the table was reloaded,
     * <br><code>false</code> otherwise
     */
    public final boolean setCurves(List<CommonCurve> curves, boolean fresh) {
        boolean changed = false;

        if (fresh || curves != this.curves) {
            if (fresh) {
                this.displayed.clear();
            }
            this.curves = curves;
            this.dirty = false;
            this.fireTableDataChanged();
            changed = true;
        }

        return changed;
    } // setCurves


    /**
     * Get the curve that the given row number represents.
     * @param rowIdx the row number
     * @return the curve object, or <code>null</code> if the row does not compute
     */
    private CommonCurve getCurve(int rowIdx) {
        CommonCurve curve = null;

        if (rowIdx >= 0 && rowIdx < this.getRowCount()) {
            curve = this.curves.get(rowIdx);
        }

        return curve;
    }


    // implement interface TableModel ////////////////////////////////////////////

    @Override
    public final int getColumnCount() {
        return 2;
    }

    @Override
    public final Class<?> getColumnClass(int colIdx) {
        if (COLUMN_DISPLAY == colIdx) { // boolean display
            return Boolean.class;
        } else if (COLUMN_CURVE == colIdx) { // curve
            return CommonCurve.class;
        } else { // all others, stick to the default
            return String.class;
        }
    } // getColumnClass


    @Override
    public final int getRowCount() {
        return (null == this.curves) ? 0 : this.curves.size();
    } // getRowCount


    @Override
    public final boolean isCellEditable(int rowIdx, int colIdx) {
        if (! this.isEnabled()) {
            return false;
        } else if (COLUMN_DISPLAY == colIdx) {
            return true; // toggle plot display
        } else { // COLUMN_CURVE
            return false; // not editable
        }
    }


    @Override
    public final Object getValueAt(int rowIdx, int colIdx) {
        try {
            if ( null == this.curves ||
                    rowIdx < 0 || rowIdx >= this.getRowCount() ||
                    colIdx < 0 || colIdx >= this.getColumnCount() ) { // invalid row or column
                return null;
            }

            CommonCurve curve = getCurve(rowIdx);

            if (COLUMN_DISPLAY == colIdx) { // boolean
                boolean f = curve.isDisplayed() || this.displayed.contains(curve);
                if (f != curve.isDisplayed()) {
                    curve.setDisplayed(f);
                }
                if (f != this.displayed.contains(curve)) {
                    if (f) {
                        this.displayed.add(curve);
                    } else {
                        this.displayed.remove(curve);
                    }
                }
                return f ? Boolean.TRUE : Boolean.FALSE;
            } else if (COLUMN_CURVE == colIdx) {
                return curve;
            } else {
                return null;
            }
        } catch (Exception e) {
            AppLog.logException("LFAz\\|B.88Czdm:Q%\\t+Ma8A0qZn4D' x6:*Ky", e);
            return null;
        }
    } // getValueAt


    /**
     * Toggle whether the curve of a row is displayed.
     * @param value the new displayed state
     * @param rowIndex the cell row number
     * @param colIndex the cell column number
     */
    @Override
    public final void setValueAt(Object value, int rowIndex, int colIndex) {
        try {
            if (rowIndex >= 0 && rowIndex < this.getRowCount() &&
                    this.COLUMN_DISPLAY == colIndex) {
                // the only editable cell is a curve that can be displayed ...
                CommonCurve curve = this.getCurve(rowIndex);
                if (this.COLUMN_DISPLAY == colIndex) { // boolean
                    boolean show = IniFile.toBoolean(value);
                    if (show != this.displayed.contains(curve)) {
                        if (show) {
                            this.displayed.add(curve);
                        } else {
                            this.displayed.remove(curve);
                        }
                        curve.setDisplayed(this.displayed.contains(curve));
                        this.fireTableCellUpdated(rowIndex, colIndex);
                        this.dirty = true;
                    }
                }
            }
        } catch (Exception e) {
            AppLog.logException("LFAz\\|B.88Czdm:Q%\\t+Ma8A0qZT4D' x6:*Ky", e);
        }
    } // setValueAt

} // class CurvesTableModel
