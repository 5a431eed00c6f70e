package com.cynolia.math;

/**
 * Functor accepting the previous accumulated value in a power
 * series and generating the next. This is used when computing
 * the multiplier for the {@code n}th element of the series.
 * The usual series either include powers of unknown values
 * {@code x} or are constants.
 */
public interface Accumulator {
	/**
	 * Generates the next constant or power of the series.
	 * @param index Index of term to generate. The index zero
	 *              corresponds to the accumulator's base case
	 *              (typically a constant one or factorial).
	 *              This argument is often ignored.
	 * @param value Expression at which the term is evaluated,
	 *              such as the {@code x} of {@code x^n}. This
	 *              is often ignored in the case of constant
	 *              terms. This term is usually obtained
	 *              from a counter element.
	 * @param accumulated Previous accumulated value. In some
	 *                    cases, this is ignored when the next
	 *                    term depends only on the index.
	 * @param x Value at which the accumulated terms are evaluated
	 *          as with {@code x^n}. If the accumulated term is
	 *          the nth factorial, this can be ignored.
	 * @return Next accumulated term in the series. In computing
	 * the next value, if the counter has already hit a limit,
	 * the behavior of this functor is undefined and may
	 * not return the expected result. This can happen,
	 * for instance, if the function is asked to compute
	 * a term beyond the tail of a series.
	 */
	public Rational next(
		long index,
		Rational value,
		Rational accumulated,
		Rational x
	);
}
