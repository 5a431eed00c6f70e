package app.curve;

import static app.curve2.AppLog.logException;
import static app.curve2.LasUtils.allFinite;
import static app.curve2.LasUtils.interpolate;
import static app.curve2.LasUtils.isFiniteValue;

import app.memory.MathUtil;
import app.model.McsValue;
import com.cynolia.data.DoubleVector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Provide equally-spaced sample of a curve over a specified range.
 *
 */
public final class CurveSampler extends NamedObject {

	private CurveVersion dataset = null;
	private double[]     range = null;
	private List         points = null;
	private double       xStart = Double.NaN,
						 xEnd = Double.NaN,
						 spacing = Double.NaN;
	private int          pointCount = -1,
						 exactPoints = -1;

	/**
	 * Sampler for a curve over the given range.
	 */
	public CurveSampler(CurveVersion dataset, final double[] range) {
		this.dataset = dataset;
		this.range = range;
		this.exactPoints = 0;

		// The range needs two finite entries, and the end must exceed the start by at least
		// ULP_TOLERANCE, so a reversed or zero-width range is refused.
		if (this.dataset == null || ! this.dataset.hasData()
						 || ! allFinite(this.range) || this.range.length < 2
						 || this.range [1] < this.range [0] + ULP_TOLERANCE) {

			throw new IllegalArgumentException("Unable to complete curve "
					+ this.dataset + " over " + Arrays.toString(this.range));
		}
	}

