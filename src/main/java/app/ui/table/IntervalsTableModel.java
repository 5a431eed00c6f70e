package app.ui.table;

import app.curve.CoefficientModel;
import app.curve.CurveData;
import app.curve.M3Optimization;
import app.curve.Project;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.ini.IniFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table model of the project's intervals, with their selection state,
 * coefficient model and explicitly chosen initial coefficients.
 */
public final class IntervalsTableModel extends BaseTableModel {

    /** All optimization objects shown in the table. */
    private List<M3Optimization> rows = null;
    /** A collection of optimization objects whose cells are chosen to be selected. */
    private List<M3Optimization> selected = null;
    /** A map that overrides the defined coefficient models for selected optimization objects. */
    private Map<M3Optimization,CurveData> overrides = null;

    /** constructor. */
    public IntervalsTableModel() {
        super();
        this.rows = Project.getInstance().getLayout().getOptimizations();
        this.selected = Collections.synchronizedList(new ArrayList<M3Optimization>());
        this.overrides = Collections.synchronizedMap(new HashMap<M3Optimization,CurveData>());
        if (null != this.rows && ! this.rows.isEmpty()) {
            this.selected.addAll(this.rows);
        }
        // define columns with their names
        this.columnNames = new String[] {
                LasUtils.translate("t30a_TblCol_Intervals_Analyze"),
                LasUtils.translate("t30a_TblCol_Intervals_Interval"),
                LasUtils.translate("t30a_TblCol_Intervals_Model"),
                LasUtils.translate("t30a_TblCol_Intervals_Initial")
        };
    } // constructor


    /**
     * Unselect all selected cells and drop the overrides.
     * @return <code>true</code> if there had been selected cells to be cleared,
     * <br><code>false</code> if there had been no cells selected before
     */
    public final boolean clearSelection() {
        boolean hadSelected = false;
        if (null != this.selected && ! this.selected.isEmpty()) {
            hadSelected = true;
            this.selected.clear();
        }
        this.overrides.clear();
        return hadSelected;
    }


    /**
     * Get the optimization object for the interval to which the given row refers.
     * @param rowIndex the row number
     * @return the optimization object, or <code>null</code> if the row does not compute
     */
    public final M3Optimization getItem(int rowIndex) {
        M3Optimization item = null;

        if (rowIndex >= 0 && rowIndex < this.getRowCount()) {
            item = this.rows.get(rowIndex);
        }

        return item;
    }


    /**
     * Answer how many optimization objects are selected.
     * @return the number of selected optimization objects
     */
    public final int getSelectedCount() {
        return (null == this.selected) ? 0 : this.selected.size();
    }

