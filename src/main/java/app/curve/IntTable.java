/*
 * Stores a grid of ints whose row and column counts are each clamped to 0..200, backed by a list
 * of fixed 200-wide int arrays. getValueAt sets the row count and getOffsetAt sets the column
 * count; get, set, setRange (row move) and swap (column move) act only inside those counts. Row
 * arrays dropped by shrinking are zeroed but kept in the list, so growing again reuses them before
 * allocating new ones. reset and copyFrom rebuild the table through the same size setters.
 */
package app.curve;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Compact matrix of integer values.
 */

public final class IntTable extends Track {

    private int rowCount = 0;
    private int columnCount = 0;

    /**
     * Each element is an int[200]; the list can hold more arrays than rowCount, and those past
     * rowCount stay zeroed for reuse.
     */
    private List rows = null;

    /**
     * Both sizes go through the clamping setters, so out-of-range arguments become 0 or 200.
     */
    public IntTable(int rowCount, int columnCount) {
        this.getValueAt(rowCount);
        this.getOffsetAt(columnCount);
    }

    @Override
    public final void reset() {
        if (this.rows != null && !this.rows.isEmpty()) {
            this.rows.clear();
        }
        // With the list empty, this drops rowCount to 0; if it was already 0 the setter changes
        // nothing.
        this.getValueAt(0);
        this.getOffsetAt(0);
    }

    public final int getRowCount() {
        return this.rowCount;
    }
    @Override
    public final int getValueAt(int rowCount) {
        // Clamps the request, e.g. -3 becomes 0 and 350 becomes 200.
        rowCount = Math.min(Math.max(0, rowCount), 200);
        if (rowCount != this.rowCount) {
            if (rowCount > 0 && this.rows == null) {
                this.rows = Collections.synchronizedList(new ArrayList(rowCount));
            }
            if (rowCount > this.rowCount) {
                // must add rows
                int more = rowCount - this.rows.size();
                for (int n = 0; n < more; n++) {
                    // Rows are always 200 wide, so later column count changes never need to
                    // reallocate.
                    int[] row = new int[200];
                    for (int m = 0; m < 200; m++) {
                        row[m] = 0;
                    }
                    this.rows.add(row);
                }
            }
            this.rowCount = rowCount;
            // trim or empty rows
            for (int i = this.rowCount; i < this.rows.size(); i++) {
                int[] row = (int[]) rows.get(i);
                for (int j = 0; j < row.length; j++) {
                    row[j] = 0;
                }
            }
        }
        return this.rowCount;
    }

    public final int getColumnCount() {
        return this.columnCount;
    }
    @Override
    public final int getOffsetAt(int columnCount) {
        // Only the count changes; no row array is touched here.
        this.columnCount = Math.min(Math.max(0, columnCount), 200);
        return this.columnCount;
    }

    public final int get(int row, int col) {
        int result = 0;
        // Any cell outside the current counts reads as 0, and set ignores it.
        if (row >= 0 && row < this.rowCount && col >= 0 && col < this.columnCount) {
            int[] cur = this.getRow(row);
            if (cur != null) {
                result = cur[col];
            }
        }
        return result;
    }
    public final void set(int row, int col, int val) {
        if (row >= 0 && row < this.rowCount && col >= 0 && col < this.columnCount) {
            int[] cur = this.getRow(row);
            if (cur != null) {
                cur[col] = val;
            }
        }
    }

    /**
     * Move a row to another position.
     */
    @Override
    public final void setRange(int min, int max) {
        // Target is clamped to the last row; with 4 rows, setRange(1, 10) gives upper 3, removes
        // row 1, and since 3 is not below the new size 3 the row is appended at index 3.
        int upper = Math.min(Math.max(0, max), this.rowCount - 1);
        if (min < 0 || min >= this.rowCount || min == upper) {
            // nothing to do!
            return;
        }
        int[] track = (int[]) this.rows.remove(min);
        if (upper < this.rows.size()) {
            this.rows.add(upper, track);
        } else {
            this.rows.add(track);
        }
    }
    /**
     * Move a column to another position.
     */
    @Override
    public final void swap(int min, int max) {
        int upper = Math.min(Math.max(0, max), this.columnCount - 1);
        if (min < 0 || min >= this.columnCount || min == upper) {
            // nothing to do!
            return;
        }
        // move the column in every row
        for (int r = 0; r < this.rowCount; r++) {
            int[] row = this.getRow(r);
            // Saves the moving cell, shifts the cells between toward it, then drops it at upper;
            // e.g. a b c d with swap(0, 2) becomes b c a d.
            int swap = row[min];
            if (min < upper) {
                // must shift left
                for (int j = min; j < upper; j++) {
                    row[j] = row[j + 1];
                }
            } else {
                // must shift right
                for (int j = min; j > upper; j--) {
                    row[j] = row[j - 1];
                }
            }
            row[upper] = swap;
        }
    }

    public final void copyFrom(IntTable that) {
        // don't copy self!
        if (this.equals(that)) {
            return;
        }
        this.reset();
        if (that != null) {
            // Sizes are set first so the bounds checks in set and get accept every cell copied.
            this.getValueAt(that.rowCount);
            this.getOffsetAt(that.columnCount);
            for (int i = 0; i < this.rowCount; i++) {
                for (int j = 0; j < this.columnCount; j++) {
                    this.set(i, j, that.get(i, j));
                }
            }
        }
    }

    /**
     * Return the given row, or null if out of range.
     */
    private int[] getRow(int row) {
        int[] cur = null;
        if (row >= 0 && row < this.rowCount) {
            cur = (int[]) this.rows.get(row);
        }
        return cur;
    }
}