	/**
	 * Resample the curve at uniform intervals over the range, filling gaps from
	 * neighbouring values.  When useRange is set, filled points carry the span of
	 * the value range instead of the curve's null value.
	 *
	 * @return true if sampling reached the end of the range
	 */
	public final boolean buildPoints(boolean useRange) {
		this.exactPoints = 0;

		boolean result = false;
		try {
			// determine sampling interval
			double	yStart = this.dataset.getAxis().getStartDepth(),
					yEnd = this.dataset.getAxis().getStopDepth(),
					interval = this.dataset.getAxis().getDepthStep();

			// LAS: prefer well depth axis, if set
			if (this.dataset instanceof LasCurve) {
				LasFileWell well = ((LasCurve) this.dataset).getWell2();
				if (well != null) {
					if (isFiniteValue(well.getStartDepth()))
						yStart = well.getStartDepth();

					if (isFiniteValue(well.getStopDepth()))
						yEnd = well.getStopDepth();

					if (isFiniteValue(well.getDepthStep()))
						interval = well.getDepthStep();
				}
			}


			// Depths within 1% of the interval count as the same position. For example, an
			// interval of 0.5 gives a tolerance of 0.005.
			final double	over = interval / 100.0;

			double  valMin = this.dataset.getYRange()[0], // default range
					valMax = this.dataset.getYRange()[1];

			// preferred input range
			double[] range = this.dataset.getWellCurve().getValues();
			// Values from the well curve override getYRange when finite.
			if (null != range) {
				if (range.length > 0 && isFiniteValue(range[0]))
					valMin = range[0];

				if (range.length > 1 && isFiniteValue(range[1]))
					valMax = range[1];
			}

			// range of good data
			final List dataset = this.dataset.getPoints();

			double depthFirst = Double.NaN,
				   depthLast = Double.NaN;

			int iFirst = -1, iLast = -1;
			for (int i=0; i < dataset.size(); ++i) {
				// ignore empty/garbage samples
				double[] v = ((DoubleVector) dataset.get(i)).getValues();
				if (v != null && v.length >= 2 && isFiniteValue(v[1])) {
					// first/last sample with valid value
					if (iFirst < 0) {
						iFirst = i;
						depthFirst = v [0];
					}
					iLast = i;
					depthLast = v [0];
				}
			}

			// average of first and last valid samples
			double valFirst = 0.0,
				   valLast = 0.0,
				   nFirst = 0.0,
				   nLast = 0.0;

			// Only the first and last twenty indices of the valid span are scanned. Invalid
			// samples among them can leave fewer than ten values at either end.
			for (int i=0; i < 20; ++i) {
				int i0 = iFirst + i,
					i1 = iLast - i;

				// up to ten valid samples from each end
				if (iFirst <= i0 && i0 <= iLast && nFirst < 10.0) {
					double[] v = ((DoubleVector) dataset.get(i0)).getValues();
					if (isFiniteValue(v[1])) {
						valFirst += v[1];
						++nFirst;
					}
				}

				if (iFirst <= i1 && i1 <= iLast && nLast < 10.0) {
					double[] v = ((DoubleVector) dataset.get(i1)).getValues();
					if (isFiniteValue(v[1])) {
						valLast += v[1];
						++nLast;
					}
				}

			}

			// With exactly one value the sum already equals it. With none, the end value stays
			// 0.0.
			if (nFirst > 1.0)
				valFirst /= nFirst;

			if (nLast > 1.0)
				valLast /= nLast;

			// round to containing depth
			this.xStart = yStart + interval * Math.floor((Math.min(yStart, this.range[0])
					- over - yStart) / interval);

			// The end snaps the same way and always lies at least one step past yEnd.
			this.xEnd = yStart + interval * Math.ceil((Math.max(yEnd, this.range[1])
					+ over - yStart) / interval);

			// level on either side
			double[] low = { Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN };
			double highY = Double.NaN, lowY = Double.NaN;
			int iHigh = -1, iLow = -1;

 			double[] high = { Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN };


			// initial capacity should accomodate depth-value pairs and completed
			// curve points
			int capacity = dataset.size()
					+ (int) MathUtil.round((this.xEnd - this.xStart) / interval);

			// The list is stored before filling, so after an exception the partial list is still
			// counted below.
			List resample = Collections.synchronizedList(new ArrayList(capacity));
			this.points = resample;

			// build points from dataset
			double x = this.xStart;
			int iCurrent = 0;
			// An empty point list throws here. The exception is logged, result stays false and
			// pointCount becomes 0.
			double[] v = ((DoubleVector) dataset.get(0)).getValues();
			for (; x <= this.xEnd; x += interval) {

				int         flag = 0;

				// use exact value, if found
				while (v != null && x > v [0] - over) {
					// found value at exact sampling interval?
					flag |= (Math.abs(x - v [0]) < over ? 1 : 0);

					// use value, if available
					double y = v [1];
					// Index codes: 0 is an exact or adjacent value, 1 is before the first valid
					// sample, 8 is after the last, 2 is a short gap interpolated between
					// neighbours, and 4 is a long gap interpolated between local averages.
					int  index = 0;
					double nullValue = this.dataset.getWellCurve().getNullValue();

					// no/invalid value, fill in between exact values
					if (! isFiniteValue(y)) {
						// before first valid value: fill with average of first values
						if (v [0] < depthFirst || iLow < 0) {
							y = valFirst; // no data, or value before first
							index = 1;
						}

						else if (v [0] > depthLast) {
							y = valLast;
							index = 8; // value after last
						}

						// fill in between two points
						else {
							if (v[0] > highY) {
								// next valid values at or after current point
								iHigh = fillUniformPoints(dataset, high, iCurrent);
								DoubleVector v0 = (DoubleVector) dataset.get(iHigh);
								highY = v0.getValues() [0];
							}

							double	xLow = lowY,
									xHigh = highY,
									yLow,
									yHigh;

							// for continuous interval, linearly interpolate between adjacent points
							if (iHigh - iLow < 6) {
								index = 2;
								yLow = iLow < 0 || iLow >= dataset.size()
											   ? Double.NaN
											   : ((DoubleVector) dataset.get(iLow)).getValues()[1];
								yHigh = iHigh < 0 || iHigh >= dataset.size()
											   ? Double.NaN
											   : ((DoubleVector) dataset.get(iHigh)).getValues()[1];
							}

							// for missing interval, linearly interpolate between "local interval" averages
							else {
								index = 4;
								yLow = average(low);
								yHigh = average(high);
							}

							y = interpolate(v [0], xLow, yLow, xHigh, yHigh);
						}

						// augment range by magnitude when resampling
						if (useRange) {
							// Filled points carry the span of the value range, or the curve null
							// value if that is larger.
							nullValue = Math.abs(valMax - valMin);
							if (isFiniteValue(this.dataset.getWellCurve().getNullValue()))
								nullValue = Math.max(nullValue, this.dataset.getWellCurve().getNullValue());
						}
					}

					// enter sample point
					McsValue value = new McsValue(v[0], y, nullValue, true, index);
					resample.add(value);

					if (value.index == 0)
						++this.exactPoints;

					// low holds the last five valid values, newest first, and is used to average
					// across long gaps.
					if (isFiniteValue(v[1])) {
						// remember recent valid values
						for (int j=4; j > 0; --j)
							low [j] = low [j-1];

						low [0] = v [1];
						lowY = v [0];
						iLow = iCurrent;
					}

					++iCurrent;
					// v becomes null past the last sample, so later grid points skip this loop.
					v = iCurrent >= 0 && iCurrent < dataset.size() ? ((DoubleVector) dataset.get(iCurrent)).getValues() : null;
				}


				// enter value at current position - if not already found
				McsValue    value = null;
				if (flag == 0) {
					// fill-in between exact values
					if (x > highY) {
						// next valid values at or after current point
						iHigh = fillUniformPoints(dataset, high, iCurrent);
						DoubleVector v0 = (DoubleVector) dataset.get(iHigh);
						highY = v0.getValues() [0];
					}

					int index;
					double y;

					// outside valid samples: fill with end averages
					if (x < depthFirst) {
						y = valFirst;
						index = 1;
					}
					else if (x > depthLast) {
						y = valLast;
						index = 8;
					}

					// fill in between two points
					else {
						double	xLow = lowY,
								xHigh = highY;

						// for continuous interval, linearly interpolate between adjacent points
						double	yLow,
								yHigh;
						if (iHigh - iLow == 1) {
							index = 0;
							yLow = iLow < 0 || iLow >= dataset.size()
										   ? Double.NaN
										   : ((DoubleVector) dataset.get(iLow)).getValues()[1];
							yHigh = iHigh < 0 || iHigh >= dataset.size()
										   ? Double.NaN
										   : ((DoubleVector) dataset.get(iHigh)).getValues()[1];
						}

						else if (iHigh - iLow < 6) {
							index = 2;
							yLow = iLow < 0 || iLow >= dataset.size()
										   ? Double.NaN
										   : ((DoubleVector) dataset.get(iLow)).getValues()[1];
							yHigh = iHigh < 0 || iHigh >= dataset.size()
										   ? Double.NaN
										   : ((DoubleVector) dataset.get(iHigh)).getValues()[1];
						}

						// for missing interval, linearly interpolate between "local interval" averages
						else {
							index = 4;
							yLow = average(low);
							yHigh = average(high);
						}
						y = interpolate(x, xLow, yLow, xHigh, yHigh);
					}

					// augment range by magnitude when resampling
					double magnitude;
					if (useRange && index != 0) {
						magnitude = Math.abs(valMax - valMin);
						if (isFiniteValue(this.dataset.getWellCurve().getNullValue()))
							magnitude = Math.max(magnitude, this.dataset.getWellCurve().getNullValue());
					}
					else
						magnitude = this.dataset.getWellCurve().getNullValue();

					value = new McsValue(x, y, magnitude, false, index);
				}

				// enter value and inclusion flag
				if (value != null) {
					resample.add(value);
					if (value.index == 0)
						++this.exactPoints;
				}
			}

			// A normal loop exit leaves x past xEnd, so this is false only when an exception
			// skipped it.
			result = x >= this.xEnd - over;
		}
		catch (Exception e) {
			logException("jdbCh3|=M?Rk?v/EnkRwB,L\\NyM%=S8", e);
		}

		this.pointCount = this.points == null ? 0 : this.points.size();

		// This is the mean distance between stored points, not the grid interval, because raw
		// samples sit among the grid points. For example, grid 99.0 to 101.0 at 0.5 gives 5 grid
		// points; with 3 off-grid raw samples that is 8 points and a spacing of 0.25.
		this.spacing = (this.xEnd - this.xStart) / (double) Math.max(1, this.pointCount);

		return result;
	}

