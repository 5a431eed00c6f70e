package app.ui.table;

import app.coordinator.InfoCoordinator;
import app.coordinator.ModulusKeys;
import app.coordinator.PairCallback;
import app.curve.CoefficientModel;
import app.curve.CurveData;
import app.curve.M3Optimization;
import app.curve.MergedWell;
import app.curve.Project;
import app.curve.RunResults;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.memory.MathUtil;
import app.model.ScanSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Table model for selecting coefficient versions to be exported and assigning
 * a comment (export file name) for each of them. The rows follow the coefficient
 * versions loaded in the project and are refreshed on coordinator notifications.
 */
public final class CoefficientsExportTableModel extends BaseTableModel
	implements ModulusKeys, PairCallback
{
	

///////////////////////////////////////////////////////////////////////////////
// Member variables.                                                         //
///////////////////////////////////////////////////////////////////////////////	

	/**
	 * Each row in the table contains exactly one coefficient version; rows are
	 * added or removed when the loaded versions in the project change.
	 */
	private final List<VersionRow> rows;

	
///////////////////////////////////////////////////////////////////////////////
// Constructor and predicates/getters.                                       //
///////////////////////////////////////////////////////////////////////////////	

	public CoefficientsExportTableModel() {
		super();
		
		// Synchronized list of rows
		this.rows = Collections.synchronizedList(new ArrayList(100));
		
		// Prepare column names for the very first time
		this.columnNames = new String[] {
			LasUtils.translate("t61_TblCol_Cofs_Export"),
			LasUtils.translate("t61_TblCol_Cofs_Version"),
			LasUtils.translate("t61_TblCol_Cofs_Limits"),
			LasUtils.translate("t61_TblCol_Cofs_Optim"),
			LasUtils.translate("t61_TblCol_Cofs_Wells"),
			LasUtils.translate("t61_TblCol_Cofs_File")
		};
		
		// Install all possible listeners
		InfoCoordinator.register("108_Loaded_Coefficient_Models", this);
		InfoCoordinator.register("109_Loaded_Coefficient_Versions", this);
		InfoCoordinator.register("309_Data_Coefficient_Models", this);
		InfoCoordinator.register("310_Data_Coefficient_Versions", this);
		
		// Fill limits and target points as soon as the run is ready
		InfoCoordinator.register("325_Data_Run_Prepared", this);
		InfoCoordinator.register("329_Data_Run_Finished", this);
			
	}

	/**
	 * Getter for a coefficient version based on its row index in the table.
	 * 
	 * @param index the row index of a version.
	 *   
	 * @return the coefficient version at the specified row index, or null
	 *   if the index is out of the range of data rows.
	 */
	public final CurveData getVersion(int index) {
		// Is there a version to return at row?
		if (index >= 0 && index < this.rows.size()) {
			// Get it from row
			VersionRow row = (VersionRow) this.rows.get(index);
			
			// #-i.2) Return the found coefficient matrix instance by row
			return row.version;
			
		} else {
			// #0) No data found at target index
			return null;
		}
	}
	
	/**
	 * Method to check if there are rows (coefficient versions) selected for export.
	 * 
	 * @param matchName if {@code false}, a selected row must also have a
	 * non-empty exported filename to be counted.
	 * 
	 * @return <code>true</code> if there is at least one row (or more) selected
	 * for export based on the input parameter, <code>false</code> otherwise.
	 */
	public final boolean hasSelected(boolean matchName) {
		// #0) Is there data to check at all?
		if (! this.rows.isEmpty()) {
			// #-i.1) Check if any of the rows is selected
			return this.rows.stream().anyMatch(r -> {
				if (r.selected == true && (matchName == true || MathUtil.hasText(r.comment))) {
					return true;
				} else {
					return false;
				}
			});		
		} else {
			// #0-i.1) No data at all
			return false;
		}
	}

	/**
	 * Getter for a list of selected coefficient exports.
	 * 
	 * @param source a coefficient model, not used.
	 * 
	 * @param filenames if {@code true}, the points (wells or row ids) of each
	 *   version are added; otherwise a single empty placeholder point is added.
	 *   
	 * @param result the list returned unchanged if no row with an exported
	 *   filename is selected; otherwise a new list is created and returned.
	 * 
	 * @return the export data of the selected rows, or the given list.
	 */
	public final List collectExportModels(CoefficientModel source, boolean filenames, List result) {
		// #0) No, there is no selected for now...
		if (this.hasSelected(false) == false) {
			return result;
		} else {
			// #-i.1) New list sized by the row count
			result = new ArrayList(this.rows.size());
		}

		// #-i.2) So, here we have already something selected to export
		for (VersionRow row : this.rows) {
			// #1.1) Is there data on the row and a useful model to export?
			if (row == null || row.selected == false || row.version == null) {
				continue;
			} else {
				// #-i.1) Copy main data into local variables for processing and adding to list
				// as a useful entity.
				CurveData version = row.version;
				String comment = row.comment;
				double[] limsMin = row.minLimits;
				double[] limsMax = row.maxLimits;
				List points = row.points;
				
				// #-i.2) Note initial count of points
				int coefCount = points == null ? 0 : points.size();
				
				// #-i.3) Collect final model points with their X and Y coordinates.
				// When only coefficients are exported, put a single empty point.
				List<ExportPoint> modelPoints = new ArrayList<ExportPoint>();
				
				// #1.2) Are we exporting only coefficients or whole version (with attributed points)?
				if (filenames == false || (
						(points == null || points.isEmpty()) && 
					(version.getRowNames() == null || version.getRowNames().length <= 0))) {
					// #0-i.1) Only coefficients: add a single empty placeholder point
					modelPoints.add(new ExportPoint(
						"", "", Double.NaN, Double.NaN));
 					
				} else if (points != null && points.isEmpty() == false) {
					// #0-i.2) The version has run points attached
					points.forEach((Consumer<MergedWell>) p -> {
						// #-i.1) Adjust well merged properties first
						p.recomputeAverages();
						
						// #-i.2) Add the needed values for export
						modelPoints.add(new ExportPoint(
							p.getPrimaryId(), p.getPreferredName(), p.getX(), p.getY()));
					});
					
				} else {
					// #0-i.3.1) No points attached, read ids only from version
					String[] ids = version.getRowNames();
					String[] names = version.getRowDescriptions();
					int size = ids.length;
					coefCount = size;
					
					// #0-i.3.2) Add a point for each id with its name
					for (int i = 0; i < size; i++) {
						// #-i.1) Get the id regardless, the name, if any
						String id = ids[i];
						String name = names == null || i >= names.length ? id : names[i];
						
						// #-i.2) Look up the merged well by id
						MergedWell well = Project.getInstance().findMergedWell(id);
						if (well != null) {
							well.recomputeAverages();
						}
						
						// #-i.3) Coordinates are NaN if well is not found
						double x = well == null ? Double.NaN : well.getX();
						double y = well == null ? Double.NaN : well.getY();
						modelPoints.add(new ExportPoint(id, name, x, y));
					}
				}
				
				// #+i.1) Check any points to save (real or stubbed), finally
				// create export model object out of entities
				if (modelPoints.isEmpty() == false) {
					result.add(new ExportCoefficients(
						version, comment, coefCount, modelPoints, limsMin, limsMax));
				}
			}
		}
		
		// #+1) Return the filled in array list with export data
		return result;
	}

	
///////////////////////////////////////////////////////////////////////////////
// Worker methods.                                                           //
///////////////////////////////////////////////////////////////////////////////	

	/**
	 * Updates the table row list with new versions if they are added to project
	 * or removes the rows with missing version. In case of new entries, the rows
	 * are appended to the end of the list. Invoking this method on empty list
	 * will create all available items (available rows depend on the project).
	 */
	private void refreshRows() {
		// #0) Get access to loaded coefficient models in project
		List<CoefficientModel> models = Project.getInstance().getCoeffModels();
		
		// #-i.x) Even if the model is empty, we must try to remove all rows!
		if (models == null || models.isEmpty()) {
			// #-?.x) Remove all rows if there are any
			if (this.rows.isEmpty() == false) {
				this.rows.clear();
				
				// #?.x.1) Rows were removed, inform listeners
				this.fireTableDataChanged();
			}
			
			return;
		}
		
		// #-i.1) Set of all loaded coefficient models
		final Set<CoefficientModel> available = ConcurrentHashMap.<CoefficientModel>newKeySet(4 + models.size() * 4 / 3);
		available.addAll(models);
		
		// #-i.2) Compare current table rows to the loaded models, and mark
		// the rows whose versions no longer exist for removal.
		final Set<VersionRow> unmatched = ConcurrentHashMap.<VersionRow>newKeySet(50 + this.rows.size() * 4 / 3);
		final Set<CurveData> matched = ConcurrentHashMap.<CurveData>newKeySet(50 + this.rows.size() * 4 / 3);

		// #-i.3) Check up each loaded row and mark as removed or keep its version
		this.rows.parallelStream().forEach(r -> {
			// #-i.3.1) Keep the version if its model still holds it, else remove the row
			if (available.contains(r.version.getDataSource()) && 
					 r.version.getDataSource().hasCoefficientMatrix(r.version.getLabel())) {
				matched.add(r.version);
			} else {
				unmatched.add(r); }
		});
		
		// #-i.4) Versions of the loaded models which have no row yet
		final Set<CurveData> added = ConcurrentHashMap.<CurveData>newKeySet(50 + this.rows.size() * 4 / 3);

		// #-i.5) Loop to get common list with no duplicates
		for (CoefficientModel m : models) {
			// #-i.5.1) Get valid list with non-empty items to insert into table
			List<CurveData> coefs = m == null ? null : m.getCoefficientMatrices(); 
			if (coefs == null || coefs.isEmpty()) {
				continue;
			} else {
				// #-i.5.2) Add matrices to the big set in parallel, no duplicates allowed
				final Set current = added;
				coefs.parallelStream().forEach(c -> {
					if (matched.contains(c) == false) {
						current.add(c); 
					}
				});
			}
		}
		
		// #0) Track the change
		boolean changed = false;
		
		// #-.1) Delete rows whose versions are gone
		if (unmatched.isEmpty() == false) {
			changed |= this.rows.removeAll(unmatched);
		}
		
		// #-.2) Append rows for new versions
		if (added.isEmpty() == false) {
			added.stream().forEach(v -> {
				// #-i.1) Add a new row to the end of the list
				this.rows.add(new VersionRow(v));
			});
			
			changed |= true;
		}
		
		// #?.2) Inform all listeners to stay in sync
		if (changed == true) {
			this.fireTableDataChanged();
		}
	}

	
///////////////////////////////////////////////////////////////////////////////
// Reflection methods related to interface implementations.                  //
///////////////////////////////////////////////////////////////////////////////	

	@Override
	public final Class getColumnClass(int columnIndex) {
		// 1) Export column: return boolean values
		if (columnIndex == 0) {
			return Boolean.class;
			
		// 2) Model "Optimization unit": return a object
		} else if (columnIndex == 3) {
			return M3Optimization.class;
			
		// 3) Model "No. of wells": return numeric object
		} else if (columnIndex == 4) {
			return Integer.class;
		
		// *) Other columns hold string data
		} else {
			return String.class;
		}
	}
	
	@Override
	public final int getRowCount() {
		return this.rows.size();
	}
	
	/**
	 * Method to decide if the cell at specified indices can be edited or not,
	 * which is only possible for two columns at the moment.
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
				(columnIndex == 0
			|| columnIndex == 5)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public final Object getValueAt(int rowIndex, int columnIndex) {
		// X) Get a working object (version) holder in the row (may be null)
		try {
			// X.1) Overlap checks
			if (rowIndex < 0 || rowIndex >= this.getRowCount() ||
				columnIndex < 0 || columnIndex >= this.getColumnCount()) {
				// X.1.1) No overlap
				return null; 
				
			} else {
				// X.1.1) Get working entities based on the input row and column
				VersionRow row = this.rows.get(rowIndex);
				
				// X.2) Check the overall model
				if (row == null) {
					// X.2.1) No row, no cell
					return null; 
					
				} else if (columnIndex == 0) {
					// X.2.1) Boolean column: returns if the row is selected to be exported
					if (row.selected == true) {
						return Boolean.TRUE;
					} else {
						return Boolean.FALSE; }
					
				} else if (columnIndex == 1) {
					// X.2.2) Version label
					return row.version.getLabel();
					
				} else if (columnIndex == 2) {
					// X.2.3) Model name
					return row.version.getDataSource().getName();
					
				} else if (columnIndex == 3) {
					// X.2.4) Model optimization unit
					return row.unit;
					
				} else if (columnIndex == 4) {
					// X.2.5) Optimization points count on map if found
					int modelPointsCount =
						(row.points == null ? -1 : row.points.size());

					// X.0.1) Without points, count the row ids of the version
					if (modelPointsCount < 0) {
						modelPointsCount = (row.version.getRowNames() == null ?
								0 : row.version.getRowNames().length);
					}
					return modelPointsCount;
					
				} else if (columnIndex == 5) {
					// X.2.6) Export comment for exported file name base, no empty checks done
					return row.comment;
					
				} else {
					// X) No data for column
					return null;
				}
			}
		} catch (Exception e) {
			AppLog.logError("M3ExportCoeffsTableModel.getValueAt", e);
			return null;
		}
	}
	
	@Override
	public final void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// #0) Do we have any cells and whether the model is enabled?
		try {
			if (this.isEnabled() == false || 
					rowIndex < 0 || rowIndex >= this.getRowCount() || 
					(columnIndex != 0 && columnIndex != 5) ||
					this.isCellEditable(rowIndex, columnIndex) == false) {
				return;
				
			} else {
				// #-i.1) Get entities based on current indices from the table
				VersionRow row = this.rows.get(rowIndex);
				
				// #?.1) Make sure there is a row
				if (row == null) {
					return;
				}
				
				if (columnIndex == 0 &&
						aValue instanceof Boolean) {
				// #?.1.1.1) Use new boolean value to update the row at hand
					boolean value = ((Boolean) aValue).booleanValue();
								
					if (value != row.selected) {
						row.selected = value;
						
						this.fireTableCellUpdated(rowIndex, columnIndex);
						
						// #?.1.1.1.1) Clear out if not selected
						if (value == false) {
							row.comment = "";
							this.fireTableCellUpdated(
								rowIndex, 5);
						}
					}
					
				} else if (columnIndex == 5) {
				// #?.2.1) The cell value is updated manually now
					String comment = aValue == null ? 
						"" : aValue.toString();
								
					if (comment.equals(row.comment) == false) {
						row.comment = comment;
						this.fireTableCellUpdated(rowIndex, columnIndex);
					}
				}
			}
		} catch (Exception e) {
			AppLog.logError("M3ExportCoeffsTableModel.setValueAt", e);
		}
	}

	@Override
	public final void accept(Object pairId, Object pairData) {
		// #0.) Wrap all logic into try-catch
		try {
			// #?.1) Load coefficient models
			if ("108_Loaded_Coefficient_Models".equals(pairId) ||
					"109_Loaded_Coefficient_Versions".equals(pairId) ||
					"309_Data_Coefficient_Models".equals(pairId) ||
					"310_Data_Coefficient_Versions".equals(pairId)) {
				// #0-i.1) Versions are being added or cleared, refresh
				this.refreshRows();
				
			// #?.2. Adjust minimum and maximum limits for the coefficient, and some points
			} else if ("325_Data_Run_Prepared".equals(pairId) ||
					"329_Data_Run_Finished".equals(pairId)) {
				// #-i.1) Refresh anyway
				this.refreshRows();
				
				// #?.2.1) Use the run results, if any
				if (pairData instanceof RunResults) {
					// #0-i.1) Get run results
					RunResults runData = (RunResults) pairData;
					
					// #?.1) Request from the run model to learn about optimizations involved
					if (runData != null) {
						// #0-i.2.1) Get optimizations of the run
						List<M3Optimization> optims = runData.getOptimizations();
						if (optims == null || optims.isEmpty()) {
							return;
						}
						
						try {
							// #-i.2.2) Loop to find the certain coefficient here
							for (M3Optimization o : optims) {
								if (o == null) {
									continue;
								}
								
								// #0-i.2.6) Get the coefficient model of the optimization
								CoefficientModel family = o.getCoefficientModel();
								if (family == null) {
									continue;
								}
								
								// #0-i.2.7) Get the run info holding the version label
								ScanSettings runInfo = runData.getOptimizationInfo(o);
								if (runInfo == null) {
									continue;
								}
								
								// #0-i.2.8) Find the version by label
								CurveData version = family.findCoefficientMatrix(runInfo.label);
								if (version == null) {
									continue;
								}
								
								// #0-i.2.9) Find row: must match by version
								VersionRow updated = this.rows.stream()
									.filter(r -> version.equals(r.version))
									.findAny().orElse(null);
								if (updated == null) {
									continue;
								}
								
								// #-i.2.10) Adjust row properties based on the optimization data
								updated.unit = o;
								updated.points = runData.getCells(o);
								
								// #-i.2.10) Assign min-max (for single values)
								updated.maxLimits = version.getValuesByIndex();
								updated.minLimits = version.getAuxValues();
								
								// #-i.2.11) Update UI by invalidating the cells on the row at hand
								int row = this.rows.indexOf(updated);
								if (row >= 0) {
									this.fireTableCellUpdated(row, 1);
									this.fireTableCellUpdated(row, 2);
									this.fireTableCellUpdated(row, 3);
									this.fireTableCellUpdated(row, 4);
								}
							}
						} catch (ConcurrentModificationException e) {
							System.out.println("CME at coeffs export");
						}
					}
				}
			}
		} catch (Exception e) {
			AppLog.logError("M3ExportCoeffsTableModel.coordinateInfo", e);
		}
	}

}
