package com.cynolia.math;

/**
 * Describes a bin in a histogram.
 */
public interface Bin {
	/**
	 * @return Bin number.
	 */
	public int getNumber();

	/**
	 * @return Lower bound of the bin.
	 */
	public double getLowerBound();

	/**
	 * @return Upper bound of the bin.
	 */
	public double getUpperBound();

	/**
	 * @return Number of values in the bin.
	 */
	public double getCount();

	/**
	 * @param number Bin number.
	 */
	public void setNumber(int number);

	/**
	 * @param lowerBound Lower bound of the bin.
	 */
	public void setLowerBound(double lowerBound);

	/**
	 * @param upperBound Upper bound of the bin.
	 */
	public void setUpperBound(double upperBound);

	/**
	 * @param count Number of values in the bin. If fractional values
	 *              can't be tolerated, this must be whole.
	 */
	public void setCount(double count);
}
