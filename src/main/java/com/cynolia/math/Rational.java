package com.cynolia.math;

import java.math.BigInteger;

/**
 * Implements immutable rational numbers with support
 * for arbitrary precision numerators and denominators.
 * This class also provides means of extracting bit
 * patterns of numerators and denominators, truncating
 * to fixed, finite precision, computing reciprocals,
 * products, sums, and comparing rational numbers. It
 * is best used when values require exact representation
 * and a small computational overhead can be absorbed.
 */
public final class Rational implements Comparable {

	/**
	 * Rational zero.
	 */
	private static Rational ZERO = new Rational(0, 1);

	/**
	 * Rational one.
	 */
	public final static Rational ONE = new Rational(BigInteger.ONE,
		BigInteger.ONE);

	static {
		// Rational negative one, built but never kept.
		new Rational(-1, 1);
	}

	/**
	 * Rational two.
	 */
	public final static Rational TWO = new Rational(2, 1);

	/**
	 * Iterative step of adder.
	 */
	private static Combiner ADDER = (x, y) -> {
		final Rational sum = ((Rational)x).add((Rational)y);
		return sum.normalize();
	};

	static {
		// Iterative step of multiplier, built but never kept.
		final Combiner multiplier = (x, y) -> {
			final Rational product = ((Rational)x).multiply2((Rational)y);
			return product.normalize();
		};
	}

	/**
	 * Iterative step of exponentiation.
	 */
	private static Accumulator POWER = (index, value, accumulated, x) -> {
		if (ZERO.compareValue(value) == 0) {
			return ONE;
		} else {
			return accumulated.multiply2(x).normalize();
		}
	};

	/**
	 * Computes a power series for a given expansion.
	 * @param combiner Combiner to combine a coefficient
	 *                 and accumulated term. Examples include
	 *                 the addition or multiplication operation.
	 * @param combinerStart Base case for the combiner (zero
	 *                      for adder, one for multiplier).
	 * @param counter Returns the next value per term. Examples
	 *                include monotonically increasing integers
	 *                or doubling integers. Users may find that
	 *                arbitrary or non-monotonic series are tricky
	 *                here.
	 * @param counterStart Zeroth counter.
	 * @param term Returns the next coefficient in a series.
	 * @param termStart Zeroth coefficient.
	 * @param acc Accumulates a term as in {@code x^n} or the
	 *            nth facorial.
	 * @param accStart Zeroth term.
	 * @param x Value at which the series is evaluated. Even if
	 *          the series is constant, this term may not be
	 *          ignored and must be set to some finite value.
	 * @param steps Number of iterative steps to take. A minimum
	 *              of zero is sensible. A maximum value must
	 *              be given since an infinite loop is almost
	 *              certainly never desired.
	 * @param precision Unused.
	 * @return Sum of the series.
	 */
	private static Rational seriesSum(
		final Combiner combiner,
		final Rational combinerStart,
		final Counter counter,
		final Rational counterStart,
		final Term term,
		final Rational termStart,
		final Accumulator acc,
		final Rational accStart,
		final Rational x,
		final long steps,
		final Rational precision
	) {
		if (
			combiner == null ||
			combinerStart == null ||
			counter == null ||
			counterStart == null ||
			term == null ||
			termStart == null ||
			acc == null ||
			accStart == null ||
			x == null ||
			steps < 0
		) {
			throw new IllegalArgumentException("Missing series component!");
		}

		Rational total = combinerStart;
		Rational nextTerm;
		long index = -1;
		Rational counterValue = counterStart;
		Rational termValue = termStart;
		Rational accValue = accStart;

		while (index < steps) {
			++index;
			counterValue = counter.next(index, counterValue);
			termValue = term.next(index, counterValue, termValue);
			accValue = acc.next(index, counterValue, accValue, x);
			nextTerm = termValue.multiply2(accValue).normalize();
			total = (Rational) combiner.apply(total, nextTerm);
			total = total.normalize();
		}

		return total;
	}

	/**
	 * Computes Euler's number, e, from 200 steps of the
	 * exponential series, truncated to 100 significant bits.
	 * @param precision Ignored.
	 * @return Approximation to e.
	 */
	public final static Rational computeE(long precision) {
		final long iterations = 200;
		final Rational d = Rational.exp(Rational.ONE, iterations);
		return d.truncate(100);
	}

