/*
 * Maps a ParameterBlock to a two-value point made of its first trailer value and its first scalar.
 */
package app.config;

import java.util.function.Function;

import app.model.ParameterBlock;

final class PointMapper implements Function
{

/* Fields */

    private final double[] buffer;

    private UniquenessTab owner = null;

/* Constructors */

    PointMapper(UniquenessTab owner)
    {
        super();
        this.owner = owner;
        buffer = new double[2];
    }

    @Override
    public final Object apply(Object item)
    {
        final ParameterBlock block = (ParameterBlock) item;

        // The same two-element buffer is returned by every call and overwritten by the next, so
        // callers must read or copy it before applying again.
        buffer[0] = block.trailer[0];
        buffer[1] = block.scalars[0];

        return buffer;
    }
}
