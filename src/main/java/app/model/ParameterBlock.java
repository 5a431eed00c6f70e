/*
 * A fixed-layout binary record: three ints followed by four double arrays, written to and read
 * from a ByteBuffer at an absolute offset. byteSize, write and read all walk the fields in the
 * same order and must stay in step. Array lengths are fixed at construction, so read only works
 * into a block shaped like the one that was written. create validates the counts and returns a
 * ParameterBlockFactory supplier of blank blocks.
 */
package app.model;

import com.cynolia.data.Item;
import java.nio.ByteBuffer;
import java.util.function.Supplier;

public class ParameterBlock implements Item {
	
	public int kind;
	public int count, size;
	public final double[] scalars;
	public final double[] minerals;
	public final double[] parameters;
	public final double[] trailer;
	
	
	public static Supplier create(int kind, int mnrlCount, int prmCount) {
		
		// Both counts must lie in [0, 1073741824), that is below 1 << 30; the factory is always
		// built with five scalar slots.
		if ((mnrlCount < 0) || (mnrlCount >= (1 << 30))) {
			throw new IllegalArgumentException("Requested minerals "+mnrlCount
				+" not in valid range: [0,"+(1 << 30)+")");
		}
		
		if ((prmCount < 0) || (prmCount >= (1 << 30))) {
			throw new IllegalArgumentException("Requested parameters "+prmCount
				+" not in valid range: [0,"+(1 << 30)+")");
		}
		
		return new ParameterBlockFactory(5, mnrlCount, prmCount);
	}
	
	
	public ParameterBlock(int kind, int count, int size, int scalars, int minerals,
		int parameters)
	{
		this.kind = kind;
		this.count = count;
		this.size = size;
		this.scalars = new double[scalars];
		this.minerals = new double[minerals];
		this.parameters = new double[parameters];
		// Always four slots initialised to NaN; read overwrites them with stored values.
		this.trailer = new double[] {
			Double.NaN, Double.NaN, Double.NaN, Double.NaN
		};
	}
	
	
	@Override
	public final int byteSize() {
		
		final int intLen   = Integer.BYTES;
		final int doubleLen = Double.BYTES;
		
		// For example, 5 scalars, 2 minerals and 3 parameters give 12 + 8 × (5 + 2 + 3 + 4) = 124
		// bytes.
		return
			intLen*3 +
			doubleLen*scalars.length +
			doubleLen*minerals.length +
			doubleLen*parameters.length +
			doubleLen*trailer.length;
	}
	
	
	@Override
	public final void write(ByteBuffer data, int offset)
		{
		if (data == null)
			throw new NullPointerException("Cannot write to a null buffer");
		
		final int dataLen = byteSize();
		// Checked against capacity, not limit. The absolute put calls leave the buffer's position
		// unchanged and use the buffer's own byte order.
		if ((offset < 0) || (data.capacity() < (offset + dataLen)))
			throw new IndexOutOfBoundsException("Write range ["+offset+","+(offset + dataLen)
				+") oveflows buffer [0,"+data.capacity()+")");
		
		final int intLen   = Integer.BYTES;
		final int doubleLen = Double.BYTES;
		
		int base = offset;
		
		// The header order is kind, count, size; read takes them back in the same order.
		data.putInt(base, this.kind); base += intLen;
		data.putInt(base, this.count); base += intLen;
		data.putInt(base, this.size); base += intLen;
		
		for (int i = 0, n = this.scalars.length; i < n; i += 1)
			{
			data.putDouble(base, scalars[i]);
			base += doubleLen;
		}
		
		for (int i = 0, n = this.minerals.length; i < n; i += 1)
			{
			data.putDouble(base, minerals[i]);
			base += doubleLen;
		}
		
		for (int i = 0, n = this.parameters.length; i < n; i += 1)
			{
			data.putDouble(base, parameters[i]);
			base += doubleLen;
		}
		
		for (int i = 0, n = this.trailer.length; i < n; i += 1)
			{
			data.putDouble(base, trailer[i]);
			base += doubleLen;
		}
		return;
	}
	
	
	@Override
	public final void read(ByteBuffer data, int offset)
		{
		if (data == null)
			throw new NullPointerException("Cannot read from a null buffer");
		
		final int dataLen = byteSize();
		// The block's current array lengths decide how many bytes are consumed, so a block with a
		// different shape reads the data misaligned.
		if ((offset < 0) || (data.capacity() < (offset + dataLen)))
			throw new IndexOutOfBoundsException("Read range ["+offset+","+(offset + dataLen)
				+") oveflows buffer [0,"+data.capacity()+")");
		
		final int intLen   = Integer.BYTES;
		final int doubleLen = Double.BYTES;
		
		int base = offset;
		
		this.kind = data.getInt(base); base += intLen;
		this.count = data.getInt(base); base += intLen;
		this.size = data.getInt(base); base += intLen;
		
		for (int i = 0, n = this.scalars.length; i < n; i += 1)
			{
			this.scalars[i] = data.getDouble(base);
			base += doubleLen;
		}
		
		for (int i = 0, n = this.minerals.length; i < n; i += 1)
			{
			this.minerals[i] = data.getDouble(base);
			base += doubleLen;
		}
		
		for (int i = 0, n = this.parameters.length; i < n; i += 1)
			{
			this.parameters[i] = data.getDouble(base);
			base += doubleLen;
		}
		
		for (int i = 0, n = this.trailer.length; i < n; i += 1)
			{
			this.trailer[i] = data.getDouble(base);
			base += doubleLen;
		}
		return;
	}
	
	
}
