package app.ui.table;

import app.curve.CommonCurve;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.ini.IniFile;

import java.util.List;
import java.util.Map;

/**
 * Table model listing curves to select for export, with an optional export
 * name shown for each selected curve. The selection is kept in an external list.
 */
public final class CurveExportTableModel extends BaseTableModel
{
	
///////////////////////////////////////////////////////////////////////////////
// Member variables.                                                         //
///////////////////////////////////////////////////////////////////////////////

	/** Set when the selection was changed through the table. */
	private boolean dirty = false;

	/** The list of curves to process (can be null). */
	private List curves = null;
	
	/**
	 * The list of selected curves.
	 * Can be null, no selection is made in such a case.
	 */
	private List selected = null;
	
	/**
	 * Optional map of the export name per curve, shown for selected curves.
	 */
	private Map labels = null;
	
///////////////////////////////////////////////////////////////////////////////
// Constructor and predicates/getters.                                       //
///////////////////////////////////////////////////////////////////////////////

	/**
	 * Public constructor sets the selection list and the label map.
	 * 
	 * @param selected the modifiable list to hold the curves selected for export.
	 * 
	 * @param labels the map of export names per curve.
	 */
	public CurveExportTableModel(List selected, Map labels) {
		super();
		
		this.selected = selected;
		this.labels = labels;
		this.dirty = false;
		
		this.columnNames = new String[] {
			LasUtils.translate("t60_TblCol_Curve_Export"),
			LasUtils.translate("t60_TblCol_Curve_Curve"),
			LasUtils.translate("t60_TblCol_Curve_As")
		};
	}
	
///////////////////////////////////////////////////////////////////////////////
// Getter and setter methods.                                                //
///////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Sets a new list of curves to the table model and clears the selection.
	 * If a null or empty list is passed, the current list is kept but the
	 * selection is cleared.
	 * 
	 * @param values the list of curves to show.
	 */
	public final void setCurves(List values) {
		// 0) Either set a new list or clear the current list
		if (values != null && values != this.curves) {
			this.curves = values;
			
			// Clear the previous selection
			if (this.selected != null) {
				this.selected.clear();
			}
			
			// Reset the dirty flag
			this.dirty = false;
			
		} else if (values == null || values.isEmpty() == true) {
			// A) Clear selection if there is any
			if (this.selected != null && this.selected.isEmpty() == false) {
				this.selected.clear();
			}
		
		} else {
			// B) The list is already set, so nothing is to clear
			return; 
		}
		
		// Forced all cases here: we have either new list or zero rows
		this.fireTableDataChanged();
	}
	
	/**
	 * Retrieves the curve at the given row.
	 * 
	 * @param row the row index.
	 * 
	 * @return null if out of list bounds, the curve otherwise.
	 */
	private CommonCurve getCurve(int row) {
		if (row < 0 || row >= this.getRowCount()) {
			return null;
		} else {
			// 1) Safe now
			return (CommonCurve) this.curves.get(row); 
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
			
		// 2) Curve: return objects
		} else if (columnIndex == 1) {
			return CommonCurve.class;
		
		// *) Other columns hold string data
		} else {
			return String.class;
		}
	}
	
	@Override
	public final int getRowCount() {
		if (this.curves == null) {
			return 0;
		} else {
			return this.curves.size(); 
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
			if (this.curves == null || 
				rowIndex < 0 || rowIndex >= this.getRowCount() ||
				columnIndex < 0 || columnIndex >= this.getColumnCount()) {
				// X.1.1) No data at all (empty table) or rowIndex out of row count 
				return null; 
				
			} else {
				// X.2) Get curve instance by row first, now we know columns will have
				// no overlap
				CommonCurve curve = this.getCurve(rowIndex);
				
				// X.3) Check and return curve data (or select flag) by column
				if (curve == null) {
					return null; 
					
				} else if (columnIndex == 0) {
					// X.3.1) No selection list: nothing is selected
					if (this.selected == null) {
						return Boolean.FALSE; }
					
					// 0.2) Selected flag
					if (this.selected.contains(curve) == true) {
						return Boolean.TRUE;
					} else {
						return Boolean.FALSE; }
					
				} else if (columnIndex == 1) {
					// X.3.1) The curve itself
					return curve;
					
				} else if (columnIndex == 2) {
					// X.3.3) If there is no labels, there is nothing to do
					if (this.labels == null ||
						this.selected.contains(curve) == false) {
						// X.3.3.1) Nothing for none selected (and no labels)
						return null; 
					} else {
						// X.3.3.2)Get label holder object if present
						return this.labels.get(curve); 
					}
				} else {
					// X.3.?) Other columns have no data
					return null;
				}
			}
		} catch (Exception e) {
			AppLog.logException("WQ+L~2\\9U6[\\9L[/f~5K ny:oFO> h|BR5.'DH8Y%", e);
			return null;
		}
	}
	
	@Override
	public final void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// #0) Do we have any rows and whether the underlying models are present?
		try {
			if (this.curves == null || this.selected == null ||
					rowIndex < 0 || rowIndex >= this.getRowCount() || 
					columnIndex != 0) {
				return; // 1) No rows or boolean data
				
			} else {
				// #-i.1) Get entities based on current indices from the table
				CommonCurve curve = this.getCurve(rowIndex);
				boolean value = IniFile.toBoolean(aValue);
				
				// #?.1.1) Use new boolean value to update selection in the collection
				if (value != this.selected.contains(curve)) {
					if (value == true) {
						this.selected.add(curve);
					} else {
						this.selected.remove(curve); }
					
					// #-?.1.2) Update cells manually: flag and user label
					this.fireTableCellUpdated(rowIndex, columnIndex);
					this.fireTableCellUpdated(rowIndex, 2);
					
					// #-?.1.3) Mark the selection as changed
					this.dirty = true;
				}
			}
		} catch (Exception e) {
			AppLog.logException(">8q3exC <|BC 3BuMe{2fU`!V-6%fOI)9{tm+/~@k", e);
		}
	}

}