	/**
	 * Load the next five valid values, starting at the given index, into target
	 * array, skipping over invalid values.
	 *
	 * @return index of first valid value
	 */
	private static int fillUniformPoints(List points, double[] v, int start) {
		// The result is -1 when no valid value follows start, and the unused slots of v stay NaN.
		int count = 0,
			i = start,
			j = -1;

		for (int k=0; k < 5; ++k)
			v [k] = Double.NaN;

		for (; count < 5 && i < points.size(); ++i) {
			double[]  y = ((DoubleVector) points.get(i)).getValues();
			if (isFiniteValue(y[1])) {
				v [count] = y[1];
				if (j < start)
					j = i;
				++count;
			}
		}

		return j;
	}

	/**
	 * Average valid values in an array.
	 */
	private static double average(final double v[]) {
		double	result = 0.0,
				count = 0.0;

		for (int i=0; i < 5; ++i)
			if (isFiniteValue(v[i])) {
				result += v [i];
				++count;
			}

		// NaN when none of the five entries is finite.
		return count > 0.5 ? result / count : Double.NaN;
	}

	public final int getPointCount() {
		return this.pointCount;
	}

	public final int getExactPoints() {
		return this.exactPoints;
	}

	public final double getSpacing() {
		return this.spacing;
	}

	/**
	 * Point at unified interval of range.
	 */
	public final McsValue getPoint(int index) {
		McsValue result = null;

		if (index >= 0 && index < this.pointCount)
			result = (McsValue) this.points.get(index);

		return result;
	}

