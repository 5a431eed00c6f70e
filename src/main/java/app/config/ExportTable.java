/*
 * Table that asks its CurveExportPanel to recompute export state both when a cell editor opens and
 * when editing ends, and stops any open edit when the table is hidden.
 */
package app.config;

import javax.swing.table.TableModel;

import app.icon.DeferredEditTable;

/**
 * Table that updates its export panel when editing starts or ends
 */
final class ExportTable extends DeferredEditTable {
    private CurveExportPanel owner;

    public ExportTable(final CurveExportPanel o,
            final TableModel m) {
        super(m);
        owner = o;
    }

    @Override
    public final void onEditorStart() {
        owner.updateExportState();
    }

    @Override
    public final void onEditEnd() {
        owner.updateExportState();
    }

    @Override
    public final void onHidden() {
        stopEditingSafely();
    }
}
