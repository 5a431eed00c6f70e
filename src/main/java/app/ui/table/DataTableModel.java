/*
 * Presents a coefficient matrix as a Swing table with one extra header row and header column. Cell
 * (0,0) carries the grid size, and row 0 and column 0 carry the matrix's column and row entries.
 * Inner cells are filled into one shared ScaleSettings instance. When a sheet name is set, inner
 * reads and writes go to that named sheet, and fits go to both the base matrix and the sheet.
 * Editing the corner cell resizes the matrix. The move and apply methods take table indices,
 * subtract one before calling the matrix, then fire the matching table events.
 */
package app.ui.table;

import app.coordinator.ModulusKeys;
import app.curve.CoefficientModel;
import app.curve.CommonCurve;
import app.curve.CurveData;
import app.curve.Project;
import app.curve2.LasUtils;
import app.model.ScaleSettings;
import app.model.Size;
import javax.swing.event.TableModelEvent;

public final class DataTableModel extends BaseTableModel implements ModulusKeys {

	private CoefficientModel matrix = null;
	private String sheetName = null;			// compared case insensitive
	private Size gridSize = null;						// for displaying coefficient matrix row and column count in grid top left corner cell
	private ScaleSettings cellValue = null;				// temp

	public DataTableModel() {
		super();
		gridSize = new Size();
		// Every inner-cell read overwrites this object, so a caller keeping the returned value
		// sees it change on the next getValueAt call.
		cellValue = new ScaleSettings();		// NOTE: one instance reused for all cells of the table
	}

	public final void setMatrix(CoefficientModel m) {
		if (m != null) {
			// Forces at least two rows and two columns on the incoming matrix, so a non-null
			// matrix always yields a table of at least 3x3.
			if (m.getRowCount() < 2)
				m.setRowCount(2);
			if (m.getColumnCount() < 2)
				m.setColumnCount(2);
		}
		if (matrix != m) {					// eliminate re-setting
			// Starts true only when old and new are both null or both non-null. It stays true only
			// if the dimensions also match and is then negated. Example: old 3x4 to new 3x5 gives
			// true, true, false, so the result is true and a structure change fires. When the new
			// matrix is null, short-circuiting skips the size calls.
			boolean rowColsChanged = ((matrix == null) == (m == null));

			if ((matrix != null)) {
				rowColsChanged = (rowColsChanged && (matrix.getRowCount() == m.getRowCount()));
				rowColsChanged = (rowColsChanged && (matrix.getColumnCount() == m.getColumnCount()));
			}
			rowColsChanged = !rowColsChanged;
			matrix = m;
			if (matrix != null)
				matrix.linkMatchingNames();
			if (rowColsChanged)
				fireTableStructureChanged();
			else
				fireTableDataChanged();
		}
	}

	public final CoefficientModel getMatrix() {
		return (matrix);
	}

	public final void setSheetName(String sheetName) {
		// Assigns only on a real change: empty to text, text to empty, or text to a differently
		// named text. A case-only difference keeps the old name.
		if ((LasUtils.isEmpty(this.sheetName) && LasUtils.hasText(sheetName)) ||
			(LasUtils.hasText(this.sheetName) && LasUtils.isEmpty(sheetName)) ||
			(LasUtils.hasText(this.sheetName) && !this.sheetName.equalsIgnoreCase(sheetName)))
			this.sheetName = sheetName;
	}

	public final String getSheetName() {
		return (sheetName);
	}

	public final CurveData getSheetData() {
		if (matrix != null && !LasUtils.isEmpty(sheetName))
			return (matrix.findCoefficientMatrix(sheetName));
		return (null);
	}

	@Override
	public final String getColumnName(int col) {
		return (null);
	}

	@Override
	public final int getColumnCount() {
		return (1 + (matrix == null ? 0 : matrix.getColumnCount()));
	}

	@Override
	public final int getRowCount() {
		return (1 + (matrix == null ? 0 : matrix.getRowCount()));
	}

	@Override
	public final boolean isCellEditable(int row, int col) {
		if (!isEnabled())
			return (false);
		if (matrix == null)
			return (false);
		return (true);
	}

	@Override
	public final Object getValueAt(int row, int col) {
		if (row == 0 && col == 0) {
			// Width holds the table row count and height the column count, both including the
			// header. A 4x3 matrix gives 5 and 4.
			gridSize.width = getRowCount();
			gridSize.height = getColumnCount();
			return (gridSize);
		} else if (row == 0) {
			if (matrix == null)
				return (null);
			else
				return (matrix.getColumn(col - 1));
		} else if (col == 0) {
			if (matrix == null)
				return (null);
			else
				return (matrix.getRow(row - 1));
		} else {
			if (matrix == null)
				return (null);

			if (LasUtils.hasText(sheetName))
				matrix.fillCellDataFor(sheetName, row - 1, col - 1, cellValue);		// fill cell data of the named sheet
			else
				matrix.fillCellData(row - 1, col - 1, cellValue);
			return (cellValue);
		}
	}

