/*
 * Table model with a fixed one-row, one-column grid whose cells and header are all null and
 * read-only, and which ignores writes, so a table shows a single blank cell.
 */
package app.ui.table;

import app.coordinator.ModulusKeys;

public final class EmptyTableModel extends BaseTableModel implements ModulusKeys {

	public EmptyTableModel() {
		super();
	}

	@Override
	public final String getColumnName(int col) {
		return (null);
	}

	@Override
	public final int getColumnCount() {
		return (1);
	}

	@Override
	public final int getRowCount() {
		return (1);
	}

	@Override
	public final boolean isCellEditable(int row, int col) {
		return (false);
	}

	@Override
	public final Object getValueAt(int row, int col) {
		// Every branch returns null, whatever the coordinates.
		if (row <= 0 && col <= 0) {
			getRowCount();
			getColumnCount();
			return (null);
		}
		if (row == 0)
			return (null);		// table headers
		else {
			if (col == 0)
				return (null);
			else
				return (null);
		}
	}

	@Override
	public final void setValueAt(Object object, int row, int col) {
	}
}
