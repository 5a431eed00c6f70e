package app.icon;

/**
 * Maps value kinds to the cases used by {@link SizeValue#toString()}.
 */
final class SwitchMaps {
	
	static final int[] kindMap = new int[ValueKind.getKinds().length];
	
	static {
		try {
			kindMap[ValueKind.INT_KIND - 1] = 1;
		} catch (NoSuchFieldError e) {
		}
		
		try {
			kindMap[ValueKind.FLOAT_KIND - 1] = 2;
		} catch (NoSuchFieldError e) {
		}
		
		try {
			kindMap[ValueKind.OBJECT_KIND - 1] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
	
}
