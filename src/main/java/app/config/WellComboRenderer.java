package app.config;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import app.curve.Marker;
import app.curve.NamedObject;

/**
 * Renderer showing item names in a combo box list
 */
public final class WellComboRenderer extends BasicComboBoxRenderer {

    private SampleSelectPanel owner;


    public WellComboRenderer(final SampleSelectPanel o) {
        super();
        owner = o;
    }

    /**
     * Displays markers and named objects by their names
     *
     * @param l the <code>JList</code> we're painting
     * @param value the value returned by
     *        <code>ListCellRenderer.getListCellRendererComponent</code>
     * @param index the cell's index
     * @param isSelected true if the specified cell is currently selected
     * @param cellHasFocus true if the cell has focus
     *
     * @return the component
     */
    @Override
    public final Component getListCellRendererComponent(final JList l,
            final Object value,
            final int index,
            final boolean isSelected,
            final boolean cellHasFocus) {
        Object v = value;
        if (value instanceof Marker) {
            final Marker marker = (Marker)value;
            v = marker.getName();
        } else if (value instanceof NamedObject) {
            v = ((NamedObject)value).getName();
        }
        return super.getListCellRendererComponent(l,
                v,
                index,
                isSelected,
                cellHasFocus);
    }
}
