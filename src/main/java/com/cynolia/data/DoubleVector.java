/*
 * A fixed-length array of doubles that is written to and read from a ByteBuffer at a caller-given
 * byte offset, 8 bytes per element, with absolute puts and gets. Equality and ordering treat two
 * finite elements as equal when they differ by at most 8 ULPs of the larger magnitude. The hash
 * uses only the length and the kind of each non-finite element, so vectors that are equal within
 * tolerance hash alike.
 */
package com.cynolia.data;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.function.Supplier;

/**
 * Vector of doubles that can be written to and read from a {@link ByteBuffer}.
 */
public class DoubleVector implements Item, Comparable {
	
	// N elements, each an 8 byte double
	private final double[] values;

	
	public static Supplier createSupplier(int size) {
		
		// The range is half-open, so 1073741824 itself is rejected and 0 gives an empty vector.
		if (size >= 0 && 1073741824 > size) {
			return new DoubleVectorSupplier(size);
		} else {
			throw new IllegalArgumentException("Requested size " + size + " is not in valid range: [0,1073741824)");
		}

	}

	
	public DoubleVector(int size) {
		
		if (size >= 0 && 1073741824 > size) {
			values = new double[size];
		} else {
			throw new IllegalArgumentException("Requested size " + size + " is not in valid range: [0,1073741824)");
		}
		
	}
	
	/**
	 * The underlying data is used directly, not copied.
	 * @param data
	 */
	public DoubleVector(double data[]) {
		
		if (data == null) {
			throw new IllegalArgumentException("Data cannot be null");
		} else if (data.length >= 0 && 1073741824 > data.length) {
			values = data;
		} else {
			throw new IllegalArgumentException("Requested size " + data.length + " is not in valid range: [0,1073741824)");
		}
		
	}

	
	public final double[] getValues() {
		
		return values;
		
	}
	
	@Override
	public final int byteSize() {
		
		// Bytes needed for write and read, for example 3 elements give 24.
		return Double.BYTES * values.length;
		
	}
	
	@Override
	public final void write(ByteBuffer buffer, int offset) {
		
		if (buffer == null) throw new NullPointerException("Cannot write to a null buffer");
		
		// The check is against capacity, not limit or position; for example, offset 16 with 3
		// elements needs a capacity of at least 40.
		if (offset < 0 || buffer.capacity() < offset + byteSize()) {
			throw new IndexOutOfBoundsException("Write range [" + offset + "," + (offset + byteSize()) + ") oveflows buffer [0," + buffer.capacity() + ")");
		} else {
			int idx = offset;
			for (int i = 0; i < values.length; i++) {
				// Absolute putDouble uses the buffer's byte order and leaves its position
				// unchanged.
				buffer.putDouble(idx + i*Double.BYTES,values[i]);
			}
		}
		
	}
	
	@Override
	public final void read(ByteBuffer buffer, int offset) {
		
		if (buffer == null) throw new NullPointerException("Cannot read from a null buffer");
		
		if (offset < 0 || buffer.capacity() < offset + byteSize()) {
			throw new IndexOutOfBoundsException("Read range [" + offset + "," + (offset + byteSize()) + ") oveflows buffer [0," + buffer.capacity() + ")");
		} else {
			int idx = offset;
			for (int i = 0; i < values.length; i++) {
				// Fills the existing array in place, so an array handed to the array constructor
				// is overwritten too.
				values[i] = buffer.getDouble(idx + i*Double.BYTES);
			}			
		}
		
	}

	@Override
	public int hashCode() {
		// Only length and non-finite kinds, so values equal within tolerance hash alike
		int result = values.length;
		for (double v : values) {
			// Finite values add 0, NaN adds 1, positive infinity 2 and negative infinity 3.
			result = 31 * result + (Double.isNaN(v) ? 1 : Double.isInfinite(v) ? (v > 0.0d ? 2 : 3) : 0);
		}
		return result;
	}



	@Override
	public boolean equals(Object obj) {
		
		if (obj == null) {
			
			return false;
			
		} else if (obj == this) {
			
			return true;
			
		} else if ((obj instanceof DoubleVector)) {
			DoubleVector that = (DoubleVector)obj;
			
			if (this.values == that.values) return true;
			
			if (this.values.length != that.values.length) return false;
			
			// Tolerance in ULPs
			final double FUDGE = 8.0d;
			
			for (int i = 0; i < this.values.length; i++) {
				
				final double val1 = this.values[i];
				final double val2 = that.values[i];
				
				if (Double.isFinite(val1) && Double.isFinite(val2)) {
					
					// For values near 1.0 the ULP is about 2.2e-16, so differences up to about
					// 1.8e-15 still count as equal.
					if (Math.abs(val1 - val2) > FUDGE * Math.ulp(Math.max(Math.abs(val1),Math.abs(val2)))) {
						return false;
					}
					
				} else if (Double.isFinite(val1) || Double.isFinite(val2)) {
					
					// Exactly one of the pair is finite.
					return false;
					
				} else if (Double.isNaN(val1)) {
					
					// NaN equals only NaN, whatever its bit pattern.
					if (! Double.isNaN(val2)) return false;
					
				} else if (Double.isInfinite(val2) && val1 > 0.0d == val2 > 0.0d) {

					// Sign match
					
				} else {
					
					// Infinities of opposite sign, or an infinity against NaN.
					return false;
						
				}
			}
			
			return true;
		}
			
		return false;
		
	}
	
	@Override
	public int compareTo(Object o) {
		
		// A non-DoubleVector argument fails here with ClassCastException.
		DoubleVector that = (DoubleVector)o;
		DoubleVector self = this;
		
		if (that == null) {
			
			return -1;
			
		} else if (that == self) {
			
			return 0;
			
		} else {
			
			
			// Tolerance in ULPs
			final double FUDGE = 8.0d;
			
			// Elements are compared only over the shared prefix, and length decides only if that
			// prefix ties.
			final int COMMON = Math.min(self.values.length,that.values.length);
			for (int i = 0; i < COMMON; i++) {
				
				final double val1 = self.values[i];
				final double val2 = that.values[i];
				
				if (Double.isFinite(val1) && Double.isFinite(val2)) {
					
					if (Math.abs(val1 - val2) > FUDGE * Math.ulp(Math.max(Math.abs(val1),Math.abs(val2)))) {
						return val1 < val2 ? -1 : 1;
					}
					
				} else if (Double.isFinite(val1) || Double.isFinite(val2)) {

					// A finite value sorts above negative infinity and below both positive
					// infinity and NaN.
					if (Double.isFinite(val1)) {
						if (Double.isNaN(val2)) return -1;
						return (val2 < 0) ? 1 : -1;
					} else {
						if (Double.isNaN(val1)) return 1;
						return (val1 < 0) ? -1 : 1;						
					}
					
				} else if (Double.isNaN(val1) || Double.isNaN(val2)) {

					// NaN sorts after every other value, and two NaNs tie.
					if (Double.isNaN(val1) && Double.isNaN(val2)) {
						continue;
					} else if (Double.isNaN(val1)) {
						return 1;
					} else {
						return -1;
					}
					
				} else if (val1 > 0.0d != val2 > 0.0d) {

					// Signs differ
					return (val1 < 0) ? -1 : 1;
					
				}
			}
		
			if (self.values.length == that.values.length) {
				
				// Equal
				return 0;
				
			} else {				

				// A vector that is a prefix of the other sorts first, for example [1] before
				// [1,2].
				return (self.values.length < that.values.length) ? -1 : 1;
				
			}		
			
		}
	}


	
}
