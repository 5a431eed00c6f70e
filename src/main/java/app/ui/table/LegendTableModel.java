package app.ui.table;

import app.ui.RowTableModel;
import java.awt.Color;

public final class LegendTableModel extends BaseTableModel implements RowTableModel {

	public LegendTableModel() {
		super();
	}

	@Override
	public final int getColumnCount() {
		return (3);
	}

	@Override
	public final Class getColumnClass(int col) {
		if (col == 0)
			return (String.class);
		else if (col == 1)
			return (String.class);
		else if (col == 2)
			return (Color.class);
		else
			return (String.class);
	}

	@Override
	public final int getRowCount() {
		return (0);
	}

	@Override
	public final boolean isCellEditable(int row, int col) {
		return (isEnabled());
	}

	@Override
	public final Object getValueAt(int row, int col) {
		return (null);
	}

	@Override
	public final void setValueAt(Object aValue, int row, int col) {
	}
}
