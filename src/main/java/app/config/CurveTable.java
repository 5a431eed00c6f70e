/*
 * Wraps a TableModel in a DeferredEditTable and, when hidden, calls the inherited
 * stopEditingSafely.
 */
package app.config;

import javax.swing.table.TableModel;

import app.icon.DeferredEditTable;

final class CurveTable extends DeferredEditTable {
    /**
     * Assigned once, by the constructor.
     */
    private CurveSelectPanel panel;

    public CurveTable(final CurveSelectPanel selectPanel, final TableModel dm) {
        super(dm);
        this.panel = selectPanel;
    }

    @Override
    public final void onHidden() {
        this.stopEditingSafely();
    }
}
