/*
 * Draws a range chart in each table cell from a shared list of ParameterBlock entries.
 * getTableCellRendererComponent stores a TrackStyle value as the model and returns this panel.
 * paint then sorts the list given through setData into pixel columns by each block's count level.
 * For each column it keeps the smallest and largest selected parameter and the parameter at the
 * largest first scalar. It then draws red range bars, a threshold line when one is set, and blue
 * ticks inside a white box centred in the cell. setData must be called before painting, and a
 * LockedList is read under its read lock; cells of other types are shown as a centred label.
 */
package app.table.editor;

import app.coordinator.DisplayConstants;
import app.coordinator.MainApp;
import app.coordinator.ModulusKeys;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.memory.MathUtil;
import app.model.ParameterBlock;
import app.model.TrackStyle;

import com.cynolia.data.LockedList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.io.UncheckedIOException;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 *  Renders a histogram in a table column.
 *
 */
public final class HistogramRenderer extends JPanel implements TableCellRenderer {

    /**************************************************************************
     * Fields
     **************************************************************************/

    private BasicStroke lineStroke = null;
    private JTable table = null;
    private int row = -1;
    private int column = -1;
    private JLabel label = null;
    /**
     * Font offset last applied to the label, so the label's fonts are resized only when the offset
     * changes.
     */
    private int lastLevel = 0;

    // model and view
    private List data = null;
    /**
     * Per-level flags indexed by block count; a true entry marks slot 4 of the matching pixel row.
     */
    private boolean[] flags = null;
    private TrackStyle model = null;
    private double[][] extents = null;
    /**
     * Rows reused across paints, one per pixel from the box's left edge: [0] smallest and [1]
     * largest parameter, [2] the parameter at the largest weight, [3] that weight, [4] the flag
     * mark.
     */
    private double[][] pixelBuffer = null;


    /**
     * Default constructor.
     */
    public HistogramRenderer() {
        this.label = new PlaceholderLabel(this, " ");
        this.label.setHorizontalAlignment(SwingConstants.CENTER);
    }

    /**
     * Gives false for a null or an empty list, which is the data part of the check paint makes
     * before drawing any bars.
     */
    public final boolean hasData() {
        return (this.data != null && !this.data.isEmpty());
    }

    public final void setData(List data) {
        this.data = data;
    }

    public final void resetFlags(boolean[] flags) {
        this.flags = null;
    }
    
    /**
     * This override and the ones below do nothing, so stamping the panel into each cell starts no
     * layout pass and sends no change event.
     */
    @Override
    public final void invalidate() {
        // do nothing
    }

    @Override
    public final void revalidate() {
        // do nothing
    }

    @Override
    public final void validate() {
        // do nothing
    }

