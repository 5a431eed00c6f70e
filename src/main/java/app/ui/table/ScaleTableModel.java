package app.ui.table;

import app.coordinator.ModulusKeys;
import app.curve.CoefficientModel;
import app.curve2.AppLog;
import app.curve2.LasUtils;

/**
 * A table model with one row per row of a coefficient model:
 * the row's curve name and the scaling factor applied to it.
 */
public final class ScaleTableModel extends BaseTableModel implements ModulusKeys {

    /** Chosen curve model. */
    private CoefficientModel curve = null;
    /** The scaling factor of each row. */
    private double[] factors = null;

    public ScaleTableModel() {
        super();
        this.columnNames = new String[] {
                LasUtils.translate("t20_TblCol_Scale_Curve"),
                LasUtils.translate("t20_TblCol_Scale_Factor")
        };
    } // constructor


    /**
     * Set the curve to display in this model, resetting all the
     * scaling factors to 1.
     * @param p the curve to display, or <code>null</code>
     */
    public final void setCurve(CoefficientModel p) {
        this.curve = p;
        if (null != this.curve && (null == this.factors ||
                this.factors.length < this.curve.getRowCount()))
        {
            this.factors = new double[this.curve.getRowCount()];
        }
        if (null != this.factors) {
            for (int i = 0; i < this.factors.length; i++) {
                this.factors[i] = 1.0;
            }
        }
        this.fireTableDataChanged();
    }

    /*
     * Get the list of scaling factors.
     * @return scaling factors for each row, or <code>null</code>
     */
    public final double[] getFactors() {
        return this.factors;
    }


    // implement interface TableModel ////////////////////////////////////////////

    @Override
    public final Class<?> getColumnClass(int colIdx) {
        if (colIdx == 1) {
            return Double.class;
        } else {
            return String.class;
        }
    }


    @Override
    public final int getRowCount() {
        return (null == this.curve) ? 0 : this.curve.getRowCount();
    }


    @Override
    public final boolean isCellEditable(int rowIdx, int colIdx) {
        boolean isRow = (null != this.curve && ! this.curve.isRowConstant(rowIdx));
        if (! this.isEnabled()) {
            return false;
        } else if (isRow && colIdx == 1) {
            // only the factor of a non-constant row can be edited
            return true;
        } else {
            return false;
        }
    }


    @Override
    public final Object getValueAt(int rowIdx, int colIdx) {
        try {

        if ( null == this.curve ||
                rowIdx < 0 || rowIdx >= this.getRowCount() ||
                colIdx < 0 || colIdx >= this.getColumnCount() ) {
            return null;
        }

        if (0 == colIdx) {
            return this.curve.getRowCurveName(rowIdx);
        } else if (1 == colIdx) {
            return this.factors[rowIdx];
        } else {
            return null;
        }

        } catch (Exception e) {
            AppLog.logException("YSN(8T(_w.D:qSg>G6w`t:J-&~<@0Q'", e);
            return null;
        }
    } // getValueAt


    /**
     * Change the scaling factor of a row.
     */
    @Override
    public final void setValueAt(Object value, int rowIndex, int colIndex) {

        try {

        if ( null == this.curve ||
                rowIndex < 0 || rowIndex >= this.getRowCount() ||
                1 != colIndex ) { // the only editable column is the second
            return;
        }

        double f = 1.;
        if (value instanceof Number) {
            f = ((Number) value).doubleValue();
        }
        this.factors[rowIndex] = f;
        this.fireTableCellUpdated(rowIndex, colIndex);

        } catch (Exception e) {
            AppLog.logException("b\\W1A]1h!7MCz\\pGP?!icCS6/(EI9Z0", e);
        }
    } // setValueAt

} // class ScaleTableModel
