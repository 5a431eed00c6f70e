/*
 * Table for the format editor that stops any active cell edit when onHidden is called.
 */
package app.config;

import javax.swing.table.TableModel;

final class FormatTable extends ThemedTable {

    public FormatTable(FormatEditorDialog dialog, TableModel model) {
		super(model);
		this.dialog = dialog;
	}

	@Override
	public final void onHidden() {
		stopEditingSafely();
	}
    
    private FormatEditorDialog dialog = null;
}
