/*
 * Shows one row per coefficient model and input curve, with the row's numbers read from and
 * written to that model's static matrix. Registering with InfoCoordinator in the constructor makes
 * accept call refresh whenever one of five notification keys arrives, and actionPerformed calls it
 * too. refresh rebuilds the rows from the project's models and its bulk-density and sonic curve
 * names, adds each row's key to its model's matrix, then fires either a data or a structure
 * change. Columns 0 and 1 show the model name and key; every later column c maps to matrix column
 * c - 2.
 */
package app.ui.table;

import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.coordinator.ModulusKeys;
import app.coordinator.PairCallback;
import app.curve.CoefficientModel;
import app.curve.CommonCurve;
import app.curve.ComponentTable;
import app.curve.M3Optimization;
import app.curve.Project;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.ini.IniFile;
import app.memory.MathUtil;
import app.model.VelocityInputs;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public final class CoefficientTableModel extends BaseTableModel implements ModulusKeys, PairCallback, ActionListener {

    private NumberFormat format = null;
    private List<CoefficientRow> rows = null;
    /**
     * Two label columns plus the widest column count among the row models; it is kept apart from
     * columnNames, which names only the first two.
     */
    private int columnCount = 0;

    public CoefficientTableModel() {
        super();
        format = NumberFormat.getInstance(MainApp.getInstance().getMainFrame().getLocale());
        rows = new ArrayList<CoefficientRow>();
        
        columnNames = new String[] { 
                LasUtils.translate("t231_TblCol_Values_Model"), LasUtils.translate("t231_TblCol_Values_Curve") 
            };
        
        InfoCoordinator.register("108_Loaded_Coefficient_Models", this);
        InfoCoordinator.register("109_Loaded_Coefficient_Versions", this);
        InfoCoordinator.register("309_Data_Coefficient_Models", this);
        InfoCoordinator.register("310_Data_Coefficient_Versions", this);
        InfoCoordinator.register("999_Project_Ready", this);
    }

    /**
     * Both lookups return null for an index outside the current rows instead of throwing.
     */
    public final CoefficientModel getCurve(int rowIndex) { return (rowIndex < 0 || rowIndex >= rows.size()) ? null : rows.get(rowIndex).curve; }
    public final String getKey(int rowIndex) { return (rowIndex < 0 || rowIndex >= rows.size()) ? null : rows.get(rowIndex).key; }

    private void refresh() {
        CoefficientRow row, r;
        CommonCurve curve, rowCurve;
        CoefficientModel coeffModel;
        ComponentTable table;
        List<CoefficientModel> models;
        List<M3Optimization> optimizations;
        List<CoefficientRow> toRemove, toAdd;
        List<String> names;
        List<Boolean> flags;
        VelocityInputs inputs;
        M3Optimization optimization;
        String name, upperName;
        Boolean flag;
        int i, j, k, index, count;
        boolean changed;
        
        try {
            // Retrieve the coefficient models from the project
            models = Project.getInstance().getCoeffModels();

            // If no models exist, perform consolidated cleanup and exit
            if (models == null || models.isEmpty()) {
                // Only when rows exist: each row's key is removed from its model's matrix, then
                // all rows go in one delete event, so repeated calls on an empty project fire
                // nothing.
                if (!rows.isEmpty()) {
                    count = rows.size();
                    
                    for (CoefficientRow coeffRow : rows) {
                        r = coeffRow;
                        
                        if (r.curve != null && r.curve.getStaticMatrix(false) != null) {
                            r.curve.getStaticMatrix(false).removeName(r.key);
                        }
                    }
                    
                    rows.clear();
                    fireTableRowsDeleted(0, count - 1);
                    columnCount = 0;
                    Project.getInstance().markChanged();
                }
                return;
            }

            inputs = Project.getInstance().getSpecialCurves();
            names = null;
            flags = null;
            
            // Only i = 0 and i = 1 run, so names gathers just the bulk-density and sonic curve
            // names.
            for (i = 0; i < 2; i++) {
                name = null;
                
                if (i == 0) {
                    name = inputs.bulkDensity;
                } else if (i == 1) {
                    name = inputs.sonic;
                } else if (i == 2) {
                    name = inputs.pressureWaveVelocity;
                } else if (i == 3) {
                    name = inputs.shearWaveVelocity;
                } else {
                    name = inputs.shearSonic;
                }
                
                if (i != 0 && i != 1 && i != 2) {
                }
                
                // Each gathered name starts unflagged; the flag is raised later, per model, when
                // an optimization uses that curve.
                flag = Boolean.FALSE;
                
                if (LasUtils.hasText(name) && LasUtils.hasText((upperName = name.trim().toUpperCase()))) {
                    if (names == null) {
                        names = new ArrayList<String>();
                    }
                    
                    if (flags == null) {
                        flags = new ArrayList<Boolean>();
                    }
                    
                    // Names are deduplicated in upper case, so if both inputs name "dt" only one
                    // entry is kept; names and flags stay index-aligned.
                    if (!names.contains(upperName)) {
                        names.add(upperName);
                        flags.add(flag);
                    }
                }
            }
            
            // Unlike the no-model branch above, this clears rows without removing their keys from
            // any matrix.
            if (names == null || names.isEmpty()) {
                if (!rows.isEmpty()) {
                    count = rows.size();
                    rows.clear();
                    fireTableRowsDeleted(0, count - 1);
                    columnCount = 0;
                    Project.getInstance().markChanged();
                }
                return;
            }
            
            optimizations = Project.getInstance().getLayout().getOptimizations();
            toAdd = null;
            // Starts as a copy of every current row; each row rebuilt below is taken out, so what
            // remains at the end are rows no longer wanted.
            toRemove = new ArrayList<CoefficientRow>(rows);
            
            // Models are visited from last to first, so toAdd collects rows in reverse model
            // order.
            for (i = models.size() - 1; i >= 0; i--) {
                if (i >= models.size()) {
                    continue;
                }
                
                coeffModel = models.get(i);
                
                for (j = 0; j < names.size(); j++) {
                    name = names.get(j);
                    
                    // A name with no common curve in the project produces no row for any model.
                    if ((curve = Project.getInstance().getCommonCurve(name, false)) == null) {
                        continue;
                    }
                    
                    flag = flags.get(j);
                    row = new CoefficientRow(coeffModel, name);
                    index = -1;
                    
                    // The flag turns true when an optimization tied to this same model instance,
                    // compared by reference, uses RHOB for the bulk-density name or DT for the
                    // sonic name; name is the upper-cased form compared with equals to the raw
                    // input name.
                    if (!flag && optimizations != null && !optimizations.isEmpty()) {
                        for (k = 0; !flag && k < optimizations.size(); k++) {
                            if ((optimization = optimizations.get(k)) == null || coeffModel != optimization.getCoefficientModel()) {
                                continue;
                            }
                            
                            flag = (name.equals(inputs.bulkDensity) && optimization.isUseRhob())
                                || (name.equals(inputs.sonic) && optimization.isUseDt());
                        }
                    }
                    
                    // Looks for the first included matrix row with relation 0 whose named curve
                    // exists and is an ancestor of this curve; the loop stops once index is set.
                    if (!flag) {
                        for (k = 0; k < coeffModel.getRowCount() && index < 0; k++) {
                            if (!coeffModel.isRowIncluded(k) || coeffModel.getRowRelation(k) != 0 || (rowCurve = Project.getInstance().getCommonCurve(coeffModel.getRowCurveName(k), false)) == null) {
                                continue;
                            }
                            
                            if (curve.isDescendantOf(rowCurve)) {
                                index = k;
                            }
                        }
                    }
                    
                    // Rows are kept unless the model already uses the curve as an input
                    if (flag || index < 0) {
                        // Removal works through equals on model and key, so a freshly built row
                        // matches the existing row it stands for.
                        toRemove.remove(row);
                        
                        if (toAdd == null) {
                            toAdd = new ArrayList<CoefficientRow>();
                        }
                        
                        if (!toAdd.contains(row)) {
                            toAdd.add(row);
                        }
                    }
                }
            }

            changed = false;
            
            // Rows left over are dropped from the list; their names are not removed from any
            // matrix here.
            if (!toRemove.isEmpty()) {
                for (CoefficientRow coeffRow : toRemove) {
                    r = coeffRow;
                    table = r.curve.getStaticMatrix(false);
                    
                    if (rows.remove(r)) {
                        changed = true;
                    }
                }
            }
            
            // Every wanted row is re-filled with its key and mnemonic, even if already present; a
            // newly added matrix name or a newly listed row counts as a change.
            if (toAdd != null && !toAdd.isEmpty()) {
                for (CoefficientRow coeffRow : toAdd) {
                    r = coeffRow;
                    table = r.curve.getStaticMatrix(true);
                    
                    if (table.addName(r.key)) {
                        changed = true;
                    }
                    
                    table.fillRow(r.key, r.mnemonic);
                    
                    if (!rows.contains(r)) {
                        rows.add(r);
                        changed = true;
                    }
                }
            }
            
            // Example: rows whose models have 3 and 5 columns give i = 5 and a column count of 7;
            // count = 1 marks that the structure, not just the data, changed.
            i = 0;
            count = 0;
            
            for (CoefficientRow coeffRow : rows) {
                i = Math.max(i, coeffRow.curve.getColumnCount());
            }
            
            if (columnCount != i + 2) {
                columnCount = i + 2;
                changed = true;
                count = 1;
            }
            
            // No event when neither rows, matrix names nor width changed; a width change fires a
            // structure change, anything else a data change.
            if (!changed) {
                return;
            }
            
            if (count == 0) {
                fireTableDataChanged();
            } else {
                fireTableStructureChanged();
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, leaving rows and columnCount as far as the
            // steps had reached.
            AppLog.logException("=72zU|&4aZSpt7,`OZzP'0~`I~z6m5'R3F:,I=j", e);
        }
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        try {
            refresh();
        } catch (Exception ex) {
            AppLog.logException("pjeN)PYg5.'DHj_4#.N$ZcR4|>zfocvY\\1Li40bu>", ex);
        }
        
    }

    @Override
    public final int getRowCount() { return rows.size(); }
    @Override
    public final int getColumnCount() { return columnCount; }
    /**
     * The model-name and key columns hold text; every matrix column holds a Double.
     */
    @Override
    public final Class<?> getColumnClass(int columnIndex) {
        if (columnIndex < 2) {
            return String.class;
        }
        
        return Double.class;
    }

    @Override
    public final String getColumnName(int column) { return (columnNames == null || column < 0 || column >= columnNames.length) ? " " : columnNames[column]; }
    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex) { 
        try {
            CoefficientRow row;
            CoefficientModel curve;
            ComponentTable matrix;
        
            // Cells are editable only while the model is enabled and only in matrix columns of a
            // row whose model has a matrix.
            if (!isEnabled() || rowIndex < 0 || columnIndex < 2) {
                return false;
            }
        
            row = (rowIndex >= rows.size()) ? null : rows.get(rowIndex);
            curve = (row == null) ? null : row.curve;
            matrix = (curve == null) ? null : curve.getStaticMatrix(false);
        
            if (matrix == null) {
                return false;
            }
        
            columnIndex -= 2;
        
            // Columns past this row's own matrix width stay read-only; with 3 matrix columns in a
            // 7-column table, column 5 maps to 3 and is refused.
            return columnIndex >= 0 && columnIndex < matrix.getColumnCount();
        } catch (Exception e) {
            AppLog.logException("D>9\"\\$-;haZw{>3gVa\"W.7&gP@KU,mn5BHA{ju6q", e);
            return false;
        }
    }
    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        try {
            CoefficientRow row;
            CoefficientModel curve;
            ComponentTable matrix;
            double value;
        
            // Out-of-range indices or a row without a matrix give null rather than an exception.
            if (rowIndex < 0 || getRowCount() <= rowIndex || columnIndex < 0 || getColumnCount() <= columnIndex) {
                return null;
            }
        
            row = (rowIndex >= rows.size()) ? null : rows.get(rowIndex);
            curve = (row == null) ? null : row.curve;
            matrix = (curve == null) ? null : curve.getStaticMatrix(false);
        
            if (matrix == null) {
                return null;
            }
        
            if (columnIndex == 0) {
                return curve.getName();
            } else if (columnIndex == 1) {
                return row.key;
            }
        
            // The double is boxed to a Double, matching getColumnClass for matrix columns.
            value = matrix.valueAt(row.key, (columnIndex - 2));
            
            return value;
        } catch (Exception e) {
            AppLog.logException("C=8![#,:g`Yvz=2fU`!V-6%fOc)9{tm+/~@p", e);
        }
        return null;
    }
    @Override
    public final void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        try {
            if (rowIndex < 0 || rowIndex >= getRowCount() || 2 > columnIndex || columnIndex >= getColumnCount()) {
                return;
            }
        
            CoefficientRow row;
            CoefficientModel curve;
            ComponentTable matrix;
            boolean changed;
            double value, oldValue;
        
            columnIndex -= 2;
            // Unparseable input becomes NaN, which is written to the matrix and always counted as
            // a change.
            value = IniFile.toDouble(aValue, Double.NaN);
            row = (rowIndex >= rows.size()) ? null : rows.get(rowIndex);
            curve = (row == null) ? null : row.curve;
            matrix = (curve == null) ? null : curve.getStaticMatrix(false);
        
            if (matrix == null) {
                return;
            }
        
            changed = !MathUtil.isFinite(value);
        
            if (MathUtil.isFinite(value)) {
                oldValue = matrix.valueAt(row.key, columnIndex);
                // A finite value counts as changed only when it differs by more than 1e-7, so 1.0
                // to 1.00000005 is still written but does not mark the project changed.
                changed = Math.abs(value - oldValue) > 0.0000001;
            }
        
            matrix.setValue(row.key, columnIndex, value);
        
            // The event uses the table column index again, since columnIndex was shifted to the
            // matrix index above.
            fireTableCellUpdated(rowIndex, (columnIndex + 2));
        
            if (changed) {
                Project.getInstance().markChanged();
            }
        } catch (Exception e) {
            AppLog.logException("QKF/i1:Hung%)K@tcn/d;D3t]W7G*#{9=-N~", e);
        }
    }

    @Override
    public final void accept(Object key, Object value) {
        try {
            if ("108_Loaded_Coefficient_Models".equals(key)
                || "109_Loaded_Coefficient_Versions".equals(key)
                || "309_Data_Coefficient_Models".equals(key)
                || "310_Data_Coefficient_Versions".equals(key)
                || "999_Project_Ready".equals(key)) {
                refresh();
            }
        } catch (Exception e) {
            AppLog.logException("$}xa<clzHA:W[}rG6Aa7mveG0-st?~%+X q00b Q", e);
        }
    }
}
