/*
 * Same shape as CurveTable but holds a CurveComparePanel; when hidden, it calls the inherited
 * stopEditingSafely.
 */
package app.config;

import javax.swing.table.TableModel;

import app.icon.DeferredEditTable;

final class SecondaryCurveTable extends DeferredEditTable {
    /**
     * Assigned once, by the constructor.
     */
    private CurveComparePanel owner;

    public SecondaryCurveTable(final CurveComparePanel comparePanel, final TableModel dm) {
        super(dm);
        this.owner = comparePanel;
    }

    @Override
    public final void onHidden() {
        this.stopEditingSafely();
    }
}
