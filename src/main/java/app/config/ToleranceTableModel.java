package app.config;

import javax.swing.table.TableModel;

import app.icon.DeferredEditTable;

/**
 * Table of curve tolerances that stops editing when hidden
 */
final class ToleranceTableModel extends DeferredEditTable {
    private CurveTolerancesPanel owner;

    public ToleranceTableModel(final CurveTolerancesPanel o,
            final TableModel m) {
        super(m);
        owner = o;
    }

    @Override
    public final void onHidden() {
        stopEditingSafely();
    }
}
