/*
 * Links a deferred-edit table to one coefficient export panel: starting or ending a cell edit
 * refreshes the panel's buttons, and hiding the table stops any edit in progress.
 */
package app.config;

import javax.swing.table.TableModel;

import app.icon.DeferredEditTable;

/**
 * Table that updates its coefficient export panel when editing starts or ends
 */
final class SelectTable extends DeferredEditTable {
    /**
     * Set once in the constructor; both edit callbacks call into it.
     */
    private CoeffExportPanel owner;


    public SelectTable(final CoeffExportPanel o,
            final TableModel m) {
        super(m);
        owner = o;
    }

    @Override
    public final void onEditorStart() {
        owner.updateButtonStates();
    }

    @Override
    public final void onEditEnd() {
        owner.updateButtonStates();
    }

    @Override
    public final void onHidden() {
        stopEditingSafely();
    }
}
