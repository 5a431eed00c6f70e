package app.table.editor;

import app.coordinator.DisplayConstants;
import app.curve2.LasUtils;
import app.model.PlotRange;

import com.cynolia.data.LockedList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a PlotRange cell as a small scatter plot: for every item the
 * formatter's values at startIndex (x, within xRange) and endIndex (y, within
 * yRange), the best item (largest x) larger and red, and the threshold as a
 * horizontal line.
 */
public final class NumberRenderer extends JPanel implements TableCellRenderer {

    private final int inset;
    private double[] ranges = {3, 8};
    private PlotRange plot = null;

    /**
     * @param inset space in pixels around the plot
     */
    public NumberRenderer(int inset) {
        this.inset = inset;
        setOpaque(true);
    }

    /**
     * Sets the dot sizes in pixels: {any item, best item}.
     */
    public void setRanges(double[] ranges) {
        this.ranges = ranges.clone();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        plot = (value instanceof PlotRange) ? (PlotRange) value : null;
        setBackground((plot != null && plot.color != null) ? plot.color : table.getBackground());
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int w = getWidth() - 2 * inset - 1, h = getHeight() - 2 * inset - 1;
        if (plot == null || w <= 0 || h <= 0) {
            return;
        }
        g.setColor(Color.white);
        g.fillRect(inset, inset, w, h);
        g.setColor(Color.black);
        g.drawRect(inset, inset, w, h);
        if (LasUtils.isFiniteValue(plot.threshold)) {
            g.setColor(DisplayConstants.GREEN_DARK);
            int y = inset + toPixel(plot.threshold, plot.yRange[1], plot.yRange[0], h);
            g.drawLine(inset, y, inset + w, y);
        }
        if (plot.items == null || plot.formatter == null) {
            return;
        }
        double bestX = Double.NaN, bestY = Double.NaN;
        int size = (int) ranges[0];
        g.setColor(Color.blue);
        if (plot.items instanceof LockedList) {
            ((LockedList) plot.items).lockRead();
        }
        try {
            for (Object item : plot.items) {
                double[] v = (double[]) plot.formatter.apply(item);
                double x = v[plot.startIndex], y = v[plot.endIndex];
                if (LasUtils.isFiniteValue(x) && LasUtils.isFiniteValue(y)) {
                    g.fillOval(inset + toPixel(x, plot.xRange[0], plot.xRange[1], w) - size / 2,
                            inset + toPixel(y, plot.yRange[1], plot.yRange[0], h) - size / 2, size, size);
                    if (!(x <= bestX)) {
                        bestX = x;
                        bestY = y;
                    }
                }
            }
        } finally {
            if (plot.items instanceof LockedList) {
                ((LockedList) plot.items).unlockRead();
            }
        }
        if (LasUtils.isFiniteValue(bestX)) {
            size = (int) ranges[1];
            g.setColor(Color.red);
            g.fillOval(inset + toPixel(bestX, plot.xRange[0], plot.xRange[1], w) - size / 2,
                    inset + toPixel(bestY, plot.yRange[1], plot.yRange[0], h) - size / 2, size, size);
        }
    }

    /** Pixel offset of the value between the values shown at offset 0 and at offset length; the middle if they are not finite or equal. */
    private static int toPixel(double value, double atZero, double atLength, int length) {
        double span = atLength - atZero;
        if (!LasUtils.isFiniteValue(span) || span == 0) {
            return length / 2;
        }
        return (int) Math.round(Math.max(0, Math.min(1, (value - atZero) / span)) * length);
    }
}
