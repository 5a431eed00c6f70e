/*
 * Lazy view that passes each source element through a mapping function as the caller iterates.
 */
package app.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.function.Function;

public final class MappedIterable<I, O> implements Iterable<O> {

    private final Iterable<I> source;
    private final Function<I, O> mapper;

    public MappedIterable(Iterable<I> source, Function<I, O> mapper) {

        this.source = source;
        this.mapper = mapper;

    }

    @Override
    public final Iterator<O> iterator() {

        // A null source acts as empty, and each call wraps a fresh source iterator, so the
        // iterable can be walked repeatedly.
        return new MappedIterator(
                (source == null) ? Collections.emptyIterator() : source.iterator(),
                mapper
        );

    }

}
