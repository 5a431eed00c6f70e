package com.cynolia.math;

/**
 * Functor accepting the previous term in a series and
 * generating the next. This is used when computing the
 * coefficient of the {@code n}th element of the series.
 * The usual series either have unit coefficients or
 * those coefficients change as a function of an index
 * (some polynomial for instance).
 */
public interface Term {
	/**
	 * Generates the next coefficient of a series.
	 * @param index Index of term to generate. When the
	 *              index is zero, the term corresponds to
	 *              the base case (typically a constant).
	 *              This argument is often ignored.
	 * @param value Expression at which the term is evaluated,
	 *              such as the {@code x} of {@code x^n}. This
	 *              is often ignored. This term is usually obtained
	 *              from a counter element.
	 * @param previous Previous coefficient in the series. In
	 *                 some cases, this is ignored when the
	 *                 next term depends only on the index or
	 *                 value.
	 * @return Next term in the series. In computing the
	 * next value, if the counter has already hit a limit,
	 * the behavior of this functor is undefined and may
	 * not return the expected result. This can happen,
	 * for instance, if the function is asked to compute
	 * a term beyond the tail of a series.
	 */
	public Rational next(long index, Rational value, Rational previous);
}