	/**
	 * Interpolated point.
	 *
	 * @param targetX position within the sampled range
	 */
	public final McsValue getPointAt(final double targetX) {
		McsValue result = null;

		try {
			if (this.pointCount > 0
					&& this.xStart <= targetX && targetX <= this.xEnd)
			{
				McsValue	value = null,
							before = null,
							after = null;

				// For example, a spacing of 0.25 gives a match tolerance of 0.00005.
				double tolerance = this.spacing / 5000.0;

				// rough position in x-sorted array, then search before/after
				int i = Math.max(0, (int) MathUtil.round((targetX - this.xStart)
						/ this.spacing));

				// Rounding can overshoot the last index near xEnd.
				i = Math.min(i, this.pointCount - 1);

				value = (McsValue) this.points.get(i);

				// current point is good enough
				if (Math.abs(targetX - value.minValue) < tolerance)
					result = (McsValue) value;

				// current point is close, need bounds
				else {
					// search toward lower indices
					if (value.minValue > targetX) {
						after = value;
						for (--i; i >= 0; --i) {
							value = (McsValue) this.points.get(i);
							if (value.minValue > targetX) // still after target
								after = value;
							else { // found point before target
								before = value;
								break;
							}

							if (after != null && before != null)
								break;
						}
					}

					// search toward higher indices
					else {
						before = value;
						for (++i; i < this.pointCount; ++i) {
							value = (McsValue) this.points.get(i);

							if (value.minValue > targetX) { // found point after target
								after = value;
								break;
							}
							else  // still before target
								before = value;

							if (after != null && before != null)
									break;
						}
					}

					// use a bounding point within tolerance
					if (before != null && Math.abs(targetX - before.minValue) < tolerance)
						result = before;

					else if (after != null && Math.abs(targetX - after.minValue) < tolerance)
						result = after;

					// otherwise interpolate between bounding points
					else if (before != null && after != null) {
						// interpolate point on line between values
						double	y = interpolate(targetX, before.minValue, before.maxValue,
									after.minValue, after.maxValue),
								max = Math.max(before.nominal, after.nominal);

						// calculate index from bounding points
						int index = before.index == after.index ? before.index
																: before.index == 8 ? before.index
																: after.index == 1 ? after.index
																: ((int) MathUtil.round((after.minValue - before.minValue)
																		/ this.spacing) < 6 ? 2 : 4);
						result = new McsValue(targetX, y, max, false, index);
					}
				}
			}
		}
		catch (Exception e) {
			logException("vpnOt?)IYK^wK#;Qz/Td!T,DZ#E,V@`D", e);
		}

		// Null when no point lies within tolerance and the target has no point on one side.
		return  result;
	}

	/**
	 * Erase all points, but keep sampling information as it was.
	 */
	public final void clear() {
		if (this.points != null)
			this.points.clear();
	}

	@Override
	public final String toString() {
		return "Complete(" + this.dataset.getFullName() + ")";
	}

}