	/**
	 * Computes pi from the Bailey-Borwein-Plouffe formula.
	 * @param precision Ignored.
	 * @return Approximation of pi.
	 */
	public final static Rational computePi(final long precision) {
		final Rational sixteenth = new Rational(1, 16);
		final Rational sixteen = new Rational(16, 1);
		final Rational eight = new Rational(8, 1);
		final Rational six = new Rational(6, 1);
		final Rational five = new Rational(5, 1);
		final Rational four = new Rational(4, 1);
		final Rational two = new Rational(2, 1);
		final Rational one = Rational.ONE;

		final Counter counter = (index, previous) -> {
			return new Rational(index, 1);
		};

		final Term term = (index, n, previous) -> {
			final Rational eightN = n.multiply2(eight).normalize();
			final Rational one6 = eightN.add(one).normalize();
			final Rational positive = four.divide(one6).normalize();
			final Rational one6Expr = eightN.add(four).normalize();
			final Rational oneSix = two.divide(one6Expr).normalize();
			final Rational two6Expr = eightN.add(five).normalize();
			final Rational twoSix = one.divide(two6Expr).normalize();
			final Rational three6Expr = eightN.add(six).normalize();
			final Rational threeSix = one.divide(three6Expr).normalize();
			final Rational negative = oneSix.add(twoSix).normalize().add(threeSix).normalize();
			return positive.subtract(negative).normalize();
		};

		final Rational result = seriesSum(
			ADDER,
			ZERO,
			counter,
			ZERO,
			term,
			ZERO,
			POWER,
			sixteen,
			sixteenth,
			33,
			null
		);

		return result.truncate(100);
	}

	/**
	 * Computes the exponential function.
	 * @param x Value at which the exponentiation is undertaken.
	 * @param steps Number of iterative steps to take.
	 * @return Approximation to {@code f(x) = e^x}
	 */
	public final static Rational exp(Rational x, long steps) {
		final Counter counter = (index, previous) -> {
			return new Rational(index, 1);
		};
		final Term term = (index, value, previous) -> {
			if (ZERO.compareValue(value) == 0) {
				return ONE;
			} else {
				return previous.divide(value).normalize();
			}
		};
		return seriesSum(
			ADDER,
			ZERO,
			counter,
			ZERO,
			term,
			ZERO,
			POWER,
			ZERO,
			x,
			steps,
			null
		);
	}

	/**
	 * Computes the sine function.
	 * @param x Value at which the sine is computed.
	 * @param steps Number of iterative steps to take.
	 * @return Approximation to {@code f(x) = sin(x)}
	 */
	public final static Rational sin(Rational x, long steps) {
		final Counter counter = (index, previous) -> {
			return new Rational(2 * index + 1, 1);
		};
		final Term term = (index, n, previous) -> {
			if (ONE.compareValue(n) == 0) {
				return ONE;
			} else {
				final Rational previousExpression = previous.negate();
				final Rational denom = n.multiply2(n.subtract(ONE));
				return previousExpression.divide(denom);
			}
		};

		final Accumulator accumulator = (index, value, accumulated, y) -> {
			if (ONE.compareValue(value) == 0) {
				return x;
			} else {
				final Rational squareX = x.multiply2(x).normalize();
				return accumulated.multiply2(squareX).normalize();
			}
		};

		return seriesSum(
			ADDER,
			ZERO,
			counter,
			ZERO,
			term,
			ZERO,
			accumulator,
			ZERO,
			x,
			steps,
			null
		);
	}

	/**
	 * Computes the cosine function.
	 * @param x Value at which the cosine is computed.
	 * @param steps Number of iterative steps to take.
	 * @return Approximation to {@code f(x) = cos(x)}
	 */
	public final static Rational cos(Rational x, long steps) {
		final Counter counter = (index, previous) -> {
			return new Rational(2 * index, 1);
		};
		final Term term = (index, n, previous) -> {
			if (ZERO.compareValue(n) == 0) {
				return ONE;
			} else {
				final Rational previousExpression = previous.negate();
				final Rational denom = n.multiply2(n.subtract(ONE));
				return previousExpression.divide(denom);
			}
		};

		final Accumulator accumulator = (index, value, accumulated, y) -> {
			if (ZERO.compareValue(value) == 0) {
				return ONE;
			} else {
				final Rational squareX = x.multiply2(x).normalize();
				return accumulated.multiply2(squareX).normalize();
			}
		};

		return seriesSum(
			ADDER,
			ZERO,
			counter,
			ZERO,
			term,
			ZERO,
			accumulator,
			ZERO,
			x,
			steps,
			null
		);
	}

