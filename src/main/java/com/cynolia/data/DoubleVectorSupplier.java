/*
 * Hands out a new DoubleVector of one fixed, assertion-checked size on each get call.
 */
package com.cynolia.data;

import java.util.function.Supplier;

final class DoubleVectorSupplier implements Supplier {

	private final int size;
	
	DoubleVectorSupplier(int size) {
		
		assert size > 0 && size < 1073741824;
		
		this.size = size;
		
	}
	
	@Override
	public final Object get() {
		return new DoubleVector(size);
	}

}
