package app.curve;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GridData extends Track {

	private int rowCount= 0;
	private int columnCount= 0;
	/**
	 * Each element is a 200-slot String array for one row; the list is created on first growth and
	 * can hold more arrays than rowCount, because shrinking never removes them.
	 */
	private List rows= null;
	public GridData(int rowSpots, int columnSpots) {
		super();
		// Both counts pass through the clamping setters, so requests outside 0..200 end up as 0 or
		// 200.
		rowCount= getValueAt(rowSpots);
		columnCount= getOffsetAt(columnSpots);
	}
	@Override
	public final void reset() {
		if (rows!=null && !rows.isEmpty()) {
			// The arrays are dropped here, so the next growth allocates fresh all-null rows.
			rows.clear();
		}
		rowCount= getValueAt(0);
		columnCount= getOffsetAt(0);
	}
	public final int getRowCount() {
		return rowCount;
	}
	@Override
	public final int getValueAt(int rows) {
		// After clamping, asking for the current count returns early without touching storage.
		rows= Math.min(Math.max(0, rows), 200);
		if (rows==rowCount) {
			// The active row count does not need adjustment.
			return rowCount;
		}
		else {
			if (rows>0 && this.rows==null) {
				this.rows= Collections.synchronizedList(new ArrayList(rows));
			}
			if (rows>rowCount) {
				// We need to add array spots for rows.
				int spotCount= rows- this.rows.size();
				String[] columns= null;
				for (int  rowIndex=0; rowIndex<spotCount; rowIndex++) {
					columns= new String[200];
					for (int colIndex=0; colIndex<200; colIndex++) {
						columns[colIndex]= null;
					}
					this.rows.add(columns);
				}
			}
			// Set the new active row count.
			rowCount= rows;
			// Manage the data clean for the rows
			// above the new active count.
			for (int rowIndex=rowCount; rowIndex<this.rows.size(); rowIndex++) {
				String[] columns= (String[])this.rows.get(rowIndex);
				for (int colIndex=0; colIndex<columns.length; colIndex++) {
					columns[colIndex]= null;
				}
			}
		}
		return rowCount;
	}
	public final int getColumnCount() {
		return columnCount;
	}
	@Override
	public final int getOffsetAt(int columns) {
		columns= Math.min(Math.max(0, columns), 200);
		// Unlike rows, no cells are cleared here, so values past a reduced column count are kept.
		columnCount= columns;
		return columnCount;
	}

	public final String getString(int rowIndex, int colIndex) {
		if (rowIndex<0 || rowCount<=rowIndex
				|| colIndex<0 || columnCount<=colIndex) {
			return null;
		}
		else {
			String[] row= getRow(rowIndex);
			return row !=null ?
				row[colIndex] : null;
		}
	}
	public final void setString(int rowIndex, int colIndex, String value) {
		if (!(rowIndex<0 || rowCount<=rowIndex
				|| colIndex<0 || columnCount<=colIndex)) {
			String[] row= getRow(rowIndex);
			if (row!=null) {
				row[colIndex]= value;
			}
		}
	}
	/**
	 * The bound is rowCount, not the list size, so stored arrays beyond the active count are never
	 * returned.
	 */
	private String[] getRow(int spot) {
		if (spot<0 || spot>= rowCount) {
			return null;
		}
		else {
			return (String[])rows.get(spot);
		}
	}
	@Override
	public final void setRange(int first, int last) {
		// Moves one row to a new position: with rows A,B,C,D, first=0 and last=2 give B,C,A,D.
		last= Math.min(Math.max(0, last), rowCount-1);
		if (!(first<0 || first >= rowCount) && first!=last) {
			String[] row= (String[])rows.remove(first);
			if (last < rows.size()) {
				rows.add(last, row);
			}
			else {
				rows.add(row);
			}
		}
	}
	@Override
	public final void swap(int index_1, int index_2) {
		// Moves one column in every active row and shifts the ones between: with a,b,c,d, moving 1
		// to 3 gives a,c,d,b.
		index_2= Math.min(Math.max(0, index_2), columnCount-1);
		if (!(index_1<0 || index_1>=columnCount) && index_1!=index_2) {
			for (int rindex=0; rindex<rowCount; rindex++) {
				String[] row= getRow(rindex);
				String value= row[index_1];
				if (index_1 < index_2) {
					for (int cindex=index_1; cindex<index_2; cindex++) {
						row[cindex]= row[cindex+1];
					}
				}
				else {
					for (int cindex=index_1; cindex>index_2; cindex--) {
						row[cindex]= row[cindex-1];
					}
				}
				row[index_2]= value;
			}
		}
	}
	public final void copyFrom(GridData other) {
		// A null argument only resets this grid.
		if (!equals(other)) {
			reset();
			if (other!=null) {
				rowCount= getValueAt(other.rowCount);
				columnCount= getOffsetAt(other.columnCount);
				for (int r=0; r<rowCount; r++) {
					for (int c=0; c<columnCount; c++) {
						setString(r, c, other.getString(r, c));
					}
				}
			}
		}
	}

}
