package app.ui.table;

import app.curve.CurveData;

import java.util.List;

/**
 * Export data of one coefficient version, taken from a table row at the moment
 * of the export.
 */
public final class ExportCoefficients {
	
	
///////////////////////////////////////////////////////////////////////////////
// Member variables.                                                         //
///////////////////////////////////////////////////////////////////////////////	

	/**
	 * Instance of the original coefficient version.
	 */
	public CurveData version = null;
	
	/**
	 * User comment (export file name) attached to the version.
	 */
	public String comment = null;
		
	/**
	 * Number of points the version was run with, or its number of row ids.
	 */
	public int coefficientCount = 0;
	
	/**
	 * Points of the version to export, at least one (possibly an empty placeholder).
	 */
	public List<ExportPoint> points = null;
	
	/**
	 * Array of minimum limits for the coefficients.
	 */
	public double[] minLimits = null;
	
	/**
	 * Array of maximum limits for the coefficients.
	 */
	public double[] maxLimits = null;
		
	
///////////////////////////////////////////////////////////////////////////////
// Constructor and predicates/getters.                                       //
///////////////////////////////////////////////////////////////////////////////

	/**
	 * Creates the export data.
	 */
	public ExportCoefficients(CurveData source, String note, int coefCount, List<ExportPoint> points, 
		double[] limitsMin, double[] limitsMax) {
		super();
		
		this.version = source;
		this.comment = note;
		this.coefficientCount = coefCount;
		this.points = points;
		
		this.minLimits = limitsMin;
		this.maxLimits = limitsMax;
	}

}
