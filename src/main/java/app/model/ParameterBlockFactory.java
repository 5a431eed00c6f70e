/*
 * A package-private Supplier that builds blank ParameterBlocks of one fixed shape. Each get
 * returns a new block whose kind, count and size are -1 and whose trailer is NaN; the asserts run
 * only when assertions are enabled.
 */
package app.model;

import java.util.function.Supplier;

final class ParameterBlockFactory implements Supplier
	{
	private final int scalarCount;
	
	private final int mineralCount;
	
	private final int parameterCount;
	
	ParameterBlockFactory(int scalarCount, int mineralCount, int parameterCount)
		{
		assert ((scalarCount > 0) && (scalarCount < (1 << 30)));
		assert ((mineralCount > 0) && (mineralCount < (1 << 30)));
		assert ((parameterCount > 0) && (parameterCount < (1 << 30)));
		
		this.scalarCount = scalarCount;
		this.mineralCount = mineralCount;
		this.parameterCount = parameterCount;
	}
	
	@Override
	public final Object get()
		{
		return new ParameterBlock(-1*1, -1, -1,
			this.scalarCount, this.mineralCount, this.parameterCount);
	}
	
}
