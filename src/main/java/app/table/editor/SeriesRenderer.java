/*
 * A table cell renderer that reuses one scale panel to draw each cell's sparkline. Each call
 * reconfigures the panel from the cell value and returns the panel itself. Values it cannot chart
 * go to a separate default renderer.
 */
package app.table.editor;

import app.chart.LinearScalePanel;
import app.model.TrendSummary;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a sparkline chart in a table column.
 *
 */
public final class SeriesRenderer extends LinearScalePanel
                                    implements TableCellRenderer {

    /**************************************************************************
     * Fields
     **************************************************************************/
    private DefaultTableCellRenderer renderer = null;

    /**
     * Default constructor.
     *
     * @param yMin first scale value
     * @param yMax unused
     */
    public SeriesRenderer(double yMin, double yMax) {
        super(yMin, 0.0);
    }

    /**
     * The panel is reconfigured for every cell it stamps, so layout requests and boolean property
     * events are dropped here to avoid that overhead per cell.
     */
    @Override
    public final void revalidate() {
        // do nothing
    }

    @Override
    public final  void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        // do nothing
    }
    /**
     * Checks if opaque.
     *
     * @return TRUE for opaque
     */
    @Override
    public final boolean isOpaque() {
        return true;
    }

    /**
     * Updates sparkline cell renderer.
     */
    @Override
    public final Component getTableCellRendererComponent(JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {

        // A null value fails both instanceof checks and falls through to the default renderer.
        if (value instanceof TrendSummary) {
            TrendSummary summary = (TrendSummary) value;
            setValueRange(summary.xMin, summary.xMax);
            // The summary's maximum is passed before its minimum.
            setBand(summary.yMax, summary.yMin);
            setSamples(summary.mode, summary.points);
            return this;
        }

        // check data, space
        if (value instanceof double[][]) {
            double[][] points = (double[][]) value;
            // A bare point array carries no mode, so the panel's current sampleCount is reused.
            setSamples(this.sampleCount, points);
            return this;
        }

        // other renderer

        if (this.renderer == null) {
            // Created on first use and then shared by every later cell that is neither a summary
            // nor a point array.
            this.renderer = new DefaultTableCellRenderer();
        }

        return this.renderer.getTableCellRendererComponent(table, value,
                isSelected,
                hasFocus,
                row,
                column);
    }

}
