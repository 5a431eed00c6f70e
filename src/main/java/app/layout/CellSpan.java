package app.layout;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Vector;

/**
 * Stores the start row and column, the row and column span,
 * and the calculated size and location of this cell.
 */

final class CellSpan {
    /** The starting column this component will lie on. */
    private int x;

    /** The starting row this component will lie on. */
    private int y;

    /** The number of columns the component takes up. */
    private int width;

    /** The number of rows the component takes up. */
    private int height;

    /** The computed location of the cell. */
    private Point location;

    /** The computed size of the cell. */
    private Dimension size;

    private TableLayout layout;

    /**
     * Creates a new instance of <code>CellSpan</code>.
     *  @param layout The associated layout manager.
     *  @param x The starting column this component will lie on.
     *  @param y The starting row this component will lie on.
     *  @param width The number of columns the component takes up.
     *  @param height The number of rows the component takes up.
     */
    public CellSpan(TableLayout layout, int x, int y, int width, int height) {
        this.layout = layout;
        this.x = 0;
        this.y = 0;
        this.width = 0;
        this.height = 0;
        this.location = null;
        this.size = null;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Sum the weights of the spanned columns and rows.
     *  @return The weight of columns and rows spanned.
     */
    public final float[] getWeights() {
        CellSpan span = this;
        float[] weight = {0, 0};
        Track entryTrack = null;
        int endingPosition = 0;
        int startingPosition = Math.max(0, span.x);
        endingPosition = Math.min(span.layout.columns.size() - 1, span.x + span.width - 1);

        for (int i = startingPosition; i <= endingPosition; i++) {
            entryTrack = (Track) span.layout.columns.elementAt(i);
            weight[0] = weight[0] + entryTrack.getWeight();
        }

        startingPosition = Math.max(0, span.y);
        endingPosition = Math.min(span.layout.rows.size() - 1, span.y + span.height - 1);

        for (int i = startingPosition; i <= endingPosition; i++) {
            entryTrack = (Track) span.layout.rows.elementAt(i);
            weight[1] = weight[1] + entryTrack.getWeight();
        }

        return weight;
    }

    /**
     * Retrieve the total fixed width/height that the spanned columns and rows uses
     */
    public final Dimension getFixedSize() {
        CellSpan span = this;
        Dimension size = new Dimension(0, 0);
        Track entryTrack = null;
        int startingPosition = Math.max(0, span.x);
        int endingPosition = Math.min(span.layout.columns.size() - 1, span.x + span.width - 1);

        for (int i = startingPosition; i <= endingPosition; i++) {
            entryTrack = (Track) span.layout.columns.elementAt(i);
            size.width = size.width + entryTrack.getFixedSize();
        }

        startingPosition = Math.max(0, span.y);
        endingPosition = Math.min(span.layout.rows.size() - 1, span.y + span.height - 1);

        for (int i = startingPosition; i <= endingPosition; i++) {
            entryTrack = (Track) span.layout.rows.elementAt(i);
            size.height = size.height + entryTrack.getFixedSize();
        }

        return size;
    }

    /**
     * Retrieve the location of this cell.
     */
    public final Point getLocation() {
        return this.location;
    }

    /*
	 * Retrieve the size of this cell.
	 */
    public final Dimension getSize() {
        return this.size;
    }

    /**
     * Computes the location and size of the cell.
     *    @param rows The rows of the layout.
     *    @param columns The columns of the layout.
     *    @param marginTop The top position of the first row.
     *    @param marginLeft The left position of the first column.
     *    @param vGap The vertical gap between rows.
     *    @param hGap The horizontal gap between columns.
     */
    public final void computeBounds(Vector rows, Vector columns, int marginTop, int marginLeft, int vGap, int hGap) {
        int xPosition = marginLeft;
        int yPosition = marginTop;
        int lWidth = 0;
        int lHeight = 0;

        // Compute the left position and the width of the cell
        if (columns != null) {
            int startingPosition = Math.max(0, this.x);
            int endingPosition = Math.min(columns.size() - 1, this.x + this.width - 1);

            for (int i = 0; i < startingPosition; i++) {
                if (columns.elementAt(i) instanceof Track) {
                    xPosition = xPosition + ((Track) columns.elementAt(i)).getSize() + hGap;
                }
            }

            for (int i = startingPosition; i <= endingPosition; i++) {
                if (columns.elementAt(i) instanceof Track) {
                    lWidth = lWidth + ((Track) columns.elementAt(i)).getSize();
                }

                if (i < endingPosition) {
                    lWidth = lWidth + hGap;
                }
            }
        }

        // Compute the top position and the height of the cell
        if (rows != null) {
            int startingPosition = Math.max(0, this.y);
            int endingPosition = Math.min(rows.size() - 1, this.y + this.height - 1);

            for (int i = 0; i < startingPosition; i++) {
                if (rows.elementAt(i) instanceof Track) {
                    yPosition = yPosition + ((Track) rows.elementAt(i)).getSize() + vGap;
                }
            }

            for (int i = startingPosition; i <= endingPosition; i++) {
                if (rows.elementAt(i) instanceof Track) {
                    lHeight = lHeight + ((Track) rows.elementAt(i)).getSize();
                }

                if (i < endingPosition) {
                    lHeight = lHeight + vGap;
                }
            }
        }

        this.location = new Point(xPosition, yPosition);
        this.size = new Dimension(lWidth, lHeight);
    }
}
