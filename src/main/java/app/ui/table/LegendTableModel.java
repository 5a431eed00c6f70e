/*
 * Presents each optimization of the current project's layout as a row with its name, coefficient
 * model name and color. The row count and every cell are read from the Project singleton on each
 * call, so the table follows layout changes without copying data, and edits write straight back
 * into the optimization objects.
 */
package app.ui.table;

import app.curve.CoefficientModel;
import app.curve.M3Optimization;
import app.curve.Project;
import app.ui.RowTableModel;
import java.awt.Color;
import java.util.List;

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
		return (Project.getInstance().getLayout().getOptimizationCount());
	}

	@Override
	public final boolean isCellEditable(int row, int col) {
		return (isEnabled());
	}

	@Override
	public final Object getValueAt(int row, int col) {
		M3Optimization opt = (M3Optimization) Project.getInstance().getLayout().getOptimizations().get(row);
		if (col == 0)
			return (opt.getName());
		else if (col == 1)
			return (opt.getCoefficientModel() == null ? null : opt.getCoefficientModel().getName());
		// Column 2, and any index past it, yields the color.
		return (opt.getColor());
	}

	/** Column 0 renames the optimization, column 1 sets its model by name. */
	@Override
	public final void setValueAt(Object aValue, int row, int col) {
		M3Optimization opt = (M3Optimization) Project.getInstance().getLayout().getOptimizations().get(row);
		// Renames only when the trimmed text differs, storing uniqueName's result; for column 1
		// the last model whose name equals the value wins, and no match leaves the model
		// unchanged.
		if (col == 0 && aValue != null && !aValue.toString().trim().equals(opt.getName()))
			opt.setName(Project.getInstance().getLayout().uniqueName(aValue.toString()));
		else if (col == 1)
			for (CoefficientModel m : (List<CoefficientModel>) Project.getInstance().getCoeffModels())
				if (m.getName().equals(aValue))
					opt.setCoefficientModel(m);
		fireTableCellUpdated(row, col);
	}
}
