/*
 * Iterator adapter that asks the source for hasNext and maps each element that next returns.
 */
package app.util;

import java.util.Iterator;
import java.util.function.Function;

final class MappedIterator<I, O> implements Iterator<O> {

    private final Iterator<I> source;
    private final Function<I, O> mapper;

    MappedIterator(Iterator<I> source, Function<I, O> mapper) {

        this.source = source;
        this.mapper = mapper;

    }

    @Override
    public final boolean hasNext() {

        return source.hasNext();

    }

    @Override
    public final O next() {

        // The mapper runs on every call and results are not cached, so walking twice maps each
        // element twice.
        return mapper.apply(source.next());

    }

}
