package app.icon;

import java.awt.Insets;

/**
 * Layout constraints of a grid cell: bounds, insets and the anchors of both axes.
 */
public final class GridConstraints {
	
	final CellSpan bounds;
	
	final Insets insets;
	
	final CenterAnchor[] columns;
	
	final PreferredAnchor[] rows;
	
	/**
	 * Constructs a new set of constraints.
	 */
	GridConstraints() {
		this.bounds = (new CellSpan(0, 0, 1, 1, (byte) 0));
		this.insets = (new Insets(-1, -1, -1, -1));
		this.columns = (new CenterAnchor[] {new CenterAnchor((byte) 0), new CenterAnchor((byte) 0)});
		this.rows = (new PreferredAnchor[] {new PreferredAnchor((byte) 0), new PreferredAnchor((byte) 0)});
	}
	
	/**
	 * Constructs a copy of the given constraints.
	 * 
	 * @param other the other constraints
	 */
	GridConstraints(GridConstraints other) {
		super();
		
		assert (other != null);
		
		this.bounds = (new CellSpan(other.bounds, (byte) 0));
		this.insets = (new Insets(other.insets.top, other.insets.left, other.insets.bottom, other.insets.right));
		this.columns = (new CenterAnchor[] {new CenterAnchor(other.columns[0], (byte) 0), new CenterAnchor(other.columns[1], (byte) 0)});
		this.rows = (new PreferredAnchor[] {new PreferredAnchor(other.rows[0], (byte) 0), new PreferredAnchor(other.rows[1], (byte) 0)});
	}
	
}
