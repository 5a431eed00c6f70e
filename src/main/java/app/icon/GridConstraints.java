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
		this.bounds = (new CellSpan(0, 0, 1, 1));
		this.insets = (new Insets(-1, -1, -1, -1));
		this.columns = (new CenterAnchor[] {new CenterAnchor(), new CenterAnchor()});
		this.rows = (new PreferredAnchor[] {new PreferredAnchor(), new PreferredAnchor()});
	}
	
	/**
	 * Constructs a copy of the given constraints.
	 * 
	 * @param other the other constraints
	 */
	GridConstraints(GridConstraints other) {
		super();
		
		assert (other != null);
		
		this.bounds = (new CellSpan(other.bounds));
		this.insets = (new Insets(other.insets.top, other.insets.left, other.insets.bottom, other.insets.right));
		this.columns = (new CenterAnchor[] {new CenterAnchor(other.columns[0]), new CenterAnchor(other.columns[1])});
		this.rows = (new PreferredAnchor[] {new PreferredAnchor(other.rows[0]), new PreferredAnchor(other.rows[1])});
	}
	
}
