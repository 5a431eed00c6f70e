/*
 * Row filter for the format editor table that shows only the model rows whose second column (index
 * 1) the CurveFormatTable reports as editable.
 */
package app.config;

import javax.swing.RowFilter;

import app.ui.table.CurveFormatTable;

final class EditableRowFilter extends RowFilter {

    EditableRowFilter(FormatEditorDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
    public final boolean include(RowFilter.Entry entry) {
        if (entry != null) {
            CurveFormatTable model = (CurveFormatTable)entry.getModel();
            // For a TableRowSorter the identifier is the model row index, so a null, negative or
            // out-of-range index excludes the row.
            Integer id = (Integer)entry.getIdentifier();
            int row = -1;
            if (model != null && id != null && (row = id.intValue()) >= 0 && row < model.getRowCount()) {
                return model.isCellEditable(row, 1);
            }
            return false;
        }
        return false;
    }

	private FormatEditorDialog dialog = null;
}
