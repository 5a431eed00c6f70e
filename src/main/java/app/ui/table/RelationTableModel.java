/*
 * Presents each interval of an OptimizationLayout as a table row: the shallow and deep markers,
 * the optimization matched to that interval, and that optimization's coefficient model. Reads and
 * writes both fill one reusable LayoutCell with the row's interval and a shared FaciesRule, then
 * ask the layout's compareWith for the matching optimization. Marker edits can create an
 * optimization or rename it to the key produced by buildKey. Name edits rename, attach or create
 * one, and coefficient edits replace the model. Each effective edit marks the Project changed and
 * fires a cell update.
 */
package app.ui.table;

import app.coordinator.ModulusKeys;
import app.curve.CoefficientModel;
import app.curve.FaciesRule;
import app.curve.M3Optimization;
import app.curve.Marker;
import app.curve.OptimizationLayout;
import app.curve.Project;
import app.curve2.LasUtils;
import app.ini.IniFile;
import app.model.LayoutCell;
import app.model.MarkerInterval;

public final class RelationTableModel extends BaseTableModel implements ModulusKeys {

    private OptimizationLayout model = null;
    /**
     * Facies rule set to match all and include, used as the facies of every lookup this model
     * makes.
     */
    private FaciesRule settings = null;
    /**
     * Scratch cell reused by every lookup, so its interval and facies are overwritten before each
     * compareWith call; optimizations are given a new LayoutCell built from it, never this
     * instance.
     */
    private LayoutCell lookup = null;

    public RelationTableModel(final OptimizationLayout swigObject) {
        super();
        model = swigObject;
        settings = new FaciesRule();
        settings.setMatchesAll(true);
        settings.setInclude(true);
        lookup = new LayoutCell(null, null, true);
        
        // Four translated headers, which set the column count used by the bounds checks below.
        columnNames = new String[] { 
                LasUtils.translate("t222_TblCol_From"), LasUtils.translate("t222_TblCol_To"),
                LasUtils.translate("t222_TblCol_Name") , LasUtils.translate("t222_TblCol_Model")
            };
    }

