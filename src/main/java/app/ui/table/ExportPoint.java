package app.ui.table;

/**
 * A single point (well) of an exported coefficient version: its id, name and
 * X/Y coordinates.
 */
public class ExportPoint {
	
	
///////////////////////////////////////////////////////////////////////////////
// Member variables.                                                         //
///////////////////////////////////////////////////////////////////////////////		
	
	/**
	 * Point id.
	 */
	public String key = null;
	
	/**
	 * Point name.
	 */
	public String label = null;
	
	
	/**
	 * X and Y coordinates of the point (NaN if unknown).
	 */
	public double[] coordinates = null;

	
///////////////////////////////////////////////////////////////////////////////
// Constructor and predicates/getters.                                       //
///////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor setting the point id, name and coordinates.
	 */
	public ExportPoint(String key, String label, double x, double y) {
		super();
		
		this.key = key;
		this.label = label;
		this.coordinates = new double[]{ x, y };
	}

}