	/**
	 * Ternary value describing the sign of the number
	 * numerator divided by denominator (positive or
	 * negative). Zero is reserved for undefined
	 * values or zero.
	 */
	private volatile int sign;

	/**
	 * Unsigned numerator. It is zero for zero values.
	 */
	private volatile BigInteger numerator;

	/**
	 * Unsigned denominator. Equal to one for zero values
	 * and never zero lest a Pyrrhic result occur.
	 */
	private volatile BigInteger denominator;

	/**
	 * Constructs a rational number.
	 * @param num Numerator.
	 * @param den Denominator.
	 */
	public Rational(long num, long den) {
		this.sign = 0;
		this.numerator = null;
		this.denominator = null;

		if (den == 0) {
			throw new IllegalArgumentException("Divide by zero!");
		}

		if (num == 0) {
			this.sign = 0;
			this.numerator = BigInteger.ZERO;
			this.denominator = BigInteger.ONE;
		} else {
			this.sign = (num > 0 && den > 0) || (num < 0 && den < 0) ? 1 : -1;
			this.numerator = BigInteger.valueOf(Math.abs(num));
			this.denominator = BigInteger.valueOf(Math.abs(den));
		}

		normalize();
	}

	/**
	 * Constructs a rational number.
	 * @param num Numerator.
	 * @param den Denominator.
	 */
	public Rational(BigInteger num, BigInteger den) {
		this.sign = 0;
		this.numerator = null;
		this.denominator = null;

		if (num == null || den == null) {
			throw new IllegalArgumentException(
				"Numerator and denominator must be defined!"
			);
		}

		if (den.signum() == 0 || den.compareTo(BigInteger.ZERO) == 0) {
			throw new IllegalArgumentException("Divide by zero!");
		}

		if (num.signum() == 0 || num.compareTo(BigInteger.ZERO) == 0) {
			this.sign = 0;
			this.numerator = BigInteger.ZERO;
			this.denominator = BigInteger.ONE;
		} else {
			this.sign = num.signum() * den.signum();
			this.numerator = num.abs();
			this.denominator = den.abs();
		}

		normalize();
	}

	/**
	 * Constructs a rational number.
	 * @param sign Sign of the number (either -1 or 1).
	 * @param num Numerator.
	 * @param den Denominator.
	 */
	private Rational(int sign, BigInteger num, BigInteger den) {
		this.sign = 0;
		this.numerator = null;
		this.denominator = null;

		if (num == null || den == null) {
			throw new IllegalArgumentException(
				"Numerator and denominator must be defined!"
			);
		}

		if (
			sign != 0 &&
			(den.signum() == 0 || den.compareTo(BigInteger.ZERO) == 0)
		) {
			throw new IllegalArgumentException("Divide by zero!");
		}

		if (
			sign == 0 ||
			num.signum() == 0 ||
			num.compareTo(BigInteger.ZERO) == 0
		) {
			this.sign = 0;
			this.numerator = BigInteger.ZERO;
			this.denominator = BigInteger.ONE;
		} else {
			this.sign = sign;
			this.numerator = num.abs();
			this.denominator = den.abs();
		}

		normalize();
	}

	/**
	 * @return Integer part of this number, truncated toward zero.
	 */
	public final BigInteger integerPart() {
		if (sign == 0 || numerator.compareTo(denominator) < 0) {
			return BigInteger.ZERO;
		} else {
			final BigInteger int_part = numerator.divide(denominator);
			if (sign < 0) {
				return int_part.negate();
			}

			return int_part;
		}
	}

	/**
	 * Normalizes this number.
	 * @return Normalized instance.
	 */
	public final Rational normalize() {
		BigInteger gcd;

		if (
			sign == 0 ||
			numerator.compareTo(BigInteger.ONE) <= 0 ||
			denominator.compareTo(BigInteger.ONE) <= 0
		) {
			if (sign == 0) {
				numerator = BigInteger.ZERO;
				denominator = BigInteger.ONE;
			}
			return this;
		}

		if (sign > 0) {
			sign = 1;
		} else if (sign < 0) {
			sign = -1;
		}

		gcd = numerator.gcd(denominator);
		if (gcd.compareTo(BigInteger.ONE) > 0) {
			numerator = numerator.divide(gcd);
			denominator = denominator.divide(gcd);
		}

		return this;
	}

