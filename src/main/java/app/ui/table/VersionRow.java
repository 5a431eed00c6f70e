package app.ui.table;

import app.curve.CurveData;
import app.curve.M3Optimization;

import java.util.List;

/**
 * Data of one row of the coefficient export table: the loaded coefficient
 * version, its selection and comment, and the limits, optimization unit and
 * points taken from a run.
 */
final class VersionRow {
	

///////////////////////////////////////////////////////////////////////////////
// Member variables.                                                         //
///////////////////////////////////////////////////////////////////////////////
	
	/**
	 * The coefficient version of the row.
	 */
	public final CurveData version;
	
	/**
	 * Flag which determines if the row is selected for export.
	 */
	public boolean selected = false;
	
	/**
	 * The optimization unit of the run in which the version was used.
	 */
	public M3Optimization unit = null;

	/**
	 * Points (wells) of the run for this version.
	 */
	public List points = null;
	
	/**
	 * Minimum limits of the coefficients.
	 */
	public double[] minLimits = null;
	
	/**
	 * Maximum limits of the coefficients.
	 */
	public double[] maxLimits = null;
	
	/**
	 * Comment or exported file name of the version.
	 */
	public String comment = null;

	
///////////////////////////////////////////////////////////////////////////////
// Constructor and predicates/getters.                                       //
///////////////////////////////////////////////////////////////////////////////

	public VersionRow(CurveData version) {
		super();
		
		// CHECK) Only non-null versions allowed
		if (version == null) {
			throw new IllegalArgumentException(
				"Coefficient version cannot be null!");
		} else {
			this.version = version;
		}
		
		// Limits taken from the version
		this.maxLimits = this.version.getValuesByIndex();
		this.minLimits = this.version.getAuxValues();
	}

}
