package app.icon;

/**
 * The kinds of a size value.
 */
public final class ValueKind {
	
	/**
	 * The integer value kind.
	 */
	public static final int INT_KIND = (int) 1;
	
	/**
	 * The float value kind.
	 */
	public static final int FLOAT_KIND = (int) 2;
	
	/**
	 * The object special value kind.
	 */
	public static final int OBJECT_KIND = (int) 3;
	
	/**
	 * All value kinds.
	 */
	private static final int[] kinds
		 = (new int[] {ValueKind.INT_KIND, ValueKind.FLOAT_KIND, ValueKind.OBJECT_KIND});
	
	/**
	 * Returns all value kinds.
	 * @return	all value kinds, that is
	 * <code>(new int[] {ValueKind.INT_KIND, ValueKind.FLOAT_KIND, ValueKind.OBJECT_KIND})</code>
	 */
	public static int[] getKinds() {
		return ((int[]) ValueKind.kinds.clone());
	}
	
}