	/**
	 * Truncates a value to a given number of significant bits.
	 * @param sigBits Number of requires significant bits.
	 * @return Number with this precision. If the number of significant bits
	 * would be equal to or exceed the size of the denominator and numerator
	 * then the result is the same as this number.
	 */
	public final Rational truncate(long sigBits) {
		if (sign == 0) {
			return this.ZERO;
		}

		final int bitLen = Math.min(
			numerator.bitLength(),
			denominator.bitLength()
		);

		final int shift = bitLen < sigBits ? 0 : (int)(bitLen - sigBits);
		if (shift <= 0) {
			return this;
		}

		return new Rational(
			sign,
			numerator.shiftRight(shift),
			denominator.shiftRight(shift)
		).normalize();
	}

	/**
	 * Extracts bits from the numerator or denominator.
	 * If the number of bits to extract is negative or zero
	 * then zero is returned. If the number of bits to
	 * extract is greater than or equal to {@code Long#SIZE - 1}
	 * then {@code Long#SIZE - 1} bits are returned. If index
	 * specified is outside of the range of existing bits,
	 * then the remaining bits are logically padded with
	 * zeroes.
	 * @param startBit Starting bit index to return. An LSB of
	 * the number is indicated by index zero.
	 * @param numBits Number of bits to extract starting at
	 * some index. A negative or zero value returns zero as
	 * the number of bits must be non-zero and negative values
	 * imply zero. As the output is typically a signed long,
	 * if this value is greater than or equal to 63, then the
	 * number of bits set to 63.
	 * @param fromNumerator If true, then bits are extracted
	 * from the numerator. If false, then bits are extracted
	 * from the denominator.
	 * @return Bitset having the value specified.
	 */
	public final long extractBits(
		long startBit,
		int numBits,
		boolean fromNumerator
	) {
		final BigInteger val = fromNumerator ? numerator : denominator;
		long bit = 0;
		long mask = 1;
		final int limit = Math.min(numBits, Long.SIZE - 1);

		final int offset = (int)startBit;
		for (int i = 0; i < limit; ++i) {
			if (val.testBit(offset+i)) {
				bit += mask;
			}
			mask <<= 1;
		}

		return bit;
	}

	/**
	 * Negates a number.
	 * @return Negation of this number.
	 */
	public final Rational negate() {
		if (sign == 0) {
			return ZERO;
		}

		return new Rational(-1 * sign, numerator, denominator);
	}

	/**
	 * Computes the sum of two rational numbers.
	 * @param addend Addend.
	 * @return Sum of addend and this number.
	 */
	public final Rational add(Rational addend) {
		if (addend == null) {
			throw new IllegalArgumentException("Null argument!");
		}

		if (sign == 0) {
			return addend;
		}

		if (addend.sign == 0) {
			return this;
		}

		BigInteger leftTerm = numerator.multiply(addend.denominator);
		BigInteger rightTerm = denominator.multiply(addend.numerator);
		final BigInteger den = denominator.multiply(addend.denominator);
		if (sign < 0) {
			leftTerm = leftTerm.negate();
		}

		if (addend.sign < 0) {
			rightTerm = rightTerm.negate();
		}

		final BigInteger num = leftTerm.add(rightTerm);

		return new Rational(num, den).normalize();
	}

	/**
	 * Computes the difference of two numbers.
	 * @param other Subtrahend (that which is subtracted).
	 * @return Difference of this number and other or
	 * minuend (that from which another is subtracted).
	 */
	public final Rational subtract(final Rational other) {
		if (other == null) {
			throw new IllegalArgumentException("Null argument!");
		}

		if (sign == 0) {
			return other.negate();
		}

		if (other.sign == 0) {
			return this;
		}

		return add(other.negate());
	}

	/**
	 * Computes the product of two numbers. The result is
	 * not normalized.
	 * @param other Multiplicand.
	 * @return Product of multiplicand (this number) and multiplier
	 * (other).
	 */
	public final Rational multiply2(final Rational other) {
		if (other == null) {
			throw new IllegalArgumentException("Null argument!");
		}

		if (sign == 0 || other.sign == 0) {
			return ZERO;
		}

		final BigInteger num = numerator.multiply(other.numerator);
		final BigInteger den = denominator.multiply(other.denominator);

		return new Rational(sign * other.sign, num, den);
	}

	/**
	 * Computes the reciprocal of this number.
	 * @return Reciprocal of this number. The sign and value
	 * of the reciprocal is zero if this number was also zero.
	 */
	private Rational reciprocal() {
		return new Rational(sign, denominator, numerator);
	}

