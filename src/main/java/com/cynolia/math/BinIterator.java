package com.cynolia.math;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates through the bins of a histogram.
 */
final class BinIterator implements Iterator {
	/**
	 * Index of next bin to return. Always
	 * between zero and the number of bins
	 * inclusive.
	 */
	private int index;

	/**
	 * Histogram being traversed by this iterator.
	 */
	private MwHistogram histogram;

	/**
	 * Creates a bin iterator.
	 * @param histogram Histogram being traversed by this iterator.
	 */
	BinIterator(final MwHistogram histogram) {
		this.histogram = histogram;
		this.index = 0;
	}

	/**
	 * @return True if the iteration has more bins, false otherwise.
	 */
	public final boolean hasNext() {
		return (index < histogram.bins.length);
	}

	/**
	 * @return The next bin.
	 * @throws NoSuchElementException the iteration has no more bins.
	 */
	public final Object next() {
		if (index < histogram.bins.length) {
			return histogram.getBin(index++, null);
		} else {
			throw new NoSuchElementException("Bin " + index);
		}
	}
}
