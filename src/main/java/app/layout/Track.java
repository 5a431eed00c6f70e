package app.layout;

/**
 * Stores information about a row or column.
 */

final class Track {
    /** The size of the row/column after it has been calculated. */
    private int size;

    /** The dimension types. 0 for fixed size and 2 for weighted size. */
    private int type;

    /** The dimension if the row/column is a fixed size */
    private int fixedSize;

    /** The weight of the row/column. */
    private float weight;

    private TableLayout layout;

    Track(TableLayout layout, Number dimension) {
        this.layout = layout;
        this.size = 0;
        this.type = 0;
        this.fixedSize = 0;
        this.weight = 0;
        this.size = 0;
        this.setValue(dimension);
    }

    /** Set the value of the track: a fixed size, or a weight for Float and Double values. */
    protected final void setValue(Number dimension) {
        if ((dimension instanceof Float) || (dimension instanceof Double)) {
            this.type = 2;
            this.fixedSize = 0;
            this.weight = dimension.floatValue();
        } else {
            this.type = 0;
            this.fixedSize = dimension.intValue();
            this.weight = 0;
        }
    }

    /** Compute the size of a row or column.
     * A weighted track takes its share of the free space left after the margins, gaps and fixed tracks.
     *      @param length The free space to share between the weighted tracks.
     */
    final int computeSize(int length) {
        Track track = this;
        if (track.type == 2) {
            track.fixedSize = (int) (length * track.weight);
        } else {
            track.weight = (float) track.fixedSize / length;
        }
        track.size = track.fixedSize;
        return this.size;
    }

    /**
     * Retrieve the size of the track as a pixel distance.
     *      @return The calculated size of the row/column.
     */
    final int getSize() {
        return this.size;
    }

    /** Retrieve the weight of this track. */
    final float getWeight() {
        if (this.type == 2) {
            return this.weight;
        } else {
            return 0;
        }
    }

    /** Return the fixed size of this track. */
    final int getFixedSize() {
        if (this.type == 0) {
            return this.fixedSize;
        } else {
            return 0;
        }
    }
}
