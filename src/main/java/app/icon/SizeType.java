package app.icon;

/**
 * <p>
 * The types of size values recognized during size calculations.
 * </p>
 */
public enum SizeType {
	/**
	 * Indicates the minimum size value.
	 */
	MINIMUM,
	
	/**
	 * Indicates the preferred size value.
	 */
	PREFERRED,
	
	/**
	 * Indicates the maximum size value.
	 */
	MAXIMUM,
	
	/**
	 * Indicates all size values.
	 */
	ALL;
}