    @Override
    public final void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        // do nothing
    }

    @Override
    protected final void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // do nothing
    }
    /**
     * Checks if opaque.
     *
     * @return TRUE if opaque
     */
    @Override
    public final boolean isOpaque() {
        // Always opaque, because every paint fills the whole clip area before drawing.
        return true;
    }
    /**
     * Paints this histogram column.
     *
     * @param g2 graphics
     */
    @Override
    public final void paint(Graphics g2) {
        Color foreColor = g2.getColor();
        try {
            // get paint area and clip area
            Rectangle clipBounds = g2.getClipBounds();
            // Two pixels of margin on each side are kept out of the plotting area.
            final int width = clipBounds.width - 4;
            final int height = clipBounds.height - 4;

            // check model

            if (this.model == null  ||
                this.data == null ||
                this.data.isEmpty()) {
                    // With no model, or with no data, only the grey background is drawn.
                    final int y = clipBounds.y;
                    final int h = clipBounds.height;
                    // draw box
                    g2.setColor(Color.lightGray);
                    g2.fillRect(clipBounds.x, y, clipBounds.width, h);
                    // done
                    return;
            }

            // get extents
            final double ymax = (LasUtils.isFiniteValue(this.model.weights[1])
                                 ? this.model.weights[1] : 1.0);
            // Non-finite weights fall back to the range 0 to 1, which toPixelY spreads over the
            // box height.
            final double ymin = (LasUtils.isFiniteValue(this.model.weights[0])
                                 ? this.model.weights[0] : 0.0);
            
            // calculate box width
            final int count = this.model.indices[1] - this.model.indices[0] + 1;
            // Each level gets an equal slot of at most 20 pixels, floored to whole pixels when it
            // is wider than one. For a 104-pixel clip (width 100) and 8 levels, 12.5 becomes 12,
            // wbase is 96 and left is 4. For 200 levels the slot is 0.5, the box is 100 pixels
            // wide and left is 2.
            double boxw = Math.min((width / (double) count), 20.0);
            if (boxw > 1.0) boxw = Math.floor(boxw);
            int wbase = (int) (boxw * count);
            int left = (clipBounds.width - wbase) / 2;

            // draw background
            g2.setColor(Color.lightGray);
            g2.fillRect(clipBounds.x,
                    clipBounds.y,
                    clipBounds.width,
                    clipBounds.height);

            // draw box
            g2.setColor(Color.white);
            g2.fillRect(clipBounds.x + left,
                        clipBounds.y + 2 - 1,
                        wbase,
                        clipBounds.height - 3);

            // draw box border
            g2.setColor(Color.black);
            g2.drawRect(clipBounds.x + left,
                        clipBounds.y + 2 - 1,
                        wbase,
                        clipBounds.height - 3);
            // allocate pixel data
            if (this.pixelBuffer == null ||
                this.pixelBuffer.length <= wbase) {
                // Reallocated only when too small, with 12 spare rows so that small width changes
                // reuse the buffer.
                this.pixelBuffer = new double[wbase + 12][5];
            }

            // Every row is reset on each paint. The infinities let the first value win both the
            // min and the max comparison, and NaN marks a row with no weighted value.
            for (int i=0; i<this.pixelBuffer.length; i++) {
                this.pixelBuffer[i][0] = Double.POSITIVE_INFINITY;
                this.pixelBuffer[i][1] = Double.NEGATIVE_INFINITY;
                this.pixelBuffer[i][2] = Double.NaN;
                this.pixelBuffer[i][3] = Double.NEGATIVE_INFINITY;
                this.pixelBuffer[i][4] = 0.0;
            }
            // get data for current column
            try {
                // The read lock covers only the scan of the list and is released in the finally
                // block.
                if (this.data instanceof LockedList) {
                    ((LockedList) this.data).lockRead();
                }

                // get parameter index
                final int ix0 = this.model.secondIndex;

                for (int ir = 0; ir < this.data.size(); ir++) {
                    ParameterBlock block = (ParameterBlock) this.data.get(ir);
                    if (block == null) continue;

                    final int level = (block.count);
                    // A level's row is its slot's left pixel plus one; with boxw 12 and indices[0]
                    // 3, level 5 lands in row 25. When boxw is below 1, several levels share a row
                    // and their ranges merge.
                    final int basex = 1 + (int) Math.round(boxw * (level - this.model.indices[0]));

                    double yval = block.scalars[0];

                    double xval = Double.NaN;
                    if (ix0 >= 0 &&
                        ix0 < block.parameters.length) {
                        xval = block.parameters[ix0];
                    }

                    // Entries that fall outside the buffer, or whose values fail
                    // MathUtil.areValid, are skipped.
                    if (basex >= 0 &&
                        basex < this.pixelBuffer.length &&
                        MathUtil.areValid(xval, yval)) {
                        this.pixelBuffer[basex][0] =
                            Math.min(this.pixelBuffer[basex][0], xval);
                        this.pixelBuffer[basex][1] =
                            Math.max(this.pixelBuffer[basex][1], xval);
                        // keep the value at the largest weight
                        if (LasUtils.isFiniteValue(yval) &&
                            yval > this.pixelBuffer[basex][3]) {
                            // Only a strictly larger finite weight replaces the stored one, so on
                            // a tie the earlier block in the list wins.
                            this.pixelBuffer[basex][2] = xval;
                            this.pixelBuffer[basex][3] = yval;
                        }
                        if (this.flags != null &&
                            level >= 0 &&
                            level < this.flags.length) {
                            if (this.flags[level]) {
                                this.pixelBuffer[basex][4] = 1.0;
                            }
                        }
                    }
                } // for ir

            } // try
            catch (UncheckedIOException ex) {
                // An UncheckedIOException stops the scan, and the rows gathered so far are still
                // drawn.
                ex.printStackTrace();
            }
            finally {
                if (this.data instanceof LockedList) {
                    ((LockedList) this.data).unlockRead();
                }
            }


            // draw histogram
            Stroke oldStroke = null;
            final double zoomFactor =
                MainApp.getInstance().getMainFrame().getFontOffset();
            // The line width grows with the font offset: an offset of 2 gives 1.4, and an offset
            // of -5 gives 0, which is raised to 0.01.
            double lineDelta = Math.max(0.01,
                                        1.0 + 0.2 * zoomFactor); // line width
            if (g2 instanceof Graphics2D) {
                Graphics2D g = (Graphics2D) g2;
                oldStroke = g.getStroke();
                // create new stroke
                double desiredWidth = lineDelta;
                // The cached stroke is rebuilt only when the wanted width differs from it by more
                // than 10%. A cached 1.4 against a wanted 1.5 differs by 0.1, under 0.15, so the
                // cached stroke is kept.
                if (this.lineStroke == null ||
                    Math.abs(desiredWidth - this.lineStroke.getLineWidth())
                        > 0.1 * desiredWidth) {
                    this.lineStroke = new BasicStroke((float) desiredWidth);
                }
                g.setStroke(this.lineStroke);
            }

            // draw min-max
            for (int i=0; i < wbase; i++) {

                // A row stays infinite when no block landed in it, so only filled rows are drawn;
                // row i is drawn at x = left + i.
                if (LasUtils.isFiniteValue(this.pixelBuffer[i][0]) && MathUtil.isValid(this.pixelBuffer[i][1])) {
                    // draw min-max
                    g2.setColor(Color.red);
                    final int basex = left + i;
                    final int y0 = toPixelY(ymin, this.pixelBuffer[i][0],
                                            ymax,
                                            2,
                                            height);
                    final int y1 = toPixelY(ymin, this.pixelBuffer[i][1],
                                            ymax,
                                            2,
                                            height);
                    // Slots wider than one pixel get a filled bar from the largest value (y1,
                    // higher up) down to the smallest (y0); narrower slots get a vertical line.
                    if (boxw > 1.01) {
                        g2.fillRect(basex, y1, (int) Math.round(boxw), y0 - y1 + 1);
                    }
                    else {
                        // draw vertical line
                        g2.drawLine(basex, y0, basex, y1);
                    }
                }
            } // for i

            // draw threshold line
            final double yval = this.model.threshold;
            if (LasUtils.isFiniteValue(yval)) {
                // Falls back to the dark green constant when the model has no colour.
                g2.setColor(this.model.color == null ? DisplayConstants.GREEN_DARK :
                            this.model.color);
                final int y = toPixelY(ymin, yval, ymax,
                                       2, height);
                g2.drawLine(left, y, left + wbase, y);
            }

            // draw value at largest weight
            g2.setColor(Color.blue);
            for (int i = 0; i < wbase; i++) {
                if (LasUtils.isFiniteValue(this.pixelBuffer[i][2])) {
                    final int xbase = left + i;
                    // Each tick is one pixel high and at least one pixel wide, matching the slot
                    // width when the slot is wider.
                    final int w = (int) Math.round(Math.max(1.0, boxw));
                    final int y = toPixelY(ymin,
                                           this.pixelBuffer[i][2],
                                           ymax,
                                           2,
                                           height);
                    g2.fillRect(xbase, y, w, 1);
                }
            } // for i

            // done
            if (g2 instanceof Graphics2D) {
                ((Graphics2D) g2).setStroke(oldStroke);
            }


        } // try

        catch (Exception ex) {
            // log error
            AppLog.logException("rlgA}qDaUqH*+%Li`O$Q&{L>msg@", ex);
        }
        finally {
            // Runs after any exception has been logged through AppLog, so the caller's colour is
            // restored in every case.
            g2.setColor(foreColor);
        }

    } // paint()
    /**
     * Converts value to pixel at the processed Y location.
     *
     * @param vmin Y minimum.
     * @param val value
     * @param vmax maximum
     * @param y0 Y base
     * @param h pixel height
     *
     * @return pixel at the value
     */
    private static int toPixelY(double vmin,
                                double val,
                                double vmax,
                                int y0,
                                int h) {
        // Both terms equal (vmax - val) / (vmax - vmin), so their mean is that fraction, and vmax
        // maps to y0 while vmin maps to y0 + h. For example, vmin 0, vmax 1, val 0.25 and h 96
        // give 2 + 72 = 74. Values outside the range land outside the box, and a range within
        // ULP_TOLERANCE puts every value in the middle.
        return (Math.abs(vmax - vmin) > ModulusKeys.ULP_TOLERANCE ?
                y0 + (int) MathUtil.round(h * ((vmax - val) / (vmax - vmin) +
                                       (1.0 - (val - vmin) / (vmax - vmin))) / 2.0) :
                y0 + (h / 2));
    }
    /**
     * Sets table cell renderer.
     */
    @Override
    public final Component getTableCellRendererComponent(JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {
        this.table = table;
        this.row = row;
        this.column = column;

        // check for histogram
        if (value instanceof TrackStyle) {
            this.model = (TrackStyle) value;
            return this;
        }
        // Cleared so that a later paint of this panel with no TrackStyle shows only the grey
        // background.
        this.model = null;

        if (value != null) {
            this.label.setText(value.toString());
            int level = 0;
            // Fonts are resized only when the main frame's font offset differs from the offset
            // last applied to the label.
            if ((level = MainApp.getInstance().getMainFrame().getFontOffset()) !=
                    this.lastLevel) {
                MainApp.getInstance().getMainFrame().resizeFonts(this.label,
                        Font.PLAIN,
                        false);
                this.lastLevel = level;
            }
            this.lastLevel = level;
        }
        else {
            // A null value shows a single space rather than an empty label.
            this.label.setText(" ");
        }

        return this.label;
    }

} // class HistogramRenderer
