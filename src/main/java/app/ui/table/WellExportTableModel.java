package app.ui.table;

import app.curve.MergedWell;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.ini.IniFile;

import java.util.List;
import java.util.Map;

/**
 * Table model listing wells to select for export, with an optional target
 * shown for each selected well. The selection is kept in an external list
 * and the dirty flag is raised when it is changed through the table.
 */
public final class WellExportTableModel extends BaseTableModel
{
	
///////////////////////////////////////////////////////////////////////////////
// Member variables.                                                         //
///////////////////////////////////////////////////////////////////////////////

	/** Set when the selection was changed through the table. */
	private boolean dirty = false;

	/** The list of wells to process (can be null). */
	private List wells = null;
	
	/**
	 * The list of selected wells.
	 * Can be null, no selection is made in such a case.
	 */
	private List selected = null;
	
	/**
	 * Optional map of the export target per well, shown for selected wells.
	 */
	private Map targets = null;
	
///////////////////////////////////////////////////////////////////////////////
// Constructor and predicates/getters.                                       //
///////////////////////////////////////////////////////////////////////////////

	/**
	 * Public constructor sets the selection list and the target map.
	 * 
	 * @param selected the modifiable list to hold the wells selected for export.
	 * 
	 * @param targets the map of export targets per well.
	 */
	public WellExportTableModel(List selected, Map targets) {
		super();
		
		this.selected = selected;
		this.targets = targets;
		this.dirty = false;
		
		this.columnNames = new String[] {
			LasUtils.translate("t60_TblCol_Well_Export"),
			LasUtils.translate("t60_TblCol_Well_Well"),
			LasUtils.translate("t60_TblCol_Well_To")
		};
	}
	
///////////////////////////////////////////////////////////////////////////////
// Getter and setter methods.                                                //
///////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Sets a new list of wells to the table model and clears the selection.
	 * A null or the same list is ignored.
	 * 
	 * @param values the list of wells to show.
	 */
	public final void setWells(List values) {
		// 0) Set a new list
		if (values != null && values != this.wells) {
			this.wells = values;
			
			// Clear the previous selection
			if (this.selected != null) {
				this.selected.clear();
			}
			
			// Reset the dirty flag
			this.dirty = false;
		} else {
			return; 
		}
		
		// New list set
		this.fireTableDataChanged();
	}
	
	/**
	 * Retrieves the well at the given row.
	 * 
	 * @param row the row index.
	 * 
	 * @return null if out of list bounds, the well otherwise.
	 */
	private MergedWell getWell(int row) {
		if (row < 0 || row >= this.getRowCount()) {
			return null;
		} else {
			// 1) Safe now
			return (MergedWell) this.wells.get(row); 
		}
	}
	
///////////////////////////////////////////////////////////////////////////////
// Reflection methods related to interface implementations.                  //
///////////////////////////////////////////////////////////////////////////////	
	
	@Override
	public final int getColumnCount() {
		return 3;
	}
	
	@Override
	public final Class getColumnClass(int columnIndex) {
		// 1) Export flag: return boolean values
		if (columnIndex == 0) {
			return Boolean.class;
		
		// *) Other columns hold string data
		} else {
			return String.class;
		}
	}
	
	@Override
	public final int getRowCount() {
		if (this.wells == null) {
			return 0;
		} else {
			return this.wells.size(); 
		}
	}
	
	/**
	 * Method to decide if the cell at specified indices can be edited or not,
	 * which is only possible for the export column.
	 * <p>
	 * Calling this method when the table model is disabled will always return
	 * {@code false}.
	 * 
	 * @param rowIndex row index in the table model.
	 * @param columnIndex column index in the table model.
	 * 
	 * @return {@code true} if the cell defined by suggested indices can be
	 * edited, {@code false} otherwise.
	 */
	@Override
	public final boolean isCellEditable(int rowIndex, int columnIndex) {
		// X) Filter columns first and get ready
		if (this.isEnabled() && 
			this.selected != null &&
			columnIndex == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public final Object getValueAt(int rowIndex, int columnIndex) {
		// X) Catch any logical error at once
		try {
			// X.1) Overlap checks
			if (this.wells == null || 
				rowIndex < 0 || rowIndex >= this.getRowCount() ||
				columnIndex < 0 || columnIndex >= this.getColumnCount()) {
				// X.1.1) No data at all (empty table) or rowIndex out of row count 
				return null; 
				
			} else {
				// X.2) Get well instance by row first, now we know columns will have
				// no overlap
				MergedWell well = this.getWell(rowIndex);
				
				// X.3) Check and return well data (or select flag) by column
				if (well == null) {
					return null; 
					
				} else if (columnIndex == 0) {
					// X.3.1) No selection list: nothing is selected
					if (this.selected == null) {
						return Boolean.FALSE; }
					
					// 0.2) Selected flag
					if (this.selected.contains(well) == true) {
						return Boolean.TRUE;
					} else {
						return Boolean.FALSE; }
					
				} else if (columnIndex == 1) {
					// X.3.1) Well display name
					return well.getDisplayName();
					
				} else if (columnIndex == 2) {
					// X.3.3) If there are no targets, there is nothing to do
					if (this.targets == null ||
						this.selected.contains(well) == false) {
						// X.3.3.1) Nothing for none selected (and no targets)
						return null; 
					} else {
						// X.3.3.2) Get target object if present
						return this.targets.get(well); 
					}
				} else {
					// X.3.?) Other columns have no data
					return null;
				}
			}
		} catch (Exception e) {
			AppLog.logException("93l.`s>zAmBKp$QsUV,`OZzP'0~`I]#3ung%)x:f", e);
			return null;
		}
	}
	
	@Override
	public final void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// #0) Do we have any rows and whether the underlying models are present?
		try {
			if (this.wells == null || this.selected == null ||
					rowIndex < 0 || rowIndex >= this.getRowCount() || 
					columnIndex != 0) {
				return; // 1) No rows or boolean data
				
			} else {
				// #-i.1) Get entities based on current indices from the table
				MergedWell well = this.getWell(rowIndex);
				boolean value = IniFile.toBoolean(aValue);
				
				// #?.1.1) Use new boolean value to update selection in the collection
				if (value != this.selected.contains(well)) {
					if (value == true) {
						this.selected.add(well);
					} else {
						this.selected.remove(well); }
					
					// #-?.1.2) Update cells manually: flag and target
					this.fireTableCellUpdated(rowIndex, columnIndex);
					this.fireTableCellUpdated(rowIndex, 2);
					
					// #-?.1.3) Mark the selection as changed
					this.dirty = true;
				}
			}
		} catch (Exception e) {
			AppLog.logException("OI#Dv*T1W$Xa':g*klBvep1f=F5v_Y9I,%};?/P|", e);
		}
	}

}