    /**
     * Answer whether or not selected optimization objects contain any
     * without a coefficient model valid for solving.
     * @return <code>true</code> if there are any selected objects, and any of them
     * has no coefficient model or one that is not valid for solving,
     * <br><code>false</code> otherwise
     */
    public final boolean hasEnabledSelection() {
        if (getSelectedCount() > 0) {
            for (M3Optimization optim : this.selected) {
                if (null == optim.getCoefficientModel() || ! optim.getCoefficientModel().isValidForSolve()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Get the list of selected cells.
     * @return list of optimization objects whose representing cells have been marked.
     */
    public final List<M3Optimization> getSelected() {
        return this.selected;
    }

    /**
     * Get the map of explicitly overridden coefficient models.
     * @return the map whose keys are optimizations and whose mapped values are coefficient models
     */
    public final Map<M3Optimization,CurveData> getOverrides() {
        return this.overrides;
    }


    // implement interface TableModel ////////////////////////////////////////////

    @Override
    public final int getColumnCount() {
        return 4;
    }

    @Override
    public final Class<?> getColumnClass(int colIdx) {
        if (0 == colIdx) {
            return Boolean.class;
        } else if (1 == colIdx) {
            return M3Optimization.class;
        } else if (2 == colIdx) {
            return String.class;
        } else if (3 == colIdx) {
            return String.class;
        } else { // all others, stick to the default
            return String.class;
        }
    } // getColumnClass


    @Override
    public final int getRowCount() {
        return (null == this.rows) ? 0 : this.rows.size();
    }


    @Override
    public final boolean isCellEditable(int rowIdx, int colIdx) {
        if (! this.isEnabled()) {
            return false;
        } else if (0 == colIdx || 2 == colIdx || 3 == colIdx) {
            // mark as selected or unselected,
            // specify the coefficient model for the optimization,
            // or choose explicit initial coefficients
            return true;
        } else { // 1 == colIdx is the optimization object
            return false;
        }
    } // isCellEditable


    @Override
    public final Object getValueAt(int rowIdx, int colIdx) {
        try {

        if ( null == this.rows ||
                rowIdx < 0 || rowIdx >= this.getRowCount() ||
                colIdx < 0 || colIdx >= this.getColumnCount() ) { // invalid row or column
            return null;
        }

        // tap in to get the optimization object  ...
        M3Optimization pOpt = getItem(rowIdx);
        if (null == pOpt) {
            return null;
        }
        if (0 == colIdx) { // selected
            return this.selected.contains(pOpt) ? true : false;
        } else if (1 == colIdx) { // the interval itself
            return pOpt;
        } else if (2 == colIdx) { // coefficient model name
            CoefficientModel pModel = pOpt.getCoefficientModel();
            return (null == pModel || ! pModel.isValidForSolve())
                    ? null : pModel.getName();
                    } else if (3 == colIdx) { // explicit initial coefficients
                    CurveData pSingle = this.overrides.get(pOpt);
                    return (null == pSingle) ? null : pSingle.getLabel();
        } else {
            return null;
        }

        } catch (Exception e) {
            AppLog.logException("ys!EeZC[d|Qe:)4T*`iX:#7\\lOHA^bRsG", e);
            return null;
        }
    } // getValueAt


    /**
     * Either change which cells are selected, which coefficient model
     * is used for an interval, or which explicit initial coefficients are used.
     */
    @Override
    public final void setValueAt(Object value, int rowIndex, int colIndex) {
        try {

        if ( null == this.rows ||
                rowIndex < 0 || rowIndex >= this.getRowCount() ||
                colIndex < 0 || colIndex >= this.getColumnCount() ) { // invalid row or column
            return;
        }

        M3Optimization pOpt;
        pOpt = this.getItem(rowIndex);
        if (null==pOpt) {
            return;
        }

        if (0 == colIndex) { // change the selected cells
            boolean bValue = IniFile.toBoolean(value);
            if (bValue && ! this.selected.contains(pOpt)) {
                this.selected.add(pOpt);
                this.fireTableCellUpdated(rowIndex, colIndex);
            } else if (! bValue && this.selected.contains(pOpt)) {
                this.selected.remove(pOpt);
                this.fireTableCellUpdated(rowIndex, colIndex);
            }
        } else if (2 == colIndex) { // change the coefficient model used to compute initial coefficients
            String sModelName = (null == value) ? null : value.toString();
            if (! LasUtils.isEmpty(sModelName)) {
                List<CoefficientModel> models = Project.getInstance().getCoeffModels();
                if (null == models) {
                    return;
                } // else search for the first model with that name
                for (CoefficientModel equat : models) {
                    if (sModelName.equals(equat.getName())) {
                        // if model differs from that used by the optimization object, apply it
                        if (equat.isValidForSolve() &&
                                ! equat.equals(pOpt.getCoefficientModel())) {
                            boolean changed = pOpt.setCoefficientModel(equat);
                            if (changed) {
                                this.fireTableCellUpdated(rowIndex, colIndex);
                                // when the model changes, the initial coefficients must change too
                                this.overrides.remove(pOpt);
                                this.fireTableCellUpdated(rowIndex, colIndex + 1);
                            }
                        }
                        break;
                    } // end if found the model
                } // end of search through coefficient models
            } // end of model checking
        } else if (3 == colIndex) { // change the explicit initial coefficients
            String sExplicit = (null == value) ? null : value.toString();
            CoefficientModel equat;
            equat = ((null==pOpt) ? null : pOpt.getCoefficientModel());
            if (null != equat && ! equat.isValidForSolve()) {
                equat = null;
            }
            CurveData pSeries = (null==equat) ? null
                    : equat.findCoefficientMatrix(sExplicit);
            // have different (or new) explicit initial coefficients, then apply them
            if (null != pSeries && ! pSeries.equals(this.overrides.get(pOpt))) {
                this.overrides.put(pOpt, pSeries);
                this.fireTableCellUpdated(rowIndex, colIndex);
            } else if (null == pSeries && this.overrides.containsKey(pOpt)) {
                // in case of no series data, clear any explicitly set data series
                this.overrides.remove(pOpt);
                this.fireTableCellUpdated(rowIndex, colIndex);
            }
        }
        } catch (Exception e) {
            AppLog.logException("A;Hl-\"j#,Dx-aP[{Q(1 aJD$4voh&*y;n", e);
        }
    } // setValueAt

} // class IntervalsTableModel
