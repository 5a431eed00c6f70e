package app.curve;

/**
 * Compact matrix of boolean values (the link-use flags of a coefficient model), kept in an IntTable as 0 and 1.
 */

public final class BooleanGrid extends Track {

    private final IntTable cells;

    public BooleanGrid(int rowCount, int columnCount) {
        this.cells = new IntTable(rowCount, columnCount);
    }

    @Override
    public final void reset() {
        this.cells.reset();
    }

    public final int getRowCount() {
        return this.cells.getRowCount();
    }

    /**
     * Sets the row count; new rows are false.
     */
    @Override
    public final int getValueAt(int rowCount) {
        return this.cells.getValueAt(rowCount);
    }

    public final int getColumnCount() {
        return this.cells.getColumnCount();
    }

    /**
     * Sets the column count.
     */
    @Override
    public final int getOffsetAt(int columnCount) {
        return this.cells.getOffsetAt(columnCount);
    }

    public final boolean getCell(int row, int col) {
        return this.cells.get(row, col) != 0;
    }

    public final void setCell(int row, int col, boolean val) {
        this.cells.set(row, col, val ? 1 : 0);
    }

    /**
     * Move a row to another position.
     */
    @Override
    public final void setRange(int min, int max) {
        this.cells.setRange(min, max);
    }

    /**
     * Move a column to another position.
     */
    @Override
    public final void swap(int min, int max) {
        this.cells.swap(min, max);
    }

    public final void copyFrom(BooleanGrid that) {
        if (this != that) {
            this.cells.copyFrom(that == null ? null : that.cells);
        }
    }
}