	/**
	 * Computes this number divided by some divisor.
	 * @param divisor Divisor argument.
	 * @return This number divided by the divisor.
	 */
	public final Rational divide(Rational divisor) {
		if (divisor == null) {
			throw new IllegalArgumentException("Null argument!");
		}

		return multiply2(divisor.reciprocal());
	}

	/**
	 * Compares two rational numbers.
	 * @param other Number to compare with this number.
	 * @return Negative number, zero, or positive number if
	 * this number is smaller than, equal to, or larger than other.
	 */
	private int compareValue(Rational other) {
		int comp;

		if (other == null) {
			return 1;
		}

		if (sign != other.sign) {
			return sign < other.sign ? -1 : 1;
		} else if (sign == 0) {
			return 0;
		}

		/*
		 * Try to determine matches
		 * quickly by comparing each
		 * feature.
		 */
		comp = 0;
		boolean done = false;
		final int c1 = numerator.compareTo(other.numerator);
		final int c2 = denominator.compareTo(other.denominator);
		if (c1 == 0 && c2 == 0) {
			comp = 0;
			done = true;
		} else if (c1 >= 0 && c2 <= 0) {
			/*
			 * This means that the dividend is bounded
			 * from below and the divisor is bounded
			 * from above. This means that this number
			 * is larger.
			 */
			comp = 1;
			done = true;
		} else if (c1 <= 0 && c2 >= 0) {
			/*
			 * This means that the dividend is bounded
			 * from above and the divisor is bounded
			 * from below. This means that this number
			 * is smaller.
			 */
			comp = -1;
			done = true;
		}

		/* Check bounds for the rational value. */
		if (done == false) {
			final int lower1 = numerator.bitLength() - denominator.bitLength() - 1;
			final int upper1 = numerator.bitLength() - denominator.bitLength() + 1;
			final int lower2 = other.numerator.bitLength() - other.denominator.bitLength() - 1;
			final int upper2 = other.numerator.bitLength() - other.denominator.bitLength() + 1;

			if (upper1 < lower2) {
				comp = -1;
				done = true;
			} else if (lower1 > upper2) {
				comp = 1;
				done = true;
			}

			if (done == false) {
				final int d1 = numerator.bitLength();
				final int d2 = denominator.bitLength();
				final int d3 = other.numerator.bitLength();
				final int d4 = other.denominator.bitLength();
				final int maxBits = Math.max(d1, d2);
				final int minBits = Math.min(d3, d4);
				final int maxBits2 = Math.max(maxBits, Math.max(d3, d4));
				final int minBits2 = Math.min(maxBits, Math.min(d1, d2));
				final int diff = Math.min(minBits, minBits2) - 8;
				final int b1 = Math.max(0, diff);

				if (b1 > 0 && maxBits2 < 2*b1) {
					final BigInteger n1 = numerator.shiftRight(b1);
					final BigInteger d1_2 = denominator.shiftRight(b1);
					final BigInteger n2 = other.numerator.shiftRight(b1);
					final BigInteger d2_2 = other.denominator.shiftRight(b1);
					final BigInteger diffMult1 = n1.add(BigInteger.ONE).multiply(d2_2.add(BigInteger.ONE));
					final BigInteger diffMult1Comp = d1_2.multiply(n2);

					if (diffMult1.compareTo(diffMult1Comp) < 0) {
						comp = -1;
						done = true;
					} else {
						final BigInteger diffMult2 = n2.add(BigInteger.ONE).multiply(d1_2.add(BigInteger.ONE));
						final BigInteger diffMult2Comp = d2_2.multiply(n1);
						if (diffMult2.compareTo(diffMult2Comp) < 0) {
							comp = 1;
							done = true;
						}
					}
				}
			}
		}

		if (done == false) {
			final BigInteger diffMult = numerator.multiply(other.denominator);
			final BigInteger diffMultComp = denominator.multiply(other.numerator);
			comp = diffMult.compareTo(diffMultComp);
		}

		return sign*comp;
	}

	/**
	 * @return Textual representation of this object.
	 */
	public final String toString() {
		String result;
		if (sign == 0) {
			return "0";
		}

		result = sign < 0 ? "-" : "";
		result += numerator.toString() + " / " + denominator.toString();
		return result;
	}

	/**
	 * Compares this number to another.
	 * @param obj Number to compare.
	 * @return Negative number, zero, or positive number
	 * if other is larger, equal, or smaller than this
	 * number.
	 */
	public final int compareTo(Object obj) {
		return compareValue((Rational)obj);
	}
}
