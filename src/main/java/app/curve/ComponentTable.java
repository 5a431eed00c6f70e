/*
 * A named grid of numbers whose rows are labelled by trimmed, upper-cased names and whose columns
 * follow the columns of a CoefficientModel. The label list runs parallel to the grid: a name's
 * position in the list is its grid row index, so every change to the list is paired with a change
 * to the grid's active row count through getValueAt and, when rows move, setRange. addName keeps
 * names in ascending order by inserting before the first name that sorts at or after it. fillRow
 * fills empty or near-zero cells with estimates, trying several sources in turn: the model's
 * limits, lithology properties, a fitted value and a shear-from-compressional rule.
 */
package app.curve;

import app.ini.IniFile;
import app.curve2.CurveUtils;
import app.curve2.LasUtils;
import app.curve2.LithologyTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ComponentTable extends ValueGrid {

	/**
	 * Supplies the column substances, inclusion flags, per-row limits and fitted values; the
	 * constructor reads the model's column count before storing it, so a null model fails there.
	 */
	private CoefficientModel grid= null;
	/**
	 * Labels stored normalized; entry i names grid row i. Stays null until names are first set or
	 * added.
	 */
	private List rowNames= null;
	public ComponentTable(CoefficientModel model, String grid_name) {
		super(0, model.getColumnCount());
		grid= model;
		String newName= IniFile.trimOrDefault(grid_name, "");
		
		setName(newName);
	}
	/**
	 * Gives -1 for an empty name or an empty table, otherwise the list position of the normalized
	 * name, so " gr " finds "GR".
	 */
	public final int indexOf(String row_name) {
		if (!LasUtils.isEmpty(row_name)) {
			if (rowNames==null || rowNames.isEmpty()) {
				return -1;
			}
			else {
				String colName1= (row_name.trim().toUpperCase());
				return rowNames.indexOf(colName1);
			}
		}
		else {
			return -1;
		}
	}
	/**
	 * Gives null before any names exist, otherwise a read-only view that still reflects later
	 * additions and removals.
	 */
	public final List getNames() {
		if (rowNames==null) {
			return rowNames;
		}
		else {
			return Collections.unmodifiableList(rowNames);
		}
	}


	/**
	 * True only if the row exists, no included column holds NaN, and at least one included value
	 * exceeds ULP_TOLERANCE in magnitude; for example included values {0, 0.3} give true, {0, NaN}
	 * give false, and excluded columns are ignored even when NaN.
	 */
	public final boolean hasSignificantValue(String rowName) {
		if (!LasUtils.isEmpty(rowName) && grid!=null) {
			// Get the index of this row.
			int row_index= indexOf(rowName.trim().toUpperCase());
			if (row_index<0) {
				// Row doesn't exist.
				return false;
			}
			else {
				boolean isSignificant= false;
				for (int index=0; index<getColumnCount(); index++) {
					if (grid.isColumnIncluded(index)) {
						// The column is included in the model.
						double value;
						if (Double.isNaN(value= getValue(row_index, index))) {
							// A missing value in an included column fails the check.
							return false;
						}
						else  {
							if (Math.abs(value) > ULP_TOLERANCE) {
								isSignificant= true;
							}
						}
					}
				}
				return isSignificant;
			}
		}
		else {
			return false;
		}
	}

	/**
	 * Reads the cell in the named row and in the first column whose model substance matches
	 * columnName, ignoring case; gives NaN when either name is empty or no column matches.
	 */
	private double valueFor(String rowName, String columnName) {
		if (!LasUtils.isEmpty(rowName) &&
				!LasUtils.isEmpty(columnName) && grid!=null) {
			int index= -1;
			for (int col= 0, count= getColumnCount(); col<count; col++) {
				if (columnName.equalsIgnoreCase(
						grid.getColumnSubstance(col))) {
					index= col;
					break;
				}
			}
			if (index>=0 && getColumnCount()> index) {
				return valueAt(rowName, index);
			}
			else {
				return Double.NaN;
			}
		}
		else {
			return Double.NaN;
		}
	}
	/**
	 * Gives NaN for a column index outside the grid, an empty name or a table with no rows.
	 */
	public final double valueAt(String rowName, int index) {
		if (!(index < 0 || getColumnCount() <= index || LasUtils.isEmpty(rowName)
				|| rowNames == null || rowNames.isEmpty())) {
			int row= rowNames.indexOf(rowName.trim().toUpperCase());
			return getValue(row, index);
		}
		else {
			return Double.NaN;
		}
	}
	/**
	 * Empties the grid and the labels together but keeps the list object, so later additions reuse
	 * it.
	 */
	public final ComponentTable clear() {
		reset();
		if (rowNames!=null && !rowNames.isEmpty()) {
			rowNames.clear();
		}
		return this;
	}
	/**
	 * Replaces every label without sorting or removing duplicates, unlike addName; a null entry is
	 * kept as null, which later makes isComplete false.
	 */
	public final void setNames(String ... row_names) {
		if ( rowNames==null &&
				row_names!=null && row_names.length>0 ) {
			rowNames= new ArrayList(row_names.length);
		}
		else if ( rowNames!=null &&
				!rowNames.isEmpty() ) {
			rowNames.clear();
		}
		if (row_names!=null && row_names.length>0) {
			for (String n : row_names) {
				rowNames.add(n==null ? n : n.trim().toUpperCase());
			}
		}
		// Call getValueAt(int) to set the active row count for the grid.
		getValueAt(rowNames==null ? 0 : rowNames.size());
	}
	/**
	 * Gives false for a blank name or one already present after normalizing.
	 */
	public final boolean addName(String new_row_name) {
		boolean isAdded= false;
		if (LasUtils.hasText(new_row_name)) {
			String rowName= new_row_name.trim().toUpperCase();
			if (rowNames==null) {
				rowNames= new ArrayList();
			}

			int last_spot_index= rowNames.size()-1;
			boolean exists= false;
			for (int spot= last_spot_index; (spot>=0)&&(!exists); spot--) {
				// Work back to front
				// while looking for a possible preexisting row with the same name.
				if (spot<rowNames.size()) {
					try {
						// make sure the row spot just examined
						// contains a String that is the same rowName on hand.
						if (rowName.equals((String)(rowNames.get(spot)))) {
							exists= true;
						}
					}
					catch (Exception nope) {
						nope.printStackTrace();
					}
				}
			}
			if (exists==false) {
				// This new row name does not match
				// any existing row names and can be added now.
				int insertIndex= -1;
				for (int index=0; index<rowNames.size(); index++) {
					if (rowName.compareTo((String)rowNames.get(index))<=0) {
						// The rowName in question is before...
						// ..one of the registered row names.
						insertIndex= index;
						break;
					}
				}
				// Read before the grid grows, so row_count is the index of the row that the growth
				// appends.
				int row_count= getRowCount();
				if (insertIndex<0) {
					rowNames.add(rowName);
					// Update the active row count for grid.
					getValueAt(row_count + 1);
					isAdded= true;
				}
				else {
					rowNames.add(insertIndex, rowName);
					// Update the active row count for grid.
					getValueAt(row_count + 1);
					// Move the new row's data into place to maintain name order.
					setRange(row_count, insertIndex);
					isAdded= true;
				}
			}
		}
		return isAdded;
	}
	public final boolean removeName(String rowName) {
		boolean isRemoved= false;
		if (!LasUtils.isEmpty(rowName) && rowNames!=null && !rowNames.isEmpty()) {
			rowName= rowName.trim().toUpperCase();
			if (rowNames.contains(rowName)) {
				// The row exists.
				int remove_index= rowNames.indexOf(rowName);
				if (remove_index>=0) {
					// The grid row is dropped before its label, so the labels after it shift down
					// by one, in step with the rows below it.
					int row_count= getRowCount();
					// Move the row to the end of the grid.
					setRange(remove_index, row_count);
					// Shrink the active row count so the moved row drops out.
					getValueAt(row_count -1);
					// Remove the row label from the list.
					rowNames.remove(remove_index);
					isRemoved= true;
				}
			}
		}
		return isRemoved;
	}

	/**
	 * Gives the project's common-curve values for this name only when all of them are finite,
	 * otherwise null.
	 */
	private static double[] curveLimits(String curveName) {
		CommonCurve info;
		double[] limits;
		if (LasUtils.hasText(curveName)
				&& (info= Project.getInstance().getCommonCurve(curveName, false))!=null
				&& LasUtils.allFinite(limits= info.getValues())) {
			return limits;
		}
		return null;
	}

	/**
	 * Chains the curve's limits, the mnemonic those limits match, that unit's range and its
	 * factors into bestFactor; any missing or non-finite step gives NaN.
	 */
	private double scaleFactor(String curveName) {
		double[] limits;
		String unit;
		if (LasUtils.allFinite(limits= curveLimits(curveName))
				&& LasUtils.hasText(unit= CurveUtils.findMnemonic(curveName, limits[0], limits[1]))) {
			double[] unitRange= CurveUtils.rangeFor(unit);
			double[] coefficients= CurveUtils.unitFactorsFor(unit);
			if (LasUtils.allFinite(unitRange) && LasUtils.allFinite(coefficients)) {
				return CurveUtils.bestFactor(limits[0], limits[1], unitRange[0], unitRange[1], coefficients);
			}
		}
		return Double.NaN;
	}

	/**
	 * Only cells that are NaN or within ULP_TOLERANCE of zero are replaced, so existing values
	 * survive; gives true if any cell was written.
	 */
	public final boolean fillRow(String rowName, String curveType) {
		if (!LasUtils.isEmpty(rowName) && grid!=null && rowNames!=null && !rowNames.isEmpty()) {
			String upperName= rowName.trim().toUpperCase();
			int rowIndex= indexOf(upperName);
			int modelRow= -1;
			boolean isFilled= false;
			for (int col=0; col<getColumnCount(); col++) {
				double current;
				if (Double.isNaN(current= getValue(rowIndex, col)) || Math.abs(current) < ULP_TOLERANCE) {
					// Find the matching row of the coefficient model once.
					if (modelRow<0) {
						for (int row=0; row<grid.getRowCount() && modelRow<0; row++) {
							if (upperName.equalsIgnoreCase(grid.getRowCurveName(row))) {
								modelRow= row;
							}
						}
					}
					// Limits come from the row's own curve, then from the curve type, and
					// otherwise default to a NaN pair so that limits[0] and limits[1] can be read
					// below.
					double[] limits= null;
					if (!LasUtils.allFinite(null)) {
						limits= curveLimits(rowName);
					}
					if (!LasUtils.allFinite(limits)) {
						limits= curveLimits(curveType);
					}
					if (!LasUtils.allFinite(limits) && (limits==null || limits.length<2)) {
						limits= new double[] {Double.NaN, Double.NaN};
					}
					// The scale comes from the row name, then from the curve type, and defaults to
					// 1.0 so that the property values below stay unscaled.
					double scale= Double.NaN;
					if (!LasUtils.isFiniteValue(Double.NaN)) {
						scale= scaleFactor(rowName);
					}
					if (!LasUtils.isFiniteValue(scale)) {
						scale= scaleFactor(curveType);
					}
					if (!LasUtils.isFiniteValue(scale)) {
						scale= 1.0;
					}
					double minimum= grid.getMinimum(modelRow, col);
					double maximum= grid.getMaximum(modelRow, col);
					// First guess is the midpoint of the model's limits, for example 2.6 and 2.8
					// giving 2.7.
					double estimate= LasUtils.meanOf(new double[] {minimum, maximum});
					String substance= grid.getColumnSubstance(col);
					boolean solid= grid.isColumnSolid(col);
					double[] rowProperties;
					// The property fallback uses the second element when it is finite, otherwise
					// the mean of all of them, times the scale; {2.5, 2.65, 2.8} with scale 1
					// gives 2.65.
					if ((Double.isNaN(estimate) || Math.abs(estimate) < ULP_TOLERANCE)
							&& (rowProperties= LithologyTable.getRockProperties(substance, upperName))!=null) {
						double base;
						if (rowProperties.length>1 && LasUtils.isFiniteValue(rowProperties[1])) {
							base= rowProperties[1];
						}
						else {
							base= LasUtils.meanOf(rowProperties);
						}
						estimate= base * scale;
					}
					double[] typeProperties;
					if ((Double.isNaN(estimate) || Math.abs(estimate) < ULP_TOLERANCE)
							&& (typeProperties= LithologyTable.getRockProperties(substance, curveType))!=null) {
						double base;
						if (typeProperties.length>1 && LasUtils.isFiniteValue(typeProperties[1])) {
							base= typeProperties[1];
						}
						else {
							base= LasUtils.meanOf(typeProperties);
						}
						estimate= base * scale;
					}
					if (Double.isNaN(estimate) || Math.abs(estimate) < ULP_TOLERANCE) {
						estimate= grid.computeFitValue(substance, upperName, limits[0], limits[1]);
					}
					if (Double.isNaN(estimate) || Math.abs(estimate) < ULP_TOLERANCE) {
						estimate= grid.computeFitValue(substance, curveType, limits[0], limits[1]);
					}
					// A zero from the fit is kept as it is; only NaN reaches the shear rules, and
					// any other curve type then gets 0.0.
					if (Double.isNaN(estimate)) {
						estimate= 0.0;
						if ("VS".equals(curveType) || "DTS".equals(curveType)) {
							// A non-solid column gets zero shear velocity, which is an infinite
							// shear slowness.
							if (!solid) {
								estimate= "VS".equals(curveType) ? 0.0 : Double.POSITIVE_INFINITY;
							}
							else if ("Kerogen".equalsIgnoreCase(substance) || "Illite".equalsIgnoreCase(substance)
									|| "Kaolinite".equalsIgnoreCase(substance) || "Montmorillonite".equalsIgnoreCase(substance)
									|| "Shale".equalsIgnoreCase(substance) || "Siderite".equalsIgnoreCase(substance)
									|| "Smectite".equalsIgnoreCase(substance)) {
								// Derive the shear value from the compressional velocity.
								double velocity;
								// Velocity comes first from this table's VP row in the substance's
								// column, then from the reciprocal of its DT row, where an
								// infinite slowness means zero velocity.
								if (!LasUtils.isFiniteValue(velocity= valueFor("VP", substance))) {
									double slowness;
									if (Double.isInfinite(slowness= valueFor("DT", substance))) {
										velocity= 0.0;
									}
									else if (LasUtils.isFiniteValue(slowness) && slowness > ULP_TOLERANCE) {
										velocity= 1.0 / slowness;
									}
								}
								double[] vpProperties;
								// When the table gives no velocity, the lithology VP, scaled, is
								// tried first, then the reciprocal of the scaled lithology DT.
								if (!LasUtils.isFiniteValue(velocity)
										&& (vpProperties= LithologyTable.getRockProperties(substance, "VP"))!=null) {
									double base;
									if (vpProperties.length>1 && LasUtils.isFiniteValue(vpProperties[1])) {
										base= vpProperties[1];
									}
									else {
										base= LasUtils.meanOf(vpProperties);
									}
									velocity= base * scaleFactor("VP");
								}
								if (!LasUtils.isFiniteValue(velocity)) {
									double slowness= Double.NaN;
									double[] dtProperties;
									if ((dtProperties= LithologyTable.getRockProperties(substance, "DT"))!=null) {
										double base;
										if (dtProperties.length>1 && LasUtils.isFiniteValue(dtProperties[1])) {
											base= dtProperties[1];
										}
										else {
											base= LasUtils.meanOf(dtProperties);
										}
										slowness= base * scaleFactor("DT");
									}
									if (!Double.isInfinite(slowness) && !(slowness < ULP_TOLERANCE)) {
										if (LasUtils.isFiniteValue(slowness) && slowness > ULP_TOLERANCE && slowness > ULP_TOLERANCE) {
											velocity= 1.0 / slowness;
										}
									}
									else {
										velocity= 0.0;
									}
								}
								if (LasUtils.isFiniteValue(velocity)) {
									// Shear comes from compressional through a fixed ratio,
									// rounded to four decimals: velocity 3.8 with ratio 1.9 gives
									// VS 2.0 and DTS 0.5, and zero velocity gives an infinite DTS.
									double ratio= "Kerogen".equalsIgnoreCase(substance) ? 1.55 : 1.9;
									if ("VS".equals(curveType)) {
										estimate= Math.round(velocity / ratio * 10000.0) / 10000.0;
									}
									else if (velocity > ULP_TOLERANCE) {
										estimate= Math.round(ratio / velocity * 10000.0) / 10000.0;
									}
									else {
										estimate= Double.POSITIVE_INFINITY;
									}
								}
							}
						}
					}
					// Infinite estimates are written as well as finite ones.
					if (!Double.isNaN(estimate)) {
						setValue(rowIndex, col, estimate);
						isFilled= true;
					}
				}
			}
			return isFilled;
		}
		return false;
	}

	/**
	 * Does nothing for a bad column index, an empty name or a table with no rows.
	 */
	public final void setValue(String rowName, int colIndex, double value) {
		if (colIndex<0 || getColumnCount()<=colIndex
				|| LasUtils.isEmpty(rowName)
				|| rowNames==null || rowNames.isEmpty()) {
			return;
		}
		else {
			rowName= rowName.trim().toUpperCase();
			int rowIndex= rowNames.indexOf(rowName);
			setValue(rowIndex, colIndex, value);
		}

	}
	/**
	 * Needs the grid to be complete, at least one label, and no null or blank label; the scan runs
	 * from the last label and stops at the first failure.
	 */
	@Override
	public final boolean isComplete() {
		boolean isComplete;
		if (isComplete= super.isComplete()) {
			if (rowNames==null || rowNames.isEmpty()) {
				// There must be some rows to complete this object.
				isComplete= false;
			}
			else {
				String rowName;
				for (int index=rowNames.size()-1; index>=0 && isComplete; index--) {
					if (index<0 || index>=rowNames.size()) {
						isComplete= false;
					}
					else {
						if ((rowName= ((String)rowNames.get(index)))==null
								|| rowName.trim().length()<=0) {
							isComplete= false;
						}
					}
				}
			}
		}
		return isComplete;
	}
	/**
	 * Skipped when equals holds. Otherwise the grid is copied first, then the other table's labels
	 * are copied into this table's own list, so the two tables never share one list.
	 */
	public final void copyFrom(ComponentTable mtxt) {
		if (!equals(mtxt)) {
			super.copyFrom(mtxt);
			if (rowNames!=null) {
				rowNames.clear();
			}
			else {
				rowNames= new ArrayList(mtxt.getRowCount());
			}
			if (mtxt.rowNames!=null && !mtxt.rowNames.isEmpty()) {
				rowNames.addAll(mtxt.rowNames);
			}
		}
	}
}
