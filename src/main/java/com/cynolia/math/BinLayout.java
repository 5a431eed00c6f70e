package com.cynolia.math;

/**
 * Sets the layout of the bins of a histogram.
 */
final class BinLayout {
	/**
	 * Number of bins.
	 */
	int binCount;

	/**
	 * Minimum value in range.
	 */
	double min;

	/**
	 * Maximum value in range.
	 */
	double max;

	/**
	 * Range of values.
	 */
	double range;

	/**
	 * Number of bins per unit.
	 */
	double binsPerUnit;

	/**
	 * Width of each bin.
	 */
	double binWidth;

	/**
	 * Creates an empty set of bin parameters. The bin count
	 * is zero, the minimum and maximum are set to positive
	 * infinity and negative infinity respectively, and all other
	 * parameter are not-a-number.
	 */
	BinLayout() {
		binCount = 0;
		min = Double.POSITIVE_INFINITY;
		max = Double.NEGATIVE_INFINITY;
		range = Double.NaN;
		binsPerUnit = Double.NaN;
		binWidth = Double.NaN;
	}

	/**
	 * Spreads a number of bins evenly over the range between
	 * two values.
	 * @param layout Layout to set.
	 * @param first One end of the range.
	 * @param second Other end of the range.
	 * @param binCount Number of bins.
	 * @return The given layout.
	 */
	static BinLayout configure(
		final BinLayout layout,
		final double first,
		final double second,
		final int binCount
	) {
		layout.binCount = binCount;
		layout.min = MwHistogram.min(first, second);
		layout.max = MwHistogram.max(first, second);
		layout.range = layout.max - layout.min;
		layout.binWidth = layout.range / layout.binCount;
		if (layout.range > 0) {
			layout.binsPerUnit = layout.binCount / layout.range;
		} else {
			layout.binsPerUnit = 0;
		}
		return layout;
	}

	/**
	 * Copies every parameter of one layout into another.
	 * @param target Layout receiving the parameters.
	 * @param source Layout supplying the parameters.
	 * @return The target layout.
	 */
	static BinLayout copy(final BinLayout target, final BinLayout source) {
		target.binCount = source.binCount;
		target.min = source.min;
		target.max = source.max;
		target.range = source.range;
		target.binsPerUnit = source.binsPerUnit;
		target.binWidth = source.binWidth;
		return target;
	}
}
