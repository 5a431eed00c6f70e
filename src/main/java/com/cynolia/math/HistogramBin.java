package com.cynolia.math;

/**
 * Describes a bin in a histogram.
 */
class HistogramBin implements Bin {
	/**
	 * Bin number.
	 */
	int number = 0;

	/**
	 * Lower bound of the bin.
	 */
	double lower = 0;

	/**
	 * Upper bound of the bin.
	 */
	double upper = 0;

	/**
	 * Number of values in the bin.
	 */
	double count = 0;

	/**
	 * @return Bin number.
	 */
	public final int getNumber() {
		return number;
	}

	/**
	 * @return Lower bound of the bin.
	 */
	public final double getLowerBound() {
		return lower;
	}

	/**
	 * @return Upper bound of the bin.
	 */
	public final double getUpperBound() {
		return upper;
	}

	/**
	 * @return Number of values in the bin.
	 */
	public final double getCount() {
		return count;
	}

	/**
	 * @param number Bin number.
	 */
	public final void setNumber(int number) {
		this.number = number;
	}

	/**
	 * @param lower Lower bound of the bin.
	 */
	public final void setLowerBound(double lower) {
		this.lower = lower;
	}

	/**
	 * @param upper Upper bound of the bin.
	 */
	public final void setUpperBound(double upper) {
		this.upper = upper;
	}

	/**
	 * @param count Number of values in the bin.
	 */
	public final void setCount(double count) {
		this.count = count;
	}

	/**
	 * Places a bin at a given position of a layout and
	 * empties it. The first and last bins take the
	 * layout's minimum and maximum as their outer bounds.
	 * @param bin Bin to place.
	 * @param layout Layout of the bins.
	 * @param number Bin number.
	 */
	static void place(
		final HistogramBin bin,
		final BinLayout layout,
		final int number
	) {
		bin.number = number;
		bin.lower = bin.number == 0
			? layout.min
			: layout.min + bin.number * layout.binWidth;
		bin.upper = bin.number == layout.binCount - 1
			? layout.max
			: layout.min + (bin.number + 1) * layout.binWidth;
		bin.count = 0;
	}

	/**
	 * Moves a bin to its neighbour in a layout and empties it.
	 * @param bin Bin to move.
	 * @param layout Layout of the bins.
	 * @param forward True to move to the next bin, false to
	 *                move to the previous one.
	 */
	static void step(
		final HistogramBin bin,
		final BinLayout layout,
		final boolean forward
	) {
		if (forward) {
			bin.number++;
			bin.lower = bin.upper;
			bin.upper = layout.min + (bin.number + 1) * layout.binWidth;
		} else {
			bin.number--;
			bin.upper = bin.lower;
			bin.lower = layout.min + bin.number * layout.binWidth;
		}
		bin.count = 0;
	}
}
