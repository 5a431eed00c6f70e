package app.icon;

/**
 * A size value object containing either an absolute pixel value, a relative multiplier value
 * or an object special value.
 */
class SizeValue {
	
	/**
	 * The value kind.
	 * @see ValueKind#getKinds()
	 */
	private int kind = (int) 0;
	
	/**
	 * The object special value.
	 * @see ValueKind#OBJECT_KIND
	 */
	private Object object = null;
	
	/**
	 * The integer value.
	 * @see ValueKind#INT_KIND
	 */
	private int intValue = -1;
	
	/**
	 * The float value.
	 * @see	ValueKind#FLOAT_KIND
	 */
	private float floatValue = -1.0f;
	
	/**
	 * Sets a new size value of the given integer value.
	 */
	protected SizeValue(int val) {
		this.setValue(val);
	}
	
	/**
	 * Sets a new size value of the given float value.
	 */
	protected SizeValue(double val) {
		this.setFloatValue(val);
	}
	
	/**
	 * Sets a new size value of the given object special value.
	 */
	protected SizeValue(Object obj) {
		this.setValue(obj);
	}
	
	/**
	 * Sets this size value as a copy of the given size value.
	 */
	protected SizeValue(SizeValue other) {
		// This is a shallow copy: both values share the same object reference.
		this.kind = other.kind;
		this.object = other.object;
		this.intValue = other.intValue;
		this.floatValue = other.floatValue;
	}
	
	/**
	 * Returns the value kind.
	 * @return	the kind of this value
	 * @see ValueKind#getKinds()
	 */
	protected final int getKind() {
		return this.kind;
	}
	
	/**
	 * Returns this value's integer value.
	 * @return	the integer value
	 * @see ValueKind#INT_KIND
	 */
	protected final int getIntValue() {
		return this.intValue;
	}
	
	/**
	 * Returns this value's float value.
	 * @return	the float value
	 * @see ValueKind#FLOAT_KIND
	 */
	protected final float getFloatValue() {
		return this.floatValue;
	}
	
	/**
	 * Returns this value's object special value.
	 * @return	the object special value
	 * @see ValueKind#OBJECT_KIND
	 */
	protected final Object getObject() {
		return this.object;
	}
	
	/**
	 * Sets a new integer value for this size value.
	 * @param	val the integer value
	 * @see ValueKind#INT_KIND
	 */
	protected final void setValue(int val) {
		this.kind = ValueKind.INT_KIND;
		
		// The value is clamped to half the int range, so the sum of two stored values cannot
		// overflow.
		this.intValue = Math.min(Math.max(Integer.MIN_VALUE / 2, val), Integer.MAX_VALUE / 2);
	}
	
	/**
	 * Sets a new float value for this size value.
	 * @param	val the float value
	 * @see ValueKind#FLOAT_KIND
	 */
	protected final void setFloatValue(double val) {
		// NaN becomes 0, and infinities are clamped to half of Float.MAX_VALUE.
		if (Double.isNaN(val)) {
			val = 0.0;
		}
		
		val = Math.min(Math.max(-Float.MAX_VALUE / 2, val), Float.MAX_VALUE / 2);
		
		this.kind = ValueKind.FLOAT_KIND;
		this.floatValue = ((float) val);
	}
	
	/**
	 * Sets a new special value for this size value.
	 * 
	 * @param	obj the object special value
	 */
	protected final void setValue(Object obj) {
		if (obj != null) {
			this.kind = ValueKind.OBJECT_KIND;
			
			this.object = obj;
		} else {
			// A null argument leaves the kind as 0 and keeps the previous object before the
			// exception is thrown.
			this.kind = ValueKind.INT_KIND ^ ValueKind.INT_KIND;
			
			throw (new IllegalArgumentException("Special value cannot be null."));
		}
	}
	
	/**
	 * Returns an absolute pixel value for this size value.
	 * 
	 * @param	pixels the total pixel value = 100 %
	 * @return	the pixel value
	 */
	protected final int scale(int pixels) {
		if (this.kind == ValueKind.FLOAT_KIND) {
			// A relative value is a fraction of pixels, floored and then clamped to half the int
			// range. For example, 0.25 × 400 gives 100, and -0.5 × 3 gives -2.
			return ((int) Math.min(Math.max((Integer.MIN_VALUE / 2), Math.round(Math.floor((double) this.floatValue * pixels))),
				(Integer.MAX_VALUE / 2)));
		}
		
		if (this.kind == ValueKind.INT_KIND) {
			// An absolute value ignores pixels. Any other kind scales to 0.
			return this.intValue;
		}
		
		return ((int) 0);
	}
	
	/**
	 * Returns a string representation of this size value.
	 * 
	 * @return	the string representation
	 */
	public String toString() {
		StringBuilder str = (new StringBuilder());
		
		// The value is prefixed with 'i', 'r' or 's' according to the mapped kind. An unmapped
		// kind gives an empty string.
		switch(SwitchMaps.kindMap[this.kind - 1]) {
			case 1:
				str.append('i').append(this.intValue);
			break;
			
			case 2:
				str.append('r').append(this.floatValue);
			break;
			
			case 3:
				str.append('s').append(this.object);
			break;
			
			default:
			break;
		}
		
		return (str.toString());
	}
	
}