    public final FaciesRule getSettings() { return settings; }
    /**
     * Returns the index of the first row whose interval is null or not complete, or -1 when there
     * are no rows or all are complete; for rows complete, incomplete, incomplete the result is 1.
     */
    public final int firstIncompleteRow() {
        MarkerInterval interval;
        final int rows = getRowCount();

        if (rows <= 0) {
            return -1;
        }

        for (int i = 0; i < rows; i++) {
            interval = (MarkerInterval) model.getIntervals().get(i);
            
            if (interval == null || !interval.isComplete()) {
                return i;
            }
        }

        return -1;
    }
    /**
     * Same per-row test as firstIncompleteRow, but an empty table counts as complete.
     */
    public final boolean allRowsComplete() {
        MarkerInterval interval;
        final int rows = getRowCount();

        if (rows <= 0) {
            return true;
        }

        for (int i = 0; i < rows; i++) {
            interval = (MarkerInterval) model.getIntervals().get(i);
            
            if (interval == null || !interval.isComplete()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final Class<?> getColumnClass(int columnIndex) { 
        return (columnIndex == 0 || columnIndex == 1) 
                ? Marker.class 
                : (columnIndex == 2) ? M3Optimization.class : (columnIndex == 3) ? CoefficientModel.class : Object.class;
    }
    @Override
    public final int getRowCount() { return (model == null) ? 0 : model.getIntervalCount(); }


    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        MarkerInterval interval;
        M3Optimization optimization;
        
        // Out-of-range indices or a missing layout give an empty cell instead of an exception.
        if (model == null || rowIndex < 0 || rowIndex >= getRowCount() || columnIndex < 0 || columnIndex >= getColumnCount()) {
            return null;
        }
        
        interval = (MarkerInterval) model.getIntervals().get(rowIndex);
        
        if (columnIndex == 0 || columnIndex == 1) {
            if (interval == null) {
                return null;
            }
            
            return (columnIndex == 0) ? interval.shallowMarker : interval.deepMarker;
        } else if (columnIndex == 2) {
            // Column 2 shows whatever optimization compareWith matches for this interval under the
            // shared facies rule.
            lookup.interval = interval;
            lookup.facies = settings;
            return model.compareWith(lookup);
        } else if (columnIndex == 3) {
            lookup.interval = interval;
            lookup.facies = settings;
            optimization = model.compareWith(lookup);
            
            return (optimization == null) ? null : optimization.getCoefficientModel();
        }
        
        return null;
    }
    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex) {
        // Every cell is editable whenever the model is enabled and has a layout, whatever the row
        // or column.
        return isEnabled() && model != null;
    }
    @Override
    public final void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        MarkerInterval interval;
        M3Optimization optimization;
        String text, key, optKey;
        boolean changed, keyMatches, updated;
        
        if (model == null || aValue == null || rowIndex < 0 || rowIndex >= getRowCount() || columnIndex < 0 || columnIndex >= getColumnCount()) {
            return;
        }
        
        interval = (MarkerInterval) model.getIntervals().get(rowIndex);
        
        if (interval == null) {
            return;
        }
        
        lookup.interval = interval;
        lookup.facies = settings;
        // Include is forced back to true so the match and any cell copied from lookup below carry
        // it.
        lookup.include = true;
        
        optimization = model.compareWith(lookup);
        changed = false;
        
        if (columnIndex == 0 || columnIndex == 1) {
            if (aValue instanceof Marker) {
                // The key is built before the marker changes, so keyMatches tells whether the
                // current optimization still bears the generated name. For an unnamed interval
                // with markers A and B the key is "i_A_B"; if the optimization is named "i_A_B",
                // changing the deep marker to C renames it to "i_A_C". A name the user chose is
                // left alone.
                key = buildKey(interval);
                optKey = (optimization == null) ? "" : optimization.getName();
                keyMatches = LasUtils.valuesEqual(optKey, key);
                
                Marker marker = (Marker)aValue;
            
                if (columnIndex == 0) {
                    if (interval.shallowMarker == null
                        || !LasUtils.valuesEqual(marker.getName(), interval.shallowMarker.getName())) {
                        interval.shallowMarker = marker;
                        changed = true;
                    }
                } else if (columnIndex == 1) {
                    if (interval.deepMarker == null
                        || !LasUtils.valuesEqual(marker.getName(), interval.deepMarker.getName())) {
                        interval.deepMarker = marker;
                        changed = true;
                    }
                }
                
                // A new key can only be built once both markers are set.
                if (changed && interval.shallowMarker != null && interval.deepMarker != null) {
                    key = buildKey(interval);
                    updated = false;
                    
                    // With no matched optimization, one already named by the key is reused;
                    // otherwise a new one with the layout's next color is added. The interval's
                    // cell is then attached to it.
                    if (optimization == null) {
                        optimization = model.findOptimizationByName(key);

                        if (optimization == null) {
                            optimization = new M3Optimization(key);
                            optimization.setColor(model.nextColor());
                            updated |= model.addOptimization(optimization);
                        }

                        if (optimization != null) {
                            updated |= optimization.addLayoutCell(new LayoutCell(lookup));
                        }
                    } else if (keyMatches && key != null && !LasUtils.valuesEqual(key, optKey)) {
                        // Keep the generated name in step with the markers
                        optimization.setName(key);
                        updated = true;
                    }
                    
                    if (updated) {
                        // Column 2 is refreshed because the optimization shown there changed; the
                        // edited marker cell itself is refreshed at the end through changed.
                        fireTableCellUpdated(rowIndex, 2);
                    }
                }
            }
        } else if (columnIndex == 2) {
            if (aValue != null && 0 < (text = aValue.toString().trim()).length()) {
                if (optimization != null) {
                    if (text.equals(optimization.getName())) {
                        return;
                    }

                    // Renaming goes through uniqueName, so a typed name that collides with another
                    // optimization may be altered.
                    optimization.setName(model.uniqueName(text));
                    changed = true;
                } else {
                    optimization = model.findOptimizationByName(text);

                    // The named optimization already holds this cell, so there is nothing to add.
                    if (optimization != null && optimization.containsLayoutCell(lookup)) {
                        return;
                    }

                    if (optimization == null) {
                        text = model.uniqueName(text);
                        optimization = new M3Optimization(text);
                        optimization.setColor(model.nextColor());

                        model.addOptimization(optimization);
                    }
                    optimization.addLayoutCell(new LayoutCell(lookup));
                    changed = true;
                }
            }
        } else if (columnIndex == 3) {
            // A coefficient model can only be set on a row that already has an optimization.
            if (optimization != null && (aValue instanceof CoefficientModel)) {
                CoefficientModel curve = (CoefficientModel)aValue;
                
                if (!curve.equals(optimization.getCoefficientModel())) {
                    optimization.setCoefficientModel(curve);
                    changed = true;
                }
            }
        }
        
        if (changed) {
            // Only effective edits reach here, and they mark the whole project as modified.
            Project.getInstance().markChanged();
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    /**
     * An explicit interval name wins. It is trimmed and prefixed with "i_" unless it already
     * starts with that prefix in any case, so " Top " gives "i_Top" and "I_zone" stays "I_zone".
     * Without a name, both markers are needed and their names are joined, so A and B give "i_A_B".
     * A null interval or a missing marker gives null.
     */
    public static String buildKey(MarkerInterval interval) {
        final String defaultValue = "";
        String key;

        if (interval == null) {
            return null;
        }

        if (!LasUtils.isEmpty(interval.name)) {
            key = interval.name.trim().toLowerCase();

            if (key.startsWith("i_")) {
                return interval.name.trim();
            }

            return "i_" + interval.name.trim();
        }

        if (interval.shallowMarker == null || interval.deepMarker == null) {
            return null;
        }

        return "i_" + IniFile.trimOrDefault(interval.shallowMarker.getName(), defaultValue) + "_" + IniFile.trimOrDefault(interval.deepMarker.getName(), defaultValue);
    }
}
