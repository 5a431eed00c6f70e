package app.ui.table;

import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.ini.IniFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Table model listing version names to select for export, with an editable
 * prefix and suffix per version. The selection is kept in an external list.
 */
public final class VersionExportTableModel extends BaseTableModel
{
	
///////////////////////////////////////////////////////////////////////////////
// Member variables.                                                         //
///////////////////////////////////////////////////////////////////////////////

	/** Set when the selection was changed through the table. */
	private boolean dirty = false;

	/** The list of versions by ids to process (can be null). */
	private List versions = null;
	
	/**
	 * The list of selected versions.
	 * Can be null, no selection is made in such a case.
	 */
	private List selected = null;
	
	/**
	 * Optional map of prefix and suffix per version, edited in the
	 * last two columns.
	 */
	private Map affixes = null;
	
///////////////////////////////////////////////////////////////////////////////
// Constructor and predicates/getters.                                       //
///////////////////////////////////////////////////////////////////////////////

	/**
	 * Public constructor sets the selection list and the affix map.
	 * 
	 * @param selected the modifiable list to hold the versions selected for export.
	 * 
	 * @param affixes the modifiable map of prefix and suffix arrays per version.
	 */
	public VersionExportTableModel(List selected, Map affixes) {
		super();
		
		this.selected = selected;
		this.affixes = affixes;
		this.dirty = false;
		
		this.columnNames = new String[] {
			LasUtils.translate("t60_TblCol_Version_Export"),
			LasUtils.translate("t60_TblCol_Version_Version"),
			LasUtils.translate("t60_TblCol_Version_Prefix"),
			LasUtils.translate("t60_TblCol_Version_Suffix")
		};
	}
	
///////////////////////////////////////////////////////////////////////////////
// Getter and setter methods.                                                //
///////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Sets a new list of versions to the table model and clears the selection.
	 * A null or the same list is ignored.
	 * 
	 * @param values the list of version names to show.
	 */
	public final void setVersions(List values) {
		// 0) Set a new list
		if (values != null && values != this.versions) {
			this.versions = values;
			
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
	 * Retrieves the version name at the given row.
	 * 
	 * @param row the row index.
	 * 
	 * @return null if out of list bounds, the version name otherwise.
	 */
	private String getName(int row) {
		if (row < 0 || row >= this.getRowCount()) {
			return null;
		} else {
			// 1) Safe now
			return (String) this.versions.get(row); 
		}
	}

	/**
	 * Helper method to learn if the selected versions cannot be told apart by
	 * their prefix and suffix for export, i.e. when labels are missing for more
	 * than one selected version or two labels have the same prefix and suffix.
	 * 
	 * @return {@code true} if at least two selected versions would get the same
	 * file name parts for export. Otherwise {@code false}.
	 */
	public final boolean hasDuplicates() {
		// -.1) We need decent selection to decide
		if (this.selected == null || this.selected.size() < 2) {
			return false; }
		
		// -.2) And decent storage of labels
		if (this.affixes == null || this.affixes.size() < 
				(this.selected.size() - 1)) {
			return true; }
		
		// -.3) We're good to define pairs now.
		List<String[]> names = null;
		final int size = this.selected.size();
		
		// i.1) Scan selected names and collect their non-empty prefix/suffix pairs
		for (int i = size - 1; i >= 0; i--) {
			// i.1.1) There is a valid string
			String name = null;

			// Index with step back while loop
			if (i < this.selected.size() &&
					LasUtils.hasText(name = (String) this.selected.get(i)) == true &&
					this.affixes != null) {
			// i.1.1) Check prefix and suffix by name, either one is not empty				
				String[] affixes = (String[]) this.affixes.get(name);
				if (affixes == null || (
						LasUtils.hasText(affixes[0]) == false &&
						LasUtils.hasText(affixes[1]) == false)) {
					continue; }
				
				// i.1.2) There is something in the labels at least
				if (names == null) {
					names = new ArrayList<String[]>(size); }
				
				// i.1.3) Copy the value
				names.add(affixes);
			}
		}
		
		// i.2) All names (valid or not) are prepared. Was there any miss?
		final int count = (names == null ? 0 : names.size());
		if (size > 1 && count < size - 1) {
			return true; }
		
		// i.3) Start from 0 and compare each pair with all next ones
		for (int i = 0; i < count - 1; i++) {
			// i.3.1) Get current name to compare to other
			String[] next = names.get(i);
						
			// i.3.?) An empty pair while some selected version has no labels
			if (count < size && LasUtils.isEmpty(next[0]) && LasUtils.isEmpty(next[1])) {
				return true; }
			
			// i.3.2) Go through all the rest (current item is skipped)
			for (int j = i + 1; j < count; j++) {
				// i.3.2.1) Compare by suffix and prefix separately
				String[] node = names.get(j);
				
				// i.3.2.2) Find by suffix and prefix
				if (VersionExportTableModel.sameOrBothEmpty(next[0], node[0]) &&
					VersionExportTableModel.sameOrBothEmpty(next[1], node[1])) {
					return true; }
			}
		}
		
		// X) No duplicates by filenames
		return false;
	}
	
	/** True if both are empty, or equal ignoring case and surrounding spaces. */
	private static boolean sameOrBothEmpty(String one, String other) {
		if (LasUtils.isEmpty(one) && LasUtils.isEmpty(other)) {
			return true;
		} else if (LasUtils.isEmpty(one) || LasUtils.isEmpty(other)) {
			return false;
		} else {
			return one.trim().equalsIgnoreCase(other.trim()); }
	}

	
///////////////////////////////////////////////////////////////////////////////
// Reflection methods related to interface implementations.                  //
///////////////////////////////////////////////////////////////////////////////	
	
	
	@Override
	public final int getColumnCount() {
		return 4;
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
		if (this.versions == null) {
			return 0;
		} else {
			return this.versions.size(); 
		}
	}
	
	/**
	 * Method to decide if the cell at specified indices can be edited or not,
	 * which is only possible for the export, prefix and suffix columns.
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
		if (this.isEnabled()) {
			if ((this.selected != null && columnIndex == 0) ||
					(this.affixes != null && (columnIndex == 
						2 || columnIndex == 3))) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public final Object getValueAt(int rowIndex, int columnIndex) {
		// X) Catch any logical error at once
		try {
			// X.1) Overlap checks
			if (this.versions == null || 
				rowIndex < 0 || rowIndex >= this.getRowCount() ||
				columnIndex < 0 || columnIndex >= this.getColumnCount()) {
				// X.1.1) No data at all (empty table) or rowIndex out of row count 
				return null; 
				
			} else {
				// X.2) Get string instance by row first, now we know columns will have
				// no overlap
				String name = this.getName(rowIndex);
				
				// X.3) Check and return string data (or select flag) by column
				if (name == null) {
					return null; 
					
				} else if (columnIndex == 0) {
					// X.3.1) No selection list: nothing is selected
					if (this.selected == null) {
						return Boolean.FALSE; }
					
					// 0.2) Selected flag
					if (this.selected.contains(name)) {
						return Boolean.TRUE;
					} else {
						return Boolean.FALSE; }
					
				} else if (columnIndex == 1) {
					// X.3.1) Version name
					return name;
					
					// X.3.2) Version prefix or suffix
				} else if (columnIndex == 2 || 
						columnIndex == 3) {
					// X.3.3) If there is no labels, there is nothing to do
					if (this.affixes == null) {
						return null; }
					
					// X.3.3.2) Get the labels of the version
					String[] labels = (String[]) this.affixes.get(name);
					if (labels == null) {
						return null; }
					
					// X.3.3.3) Column is either 2 or 3
					return labels[columnIndex - 2]; 
					
				} else {
					// X.3.?) Other columns have no data
					return null;
				}
			}
		} catch (Exception e) {
			AppLog.logException("a[5V)<fC_3j#9+;o^UI\\V+y%EzQZI+s(M]@92OSCd/", e);
			return null;
		}
	}
	
	@Override
	public final void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// #0) Do we have any rows and whether the underlying models are present?
		try {
			if (this.versions == null ||
					rowIndex < 0 || rowIndex >= this.getRowCount()) {
				return; // 1) No rows
				
			} else {
				// #-i.1) Get entities based on current indices from the table
				String name = this.getName(rowIndex);
				
				if (columnIndex == 0) {
					if (this.selected == null) {
						return; }
					
					boolean value = IniFile.toBoolean(aValue);
									
					// #?.1.1) Use new boolean value to update selection in the collection
					if (value != this.selected.contains(name)) {
						if (value == true) {
							this.selected.add(name);
						} else {
							this.selected.remove(name); }
						
						// #-?.1.2) Update cells manually: flag and user labels
						this.fireTableCellUpdated(rowIndex, columnIndex);
						this.fireTableCellUpdated(rowIndex, 2);
						this.fireTableCellUpdated(rowIndex, 3);
						
						// #-?.1.3) Mark the selection as changed
						this.dirty = true;
					}
				} else if (columnIndex == 2 || columnIndex == 3) {
					// #-?.2.1.1) Get string value (0: prefix, 1: suffix)
					String value = (aValue == null ? null : aValue.toString());
					
					// #?.2.1) Labels are stored only if there is a map
					if (this.affixes != null) {
						String[] labels = (String[]) this.affixes.get(name);
						
						// #+?.2.1.2) No label yet at all, we may add it
						if (labels == null) {
							if (LasUtils.hasText(value)) {
								// #-?.2.1.2.1) Only non-empty strings are
								// put into container
								labels = new String[2];
								this.affixes.put(name, labels);
								
								labels[columnIndex - 2] = value;
							}
						} else {
							// #+?.2.1.1) Put value into array by column index
							labels[columnIndex - 2] = value; }
					}
					
					// #-?.3) Update cell
					this.fireTableCellUpdated(rowIndex, columnIndex);
				}
			}
		} catch (Exception e) {
			AppLog.logException("IC|>p$N+GzRj!r#WF=1D>ral-b9B1r[U5E(!y7;+Lv", e);
		}
	}

}
