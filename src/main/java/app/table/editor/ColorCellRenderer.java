package app.table.editor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a Color cell as a swatch of that colour, without text; the
 * counterpart of app.icon.ColorCellEditor.
 */
public class ColorCellRenderer extends DefaultTableCellRenderer {

    public ColorCellRenderer() {
        super();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setBackground(null); // forget the last swatch
        super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        if (value instanceof Color) {
            setBackground((Color) value);
        }
        return this;
    }
}
