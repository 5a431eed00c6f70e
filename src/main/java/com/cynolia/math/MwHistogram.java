package com.cynolia.math;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.function.DoubleConsumer;

/**
 * A histogram of double values with equal-width bins whose range expands to
 * accommodate the values added
 */
public final class MwHistogram implements Iterable<Bin>, DoubleConsumer {
    
    private long count = 0;  // Number of observations
    private double min = Double.POSITIVE_INFINITY;  // Minimum observation
    private double max = Double.NEGATIVE_INFINITY;  // Maximum observation
    private int queueSize = 0;  // Number of observations pending tabulation in histogram bins
    private final int queueCapacity;  // Maximum queue size
    private final double[] queue;  // Pending observations
    
    // Equal-width bins over the accommodated value range
    private final int binCount;  // Number of histogram bins
    final double[] bins;  // The histogram bins
    private double overflow = 0;  // Number of observations at or above the upper bin limit
    
    private boolean approximate = false;  // Set true when accommodating values outside the known range.
    
    private final BinLayout layout;  // Histogram bin range and bin no. -> bounds mapping
    private final BinLayout scratchLayout;  // Scratch layout used while expanding the range
    
    private final HistogramBin leftBin;  // Histogram bin description
    private final HistogramBin rightBin;  // Second scratch histogram bin description
    
    
    /**
     * Constructs a Histogram with a default bin count
     */
    public MwHistogram() {
        this(500);
    }
    

    /**
     * Constructs an empty Histogram.
     * 
     * @param bins
     *            Number of histogram bins (between 2 and 100000)
     */
    public MwHistogram(final int bins) {
        if ((bins < 2) || (bins > 100_000)) { throw new IllegalArgumentException("Bin count " + bins); }
        
        
        // Prepare histogram bins and enqueue
        this.count = 0;
        this.overflow = 0;
        this.queueSize = 0;
        this.approximate = false;
        this.min = Double.POSITIVE_INFINITY;
        this.max = Double.NEGATIVE_INFINITY;
        
        // Initialize histogram bins
        this.binCount = clamp(2, bins, 100_000);
        this.bins = new double[this.binCount];
        
        // Initialize tabulation queue
        this.queueCapacity = clamp(10, (this.binCount / 5), 10 + (this.binCount / 3));
        this.queue = new double[this.queueCapacity];
        
        // Initialize range record
        this.layout = new BinLayout();
        this.scratchLayout = new BinLayout();
        
        // Initialize histogram bin descriptions
        this.leftBin = new HistogramBin();
        this.rightBin = new HistogramBin();
    }
    
    
    @Override
    public final void accept ( double value ) {
        addValue(value);
    }
    
    
    @Override
    public final Iterator<Bin> iterator () {
        return new BinIterator(this);
    }
    
    
    /**
     * Adds a value to the histogram. Non-finite values are ignored.
     * 
     * @param value
     *            Value to be added
     * @return Whether the value was accepted
     */
    private boolean addValue ( final double value ) {
        if (!Double.isFinite(value)) { return false; }
        
        // Add the value, either directly or to the queue
        if (this.count < 1) {
            expand(value);  // First value, immediately accommodate it
        } else {
            if ((value < this.layout.min) || (value > this.layout.max)) {
                this.enqueue(value);
                return true;
            }
        }
        
        addToBin(value);
        return true;
    }
    
    
    /**
     * Expand the known value range to accommodate values, if necessary. The
     * Histogram range is first expanded to include finite values of
     * <code>minMax</code>, then to include all enqueued values. This will
     * estimate the value distribution within the bins, but won't affect the
     * total bin counts. Note that it can be better to use {@link #addValue} and
     * let the queue handle updating the range.
     * 
     * @param minMax
     *            Min and max values of this are folded into the range. Non-
     *            finite values are ignored.
     * @return This
     */
    public final MwHistogram expand ( double... minMax ) {
        
        // Range of new data relative to current range
        double minimum = this.layout.min;
        double maximum = this.layout.max;
        if ((minMax != null) && (minMax.length > 0)) {
            for (double value : minMax) {
                if (Double.isFinite(value)) {
                    minimum = min(minimum, value);
                    maximum = max(maximum, value);
                }
            }
        }
        if (this.queueSize > 0) {
            for (int i = 0; i < this.queueSize; ++i) {
                minimum = min(minimum, this.queue[i]);
                maximum = max(maximum, this.queue[i]);
            }
        }
        if (!Double.isFinite(minimum) || !Double.isFinite(maximum)) { return this; }
        
        if (this.count < 1) {
            // First data. No redistribution of counts necessary.
            BinLayout.configure(layout, minimum, maximum, this.binCount);
        } else {
            // Accommodate the new data
            if (minimum < this.layout.min) {
                expandLower(minimum);
            }
            if (maximum > this.layout.max) {
                expandUpper(maximum);
            }
        }
        
        return this;
    }
    
    
    /**
     * Clears the histogram for re-use, including discarding any queued values
     * 
     * @return This
     */
    private MwHistogram reset () {
        // Revert to an initial state
        this.count = 0;
        this.queueSize = 0;
        this.overflow = 0.0;
        this.approximate = false;
        this.min = Double.POSITIVE_INFINITY;
        this.max = Double.NEGATIVE_INFINITY;
        
        // Revert to default bin mapping fields
        layout.binCount = 0;
        layout.min = Double.POSITIVE_INFINITY;
        layout.max = Double.NEGATIVE_INFINITY;
        layout.range = Double.NaN;
        layout.binsPerUnit = Double.NaN;
        layout.binWidth = Double.NaN;
        
        // Clear bin counts
        for (int i = 0; i < this.bins.length; ++i) {
            this.bins[i] = 0;
        }
        
        return this;
    }
    
    
    /**
     * @return Minimum value. May be an outlier if this Histogram
     *         {@link #approximate approximates}. {@link Double#NaN} if this has
     *         no data.
     */
    private double getMinimum () {
        if (this.count > 0) {
            this.flushQueue();
            return this.min;
        }
        return Double.NaN;
    }
    
    
    /**
     * @return Maximum value. May be an outlier if this Histogram
     *         {@link #approximate approximates}. {@link Double#NaN} if this has
     *         no data.
     */
    public final double getMaximum () {
        if (this.count > 0) {
            this.flushQueue();
            return this.max;
        }
        return Double.NaN;
    }
    
    
    /**
     * @return Number of values in this Histogram. Always finite.
     */
    public final long getCount () {
        if (this.count > 0) {
            this.flushQueue();
        }
        return this.count;
    }
    
    
    /**
     * Estimates the value that has the given percentage of the observations at
     * or above it. This may approximate to the undercounted outliers.
     * 
     * @param percent
     *            A percentile from 0 to 100
     * @return A value scaled by this, or {@link Double#NaN} if this has no data
     *         or the percentile is non-finite
     */
    public final double getPercentile ( final double percent ) {
        
        // Check arguments
        if (!Double.isFinite(percent) || (this.count < 1)) { return Double.NaN; }
        
        // Empty queue
        this.flushQueue();
        
        // Percentiles count down from the top, so the extremes need special handling
        if (percent >= 100) { return this.min; }
        if (percent <= 0) { return this.max + Math.ulp(this.max); }
        
        // Anything else is estimated
        double estRangeOffset = (percent * 0.01) * this.count;
        
        // Within the overflow
        if (estRangeOffset <= this.overflow) { return this.max; }
        
        // OK, we're left with bin estimation
        double pos = this.overflow;
        for (int i = this.layout.binCount - 1; i >= 0; --i) {
            if (pos + this.bins[i] >= estRangeOffset) {
                // This bin is part of the accumulation. Estimate value,
                // interpolate within this bin from upper bound down
                double binWidth = this.layout.binWidth;
                double frac = ((estRangeOffset - pos) * binWidth) / this.bins[i];
                double upper = (this.layout.min + ((i + 1) * binWidth));
                return upper - frac;
            }
            
            // Prepare for next bin
            pos += this.bins[i];
        }
        
        // At bottom of all bins. Must be rounding problem.
        return this.min;
    }
    
    
    /**
     * @param binNumber
     *            Number of the bin to be described, from 0 to the bin count -
     *            1. Numbers outside describe bins beyond the range.
     * @param result
     *            A Bin to be populated. If null, a Bin is created and returned.
     * @return A Bin describing the given bin
     */
    public final Bin getBin ( final int binNumber, Bin result ) {
        // Ensure we have a Bin to write to
        if (result == null) {
            result = new HistogramBin();
        }
        
        // Check argument
        if (this.count > 0) {
            this.flushQueue();
            
            // Describe the specified bin
            result.setNumber(binNumber);
            result.setLowerBound(this.layout.min + (binNumber * this.layout.binWidth));
            result.setUpperBound(this.layout.min + ((binNumber + 1) * this.layout.binWidth));
            if ((binNumber >= 0) && (binNumber < this.bins.length)) {
                result.setCount(this.bins[binNumber]);
            } else if (binNumber == this.bins.length) {
                result.setCount(this.overflow);
            } else {
                result.setCount(0.0);
            }
        } else {
            result.setNumber(0);
            result.setLowerBound(Double.NaN);
            result.setUpperBound(Double.NaN);
            result.setCount(Double.NaN);
        }
        
        // Done
        return result;
    }
    
    
    /**
     * @param value
     *            A value to be located in a bin. Must be finite. Flushes the
     *            queue if this has data.
     * @param result
     *            A Bin to be populated. If null, a Bin is created and returned.
     * @return A Bin describing the bin enclosing a value
     */
    private Bin getBinForValue ( final double value, Bin result ) {
        // Ensure finite
        if (!Double.isFinite(value)) { throw new IllegalArgumentException("Value " + value); }
        
        // Map to a bin number
        int number = 0;
        if ((this.count > 0)) {
            this.flushQueue();
            double binOffset;
            binOffset = (value - this.layout.min) * this.layout.binsPerUnit;
            if ((binOffset < Integer.MIN_VALUE) || (binOffset > Integer.MAX_VALUE)) { throw new IllegalArgumentException("Value " + value); }
            number = (int) Math.round(Math.floor(binOffset));
        }
        
        // Return a Bin describing the enclosing bin
        return getBin(number, result);
    }
    
    
    /**
     * Counts the observations that can be assumed to lie between limits. The
     * result includes an approximation of any outliers in the overflow or in
     * the first or last bins of this Histogram. However, the values of
     * outliers can only be assumed to lie within the range of those bins, so
     * they may not be reliably counted between narrow limits.
     * 
     * @param low
     *            Lowest value to include. Inclusive. A finite real number.
     * @param high
     *            Highest value to include. Inclusive. A finite real number.
     * @param out
     *            Array to be populated with the equivalent counts within
     *            equal-width bins from the lower to the higher limit. The
     *            length must be positive. Not null. Contents are entirely
     *            replaced. Counts are constructed by splitting the bins of this
     *            Histogram, so they are likely to include fractional parts.
     * @param sharedEnds
     *            Whether bins at the ends of <code>out</code> may be assumed to
     *            include both borders.
     * @return Total count in the extracted array
     */
    private double countInRange ( final double low, final double high, final double[] out, final boolean sharedEnds ) {
        
        // Check arguments
        if (!Double.isFinite(low) || !Double.isFinite(high)) { throw new IllegalArgumentException("Limits: " + low + " - " + high); }
        if ((out == null) || (out.length < 1)) { throw new IllegalArgumentException("Array: " + out); }
        final double maximum = max(low, high);
        final double minimum = min(low, high);
        
        final double allowedMin = maximum;
        double total = 0;
        
        // Clear array
        for (int i = 0; i < out.length; ++i) {
            out[i] = 0;
        }
        
        // Check for data
        if (this.count > 0) {
            this.flushQueue();
            
            // Only ranges overlapping the bins get counts
            if ((this.layout.min <= allowedMin) && (this.layout.max >= minimum)) {
                
                // Distribute fractional counts into the new ranges
                total = redistribute(out, BinLayout.configure(new BinLayout(), minimum, allowedMin, out.length), true, sharedEnds);
            }
        }
        
        return total;
    }
    
    
    @Override
    public final String toString () {
        StringBuilder buffer = new StringBuilder();
        buffer.append("MwHistogram:");
        
        if (this.count < 1) {
            buffer.append(" (empty)");
        } else {
            if (this.approximate) {
                buffer.append(" approximate");
            }
            buffer.append(" bins:").append(this.layout.binCount);
            buffer.append(" counted:").append(this.count);
            if (this.queueSize > 0) {
                buffer.append(" queued:").append(this.queueSize);
            }
            buffer.append(" observed:[").append(this.min).append(",").append(this.max).append("]");
            if ((this.layout.min < this.min) || (this.layout.max > this.max)) {
                buffer.append(" accommodated:[").append(this.layout.min).append(",").append(this.layout.max).append("]");
            }
            if (this.overflow > 0) {
                buffer.append(" #").append(this.overflow).append("@").append(this.layout.max);
            }
        }
        
        return buffer.toString();
    }
    
    
    /**
     * Adds an observation to a {@link #bins histogram bin}. The Histogram range
     * must have been expanded as necessary to accommodate the value. Other
     * changes aren't made.
     * 
     * @param value
     *            Value to be added. Values at or above the upper limit are
     *            counted in the overflow.
     */
    private void addToBin ( final double value ) {
        
        if (value >= this.layout.max) {
            ++this.overflow;
        } else {
            // Compute the 0-based target bin
            final int targetBin = binIndex(value, this.layout);
            ++this.bins[targetBin];
        }
        
        // Update observed range and count
        this.min = min(this.min, value);
        this.max = max(this.max, value);
        ++this.count;
    }
    
    
    /**
     * Appends a value to the queue
     * 
     * @param value
     *            Value to be queued. Not checked.
     */
    private void enqueue ( final double value ) {
        assert (this.queueSize >= 0) && (this.queueSize < this.queueCapacity);
        this.queue[this.queueSize++] = value;
        
        // Flush the queue if it is now full
        if (this.queueSize >= this.queueCapacity) {
            this.flushQueue();
        }
    }
    
    
    /**
     * Clears the queue, adding values to the histogram. Always expands the
     * histogram range to accommodate the queued values.
     */
    private void flushQueue () {
        if (this.queueSize > 0) {
            // Expand range and adjust bin locations
            this.expand();
            
            // Flush the queued observations
            for (int i = 0; i < this.queueSize; ++i) {
                addToBin(this.queue[i]);
                this.queue[i] = 0;
            }
            this.queueSize = 0;
        }
    }
    
    
    /**
     * Makes the histogram bins accommodate a lower minimum. The counts in the
     * bins will be redistributed to represent values in the new ranges.
     * 
     * @param newMin
     *            Minimum to accommodate. A valid real number.
     */
    private final void expandLower ( final double newMin ) {
        final double newMax = layout.max;
        
        // Check if the range is expanding
        if (newMin < this.layout.min) {
            // Distribute the counts into the new range.
            BinLayout.configure(this.scratchLayout, newMin, newMax, this.binCount);
            this.redistribute(this.bins, this.scratchLayout, false, false);
            
            // Update the histogram range
            BinLayout.copy(this.layout, this.scratchLayout);
            
            // Set the approximate flag if not the first value
            if (this.count > 0) {
                this.approximate = true;
            }
        }
    }
    
    
    /**
     * Makes the histogram bins accommodate a higher maximum. The counts in the
     * bins, including the overflow, will be redistributed to represent values
     * in the new ranges.
     *
     * @param newMax
     *            Maximum to accommodate. A valid real number.
     */
    private final void expandUpper ( final double newMax ) {
        final double newMin = layout.min;
        
        // Check if the range is expanding
        if (newMax > this.layout.max) {
            // Distribute the counts into the new range.
            BinLayout.configure(this.scratchLayout, newMin, newMax, this.binCount);
            this.redistribute(this.bins, this.scratchLayout, true, false);
            
            // Update the histogram range
            BinLayout.copy(this.layout, this.scratchLayout);
            this.overflow = 0;
            
            // Set the approximate flag if not the first value
            if (this.count > 0) {
                this.approximate = true;
            }
        }
    }
    
    
    /**
     * Redistributes bin counts into a new range of bins. Distributes counts
     * evenly across the original bins. Also tallies the overflow.
     * 
     * @param outCounts
     *            Array to be filled with the equivalent counts within the new
     *            bins. The length must equal the bin count of outLayout. It
     *            may be the bins of this Histogram. Not null.
     * @param outLayout
     *            Mapping of output array bin numbers to a value range. Not null
     * @param rightToLeft
     *            Walk the bins in ascending bin order if true, descending
     *            otherwise
     * @param sharedEnds
     *            Whether bins at the ends of <code>out</code> may be assumed to
     *            include both borders.
     * @return The total count distributed
     */
    private final double redistribute ( final double[] outCounts, final BinLayout outLayout, final boolean rightToLeft, final boolean sharedEnds ) {
        double totalPartial = 0.0;
        final boolean reverse = !rightToLeft;  // For convenience
        
        // Find the bins holding the observed min and max, unless they lie on the range limits
        final int minLimitBin = (this.min <= this.layout.min ? -1 : locate(this.min, this.layout, this.leftBin));
        final int maxLimitBin = (this.max >= this.layout.max ? -1 : locate(this.max, this.layout, this.leftBin));
        
        // Start both bins at the first bin in the walking direction
        HistogramBin.place(this.leftBin, this.layout, rightToLeft ? 0 : this.layout.binCount - 1);
        HistogramBin.place(this.rightBin, outLayout, rightToLeft ? 0 : outLayout.binCount - 1);
        this.leftBin.count = this.bins[this.leftBin.number];
        
        // The fraction of the current source bin not yet assigned
        double binLeftFrac = 1.0;
        
        // Narrow the bins holding the observed extremes to the observed range
        if (this.leftBin.number == minLimitBin) {
            this.leftBin.lower = this.min - Math.ulp(this.min);
        }
        if (this.leftBin.number == maxLimitBin) {
            this.leftBin.upper = this.max + Math.ulp(this.max);
        }
        
        // Redistribute counts into new bins
        while ((rightToLeft && (leftBin.number < layout.binCount) && (rightBin.number < outLayout.binCount)) || (reverse && (leftBin.number >= 0) && (rightBin.number >= 0))) {
            
            // Tabulate partial bin values into the right bins
            if (binLeftFrac > 0 && leftBin.count > 0) {
                // Where exactly does the left bin overlap the right bin
                final double rightFrac = overlapFraction(leftBin, rightBin, binLeftFrac);
                
                // Add the appropriate fraction of the left bin to the right
                if (rightFrac > 0) {
                    rightBin.count += leftBin.count * rightFrac;
                    
                    // Any portion of the left bin that wasn't used is used next
                    binLeftFrac -= rightFrac;
                }
            }
            
            // Decide which bins to advance in the walking direction
            final boolean advLeft;
            final boolean advRight;
            if (rightToLeft) {
                // Increasing bin number
                advLeft = (leftBin.upper <= rightBin.upper) || (leftBin.count <= 0) || (binLeftFrac <= 0);
                advRight = rightBin.upper <= leftBin.upper;
            } else if (reverse) {
                // Decreasing bin number
                advLeft = (leftBin.lower >= rightBin.lower) || (leftBin.count <= 0) || (binLeftFrac <= 0);
                advRight = rightBin.lower >= leftBin.lower;
            } else {
                advLeft = false;
                advRight = false;
            }
            
            // Advance left bin.
            if (advLeft) {
                // Advance to next bin
                HistogramBin.step(leftBin, this.layout, rightToLeft);
                if ((rightToLeft && leftBin.number < bins.length) || (reverse && leftBin.number >= 0)) {
                    leftBin.count = bins[leftBin.number];
                }
                
                // No fraction has been used yet
                binLeftFrac = 1;
                
                // Narrow the bins holding the observed extremes
                if (leftBin.number == minLimitBin) {
                    leftBin.lower = this.min - Math.ulp(this.min);
                }
                if (leftBin.number == maxLimitBin) {
                    leftBin.upper = this.max + Math.ulp(this.max);
                }
            }
            
            // Advance right bin, storing its count
            if (advRight) {
                outCounts[rightBin.number] = rightBin.count; 
                totalPartial += outCounts[rightBin.number];
                HistogramBin.step(rightBin, outLayout, rightToLeft);
            }
        }
        
        // Record the final right bin
        if ((0 <= rightBin.number) && (rightBin.number < outLayout.binCount)) {
            outCounts[rightBin.number] = this.rightBin.count;
            totalPartial += outCounts[rightBin.number];
            
            // Zero the bins that weren't reached
            final int lowerIndex = rightToLeft ? rightBin.number + 1 : 0;
            final int upperIndex = rightToLeft ? outLayout.binCount : rightBin.number;
            for (int i = lowerIndex; i < upperIndex; ++i) {
                outCounts[i] = 0;
            }
        }
        
        // Set overflow
        if (outLayout.min <= this.layout.max) {
            // There's some existing overflow to count
            if ((this.layout.max < outLayout.max) || ((sharedEnds) && (this.layout.max <= outLayout.max))) {
                // Add to the bin holding the old upper limit
                final int targetBin = binIndex(this.layout.max, outLayout);
                outCounts[targetBin] += this.overflow;
                totalPartial += this.overflow;
            } else if ((sharedEnds) && (outLayout.max < this.layout.max)) {
                // Only the top edge of the new range is included, count a
                // fraction
                final int targetBin = binIndex(outLayout.max, this.layout);
                if (this.bins[targetBin] > 0) {
                    final double targetFraction = this.bins[targetBin] * Math.ulp(outLayout.max) * this.layout.binsPerUnit;
                    outCounts[outLayout.binCount - 1] += targetFraction;
                }
            }
        }
        
        // Return total count distributed
        return totalPartial;
    }
    
    
    /**
     * @param ofPos
     *            Position to be located in <code>storedIn</code>
     * @param storedIn
     *            A Histogram range mapping
     * @param bin
     *            Bin to be edited to describe the bin holding
     *            <code>ofPos</code>. Not null
     * @return Bin no. of the value, 0 to binCount - 1. -1 if <code>ofPos</code>
     *         doesn't lie strictly inside the bounds of that bin
     */
    private static final int locate ( final double ofPos, final BinLayout storedIn, final HistogramBin bin ) {
        // Locate the bin for the value
        final int number = binIndex(ofPos, storedIn);
        HistogramBin.place(bin, storedIn, number);
        
        // Check that it's inside the bin
        if ((bin.lower < ofPos) && (ofPos < bin.upper)) { return number; }
        return -1;
    }
    
    
    /**
     * @param value
     *            A position to be located
     * @param in
     *            A range mapping. It may be the {@link #layout Histogram
     *            range} or an arbitrary range.
     * @return The bin number for the value in a range mapping, limited to the
     *         bins of the mapping
     */
    private static final int binIndex ( final double value, final BinLayout in ) {
        final double binsPerUnit = in.binsPerUnit;
        
        // Check arguments
        if (in.range <= 0) { return 0; }
        if (value <= in.min) { return 0; }
        if (value >= in.max) { return in.binCount - 1; }
        
        // Compute bucket number
        final double posInUnits = (value - in.min);
        final double binOffset = posInUnits * binsPerUnit;
        long safeBinOffset = (long) Math.floor(binOffset);
        
        // Re-cast into range
        final int number = clamp(0, (int) safeBinOffset, in.binCount - 1);
        return number;
    }
    
    
    /**
     * Finds how much of an old bin fits into a new bin
     *
     * @param subBin
     *            Bin containing sub-value counts. Not null. Not checked.
     * @param superBin
     *            Bin containing super-value counts. Not null. Not checked.
     * @param supplyLimit
     *            Maximum remaining value that can be withdrawn from
     *            <code>subBin</code>. Should be a fraction from 0 to 1, but not
     *            checked.
     * @return Fraction of <code>subBin</code> overlapping <code>superBin</code>
     *         from 0 to <code>supplyLimit</code>
     */
    private static final double overlapFraction ( final HistogramBin subBin, final HistogramBin superBin, final double supplyLimit ) {
        final double subBinLower = subBin.lower;
        final double subBinUpper = subBin.upper;
        final double superBinLower = superBin.lower;
        final double superBinUpper = superBin.upper;
        
        double fraction;
        
        // Compute fraction
        if ((subBinLower > superBinUpper) || (subBinUpper < superBinLower)) {
            // No overlap. Nothing to supply.
            fraction = 0;
        } else if ((superBinLower <= subBinLower) && (subBinUpper <= superBinUpper)) {
            // Entirely enclosed within the super-bin
            fraction = 1;
        } else {
            // Partial overlap, supply the overlapping part
            double thisLow = max(subBinLower, superBinLower);
            double thisHigh = min(subBinUpper, superBinUpper);
            fraction = (thisHigh - thisLow) / (subBinUpper - subBinLower);
        }
        
        // Limit the fraction to the supply remaining
        return clamp(0, fraction, supplyLimit);
    }
    
    
    /**
     * Limits a value to a range
     *
     * @param lower
     *            Smallest number to return
     * @param value
     *            Preferred value
     * @param upper
     *            Largest number to return
     * @return <code>value</code>, if it is from <code>lower</code> to
     *         <code>upper</code>, <code>lower</code> if <code>value</code> is
     *         smaller, <code>upper</code> if larger
     */
    private static final int clamp ( final int lower, final int value, final int upper ) {
        if (value <= lower) { return lower; }
        if (value >= upper) { return upper; }
        return value;
    }
    
    
    /**
     * Limits a value to a range
     *
     * @param lower
     *            Smallest number to return
     * @param value
     *            Preferred value
     * @param upper
     *            Largest number to return
     * @return <code>value</code>, if it is from <code>lower</code> to
     *         <code>upper</code>, <code>lower</code> if <code>value</code> is
     *         smaller, <code>upper</code> if larger
     */
    private static final double clamp ( final double lower, final double value, final double upper ) {
        if (value <= lower) { return lower; }
        if (value >= upper) { return upper; }
        return value;
    }
    
    
    /**
     * @param subject
     *            First number
     * @param other
     *            Second number
     * @return The argument that's larger, or the second argument if not
     *         larger
     */
    final static double max ( final double subject, final double other ) {
        return (subject > other ? subject : other);
    }


