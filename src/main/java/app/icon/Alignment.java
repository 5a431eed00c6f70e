package app.icon;

/**
 * Possible alignments along an axis.
 */
public enum Alignment {
	/**
	 * Aligned to the leading edge.
	 */
	LEADING,
	
	/**
	 * Centered.
	 */
	CENTER,
	
	/**
	 * Aligned to the trailing edge.
	 */
	TRAILING
}
