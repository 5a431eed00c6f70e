package app.ui.table;

import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.ini.IniFile;
import app.model.InequalityConstraint;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This table model contains inequality constraint features
 * (<i>selected</i> and <i>value</i>).
 */
public final class IneqsTableModel extends BaseTableModel {

    // column numbers
    private static final int
            COLUMN_DISPLAY = 0,
            COLUMN_INEQ = 1;

    /** Set when the user changed which inequality constraints are selected. */
    private boolean dirty = false;
    /** List of inequality constraints. */
    private List<InequalityConstraint> ineqs = null;

    /** Default constructor initializes data. */
    public IneqsTableModel() {
        super();
        this.ineqs = new ArrayList<InequalityConstraint>();
        this.columnNames = new String[] {
                LasUtils.translate("t51_TblCol_Ineqs_Display"),
                LasUtils.translate("t51_TblCol_Ineqs_Ineq")
        };
    } // IneqsTableModel()


    /**
     * Set the list of displayable inequality constraints.
     * @param ineqlist the new list of inequality constraints (or <code>null</code>) to display
     */
    public final void setIneqs(Collection<InequalityConstraint> ineqlist) {
        this.ineqs.clear();
        if ( null != ineqlist &&
                ! ineqlist.isEmpty() ) {
            this.ineqs.addAll(ineqlist);
        }
        this.fireTableDataChanged();
    } // setIneqs()


    // implement interface TableModel ////////////////////////////////////////////

    @Override
    public final int getColumnCount() {
        return 2;
    }

    @Override
    public final Class<?> getColumnClass(int cuIndex) {
        if (COLUMN_DISPLAY == cuIndex) { // boolean display
            return Boolean.class;
        } else { // all others, stick to the default
            return String.class;
        }
    } // getColumnClass


    @Override
    public final int getRowCount() {
        return (null == this.ineqs) ? 0 : this.ineqs.size();
    } // getRowCount


    @Override
    public final boolean isCellEditable(int ccIndex, int cuIndex) {
        if (! this.isEnabled()) {
            return false;
        } else if (COLUMN_DISPLAY == cuIndex) {
            return true; // toggle constraint inclusion
        } else { // COLUMN_INEQ
            return false; // not double-click editable
        }
    }


    @Override
    public final Object getValueAt(int ccIndex, int cuIndex) {
        try {
            if ( null == this.ineqs ||
                    ccIndex < 0 || ccIndex >= this.getRowCount() ||
                    cuIndex < 0 || cuIndex >= this.getColumnCount() ) { // invalid row or column
                return null;
            }

            InequalityConstraint ineq = this.ineqs.get(ccIndex);

            if (COLUMN_DISPLAY == cuIndex) { // boolean
                return ((null == ineq || ! ineq.selected) ? Boolean.FALSE : Boolean.TRUE);
            } else if (COLUMN_INEQ == cuIndex) { // inequality text
                return ineq.toHtml();
            } else {
                return null;
            }
        } catch (Exception e) {
            AppLog.logException("LFAz\\|B.88Czdm:Q%\\t+Ma8A0qZn4D' x6:*Ky", e);
            return null;
        }
    } // getValueAt


    /**
     * Include or exclude an inequality constraint.
     * @param value boolean flag marking the selected state
     * @param ccIndex the model row number
     * @param cuIndex the column index number, which is expected to be 0
     */
    @Override
    public final void setValueAt(Object value, int ccIndex, int cuIndex) {
        try {
            if (ccIndex >= 0 && ccIndex < this.getRowCount() &&
                    COLUMN_DISPLAY == cuIndex) {
                // the only editable cell is the selection flag
                InequalityConstraint ineq = this.ineqs.get(ccIndex);
                if (COLUMN_DISPLAY == cuIndex && null != ineq) { // boolean
                    boolean show = IniFile.toBoolean(value);
                    if (show != ineq.selected) {
                        ineq.selected = show;
                        this.fireTableCellUpdated(ccIndex, cuIndex);
                        this.dirty = true;
                    }
                }
            }
        } catch (Exception e) {
            AppLog.logException("LFAz\\|B.88Czdm:Q%\\t+Ma8A0qZT4D' x6:*Ky", e);
        }
    } // setValueAt

} // class IneqsTableModel