    /**
     * @param subject
     *            First number
     * @param other
     *            Second number
     * @return The argument that's smaller, or the second argument if not
     *         smaller
     */
    final static double min ( final double subject, final double other ) {
        return (subject < other ? subject : other);
    }


    /**
     * Runs the tests selected by the arguments
     *
     * @param args
     *            Arguments containing "unit", "dist", "perf" or "count" select
     *            those tests. All run if none is selected.
     */
    public static void main ( String... args ) {
        // Parse args
        boolean doUnit = false;
        boolean doDist = false;
        boolean doPerf = false;
        boolean doCount = false;
        if ((args != null) && (args.length > 0)) {
            for (String arg : args) {
                if (arg != null) {
                    arg = arg.trim().toLowerCase();
                    
                    if (arg.contains("unit")) {
                        doUnit = true;
                    }
                    if (arg.contains("dist")) {
                        doDist = true;
                    }
                    if (arg.contains("perf")) {
                        doPerf = true;
                    }
                    if (arg.contains("count")) {
                        doCount = true;
                    }
                }
            }
        }
        
        // Decide what to run
        final boolean doAll = (!doUnit && !doDist && !doPerf && !doCount);
        if (doAll) {
            doUnit = doDist = doPerf = doCount = true;
        }
        
        if (doUnit || doDist) {
            System.out.println("Unit tests:");
        }
        
        if (doUnit) {
            System.out.println("  boundedInt        " + (testBoundedInt() ? "Pass" : "Fail"));
            System.out.println("  boundedDouble     " + (testBoundedDouble() ? "Pass" : "Fail"));
            System.out.println("  max               " + (testMax() ? "Pass" : "Fail"));
            System.out.println("  min               " + (testMin() ? "Pass" : "Fail"));
            System.out.println("  Histo             " + (testRange() ? "Pass" : "Fail"));
            System.out.println("  Binfo             " + (testBinfo() ? "Pass" : "Fail"));
            System.out.println("  getBinFor         " + (testGetBinFor() ? "Pass" : "Fail"));
            System.out.println("  computeOverFrac   " + (testComputeOverFrac() ? "Pass" : "Fail"));
            System.out.println("  getInteriorToBin  " + (testGetInteriorToBin() ? "Pass" : "Fail"));
            System.out.println("  constructors      " + (testConstructors() ? "Pass" : "Fail"));
            System.out.println("  clear             " + (testClear() ? "Pass" : "Fail"));
            System.out.println("  Descriptive       " + (testGetDescriptive() ? "Pass" : "Fail"));
            System.out.println("  Iterable          " + (testIterable() ? "Pass" : "Fail"));
        }
        
        if (doDist) {
            System.out.println("  distributeCounts  " + (testDistributeCounts() ? "Pass" : "Fail"));
        }
        
        if (doUnit) {
            // Run unit test part 2
            System.out.println("  Expand            " + (testExpand() ? "Pass" : "Fail"));
            System.out.println("  binValue          " + (testBinValue() ? "Pass" : "Fail"));
            System.out.println("  accommodate       " + (testAccommodate() ? "Pass" : "Fail"));
            System.out.println("  Queue             " + (testQueue() ? "Pass" : "Fail"));
            System.out.println("  countValue        " + (testCountValue() ? "Pass" : "Fail"));
            System.out.println("  MinMaxTotal       " + (testMinMaxTotal() ? "Pass" : "Fail"));
            System.out.println("  getBinNumber      " + (testGetBinNumber() ? "Pass" : "Fail"));
            System.out.println("  getBinForValue    " + (testGetBinForValue() ? "Pass" : "Fail"));
            System.out.println("  estimateP         " + (testEstimateP() ? "Pass" : "Fail"));
            System.out.println("  extractBinCounts  " + (testExtractBinCounts() ? "Pass" : "Fail"));
        }
        
        if (doPerf) {
            // Run performance tests
            runPerformanceTest();
        }

        if (doCount) {
            // Run the count approximation test
            runCountApproximationTest();
        }
    }

    
    private static boolean testBoundedInt () {
        
        final int results[] = { clamp(-16, -8976, -4), clamp(-16, 4, -4), clamp(-16, 324, -4),
                clamp(-8, -987, 7), clamp(-8, -8, 7), clamp(-8, 7, 7),
                clamp(-40, -87, 0), clamp(-40, -27, 0), clamp(-40, 3245, 0),
                clamp(0, -6, 987675), clamp(0, 0, 987675), clamp(0, 987675, 987675),
                clamp(2345, 77, 987675), clamp(2345, 4444, 987675), clamp(2345, 1000000, 987675),
                clamp(444, -88, 987675), clamp(444, 8766, 987675), clamp(444, 987676, 987675),
                clamp(55, 345, 45234), clamp(55, -999, 45234), clamp(55, 7777777, 45234),
        };
        final int expected[] = { -16, -4, -4,
                -8, -8, 7,
                -40, -27, 0,
                0, 0, 987675,
                2345, 4444, 987675,
                444, 8766, 987675,
                345, 55, 45234,
        };
        
        // Report result
        return (Arrays.equals(results, expected));
    }
    
    
    private static boolean testBoundedDouble () {
        
        final double results[] = { clamp(-99., -99.1, -1.4), clamp(-25., -18., -7.), clamp(-328476.8, -44., -675.), clamp(-867., -872134.44, 0.),
                clamp(-1., -0.0234675, 0.), clamp(-0.003, 0.1234, 0.), clamp(0., -1.1234, 0.005), clamp(0., 0.87654, 1.006),
                clamp(0., 346.00002, 346.), clamp(1., 0.234, 82435.346), clamp(45., 456.34, 765.1243), clamp(46876., 9999999., 8768765.),
        };
        final double expected[] = { -99., -18., -675., -867.,
                -0.0234675, 0., 0., 0.87654,
                346., 1., 456.34, 8768765.
        };
        
        // Report result
        boolean r = true;
        for (int i = 0; i < results.length; ++i) {
            r = r && approxEquals(expected[i], results[i], 0);
        }
        return r;
    }
    
    
    private static boolean testMax () {
        // Set up
        final double results[] = { max(-1., 0.0023), max(-876., -4.), max(0.007, 0.0000008), max(Double.POSITIVE_INFINITY, 3248570.0),
                max(Double.NEGATIVE_INFINITY, 3248570.0), max(345., 3248570.0) };
        final double expected[] = { 0.0023, -4., 0.007, Double.POSITIVE_INFINITY,
                3248570.0, 3248570.0 };
        
        // Decide
        boolean r = true;
        for (int i = 0; i < results.length; ++i) {
            r = r && approxEquals(expected[i], results[i], 0);
        }
        return r;
    }
    
    
    private static boolean testMin () {
        // Set up
        final double results[] = { min(-1., 0.0023), min(-876., -4.), min(0.007, 0.0000008), min(67., Double.NEGATIVE_INFINITY),
                min(Double.POSITIVE_INFINITY, 67.), min(345., 3248570.0) };
        final double expected[] = { -1., -876., 0.0000008, Double.NEGATIVE_INFINITY,
                67., 345. };
        
        // Decide
        boolean r = true;
        for (int i = 0; i < results.length; ++i) {
            r = r && approxEquals(expected[i], results[i], 0);
        }
        return r;
    }
    
    
    private static boolean testRange () {
        // Set up
        final BinLayout r1 = new BinLayout();
        final BinLayout r2 = new BinLayout();
        final BinLayout r3 = new BinLayout();
        BinLayout.configure(r1, 0, 11, 10);
        BinLayout.copy(r3, r1);
        
        r2.binCount = 10;
        r2.min = 0;
        r2.max = 11;
        r2.range = 11.0;
        r2.binWidth = 1.1;
        r2.binsPerUnit = 0.9090909090909091;
        
        // Decide
        boolean result = layoutsEqual(r1, r2) && layoutsEqual(r1, r3) && layoutsEqual(r2, r3);
        if (!result) { return result; }
        
        // Limits given in reverse order
        BinLayout.configure(r1, 1006, -6586.4, 666);
        BinLayout.copy(r3, r1);
        
        r2.binCount = 666;
        r2.min = -6586.4;
        r2.max = 1006;
        r2.range = 7592.4;
        r2.binWidth = 11.4;
        r2.binsPerUnit = 0.08771929824561403;
        
        // Decide
        result = layoutsEqual(r1, r2) && layoutsEqual(r1, r3) && layoutsEqual(r2, r3);
        return result;
    }
    
    
    private static boolean testBinfo () {
        // Set up
        final BinLayout r = new BinLayout();
        BinLayout.configure(r, -6586.4, 1006.0, 666);
        final HistogramBin b1 = new HistogramBin();
        b1.setNumber(8);
        b1.setLowerBound(-11);
        b1.setUpperBound(23.45);
        b1.setCount(878.0074);
        
        // Check accessors
        boolean result = (b1.number == b1.getNumber());
        if (!result) { return result; }
        result = approxEquals(b1.lower, b1.getLowerBound(), 0);
        if (!result) { return result; }
        result = approxEquals(b1.upper, b1.getUpperBound(), 0);
        if (!result) { return result; }
        result = approxEquals(b1.count, b1.getCount(), 0);
        if (!result) { return result; }
        
        final HistogramBin b2 = new HistogramBin();
        HistogramBin.place(b1, r, -1);
        b2.number = -1;
        b2.lower = -6597.8;
        b2.upper = -6586.4;
        b2.count = 0;
        
        // Decide
        result = binsEqual(b1, b2);
        if (!result) { return result; }
        
        // Check that positioning works correctly
        HistogramBin.place(b1, r, 0);
        b2.number = 0;
        b2.lower = -6586.4;
        b2.upper = -6575.0;
        b2.count = 0;
        
        // Decide
        result = binsEqual(b1, b2);
        if (!result) { return result; }
        
        // Check that positioning works correctly
        HistogramBin.place(b1, r, 44);
        b2.number = 44;
        b2.lower = -6084.8;
        b2.upper = -6073.4;
        b2.count = 0;
        
        // Decide
        result = binsEqual(b1, b2);
        if (!result) { return result; }
        
        // Check that positioning works correctly
        HistogramBin.place(b1, r, 665);
        b2.number = 665;
        b2.lower = 994.6;
        b2.upper = 1006.0;
        b2.count = 0;
        
        // Decide
        result = binsEqual(b1, b2);
        if (!result) { return result; }
        
        // Check that positioning works correctly
        HistogramBin.place(b1, r, 666);
        b2.number = 666;
        b2.lower = 1006;
        b2.upper = 1017.4;
        b2.count = 0;
        
        // Decide
        result = binsEqual(b1, b2);
        if (!result) { return result; }
        
        // Try a different layout
        BinLayout.configure(r, 10.0, 110.0, 50);
        HistogramBin.place(b1, r, 20);
        b2.number = 20;
        b2.lower = 50;
        b2.upper = 52;
        b2.count = 0;
        
        // Decide
        result = binsEqual(b1, b2);
        if (!result) { return result; }
        
        // Increment
        HistogramBin.step(b1, r, true);
        b2.number = 21;
        b2.lower = 52;
        b2.upper = 54;
        b2.count = 0;
        
        // Decide
        result = binsEqual(b1, b2);
        if (!result) { return result; }
        
        // Decrement
        HistogramBin.step(b1, r, false);
        HistogramBin.step(b1, r, false);
        b2.number = 19;
        b2.lower = 48;
        b2.upper = 50;
        b2.count = 0;
        
        // Decide
        result = binsEqual(b1, b2);
        return result;
    }
    
    
    private static boolean testGetBinFor () {
        // Zero-width range
        final BinLayout r = new BinLayout();
        BinLayout.configure(r, 10.0, 10.0, 666);
        boolean result = (0 == binIndex(-1.0, r)) && (0 == binIndex(-0.03, r)) && (0 == binIndex(0.0, r))
                && (0 == binIndex(0.00001, r)) && (0 == binIndex(4.0, r)) && (0 == binIndex(9.99, r))
                && (0 == binIndex(10.0, r)) && (0 == binIndex(10.001, r)) && (0 == binIndex(20.0, r));
        if (!result) { return result; }
        
        // Check other range
        BinLayout.configure(r, -6586.4, 1006.0, 666);
        result = (0 == binIndex(-6586.5, r)) && (0 == binIndex(-6586.4, r)) && (0 == binIndex(-6580.0, r))
                && (0 == binIndex(-6575.0000001, r)) && (1 == binIndex(-6574.9999999, r)) && (1 == binIndex(-6570.0, r))
                && (1 == binIndex(-6563.60001, r)) && (2 == binIndex(-6563.59999, r)) && (100 == binIndex(-5435.0001, r))
                && (101 == binIndex(-5434.999, r)) && (101 == binIndex(-5424.0, r)) && (612 == binIndex(390.400001, r))
                && (612 == binIndex(400.0, r)) && (612 == binIndex(401.7999999, r)) && (613 == binIndex(401.8000001, r))
                && (665 == binIndex(1005.9999, r)) && (665 == binIndex(1006.0, r)) && (665 == binIndex(1007.0, r));
        return result;
    }
    
    
    private static boolean testComputeOverFrac () {
        
        // Allocate bins
        final HistogramBin overBin = new HistogramBin();
        final HistogramBin underBin = new HistogramBin();
        boolean result;
        
        // No overlap, sub-bin above
        overBin.lower = 6.1;
        overBin.upper = 8;
        underBin.lower = 2;
        underBin.upper = 6;
        result = approxEquals(0, overlapFraction(overBin, underBin, 1.0), 0);
        if (!result) { return result; }
        
        // No overlap, sub-bin below
        overBin.lower = -10.0;
        overBin.upper = -8.0;
        underBin.lower = -7.0;
        underBin.upper = 6.0;
        result = approxEquals(0, overlapFraction(overBin, underBin, 1.0), 0);
        if (!result) { return result; }
        
        // No overlap left, point
        overBin.lower = 8.0;
        overBin.upper = 8.0;
        underBin.lower = 8.1;
        underBin.upper = 8.5;
        result = approxEquals(0, overlapFraction(overBin, underBin, 1.0), 0);
        if (!result) { return result; }
        
        // Enclosing
        overBin.lower = 4.0;
        overBin.upper = 8.0;
        underBin.lower = 3.0;
        underBin.upper = 12.0;
        result = approxEquals(1, overlapFraction(overBin, underBin, 1.0), 0);
        if (!result) { return result; }
        
        // Enclosing with a point
        overBin.lower = 10.0;
        overBin.upper = 10.0;
        underBin.lower = 1.0;
        underBin.upper = 20.0;
        result = approxEquals(1, overlapFraction(overBin, underBin, 1.0), 0);
        if (!result) { return result; }
        
        // partial overlap at right
        overBin.lower = -1.0;
        overBin.upper = 4.0;
        underBin.lower = 0.0;
        underBin.upper = 6.0;
        result = approxEquals(0.8, overlapFraction(overBin, underBin, 1.0), 0);
        if (!result) { return result; }
        
        // partial overlap at left
        overBin.lower = 1.0;
        overBin.upper = 9.0;
        underBin.lower = -4.0;
        underBin.upper = 5.0;
        result = approxEquals(0.5, overlapFraction(overBin, underBin, 1.0), 0);
        if (!result) { return result; }
        
        // supply limit
        overBin.lower = 10.0;
        overBin.upper = 20.0;
        underBin.lower = 5.0;
        underBin.upper = 16.0;
        result = approxEquals(0.5, overlapFraction(overBin, underBin, 0.5), 0);
        if (!result) { return result; }
        
        // supply limit below the overlap
        overBin.lower = 0.0;
        overBin.upper = 10.0;
        underBin.lower = 2.0;
        underBin.upper = 20.0;
        result = approxEquals(0.7, overlapFraction(overBin, underBin, 0.7), 0);
        
        // Decide
        return result;
    }
    
    
    private static boolean testGetInteriorToBin () {
        // Scratch memory
        final BinLayout r = new BinLayout();
        final HistogramBin binInfo = new HistogramBin();
        
        // Test with half-unit bins
        BinLayout.configure(r, 0.0, 8.0, 16);
        boolean result = true;
        result = result && (-1 == locate(-.001, r, binInfo));
        result = result && (-1 == locate(0.0, r, binInfo));
        result = result && (0 == locate(0.000001, r, binInfo));
        result = result && (-1 == locate(2.5, r, binInfo));
        result = result && (5 == locate(2.500001, r, binInfo));
        result = result && (5 == locate(2.7, r, binInfo));
        result = result && (-1 == locate(3.0, r, binInfo));
        result = result && (6 == locate(3.499999, r, binInfo));
        result = result && (15 == locate(7.999999, r, binInfo));
        result = result && (-1 == locate(8.0, r, binInfo));
        result = result && (-1 == locate(8.000001, r, binInfo));
        if (!result) { return result; }
        
        // Test with typical bins
        BinLayout.configure(r, -6586.4, 1006, 666);
        // First bin
        result = -1 == locate(r.min + (r.binWidth * -0.0001), r, binInfo);
        result = result && (-1 == locate(r.min + (r.binWidth * 0.0), r, binInfo));
        result = result && (0 == locate(r.min + (r.binWidth * 0.0000001), r, binInfo));
        
        // interior
        result = result && (-1 == locate(r.min + (r.binWidth * 44.0), r, binInfo));
        result = result && (44 == locate(r.min + (r.binWidth * 44.00000001), r, binInfo));
        result = result && (284 == locate(r.min + (r.binWidth * 284.3), r, binInfo));
        result = result && (510 == locate(r.min + (r.binWidth * 510.99999), r, binInfo));
        result = result && (-1 == locate(r.min + (r.binWidth * 511.0), r, binInfo));
        
        // last bin
        result = result && (665 == locate(r.min + (r.binWidth * 665.999999), r, binInfo));
        result = result && (-1 == locate(r.max, r, binInfo));
        result = result && (-1 == locate(r.min + (r.binWidth * 666.000001), r, binInfo));
        
        // Decide
        return result;
    }
    
    
    /**
     * Tests several constructors
     *
     * @return Whether the tests pass
     */
    private static boolean testConstructors () {
        final int configCount = 2;  // Number of configurations to test
        
        MwHistogram f;
        double[] bins;
        
        // Test with valid configurations
        final int[] binCounts = { 500, 567, };
        for (int b = 0; b < configCount; ++b) {
            final int binCount = binCounts[b];
            
            // Create the histogram
            if (binCount == 500) {
                f = new MwHistogram();
            } else {
                f = new MwHistogram(binCount);
            }
            bins = new double[binCount];
            for (int i = 0; i < bins.length; ++i) {
                bins[i] = 0;
            }
            
            // Check it
            if (f.approximate) { return false; }
            if (f.count != 0) { return false; }
            if (f.queueSize != 0) { return false; }
            if (f.binCount != binCount) { return false; }
            if (!approxEquals(f.min, Double.POSITIVE_INFINITY, 0)) { return false; }
            if (!approxEquals(f.max, Double.NEGATIVE_INFINITY, 0)) { return false; }
            if (!approxEquals(f.overflow, 0, 0)) { return false; }
            if (f.queue.length != f.queueCapacity) { return false; }
            
            // Queue size logic
            final int midQSize = 10;
            if (!((midQSize <= f.queueCapacity) && (f.queueCapacity <= midQSize + (f.binCount / 2)))) { return false; }
            
            // Check array contents
            if (!arraysEqual(f.bins, bins, 0)) { return false; }
        }
        
        // Test with invalid configurations
        final int[] badBins = { 1, 100001, };
        for (int b = 0; b < configCount; ++b) {
            // Create the histogram
            try {
                new MwHistogram(badBins[b]);
            } catch (IllegalArgumentException iax) {
                continue;
            }
            return false;  // Accepted bad histogram
        }
        
        // Passed all tests
        return true;
    }
    
    
    /**
     * Tests clearing of a Histogram with data
     * 
     * @return Whether the tests pass
     */
    private static boolean testClear () {
        // Set up histogram with data
        final MwHistogram f = new MwHistogram(randomInt(2, 100000));
        final double[] bins = new double[f.binCount];
        final BinLayout mapping = new BinLayout();
        
        // Expected bin counts after clearing
        for (int i = 0; i < bins.length; ++i) {
            bins[i] = 0;
        }

        // Fill in the histogram
        f.count = 8;
        f.queueSize = 12;
        f.overflow = 4.567;
        f.approximate = true;
        f.min = 24.6;
        f.max = -666.7;
        f.layout.binCount = 45;
        f.layout.min = 55.66;
        f.layout.max = 77.88;
        f.layout.range = 99.0;
        f.layout.binsPerUnit = 42.0;
        f.layout.binWidth = -807.0;
        for (int i = 0; i < f.bins.length; ++i) {
            f.bins[i] = randomBetween(1, 100);
        }
        
        // Clear it
        f.reset();
        
        // Decide. (Queue content and capacity isn't cleared, but the fullness is)
        boolean result = true;
        result = result && (!f.approximate) && (f.count == 0 & f.queueSize == 0);
        result = result && (f.binCount == bins.length);
        result = result && approxEquals(f.min, Double.POSITIVE_INFINITY, 0);
        result = result && approxEquals(f.max, Double.NEGATIVE_INFINITY, 0);
        result = result && approxEquals(f.overflow, 0, 0);
        result = result && (f.queue.length == f.queueCapacity);
        result = result && (10 <= f.queueCapacity) && (f.queueCapacity <= 10 + (f.binCount / 2));
        result = result && arraysEqual(f.bins, bins, 0);
        result = result && layoutsEqual(f.layout, mapping);
        return result;
    }
    
    
    /**
     * Tests the Iterable realization
     * 
     * @return Whether the tests pass
     */
    private static boolean testIterable () {
        // Load some data
        final MwHistogram f = new MwHistogram(8);
        final HistogramBin[] bins = new HistogramBin[8];
        for (int i = 0; i < bins.length; ++i) {
            bins[i] = new HistogramBin();
        }
        
        // Fill in the histogram
        final int count = 11;
        f.count = count;
        f.min = 0;
        f.max = 8;
        f.overflow = 1;
        BinLayout.configure(f.layout, f.min, f.max, f.binCount);
        
        f.bins[0] = 0;
        HistogramBin.place(bins[0], f.layout, 0);
        bins[0].count = f.bins[0];
        f.bins[1] = 1;
        HistogramBin.place(bins[1], f.layout, 1);
        bins[1].count = f.bins[1];
        f.bins[2] = 0;
        HistogramBin.place(bins[2], f.layout, 2);
        bins[2].count = f.bins[2];
        f.bins[3] = 2;
        HistogramBin.place(bins[3], f.layout, 3);
        bins[3].count = f.bins[3];
        f.bins[4] = 0;
        HistogramBin.place(bins[4], f.layout, 4);
        bins[4].count = f.bins[4];
        f.bins[5] = 3;
        HistogramBin.place(bins[5], f.layout, 5);
        bins[5].count = f.bins[5];
        f.bins[6] = 0;
        HistogramBin.place(bins[6], f.layout, 6);
        bins[6].count = f.bins[6];
        f.bins[7] = 4;
        HistogramBin.place(bins[7], f.layout, 7);
        bins[7].count = f.bins[7];
        
        // Iterate
        int index = 0;
        for (Bin actualBin : f) {
            if (!bucketsEqual(actualBin, bins[index++])) { return false; }
        }
        
        // OK
        return true;
    }
    
    
    /**
     * Tests the redistribution algorithm
     * 
     * @return Whether the tests pass
     */
    private static boolean testDistributeCounts () {
        // Load some data
        final MwHistogram f = new MwHistogram(8);
        final BinLayout newRange = new BinLayout();
        final double[] newBins = new double[8];
        final double[] newBins2 = new double[8];
        
        // Stuff some test data
        final int count = 11;
        f.count = count;
        f.min = 0;
        f.max = 8;
        f.overflow = 1;
        f.bins[0] = 0;
        f.bins[1] = 1;
        f.bins[2] = 0;
        f.bins[3] = 2;
        f.bins[4] = 0;
        f.bins[5] = 3;
        f.bins[6] = 0;
        f.bins[7] = 4;
        BinLayout.configure(f.layout, f.min, f.max, f.binCount);
        BinLayout.configure(newRange, 0, 12, 8);
        
        // Redistribute
        final double distributed3 = f.redistribute(newBins, newRange, true, false);
        final double distributed4 = redistribute2(f.min, f.max, f.bins, f.overflow, f.min, f.max, newRange.min, newRange.max, newBins2, false);
        
        // Compare with correct distribution
        boolean result = true;
        result = approxEquals(distributed3, distributed4, 0);
        if (!result) { return result; }
        result = arraysEqual(newBins, newBins2, 0);
        
        if (result) {
            // Test various configurations
            System.out.print("  (");
            
            final int histSizeCount = 4;  // Histogram bin counts
            final int distSizeCount = 5;  // Output bin counts
            final int zeroSpreadCount = 4;  // 0 or 1 overflow only, sparse or dense random counts
            final int rangeExpansionCount = 4;  // None, both ends, lower end, upper end
            final int outOverflowCount = 2;  // None or random
            final int sharedEndsCount = 2;  // Shared ends or not
            final int rightToLeftCount = 2;  // Ascend or descend
            final int inputRangeCount = 19;  // Output ranges
            
            final boolean[][][][][][][][] results = new boolean[histSizeCount][distSizeCount][zeroSpreadCount][rangeExpansionCount][outOverflowCount][sharedEndsCount][rightToLeftCount][inputRangeCount];
            for (int pass = 0; pass < 3; ++pass) {
                for (int i = 0; i < histSizeCount; ++i) {
                    for (int j = 0; j < distSizeCount; ++j) {
                        for (int k = 0; k < zeroSpreadCount; ++k) {
                            for (int e = 0; e < rangeExpansionCount; ++e) {
                                for (int g = 0; g < outOverflowCount; ++g) {
                                    for (int h = 0; h < sharedEndsCount; ++h) {
                                        for (int t = 0; t < rightToLeftCount; ++t) {
                                            for (int l = 0; l < inputRangeCount; ++l) {
                                                results[i][j][k][e][g][h][t][l] = true;
                                                
                                                // Set up histogram size counts
                                                final int histBinCount;
                                                if (i == 0) {
                                                    histBinCount = 2;  // Degenerate
                                                } else if (i == 1) {
                                                    histBinCount = randomInt(2, 50);  // Small
                                                } else if (i == 2) {
                                                    histBinCount = randomInt(50, 200);  // Typical
                                                } else {
                                                    histBinCount = randomInt(200, 1000);  // Large
                                                }
                                                
                                                // Set up distribution size control
                                                final int distBinCount;
                                                if (j == 0) {
                                                    distBinCount = histBinCount;
                                                } else if (j == 1) {
                                                    distBinCount = randomInt(2, histBinCount);  // Fewer
                                                } else if (j == 2) {
                                                    distBinCount = randomInt(histBinCount, histBinCount * 20);  // Spread
                                                } else if (j == 3) {
                                                    distBinCount = 2 * histBinCount;  // 2:1 expansion
                                                } else {
                                                    distBinCount = 3 * histBinCount;  // 3:1 expansion
                                                }
                                                
                                                // Set up zero spread
                                                final int spacedZeroCount;
                                                if (k < 2) {
                                                    spacedZeroCount = k;  // Degenerate
                                                } else {
                                                    spacedZeroCount = -1;
                                                }
                                                final double zeroFreq;
                                                if (k == 2) {
                                                    zeroFreq = 0.92;  // Fairly sparse
                                                } else if (k == 3) {
                                                    zeroFreq = 0.1;  // Fairly dense
                                                } else {
                                                    zeroFreq = 2;  // Not used
                                                }
                                                
                                                // Set up expansion of the bin range beyond the values
                                                double histRangeExpMinFrac = 0.0;
                                                double histRangeExpMaxFrac = 0.0;
                                                if ((e == 1) || (e == 2)) {
                                                    histRangeExpMinFrac = randomBetween(0.01, 0.6);
                                                }
                                                if ((e == 1) || (e == 3)) {
                                                    histRangeExpMaxFrac = randomBetween(0.01, 0.6);
                                                }
                                                
                                                // Set up outlier counts
                                                double overflow = 0.0;
                                                if (g > 0) {
                                                    overflow = randomBetween(0.5, 100);  // Some outliers
                                                }
                                                
                                                final boolean sharedEnds = (h == 0);
                                                final boolean topDown = (t == 0);
                                                
                                                // Set up the value range: tiny, typical or wide
                                                final double histMin;
                                                final double histMax;
                                                double coin = Math.random();
                                                if (coin < 0.2) {
                                                    // Tiny
                                                    histMin = randomBetween(-1, 0.5);
                                                    histMax = randomBetween(histMin + 0.01, 1);
                                                } else if (coin < 0.7) {
                                                    // Typical, but still covers negative numbers
                                                    histMin = randomBetween(-100_000, 100_000);
                                                    histMax = randomBetween(histMin + 100, 200_000);
                                                } else {
                                                    // Wide
                                                    histMin = randomBetween(-1e11, 1e11);
                                                    histMax = randomBetween(histMin + 5e10, 2.5e11);
                                                }
                                                final double histSpan = (histMax - histMin);
                                                final double layoutMin = histMin - histSpan * histRangeExpMinFrac;
                                                final double layoutMax = histMax + histSpan * histRangeExpMaxFrac;
                                                
                                                // Set up the output range
                                                double minPos = 0.0;
                                                double maxPos = 1.0;
                                                if (l == 0) {
                                                    // Entirely above the values
                                                    minPos = histMax + histSpan * randomBetween(0.001, 0.1);
                                                    maxPos = minPos + histSpan * randomBetween(0.001, 0.5);
                                                } else if (l == 1) {
                                                    // Entirely below the values
                                                    maxPos = histMin - histSpan * randomBetween(0.001, 0.1);
                                                    minPos = maxPos - histSpan * randomBetween(0.001, 0.5);
                                                } else if (l == 2) {
                                                    // Overlapping the bottom
                                                    minPos = histMin - histSpan * randomBetween(0.2, 0.4);
                                                    maxPos = histMin + histSpan * randomBetween(0.05, 0.2);
                                                } else if (l == 3) {
                                                    minPos = histMin - histSpan * randomBetween(0.2, 0.4);
                                                    maxPos = histMin + histSpan * randomBetween(0.3, 0.8);
                                                } else if (l == 4) {
                                                    // Overlapping the top
                                                    minPos = histMax - histSpan * randomBetween(0.05, 0.2);
                                                    maxPos = histMax + histSpan * randomBetween(0.2, 0.4);
                                                } else if (l == 5) {
                                                    minPos = histMax - histSpan * randomBetween(0.3, 0.8);
                                                    maxPos = histMax + histSpan * randomBetween(0.2, 0.4);
                                                } else if (l == 6) {
                                                    // Starting inside
                                                    minPos = histMin + histSpan * randomBetween(0.01, 0.7);
                                                    maxPos = minPos + histSpan * randomBetween(0.05, 0.29);
                                                } else if (l == 7) {
                                                    minPos = histMin + histSpan * randomBetween(0.01, 0.4);
                                                    maxPos = minPos + histSpan * randomBetween(0.3, 0.59);
                                                } else if (l == 8) {
                                                    // Starting at the bottom edge
                                                    minPos = histMin;
                                                    maxPos = histMin + histSpan * randomBetween(0.05, 0.2);
                                                } else if (l == 9) {
                                                    minPos = histMin;
                                                    maxPos = histMin + histSpan * randomBetween(0.3, 0.8);
                                                } else if (l == 10) {
                                                    // Ending at the top edge
                                                    maxPos = histMax;
                                                    minPos = histMax - histSpan * randomBetween(0.05, 0.2);
                                                } else if (l == 11) {
                                                    maxPos = histMax;
                                                    minPos = histMax - histSpan * randomBetween(0.3, 0.8);
                                                } else if (l == 12) {
                                                    // Exactly the value range
                                                    minPos = histMin;
                                                    maxPos = histMax;
                                                } else if (l == 13) {
                                                    // Enclosing the value range
                                                    minPos = histMin - histSpan * randomBetween(0.05, 0.2);
                                                    maxPos = histMax + histSpan * randomBetween(0.05, 0.2);
                                                } else if (l == 14) {
                                                    minPos = histMin - histSpan * randomBetween(0.3, 0.8);
                                                    maxPos = histMax + histSpan * randomBetween(0.3, 0.8);
                                                } else if (l == 15) {
                                                    // From the bottom edge to beyond the top
                                                    minPos = histMin;
                                                    maxPos = histMax + histSpan * randomBetween(0.05, 0.2);
                                                } else if (l == 16) {
                                                    minPos = histMin;
                                                    maxPos = histMax + histSpan * randomBetween(0.3, 0.8);
                                                } else if (l == 17) {
                                                    // From below to the top edge
                                                    minPos = histMin - histSpan * randomBetween(0.05, 0.2);
                                                    maxPos = histMax;
                                                } else if (l == 18) {
                                                    minPos = histMin - histSpan * randomBetween(0.3, 0.8);
                                                    maxPos = histMax;
                                                }
                                                
                                                // Set up histogram
                                                final MwHistogram testHist = new MwHistogram(histBinCount);
                                                testHist.min = histMin;
                                                testHist.max = histMax;
                                                BinLayout.configure(testHist.layout, layoutMin, layoutMax, histBinCount);
                                                if (overflow > 0) {
                                                    testHist.max = testHist.layout.max;  // Extend range to include outliers
                                                }
                                                testHist.overflow = overflow;
                                                testHist.count = 100;  // In case no counts are entered
                                                
                                                // Set up values in histogram
                                                if (spacedZeroCount < 0) {
                                                    // Random counts in the value range
                                                    final int histMinBin = (int) Math.floor(histBinCount * (testHist.min - testHist.layout.min) / (testHist.layout.max - testHist.layout.min));
                                                    final int histMaxBin = (int) Math.floor(histBinCount * (testHist.max - testHist.layout.min) / (testHist.layout.max - testHist.layout.min));
                                                    final int firstBin = clamp(0, histMinBin, histBinCount - 1);
                                                    final int lastBin = clamp(0, histMaxBin, histBinCount - 1);
                                                    
                                                    double total = 0;
                                                    for (int b = firstBin; b <= lastBin; ++b) {
                                                        if (Math.random() < zeroFreq) {
                                                            testHist.bins[b] = 0;
                                                        } else {
                                                            testHist.bins[b] = randomBetween(0.01, 10);
                                                            total += testHist.bins[b];
                                                        }
                                                    }
                                                    testHist.count = (int) Math.ceil(total);
                                                } else {
                                                    // Histogram with only 0 or 1 overflow
                                                    testHist.min = histMin;
                                                    testHist.max = histMin;
                                                    BinLayout.configure(testHist.layout, histMin - (histSpan * histRangeExpMinFrac), histMin + (histSpan * histRangeExpMaxFrac), histBinCount);
                                                    testHist.overflow = spacedZeroCount;
                                                    testHist.count = spacedZeroCount;
                                                }
                                                
                                                // Set up the new bins
                                                final BinLayout outLayout = new BinLayout();
                                                BinLayout.configure(outLayout, minPos, maxPos, distBinCount);
                                                final double[] myBins = new double[distBinCount];
                                                final double[] expectedBins = new double[distBinCount];
                                                for (int b = 0; b < distBinCount; ++b) {
                                                    myBins[b] = 0;
                                                    expectedBins[b] = 0;
                                                }
                                                
                                                // Redistribute
                                                double myResult = testHist.redistribute(myBins, outLayout, topDown, sharedEnds);
                                                double expectedResult = redistribute2(testHist.layout.min, testHist.layout.max, testHist.bins, testHist.overflow, testHist.min, testHist.max, minPos, maxPos, expectedBins, sharedEnds);
                                                
                                                // Check result
                                                if (!approxEquals(myResult, expectedResult, 1e-7) || !arraysEqual(myBins, expectedBins, 1e-7)) {
                                                    System.out.println("!");
                                                    return false;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    System.gc();
                    System.out.print(".");
                }
            }
            System.out.print(")");
            
            // Summarize results
            boolean found = false;
            for (int i = 0; i < results.length; ++i) {
                for (int j = 0; j < results[i].length; ++j) {
                    for (int k = 0; k < results[i][j].length; ++k) {
                        for (int e = 0; e < results[i][j][k].length; ++e) {
                            for (int g = 0; g < results[i][j][k][e].length; ++g) {
                                for (int h = 0; h < results[i][j][k][e][g].length; ++h) {
                                    for (int t = 0; t < results[i][j][k][e][g][h].length; ++t) {
                                        for (int l = 0; l < results[i][j][k][e][g][h][t].length; ++l) {
                                            if (!results[i][j][k][e][g][h][t][l]) {
                                                found = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (found) {
                System.out.println("!");
                return false;
            }
            
            // Test in place
            System.out.print("(");
            for (int pass = 0; pass < 2; ++pass) {
                for (int s = 0; s < 4; ++s) {
                    for (int k = 0; k < 4; ++k) {
                        for (int g = 0; g < 2; ++g) {
                            for (int h = 0; h < 2; ++h) {
                                for (int l = 0; l < 3; ++l) {
                                    
                                    // Set up histogram size counts
                                    final int histBinCount;
                                    if (s == 0) {
                                        histBinCount = 2;  // Degenerate
                                    } else if (s == 1) {
                                        histBinCount = randomInt(2, 50);  // Small
                                    } else if (s == 2) {
                                        histBinCount = randomInt(50, 200);  // Typical
                                    } else {
                                        histBinCount = randomInt(200, 10000); // Large
                                    }
                                    
                                    // Set up zero spread
                                    final int spacedZeroCount;
                                    if (k < 2) {
                                        spacedZeroCount = k;  // Degenerate
                                    } else {
                                        spacedZeroCount = -1;
                                    }
                                    final double zeroFreq;
                                    if (k == 2) {
                                        zeroFreq = 0.92;  // Fairly sparse
                                    } else if (k == 3) {
                                        zeroFreq = 0.1;  // Fairly dense
                                    } else {
                                        zeroFreq = 2;  // Not used
                                    }
                                    
                                    // Set up outlier counts
                                    double overflow = 0.0;
                                    if (g > 0) {
                                        overflow = randomBetween(0.5, 100);  // Some outliers
                                    }
                                    
                                    // Set up direction of expansion
                                    final boolean topDown = (h == 0);
                                    
                                    // Set up the value range: tiny, typical or wide
                                    final double histMin;
                                    final double histMax;
                                    double coin = Math.random();
                                    if (coin < 0.2) {
                                        // Tiny
                                        histMin = randomBetween(-1, 0.5);
                                        histMax = randomBetween(histMin + 0.01, 1);
                                    } else if (coin < 0.7) {
                                        // Typical, but still covers negative numbers
                                        histMin = randomBetween(-100_000, 100_000);
                                        histMax = randomBetween(histMin + 100, 200_000);
                                    } else {
                                        // Wide
                                        histMin = randomBetween(-1e11, 1e11);
                                        histMax = randomBetween(histMin + 5e10, 2.5e11);
                                    }
                                    final double histSpan = (histMax - histMin);
                                    
                                    // Set up shift distance
                                    final double shift;
                                    if (l == 0) {
                                        shift = randomBetween(1.000001, 1.7);  // Narrow shift
                                    } else if (l == 1) {
                                        shift = randomBetween(1.7, 10);  // Typical shift
                                    } else {
                                        shift = randomBetween(10, 100);  // Wide shift
                                    }
                                    
                                    // Set up expanded range
                                    final double shiftDistance = histSpan * shift;
                                    double minPos = histMin;
                                    double maxPos = histMax;
                                    if (topDown) {
                                        maxPos += shiftDistance;
                                    } else {
                                        minPos -= shiftDistance;
                                    }
                                    
                                    // Set up histogram
                                    final MwHistogram testHist = new MwHistogram(histBinCount);
                                    testHist.min = histMin;
                                    testHist.max = histMax;
                                    BinLayout.configure(testHist.layout, histMin, histMax, histBinCount);
                                    if (overflow > 0) {
                                        testHist.max = testHist.layout.max;  // Extend range to include outliers
                                    }
                                    testHist.overflow = overflow;
                                    testHist.count = 100;  // In case no counts are entered
                                    
                                    // Set up values in histogram
                                    if (spacedZeroCount < 0) {
                                        // Random counts in the value range
                                        final int histMinBin = (int) Math.floor(histBinCount * (testHist.min - testHist.layout.min) / (testHist.layout.max - testHist.layout.min));
                                        final int histMaxBin = (int) Math.floor(histBinCount * (testHist.max - testHist.layout.min) / (testHist.layout.max - testHist.layout.min));
                                        final int firstBin = clamp(0, histMinBin, histBinCount - 1);
                                        final int lastBin = clamp(0, histMaxBin, histBinCount - 1);
                                        
                                        double total = 0;
                                        for (int i = firstBin; i <= lastBin; ++i) {
                                            if (Math.random() < zeroFreq) {
                                                testHist.bins[i] = 0;
                                            } else {
                                                testHist.bins[i] = randomBetween(0.01, 10);
                                                total += testHist.bins[i];
                                            }
                                        }
                                        testHist.count = (int) Math.ceil(total);
                                    } else {
                                        // Histogram with only 0 or 1 overflow
                                        testHist.min = histMin;
                                        testHist.max = histMin;
                                        BinLayout.configure(testHist.layout, histMin, histMin, histBinCount);
                                        testHist.overflow = spacedZeroCount;
                                        testHist.count = spacedZeroCount;
                                    }
                                    
                                    // Set up the new bins
                                    final BinLayout newRange2 = new BinLayout();
                                    BinLayout.configure(newRange2, minPos, maxPos, histBinCount);
                                    final double[] expectedBins = new double[histBinCount];
                                    for (int i = 0; i < histBinCount; ++i) {
                                        expectedBins[i] = 0;
                                    }
                                    
                                    // Compute the expected result before the bins are replaced
                                    final double expectedResult = redistribute2(testHist.layout.min, testHist.layout.max, testHist.bins, testHist.overflow, testHist.min, testHist.max, minPos, maxPos, expectedBins, false);
                                    final double myResult = testHist.redistribute(testHist.bins, newRange2, topDown, false);
                                    
                                    // Check result
                                    if (!approxEquals(myResult, expectedResult, 1e-7) || !arraysEqual(testHist.bins, expectedBins, 1e-7)) {
                                        System.out.println("!");
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                    System.out.print(".");
                }
            }
            System.out.println(")");
        }
        
        // All tests pass
        return result;
    }
    
    
    /**
     * Tests the range expansion
     * 
     * @return Whether the tests pass
     */
    private static boolean testExpand () {
        // Load some data
        final double[] extractedCounts = { 0, 1, 0, 2, 0, 3, 0, 4, };
        final double[] newBins = new double[8];
        
        final MwHistogram f = new MwHistogram(8);
        final BinLayout newRange = new BinLayout();
        final int count = 11;
        
        f.count = count;
        f.min = 0;
        f.max = 8;
        f.overflow = 1;
        for (int i = 0; i < 8; ++i) {
            f.bins[i] = extractedCounts[i];
        }
        BinLayout.configure(f.layout, f.min, f.max, f.binCount);
        BinLayout.copy(newRange, f.layout);
        
        // Test lowering the min bound to itself
        f.expandLower(0);
        
        // Decide
        boolean result = true;
        result = !f.approximate && count == f.count && layoutsEqual(newRange, f.layout);
        if (!result) { return result; }
        result = approxEquals(0, f.min, 0);
        if (!result) { return result; }
        result = approxEquals(8, f.max, 0);
        if (!result) { return result; }
        result = approxEquals(1, f.overflow, 0);
        if (!result) { return result; }
        result = arraysEqual(extractedCounts, f.bins, 0);
        if (!result) { return result; }
        
        // Test lowering the min bound with counts
        BinLayout.configure(f.layout, f.min, f.max, f.binCount);
        BinLayout.configure(newRange, -4, 8, 8);
        redistribute2(f.min, f.max, f.bins, f.overflow, f.min, f.max, newRange.min, newRange.max, newBins, false);
        f.expandLower(-4.0d);
        
        // Decide
        result = true == f.approximate && count == f.count && layoutsEqual(newRange, f.layout);
        if (!result) { return result; }
        result = approxEquals(0, f.min, 0);
        if (!result) { return result; }
        result = approxEquals(8, f.max, 0);
        if (!result) { return result; }
        result = approxEquals(1, f.overflow, 0);
        if (!result) { return result; }
        result = arraysEqual(newBins, f.bins, 0);
        if (!result) { return result; }
        
        // Set up new bins again
        f.approximate = false;
        f.count = count;
        f.min = 0;
        f.max = 8;
        f.overflow = 1;
        for (int i = 0; i < 8; ++i) {
            f.bins[i] = extractedCounts[i];
        }
        BinLayout.configure(f.layout, f.min, f.max, f.binCount);
        BinLayout.copy(newRange, f.layout);
        
        // Test a max bound inside the range
        f.expandUpper(7);
        
        // Decide
        result = !f.approximate && count == f.count && layoutsEqual(newRange, f.layout);
        if (!result) { return result; }
        result = approxEquals(0, f.min, 0);
        if (!result) { return result; }
        result = approxEquals(8, f.max, 0);
        if (!result) { return result; }
        result = approxEquals(1, f.overflow, 0);
        if (!result) { return result; }
        result = arraysEqual(extractedCounts, f.bins, 0);
        if (!result) { return result; }
        
        // Test raising the max bound with counts
        BinLayout.configure(newRange, 0, 12, 8);
        redistribute2(f.min, f.max, f.bins, f.overflow, f.min, f.max, newRange.min, newRange.max, newBins, false);
        f.expandUpper(12.0d);
        
        // Decide
        result = true == f.approximate && count == f.count && layoutsEqual(newRange, f.layout);
        if (!result) { return result; }
        result = approxEquals(0, f.min, 0);
        if (!result) { return result; }
        result = approxEquals(8, f.max, 0);
        if (!result) { return result; }
        result = approxEquals(0, f.overflow, 0);  // Moved to in-bin
        if (!result) { return result; }
        result = arraysEqual(newBins, f.bins, 0);
        if (!result) { return result; }
        
        // Done
        return result;
    }
    
    
    /**
     * Tests the bin counting
     * 
     * @return Whether the tests pass
     */
    private static boolean testBinValue () {
        // Single value on a zero-width range
        final MwHistogram f = new MwHistogram(8);
        final BinLayout mapping = new BinLayout();
        final double[] baseBins = new double[8];
        BinLayout.configure(f.layout, 2, 2, f.binCount);
        BinLayout.configure(mapping, 2, 2, f.binCount);
        f.addToBin(2);
        
        // Test state
        boolean result = true;
        result = f.approximate == false && 1 == f.count;
        if (!result) { return result; }
        result = approxEquals(2, f.min, 0);
        if (!result) { return result; }
        result = approxEquals(2, f.max, 0);
        if (!result) { return result; }
        result = approxEquals(1, f.overflow, 0);
        if (!result) { return result; }
        result = layoutsEqual(mapping, f.layout);
        if (!result) { return result; }
        result = arraysEqual(baseBins, f.bins);
        if (!result) { return result; }
        
        // Value at the top of a unit range
        final MwHistogram f2 = new MwHistogram(8);
        BinLayout.configure(f2.layout, 0, 8, f2.binCount);
        BinLayout.configure(mapping, 0, 8, f2.binCount);
        f2.addToBin(8);
        
        // Test state
        result = f2.approximate == false && 1 == f2.count;
        if (!result) { return result; }
        result = approxEquals(8, f2.min, 0);
        if (!result) { return result; }
        result = approxEquals(8, f2.max, 0);
        if (!result) { return result; }
        result = approxEquals(1, f2.overflow, 0);
        if (!result) { return result; }
        result = layoutsEqual(mapping, f2.layout);
        if (!result) { return result; }
        result = arraysEqual(baseBins, f2.bins);
        if (!result) { return result; }
        
        // Several values, two at the top
        final MwHistogram f3 = new MwHistogram(8);
        BinLayout.configure(f3.layout, 0, 8, f3.binCount);
        BinLayout.configure(mapping, 0, 8, f3.binCount);
        final double[] values = { 1, 3.1, 3.2, 5.3, 5.4, 5.5, 7.6, 7.7, 7.8, 7.9, 8, 8, };
        final double[] expectedBins = { 0, 1, 0, 2, 0, 3, 0, 4, };
        for (double value : values) {
            f3.addToBin(value);
        }
        
        // Decide
        result = f3.approximate == false && 12 == f3.count;
        if (!result) { return result; }
        result = approxEquals(1, f3.min, 0);
        if (!result) { return result; }
        result = approxEquals(8, f3.max, 0);
        if (!result) { return result; }
        result = approxEquals(2, f3.overflow, 0);
        if (!result) { return result; }
        result = layoutsEqual(mapping, f3.layout);
        if (!result) { return result; }
        result = arraysEqual(expectedBins, f3.bins);
        if (!result) { return result; }
        
        // Several values, none at the top
        final MwHistogram f4 = new MwHistogram(8);
        f4.count = 0;
        f4.overflow = 0;
        BinLayout.configure(f4.layout, 0, 8, f4.binCount);
        BinLayout.configure(mapping, 0, 8, f4.binCount);
        final double[] values2 = { 1.1, 3.0, 3.2, 5.3, 5.4, 5.5, 7.6, 7.7, 7.8, 7.9, };
        final double[] expectedBins2 = { 0, 1, 0, 2, 0, 3, 0, 4, };
        for (double value : values2) {
            f4.addToBin(value);
        }
        
        // Decide
        result = f4.approximate == false && 10 == f4.count;
        if (!result) { return result; }
        result = approxEquals(1.1, f4.min, 0);
        if (!result) { return result; }
        result = approxEquals(7.9, f4.max, 0);
        if (!result) { return result; }
        result = approxEquals(0, f4.overflow, 0);
        if (!result) { return result; }
        result = layoutsEqual(mapping, f4.layout);
        if (!result) { return result; }
        result = arraysEqual(expectedBins2, f4.bins);
        
        // Pass all tests
        return result;
    }
    
    
    /**
     * Tests the range accommodation
     * 
     * @return Whether the tests pass
     */
    private static boolean testAccommodate () {
        // Compose test data
        final MwHistogram f = new MwHistogram(8);
        final double[] baseCounts = new double[8];
        final double[] finalBins = new double[8];
        final BinLayout finalRange = new BinLayout();
        final double[] inValues = { 0, 1, 0, 2, 0, 3, 0, 4, };
        
        // Values passed to expand
        final double[][] bins = {
                null,
                {},
                { 3, Double.POSITIVE_INFINITY, 1, 5, },
                { 2, Double.NaN, 7, 10, },
                { -2, 7 },
                { Double.NaN, -2, 4, 10, Double.NEGATIVE_INFINITY },
        };
        
        // Values placed in the queue
        final double[][] queues = {
                null,
                {},
                { 3, 2, 6 },
                { 1, 8, 12 },
                { -4, -3, 6 },
                { -4, 12 },
                { -1, 4 },
                { 1, 9 },
                { -1, 9 },
        };
        
        final double[][][] params = { bins, queues };  // Argument sets
        
        // Test all combinations
        for (int i = 0; i < bins.length; ++i) {
            for (int j = 0; j < queues.length; ++j) {
                
                // Reset range
                f.count = 10;
                f.min = 0;
                f.max = 8;
                BinLayout.configure(f.layout, f.min, f.max, f.binCount);
                for (int k = 0; k < 8; ++k) {
                    f.bins[k] = inValues[k];
                }
                
                // Compose expected range
                double minBorder = f.min;
                double maxBorder = f.max;
                for (int k = 0; k < params.length; ++k) {
                    final int index = k == 0 ? i : j;
                    final double[] observations = params[k][index];
                    if (observations != null) {
                        for (final double observation : observations) {
                            if (Double.isFinite(observation)) {
                                minBorder = min(minBorder, observation);
                                maxBorder = max(maxBorder, observation);
                            }
                        }
                    }
                }
                BinLayout.configure(finalRange, minBorder, maxBorder, f.binCount);
                
                // Compose expected counts, expanding down then up
                redistribute2(0, 8, inValues, 0, 0, 8, minBorder, 8, baseCounts, false);
                redistribute2(minBorder, 8, baseCounts, 0, minBorder, 8, minBorder, maxBorder, finalBins, false);
                
                // Fill the queue directly
                f.queueSize = queues[j] == null ? 0 : queues[j].length;
                if (queues[j] != null) {
                    for (int p = 0; p < queues[j].length; ++p) {
                        f.queue[p] = queues[j][p];
                    }
                }
                f.expand(bins[i]);
                
                // Test data
                boolean result = layoutsEqual(f.layout, finalRange);
                if (!result) { return result; }
                result = arraysEqual(f.bins, finalBins, 0);
                if (!result) { return result; }
            }
        }
        
        // Pass all tests
        return true;
    }
    
    
    /**
     * Tests the queuing mechanism
     * 
     * @return Whether the tests pass
     */
    private static boolean testQueue () {
        // Test repeatedly with random data with different queue lengths
        for (int i = 0; i < 100; ++i) {
            // Compose test data
            final MwHistogram f = new MwHistogram(randomInt(2, 20));
            final double[] queued = new double[f.queueCapacity];
            final double[] queued2 = new double[f.queueCapacity];
            final double[] finalBins = new double[f.binCount];
            double maxValue = Double.NEGATIVE_INFINITY;
            
            // Fill the queue
            for (int j = 0; j < f.queueCapacity; ++j) {
                // Enqueue, checking contents and size
                final double newValue = randomBetween(-10, 10);
                maxValue = max(maxValue, newValue);
                f.enqueue(newValue);
                queued[j] = newValue;
                
                // Until full, the queue holds the values
                if ((j + 1 < f.queueCapacity) && arraysEqual(f.queue, queued, 0) && (f.queueSize == j + 1)) {
                    continue;
                }
                
                // Once full, the queue is flushed and cleared
                if ((j + 1 >= f.queueCapacity) && arraysEqual(f.queue, queued2, 0) && (f.queueSize == 0)) {
                    continue;
                }
                return false;
            }
            
            // Compute expected final bins
            double expectedExcess = 0.0;
            for (int j = 0; j < queued.length; ++j) {
                if (queued[j] >= maxValue) {
                    ++expectedExcess;
                } else {
                    final int bin = binIndex(queued[j], f.layout);
                    ++finalBins[bin];
                }
            }
            
            // Decide
            boolean result = approxEquals(expectedExcess, f.overflow, 0);
            if (!result) { return result; }
            result = arraysEqual(finalBins, f.bins, 0);
            if (!result) { return result; }
        }
        
        // Pass all tests
        return true;
    }
    
    
    /**
     * Tests the building and flushing of the queue
     * 
     * @return Whether the tests pass
     */
    private static boolean testCountValue () {
        
        // Load some data
        final MwHistogram f = new MwHistogram(8);
        final MwHistogram data = new MwHistogram(f.binCount);
        
        // A NaN is never accepted
        f.addValue(Double.NaN);
        
        // Decide
        boolean result = histogramsEqual(f, data);
        if (!result) { return result; }
        
        // First value sets the range and goes to the overflow
        double value = 142.371;
        f.accept(value);
        data.count = 1;
        data.min = value;
        data.max = value;
        data.overflow = 1;
        BinLayout.configure(data.layout, value, value, data.binCount);
        
        // Decide
        result = histogramsEqual(f, data);
        if (!result) { return result; }
        
        // Repeat value to test overflow with duplicate values
        f.addValue(value);
        data.count = 2;
        data.overflow = 2;
        
        // Decide
        result = histogramsEqual(f, data);
        if (!result) { return result; }
        
        // Infinite value, not accepted
        f.accept(Double.POSITIVE_INFINITY);
        
        // Decide
        result = histogramsEqual(f, data);
        if (!result) { return result; }
        
        // Add values outside the range, which are queued
        double min = value;
        final int iters = f.queueCapacity - 1;
        for (int j = 0; j < iters; ++j) {
            value = j == 0 ? 100 : randomBetween(0, 200);
            
            // Move values away from the first value
            final long ulps;
            if (value == 142.371) {
                ulps = 0;
            } else if (Double.isFinite(value) && Double.isFinite(142.371)) {
                final double upperUlp = Math.max(Math.ulp(value), Math.ulp(142.371));
                final double gap = Math.abs(value - 142.371);
                if (gap <= (upperUlp * Integer.MAX_VALUE)) {
                    ulps = Math.round(gap / upperUlp);
                } else {
                    ulps = Integer.MAX_VALUE;
                }
            } else {
                ulps = -1;
            }
            if (ulps < 1_000) {
                value += 1.0d;
            }
            
            min = min(value, min);
            f.addValue(value);
            data.enqueue(value);
            
            // Decide
            result = histogramsEqual(f, data);
            if (!result) { return result; }
        }
        
        // Fill queue, which flushes it
        f.accept(200);
        data.enqueue(200);
        
        // Decide
        result = (data.queueSize == 0) && histogramsEqual(f, data);
        if (!result) { return result; }
        
        // Infinite value, not accepted
        f.accept(Double.NEGATIVE_INFINITY);
        
        // Decide
        result = histogramsEqual(f, data);
        if (!result) { return result; }
        
        // Value inside the range is counted directly
        value = (min + 200) / 2.0;
        f.addValue(value);
        data.addToBin(value);
        
        // Decide
        result = histogramsEqual(f, data);
        if (!result) { return result; }
        
        // Value at the upper limit goes to the overflow
        value = f.layout.max;
        f.accept(value);
        ++data.count;
        ++data.overflow;
        
        // Decide
        result = histogramsEqual(f, data);
        if (!result) { return result; }
        
        // Pass all tests
        return result;
    }
    
    
    /**
     * Tests the descriptive properties
     *
     * @return Whether the tests pass
     */
    private static boolean testGetDescriptive () {
        final MwHistogram f = new MwHistogram(randomInt(2, 100000));
        
        boolean result = f.binCount == f.binCount;
        if (!result) { return result; }
        f.approximate = false;
        result = !f.approximate;
        if (!result) { return result; }
        f.approximate = true;
        result = f.approximate;
        if (!result) { return result; }
        f.reset();
        String s = f.toString();
        result = s.contains("(empty)");
        if (!result) { return result; }
        
        // Set data and repeat tests
        f.count = 1;
        s = f.toString();
        result = s.contains("bins:") && s.contains("counted:") && s.contains("observed:");
        
        // Decide
        return result;
    }
    
    
    /**
     * Tests for min & max values
     * 
     * @return Whether the tests pass
     */
    private static boolean testMinMaxTotal () {
        final MwHistogram f = new MwHistogram();
        
        // Check empty
        boolean result = (f.getCount() == 0 && approxEquals(f.getMinimum(), Double.NaN, 0));
        if (!result) { return result; }
        result = (approxEquals(f.getMaximum(), Double.NaN, 0));
        if (!result) { return result; }
        
        // Add bin range and several values
        f.expand(7, 43);
        f.addValue(8);
        f.addValue(42);
        
        // Decide
        result = (f.getCount() == 2 && approxEquals(f.getMinimum(), 8, -10) && approxEquals(f.getMaximum(), 42, -10));
        if (!result) { return result; }
        
        // Add some more values. Bin range is automatically expanded when flushing the queue.
        f.enqueue(50);
        f.enqueue(2);
        
        // Decide
        return (f.getCount() == 4 && approxEquals(f.getMinimum(), 2, -10) && approxEquals(f.getMaximum(), 50, -10));
    }
    
    
    /**
     * Tests the Bin pulling
     * 
     * @return Whether the tests pass
     */
    private static boolean testGetBinNumber () {
        final MwHistogram f = new MwHistogram(16);
        final HistogramBin controlBin = new HistogramBin();
        
        // Attempt to retrieve a bin description with no data
        final Bin defProj = f.getBin(137, null);
        Bin getBin;
        controlBin.number = 0;
        controlBin.lower = Double.NaN;
        controlBin.upper = Double.NaN;
        controlBin.count = Double.NaN;
        
        // Check result
        boolean result = bucketsEqual(defProj, controlBin);
        if (!result) { return result; }
        
        // Set up basic data
        f.expand(0, 8);
        f.addToBin(1);
        f.addToBin(3.1);
        f.addToBin(3.2);
        f.addToBin(5.3);
        f.addToBin(5.4);
        f.addToBin(5.5);
        f.addToBin(7.6);
        f.addToBin(7.7);
        f.addToBin(7.8);
        f.addToBin(7.9);
        
        // Retrieve a bin description without reallocating the descriptor
        getBin = f.getBin(10, defProj);
        controlBin.number = 10;
        controlBin.lower = 5.0;
        controlBin.upper = 5.5;
        controlBin.count = 2;
        
        // Check result
        result = (defProj == getBin && bucketsEqual(getBin, controlBin));
        if (!result) { return result; }
        
        // Below the range
        getBin = f.getBin(-10, defProj);
        controlBin.number = -10;
        controlBin.lower = -5.0;
        controlBin.upper = -4.5;
        controlBin.count = 0;
        
        // Check result
        result = (defProj == getBin && bucketsEqual(getBin, controlBin));
        if (!result) { return result; }
        
        // Above the range
        getBin = f.getBin(557, defProj);
        controlBin.number = 557;
        controlBin.lower = 278.5;
        controlBin.upper = 279;
        controlBin.count = 0;
        
        // Check result
        result = (defProj == getBin && bucketsEqual(getBin, controlBin));
        return result;
    }
    
    
    /**
     * Tests the Bin pulling by value
     *
     * @return Whether the tests pass
     */
    private static boolean testGetBinForValue () {
        final MwHistogram f = new MwHistogram(16);
        final HistogramBin controlBin = new HistogramBin();
        Bin bin = null;
        
        // A NaN is rejected
        try {
            bin = f.getBinForValue(Double.NaN, null);
            return false;  // No exception
        } catch (IllegalArgumentException axu) {
            // Ok
        }
        if (bin != null) { return false; }
        
        // Check empty
        final Bin reused = f.getBinForValue(4_119_349, bin);
        controlBin.number = 0;
        controlBin.lower = Double.NaN;
        controlBin.upper = Double.NaN;
        controlBin.count = Double.NaN;
        
        // Check result, empty
        boolean result = bucketsEqual(controlBin, reused);
        if (!result) { return result; }
        
        // Set up data
        f.expand(0, 8);
        f.addToBin(1);
        f.addToBin(3.1);
        f.addToBin(3.2);
        f.addToBin(5.3);
        f.addToBin(5.4);
        f.addToBin(5.5);
        f.addToBin(7.6);
        f.addToBin(7.7);
        f.addToBin(7.8);
        f.addToBin(7.9);
        
        // Retrieve in-range value
        bin = f.getBinForValue(7.75, reused);
        controlBin.number = 15;
        controlBin.lower = 7.5;
        controlBin.upper = 8;
        controlBin.count = 4;
        
        // Check result
        result = (bin == reused && bucketsEqual(controlBin, bin));
        if (!result) { return result; }
        
        // Check invalid lower value
        try {
            f.getBinForValue(-2_147_483_648, reused);
            return false;  // No exception
        } catch (IllegalArgumentException axu) {
            // Ok
        }
        
        // Check invalid upper value
        try {
            f.getBinForValue(2_147_483_647, reused);
            return false;  // No exception
        } catch (IllegalArgumentException axu) {
            // Ok
        }
        
        // Check value below the range
        bin = f.getBinForValue(-7, reused);
        controlBin.number = -14;
        controlBin.lower = -7;
        controlBin.upper = -6.5;
        controlBin.count = 0;
        
        // Check result
        result = (bin == reused && bucketsEqual(controlBin, bin));
        if (!result) { return result; }
        
        // Check value above the range
        bin = f.getBinForValue(42.1, reused);
        controlBin.number = 84;
        controlBin.lower = 42;
        controlBin.upper = 42.5;
        controlBin.count = 0;
        
        // Check result
        result = (bin == reused && bucketsEqual(controlBin, bin));
        return result;
    }
    
    
    /**
     * Tests the percentile estimation
     * 
     * @return Whether the tests pass
     */
    private static boolean testEstimateP () {
        // Set up a histogram
        final MwHistogram f = new MwHistogram(16);
        
        // Check undefined
        double actual = f.getPercentile(Double.NEGATIVE_INFINITY);
        boolean result = approxEquals(actual, Double.NaN, 0);
        if (!result) { return result; }
        actual = f.getPercentile(0.5);
        result = approxEquals(actual, Double.NaN, 0);
        if (!result) { return result; }
        
        // Set up data
        f.expand(0, 8);
        f.addValue(1);
        f.addValue(3.1);
        f.addValue(3.2);
        f.addValue(5.3);
        f.addValue(5.4);
        f.addValue(5.5);
        f.addValue(7.6);
        f.addValue(7.7);
        f.addValue(7.8);
        f.addValue(7.9);
        
        // Min
        actual = f.getPercentile(100);
        result = approxEquals(actual, 1.0, 1e-7);
        if (!result) { return result; }
        
        // Just above the max
        actual = f.getPercentile(0);
        result = approxEquals(actual, 7.9 + Math.ulp(7.9), 1e-7);
        if (!result) { return result; }
        
        // Interpolated within bins
        actual = f.getPercentile(35);
        result = approxEquals(actual, 7.5625, 1e-7);
        if (!result) { return result; }
        actual = f.getPercentile(72);
        result = approxEquals(actual, 3.45, 1e-7);
        if (!result) { return result; }
        
        // Add an outlier
        f.addValue(8.001d);
        
        // Decide
        actual = f.getPercentile(1);
        result = approxEquals(actual, 8.001, 1e-7);
        if (!result) { return result; }
        actual = f.getPercentile(5);
        result = approxEquals(actual, 8.001, 1e-7);
        if (!result) { return result; }
        actual = f.getPercentile(9.09);
        result = approxEquals(actual, 8.001, 1e-7);
        if (!result) { return result; }
        actual = f.getPercentile(9.091);
        result = approxEquals(actual, 8.00099875, 1e-7);
        return result;
    }
    
    
    /**
     * Tests the count extraction
     *
     * @return Whether the tests pass
     */
    private static boolean testExtractBinCounts () {
        
        // Make up a histogram
        final MwHistogram f = new MwHistogram(16);
        final double[] rangeBins = new double[8];
        final double[] expectedBins = new double[rangeBins.length];
        
        double expected = 0;
        double actual;
        boolean result = true;
        
        // Check for invalid limits
        try {
            actual = f.countInRange(Double.NEGATIVE_INFINITY, 0, rangeBins, false);
            return false;  // No exception
        } catch (IllegalArgumentException axu) {
            // Ok
        }
        try {
            actual = f.countInRange(0, Double.NaN, rangeBins, true);
            return false;  // No exception
        } catch (IllegalArgumentException axu) {
            // Ok
        }
        
        // Check for null or empty arrays
        try {
            actual = f.countInRange(0, 1, null, false);
            return false;  // No exception
        } catch (IllegalArgumentException axu) {
            // Ok
        }
        try {
            actual = f.countInRange(0, 1, new double[0], true);
            return false;  // No exception
        } catch (IllegalArgumentException axu) {
            // Ok
        }
        
        // Check for empty histogram, which must clear the array
        rangeBins[0] = 4.0;
        actual = f.countInRange(0, 1, rangeBins, true);
        result = approxEquals(expected, actual, 0);
        if (!result) { return result; }
        result = arraysEqual(expectedBins, rangeBins, 0);
        if (!result) { return result; }
        
        // Set up data
        f.expand(0, 8);
        f.addValue(1);
        f.addValue(3.1);
        f.addValue(3.2);
        f.addValue(5.3);
        f.addValue(5.4);
        f.addValue(5.5);
        f.addValue(7.6);
        f.addValue(7.7);
        f.addValue(7.8);
        f.addValue(7.9);
        
        // Check ranges without counts
        actual = f.countInRange(0, .5, rangeBins, true);
        result = approxEquals(expected, actual, 0);
        if (!result) { return result; }
        result = arraysEqual(expectedBins, rangeBins, 0);
        if (!result) { return result; }
        actual = f.countInRange(8.0, 10, rangeBins, true);
        result = approxEquals(expected, actual, 0);
        if (!result) { return result; }
        result = arraysEqual(expectedBins, rangeBins, 0);
        if (!result) { return result; }
        
        // Check for sub-range with limits given in reverse order
        expected = 5;
        actual = f.countInRange(6, 2, rangeBins, true);
        expectedBins[2] = 2;
        expectedBins[6] = 2;
        expectedBins[7] = 1;
        result = approxEquals(expected, actual, 1e-7);
        if (!result) { return result; }
        result = arraysEqual(expectedBins, rangeBins, 1e-7);
        if (!result) { return result; }
        
        // Check another sub-range
        expected = 3;
        actual = f.countInRange(1, 5, rangeBins, true);
        for (int i = 0; i < expectedBins.length; ++i) {
            expectedBins[i] = 0;
        }
        expectedBins[0] = 1;
        expectedBins[4] = 2;
        result = approxEquals(expected, actual, 1e-7);
        if (!result) { return result; }
        result = arraysEqual(expectedBins, rangeBins, 1e-7);
        return result;
    }
    
    
    /**
     * @param lower
     *            A minimum value
     * @param upper
     *            A maximum value
     * @return A random integer from the minimum to the maximum
     */
    private static int randomInt ( final int lower, final int upper ) {
        // Select a number on a continuous scale up to the next higher integer
        final double floatResult = lower + ((1 + (upper - lower)) * Math.random());
        
        // Limit
        return clamp(lower, (int) Math.floor(floatResult), upper);
    }
    
    
    /**
     * @param lower
     *            A minimum value
     * @param upper
     *            A maximum value
     * @return A random real from the minimum to the maximum
     */
    private static double randomBetween ( final double lower, final double upper ) {
        final double floatResult = lower + ((upper - lower) * Math.random());
        
        // Limit
        return clamp(lower, floatResult, upper);
    }
    
    
    /**
     * Compares values, for use in floating-point approximation tests. Prints
     * the difference if it is too large.
     *
     * @param expected
     *            The truth
     * @param actual
     *            The measurement
     * @param relativeTolerance
     *            Acceptable allowance. If -0.99 or less, a factor of the larger
     *            ulp; if less than the larger ulp, 10000 ulps.
     * @return Whether the values are both NaN, equal, or finite and within
     *         the tolerance
     */
    private static boolean approxEquals ( final double expected, final double actual, double relativeTolerance ) {
        // Handle special cases
        if (expected == actual) {
            return true;
        }
        if (Double.isNaN(expected) && Double.isNaN(actual)) { return true; }
        
        // Check some arguments
        if (!(Double.isFinite(expected) && Double.isFinite(actual))) {
            // Not equal and non-finite
            return false;
        }
        
        // The allowance is scaled by the ulp of the larger operand
        final double ulpMultiplier = (relativeTolerance <= -0.99 ? Math.abs(relativeTolerance) : 1.0e4);
        final double largerUlp = Math.max(Math.ulp(expected), Math.ulp(actual));
        
        final double range;
        if (relativeTolerance >= largerUlp) {
            range = relativeTolerance;
        } else {
            range = largerUlp * ulpMultiplier;
        }
        
        // The difference is computed literally
        final double difference = Math.abs(expected - actual);
        
        // Compare them
        if (difference > range) {
            System.out.println("|" + expected + " - " + actual + "| ~ " + (difference / largerUlp) + " ulps");
        }
        return difference <= range;
    }
    
    
    /**
     * Compares bin ranges for equality
     * 
     * @param subject
     *            A range to compare with <code>other</code>
     * @param other
     *            A range to compare with <code>subject</code>
     * @return Whether both describe nearly the same bin layout
     */
    private static boolean layoutsEqual ( final BinLayout subject, final BinLayout other ) {
        if (subject == other) { return true; }
        
        // Check argument
        if ((subject == null) || (other == null)) { return false; }
        
        // Check bin range mapping
        final int largeRepUlps = -10;
        boolean result = (subject.binCount == other.binCount) && approxEquals(subject.min, other.min, largeRepUlps) && approxEquals(subject.max, other.max, largeRepUlps) && approxEquals(subject.range, other.range, largeRepUlps) && approxEquals(subject.binsPerUnit, other.binsPerUnit, -100) && approxEquals(subject.binWidth, other.binWidth, -100);
        return result;
    }
    
    
    /**
     * Compares bin records for equality
     * 
     * @param subject
     *            A bin to compare with <code>other</code>
     * @param other
     *            A bin to compare with <code>subject</code>
     * @return Whether they share the same geometry and count, except comparing
     *         counts for near equality
     */
    private static boolean binsEqual ( final HistogramBin subject, final HistogramBin other ) {
        if (subject == other) { return true; }
        
        boolean result = subject.number == other.number && approxEquals(subject.lower, other.lower, -10) && approxEquals(subject.upper, other.upper, -10) && approxEquals(subject.count, other.count, 1.0e-7);
        return result;
    }
    
    
    /**
     * Compares Bin descriptions for equality
     *
     * @param subject
     *            A bin to compare with <code>other</code>
     * @param other
     *            A bin to compare with <code>subject</code>
     * @return Whether they share the same geometry and count, except comparing
     *         counts for near equality
     */
    private static boolean bucketsEqual ( final Bin subject, final Bin other ) {
        if (subject == other) { return true; }
        
        // Check argument
        if ((subject == null) || (other == null)) { return false; }
        
        boolean result = (subject.getNumber() == other.getNumber()) && approxEquals(subject.getLowerBound(), other.getLowerBound(), -10) && approxEquals(subject.getUpperBound(), other.getUpperBound(), -10) && approxEquals(subject.getCount(), other.getCount(), 1.0e-7);
        return result;
    }
    
    
    /**
     * Compares arrays with the default tolerance
     * 
     * @param subject
     *            An array to compare with <code>other</code>
     * @param other
     *            An array to compare with <code>subject</code>
     * @return Whether they have the same length and nearly equal elements in
     *         the same order
     */
    private static boolean arraysEqual ( final double subject[], final double other[] ) {
        return arraysEqual(subject, other, 0);
    }
    
    
    /**
     * Compares arrays of scalars
     * 
     * @param subject
     *            An array to compare with <code>other</code>
     * @param other
     *            An array to compare with <code>subject</code>
     * @param toleranceFactor
     *            Allowable difference in the items, as for
     *            {@link #approxEquals(double, double, double) approxEquals}
     * @return Whether they have the same length and elements in the same order,
     *         checked by <code>approxEquals</code>
     */
    private static boolean arraysEqual ( final double subject[], final double other[], final double toleranceFactor ) {
        if (subject == other) { return true; }
        
        // Check argument
        if ((subject == null) || (other == null) || (subject.length != other.length)) { return false; }
        
        // Compare contents
        for (int i = 0; i < subject.length; ++i) {
            if (!approxEquals(subject[i], other[i], toleranceFactor)) { return false; }
        }
        
        // Elements equal
        return true;
    }
    
    
    /**
     * Tests for histogram equality
     * 
     * @param subject
     *            A histogram to compare with <code>other</code>
     * @param other
     *            A histogram to compare with <code>subject</code>
     * @return Whether both have nearly the same state
     */
    private static boolean histogramsEqual ( final MwHistogram subject, final MwHistogram other ) {
        if (subject == other) { return true; }
        
        boolean result = (subject.count == other.count) && (subject.queueSize == other.queueSize) && (subject.queueCapacity == other.queueCapacity) && (subject.binCount == other.binCount) && (subject.approximate == other.approximate) && approxEquals(subject.min, other.min, -10) && approxEquals(subject.max, other.max, -10) && arraysEqual(subject.queue, other.queue, -10) && arraysEqual(subject.bins, other.bins, 1.0e-7) && approxEquals(subject.overflow, other.overflow, -100) && layoutsEqual(subject.layout, other.layout);
        return result;
    }
    
    
    /**
     * Redistributes counts into a new equal interval bin layout with uniform
     * probability within bins. Reference implementation for testing.
     *
     * @param oldmin
     *            Lowest value of the old bins
     * @param oldmax
     *            Highest value of the old bins
     * @param oldCounts
     *            Counts in the old bins
     * @param oldOver
     *            Number of data in the upper overflow, assumed equal to the
     *            maximum of the old range
     * @param min
     *            Minimum observed value
     * @param max
     *            Maximum observed value
     * @param newmin
     *            Lowest value of the new bins
     * @param newmax
     *            Highest value of the new bins
     * @param newCounts
     *            Where to place the new counts
     * @param minInc
     *            Whether the last new bin includes its upper edge
     * @return The re-distributed total count
     */
    private static double redistribute2 ( final double oldmin, final double oldmax, final double[] oldCounts, final double oldOver, final double min, final double max, final double newmin, final double newmax, final double[] newCounts, final boolean minInc ) {
        // Result
        double result = 0;
        
        // Clear counts
        for (int i = 0; i < newCounts.length; ++i) {
            newCounts[i] = 0;
        }
        
        // Distribute each old bin
        for (int i = 0; i < oldCounts.length; ++i) {
            final double oldcount = oldCounts[i];
            
            // Skip empty bins
            if (!(oldcount > 0)) {
                continue;
            }
            
            // Get old bin shape
            double oldBinMin = oldmin + (i) * (oldmax - oldmin) / oldCounts.length;
            double oldBinMax = oldmin + (i + 1) * (oldmax - oldmin) / oldCounts.length;
            if ((min > oldmin) && (oldBinMin < min) && (min < oldBinMax)) {
                // Narrow to the observed minimum
                oldBinMin = min - Math.ulp(min);
            }
            if ((max < oldmax) && (oldBinMin < max) && (max < oldBinMax)) {
                // Narrow to the observed maximum
                oldBinMax = max + Math.ulp(max);
            }
            
            // Get new bin shape
            for (int j = 0; j < newCounts.length; ++j) {
                double newBinMin = newmin + j * (newmax - newmin) / newCounts.length;
                double newBinMax = newmin + (j + 1) * (newmax - newmin) / newCounts.length;
                if (minInc && j == newCounts.length - 1) {
                    // Include the upper edge
                    newBinMax += Math.ulp(newBinMax);
                }
                if ((newBinMin <= oldBinMax) && (newBinMax >= oldBinMin)) {
                    // Find common area
                    final double commonMin = max(oldBinMin, newBinMin);
                    final double commonMax = min(oldBinMax, newBinMax);
                    final double oldBinWidth = oldBinMax - oldBinMin;
                    final double commonFraction = (commonMax - commonMin) / (oldBinWidth);
                    final double newCount = commonFraction * oldcount;
                    // Add to current result
                    newCounts[j] += newCount;
                    result += newCount;
                }
            }
        }
        
        // The overflow is assumed to occur at the old max
        if ((oldOver > 0) && (newmin <= oldmax) && ((newmax > oldmax) || (minInc && (newmax >= oldmax)))) {
            final int bin = clamp(0, (int) Math.floor(newCounts.length * (oldmax - newmin) / (newmax - newmin)), newCounts.length - 1);
            newCounts[bin] += oldOver;
            result += oldOver;
        }
        
        return result;
    }
    
    
    /**
     * Runs a performance test, printing the time taken for each kind of input
     */
    private static void runPerformanceTest () {
        final MwHistogram f = new MwHistogram(1009);
        long testLength = 30 * 60_000;
        final String padding = "            ";
        final int cycles = 10_000_000;
        System.out.println("Performance Test: " + cycles * 2 + " values");
        final String[] names = {
                "  No count:     ",
                "  Accommodated: ",
                "  Random:       ",
                "  Sorted:       ",
                "  No queue:     ",
        };
        
        for (int n = 0; n < names.length; ++n) {
            f.reset();
            
            // Set a range in advance for one of the runs
            if (n == 1) {
                f.expand(-10_000_000., 10_000_000.);
            }
            
            // Set up timer
            System.out.print(names[n]);
            boolean forcedExit = false;
            long estimated = 0;
            double sum = 0;
            int dotCount = 0;
            final long start = System.currentTimeMillis();
            
            for (int i = 0; i < cycles; ++i) {
                // Add a negative and a positive value
                for (int q = -1; q <= 1; q += 2) {
                    final double value = q * (n == 2 ? randomBetween(0, 1e7) : i + randomBetween(0.0, 0.99999));
                    if (n == 0) {
                        // Baseline
                        sum += value;
                    } else {
                        // Accumulate statistics into the histogram
                        f.addValue(value);
                        if (n == 4) {
                            // Flush the queue every time
                            f.flushQueue();
                        }
                    }
                }
                
                // Show progress
                if ((i % 1_000_000) == 0) {
                    System.out.print(".");
                    ++dotCount;
                }
                
                // Restrict test length, estimating the full time
                final long runTime = System.currentTimeMillis() - start;
                if ((i > 0) && (runTime > testLength)) {
                    forcedExit = true;
                    estimated = runTime * cycles / i;
                    break;
                }
            }
            f.getCount();  // Always empty queue
            final long elapsed = forcedExit ? estimated : System.currentTimeMillis() - start;
            
            // Show completion time
            System.out.println(padding.substring(dotCount) + (Math.round((elapsed / 1000.0) * 100) / 100.0) + " sec " + (forcedExit ? "(estimated)" : ""));
            if (sum * 2 > 1e7) {
                System.out.println("    Very lopsided: " + sum);
            }
            
            // Limit the time of later runs
            if (n == 0) {
                testLength = Math.min(testLength, 100 * elapsed);
            } else if (n == 1) {
                testLength = Math.min(testLength, 50 * elapsed);
            } else if (n == 2) {
                testLength = Math.min(testLength, 20 * elapsed);
            } else if (n == 3) {
                testLength = Math.min(testLength, (long) 120_000);
            }
        }
    }
    
    
    /**
     * Compares the counts extracted from histograms of various bin counts with
     * the true counts of a triangular distribution
     */
    private static void runCountApproximationTest () {
        System.out.println("Count Approximation Test:");
        
        final DecimalFormat formatter = new DecimalFormat("######0.##");
        final int barCount = 10;
        final int countRange = 1;
        final int[] histBinCounts = { 2, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000 };
        final int histoCount = histBinCounts.length;
        final int sampleCount = 10000;
        
        // Set up histograms for the sweep
        final double[] errors = new double[histoCount];
        final double[] trueCounts = new double[barCount];
        final double[][] counts = new double[histoCount][barCount];
        final MwHistogram[] histologs = new MwHistogram[histoCount];
        for (int i = 0; i < histoCount; ++i) {
            histologs[i] = new MwHistogram(histBinCounts[i]);
        }
        
        // Load the histograms
        for (int i = 0; i < sampleCount; ++i) {
            // 0-1 but triangular distribution
            final double dx = (randomBetween(0.0, countRange) + randomBetween(0.0, countRange)) / 2;
            final int dxBin = clamp(0, (int) Math.floor(dx * barCount), barCount - 1);
            ++trueCounts[dxBin];
            
            // Copy to each histogram
            for (int p = 0; p < histoCount; ++p) {
                histologs[p].accept(dx);
            }
        }
        
        // Pull out the approximated counts
        for (int p = 0; p < histoCount; ++p) {
            histologs[p].countInRange(0, countRange, counts[p], true);
        }
        
        // Print results labels
        System.out.println("  Counts:");
        System.out.print("    Val  True      ");
        for (int i = 0; i < histoCount; ++i) {
            String binCount = new String("" + histBinCounts[i] + "              ").substring(0, 10);
            System.out.print("  " + binCount);
        }
        System.out.println("");
        
        // Print the counts for each histogram
        for (int c = 0; c < barCount; ++c) {
            String ofValue = new String("0." + c + "" + "      ").substring(0, 3);
            System.out.print("    " + ofValue);
            
            // True count
            double trueCount = trueCounts[c];
            String value = new String("" + formatter.format(trueCount) + "          ").substring(0, 10);
            System.out.print("  " + value);
            
            // Error in each count
            for (int p = 0; p < errors.length; ++p) {
                double count = counts[p][c];
                final double error = count - trueCount;
                errors[p] = max(errors[p], Math.abs(error * 100 / sampleCount));
                String sign = error < 0 ? "" : "+";
                value = new String(sign + formatter.format(error) + "            ").substring(0, 10);
                System.out.print("  " + value);
            }
            System.out.println("");
        }
        
        // Show the largest error of each histogram
        System.out.println("  Errors:");
        for (int p = 0; p < histoCount; ++p) {
            // Get line description
            String format = "" + histBinCounts[p] + ":          ";
            format = new String(format).substring(0, 8);
            final double count = errors[p];
            final String prefix = (p == 0 ? "    Bins: " : "          ");
            
            // Show largest error
            System.out.println(prefix + "    " + format + formatter.format(count) + "%");
        }
    }
    
}