	@Override
	public final void setValueAt(Object aValue, int row, int col) {
		if (matrix == null)
			return;
		if (aValue == null)
			return;
		if (row == 0 && col == 0) {
			// aValue is not read here. The new size comes from the gridSize object handed out by
			// getValueAt, minus one for the header, so a width of 5 gives 4 matrix rows.
			if (gridSize.width == getRowCount() && gridSize.height == getColumnCount())		// eliminate re-setting
				return;
			matrix.setRowCount(gridSize.width - 1);
			matrix.setColumnCount(gridSize.height - 1);
			fireTableStructureChanged();
		} else if (row == 0) {
			matrix.linkMatchingNames();
		} else if (col == 0) {
			// Row-header edits also refresh the corner cell and return early, skipping the final
			// update below.
			matrix.linkMatchingNames();
			fireTableCellUpdated(row, col);
			fireTableCellUpdated(0, 0);
			return;
		} else {
			if (!(aValue instanceof ScaleSettings))
				return;
			if (LasUtils.hasText(sheetName))
				matrix.applyCellDataFor(sheetName, row - 1, col - 1, (ScaleSettings) aValue);		// set cell of the named sheet to aValue
			else
				matrix.applyCellData(row - 1, col - 1, (ScaleSettings) aValue);		// set cell to aValue
		}
		fireTableCellUpdated(row, col);
	}

	public final boolean refreshRows(int selRow, int highlight) {
		boolean change = false;

		if (matrix == null)
			return (false);
		// Example: selRow 2, highlight 5 moves matrix row 1 to 4 and repaints table rows 2 through
		// 5, plus the moved row's header cell.
		if (change = matrix.moveRow(selRow - 1, highlight - 1)) {
			fireTableRowsUpdated(Math.min(selRow, highlight), Math.max(selRow, highlight));
			fireTableCellUpdated(selRow, 0);
		}
		return (change);
	}

	public final boolean refreshColumns(int selColumn, int highlight) {
		boolean change = false;

		if (matrix == null)
			return (false);
		if (change = matrix.moveColumn(selColumn - 1, highlight - 1)) {
			int rowCount = getRowCount();
			TableModelEvent event = null;
			// Each event covers every row, including the header, for a single column. One event is
			// fired per column between the two indices, inclusive.
			for (int c = Math.min(selColumn, highlight); c <= Math.max(selColumn, highlight); c++) {
				event = new TableModelEvent(this, 0, rowCount - 1, c);
				fireTableChanged(event);
			}
			fireTableCellUpdated(0, selColumn);
		}
		return (change);
	}

	public final void applyToAllRows(boolean enable) {
		if (matrix == null)
			return;
		// Converts each matrix row index to its table row by adding one. The corner is refreshed
		// once after all rows.
		for (int r = 0; r < matrix.getRowCount(); r++)
			applyToRow(enable, r + 1);
		fireTableCellUpdated(0, 0);
	}

	public final void applyToRow(boolean enable, int row) {
		if (matrix == null || matrix.isRowConstant(row - 1))
			return;
		boolean changed = false;

		String depth = matrix.getRowCurveName(row - 1);
		// If no curve matches the row's curve name, nothing is fitted and no event fires.
		CommonCurve curve = Project.getInstance().getCommonCurve(depth, false);
		if (curve != null) {
			double[] bounds = curve.getRangeBounds();

			if (bounds == null || bounds.length < 2)
				bounds = new double[] { Double.NaN, Double.NaN };
			changed |= matrix.fitRow(row - 1, enable, bounds[0], bounds[1]);
			if (LasUtils.hasText(sheetName))
				changed |= matrix.fitRowFor(sheetName, row - 1, enable, bounds[0], bounds[1]);		// fit the named sheet too
		}
		if (changed) {
			fireTableRowsUpdated(row, row);
			for (int i = 0; i < matrix.getColumnCount(); i++)
				fireTableCellUpdated(row, i + 1);
		}
	}

	public final void applyToCell(boolean cellEnabled, int row, int col) {
		if (matrix == null || matrix.isRowConstant(row - 1))
			return;
		boolean changed = false;

		String depthCurveTitle = matrix.getRowCurveName(row - 1);
		CommonCurve curve = Project.getInstance().getCommonCurve(depthCurveTitle, false);
		if (curve != null) {
			double[] bounds = curve.getRangeBounds();

			if (bounds == null || bounds.length < 2)
				bounds = new double[] { Double.NaN, Double.NaN };
			changed |= matrix.fitCell(row - 1, col - 1, cellEnabled, bounds[0], bounds[1]);
			if (LasUtils.hasText(sheetName))
				changed |= matrix.fitCellFor(sheetName, row - 1, col - 1, cellEnabled, bounds[0], bounds[1]);
		}

		if (changed)
			fireTableCellUpdated(row, col);		// row, col does not +1
	}

	public final void applyToColumn(boolean cellEnabled, int col) {
		if (matrix == null)
			return;
		// col is passed through as a table index, and each changed row fires its own cell update.
		for (int r = 0; r < matrix.getRowCount(); r++)
			applyToCell(cellEnabled, r + 1, col);
	}
}
