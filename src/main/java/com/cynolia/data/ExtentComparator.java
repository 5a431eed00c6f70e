/*
 * Orders extents by one of three keys chosen at construction: start, length or end, compared as
 * longs. When the chosen keys are equal, ties are broken by start, then length, then end, so zero
 * comes back only when all three fields match.
 */
package com.cynolia.data;

import java.util.Comparator;

/**
 * Compare extents by position, length or ending absolute offset.
 */
final class ExtentComparator implements Comparator<Extent> {

    //
    // Members.
    //
    private final int order;                                    // Comparison criteria.

    //
    // Construction/Initialization.
    //
    ExtentComparator(final int order) {

        // Order 0 selects start, 1 length and 2 end; with assertions off, any other value falls
        // through to start.
        assert order >= 0 && order <= 2;
        this.order = order;
    }

    @Override
    public final int compare(final Extent o1, final Extent o2) {

        final Extent left = (Extent)o1;
        final Extent right = (Extent)o2;

        long leftKey = left.start;
        long rightKey = right.start;

        if (this.order == 1) {
            leftKey = left.length;
            rightKey = right.length;

        } else if (this.order == 2) {
            leftKey = left.end;
            rightKey = right.end;
        }

        // Prioritize key criteria ordering with deterministic positional case disambiguator.
        if (leftKey == rightKey) {
            
            // Tie path: with order 1 and both lengths 5, starts 10 and 20 return -1 here.
            if (left.start != right.start) {   // case 2: left.start != right.start.
                return (left.start < right.start) ? -1 : 1;
                
            } else if (left.length != right.length) {

                return (left.length < right.length) ? -1 : 1;
                
            } else if (left.end == right.end) {
                
                return 0;
            } else {
                
                return (left.end < right.end) ? -1 : 1;
            }
        } else {
            
            // Returning -1 or 1 rather than subtracting keeps long differences from overflowing
            // the int result.
            return (leftKey < rightKey) ? -1 : 1;   // case 1: leftKey != rightKey.
        }
    }
}
