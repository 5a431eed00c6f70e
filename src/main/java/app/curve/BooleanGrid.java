package app.curve;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Compact matrix of boolean values (the link-use flags of a coefficient model).
 */

public final class BooleanGrid extends Track {

    private int rowCount = 0;
    private int columnCount = 0;

    private final List rows = Collections.synchronizedList(new ArrayList());

    public BooleanGrid(int rowCount, int columnCount) {
        this.getValueAt(rowCount);
        this.getOffsetAt(columnCount);
    }

    @Override
    public final void reset() {
        this.rows.clear();
        this.rowCount = 0;
        this.getOffsetAt(0);
    }

    public final int getRowCount() {
        return this.rowCount;
    }

    /**
     * Sets the row count; new rows are false.
     */
    @Override
    public final int getValueAt(int rowCount) {
        rowCount = Math.min(Math.max(0, rowCount), 200);
        while (this.rows.size() < rowCount) {
            this.rows.add(new boolean[200]);
        }
        for (int i = rowCount; i < this.rows.size(); i++) {
            java.util.Arrays.fill((boolean[]) this.rows.get(i), false);
        }
        this.rowCount = rowCount;
        return this.rowCount;
    }

    public final int getColumnCount() {
        return this.columnCount;
    }

    /**
     * Sets the column count.
     */
    @Override
    public final int getOffsetAt(int columnCount) {
        this.columnCount = Math.min(Math.max(0, columnCount), 200);
        return this.columnCount;
    }

    public final boolean getCell(int row, int col) {
        return row >= 0 && row < this.rowCount && col >= 0 && col < this.columnCount && ((boolean[]) this.rows.get(row))[col];
    }

    public final void setCell(int row, int col, boolean val) {
        if (row >= 0 && row < this.rowCount && col >= 0 && col < this.columnCount) {
            ((boolean[]) this.rows.get(row))[col] = val;
        }
    }

    /**
     * Move a row to another position.
     */
    @Override
    public final void setRange(int min, int max) {
        int upper = Math.min(Math.max(0, max), this.rowCount - 1);
        if (min < 0 || min >= this.rowCount || min == upper) {
            return;
        }
        this.rows.add(upper, this.rows.remove(min));
    }

    /**
     * Move a column to another position.
     */
    @Override
    public final void swap(int min, int max) {
        int upper = Math.min(Math.max(0, max), this.columnCount - 1);
        if (min < 0 || min >= this.columnCount || min == upper) {
            return;
        }
        for (int r = 0; r < this.rowCount; r++) {
            boolean[] row = (boolean[]) this.rows.get(r);
            boolean moved = row[min];
            int step = (min < upper) ? 1 : -1;
            for (int j = min; j != upper; j += step) {
                row[j] = row[j + step];
            }
            row[upper] = moved;
        }
    }

    public final void copyFrom(BooleanGrid that) {
        if (this == that) {
            return;
        }
        this.reset();
        if (that != null) {
            this.getValueAt(that.rowCount);
            this.getOffsetAt(that.columnCount);
            for (int i = 0; i < this.rowCount; i++) {
                System.arraycopy(that.rows.get(i), 0, this.rows.get(i), 0, 200);
            }
        }
    }
}
