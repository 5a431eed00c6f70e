/*
 * Themed table that calls its CoefficientFullEditPanel's notifyChange whenever a cell edit ends,
 * and stops any open edit when the table is hidden.
 */
package app.config;

import javax.swing.table.TableModel;

/**
 * Table that notifies its panel when editing ends
 */
final class WellTableModel extends ThemedTable {
    private CoefficientFullEditPanel owner;


    public WellTableModel(final CoefficientFullEditPanel o,
            final TableModel m) {
        super(m);
        owner = o;
    }

    @Override
    public final void onEditEnd() {
        owner.notifyChange();
    }

    @Override
    public final void onHidden() {
        stopEditingSafely();
    }

}
