package com.cynolia.math;

/**
 * Functor accepting the previous counter into a
 * series and generating the next. This is used when
 * computing every {@code n}th element of the series.
 * The usual family of counters maintain the progression
 * {@code n, n + d, n + 2d, n + 3d, ..., n + (k - 1)d} for
 * some constant {@code d} and multiplier {@code k}. The
 * multiplier can assume the values {@code 0}, {@code 1},
 * {@code ..., n}.
 */
public interface Counter {

	/**
	 * Generates the next counter in a series.
	 * @param index Index of the counter to generate. The
	 *              index zero always refers to the counter
	 *              having the multiplier {@code k} equal
	 *              to zero. In most cases, this generates
	 *              a rational number from {@code index}.
	 *              This argument is often ignored.
	 * @param previous Previous counter in the series. In
	 *                 some cases, this is ignored when the
	 *                 counter depends only on the index.
	 * @return Next counter in the series. In computing the
	 * next value, if the counter has already hit a limit,
	 * the behavior of this functor is undefined and may
	 * not return the expected result. This can happen,
	 * for instance, if the function is asked to compute
	 * a term beyond the tail of a series.
	 */
	public Rational next(long index, Rational previous);
}
