package app.table.editor;

import app.curve.M3Optimization;
import app.curve.NamedObject;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Label renderer for tables, table headers and lists: shows named objects
 * by their name, an optimization on its own colour (if colored), and a header
 * on the colour set for its text by setStyle.
 */
public class CellRenderer extends DefaultTableCellRenderer implements ListCellRenderer {

    private final boolean colored;
    private final Map<Object, Color> styles = new HashMap<>();

    public CellRenderer() {
        this(true);
    }

    public CellRenderer(boolean colored) {
        this.colored = colored;
    }

    /** Sets the background of the header (or cell) that shows the given text. */
    public void setStyle(String columnName, Color fill) {
        styles.put(columnName, fill);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setBackground(null); // forget the last cell's own colour
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (row < 0 && table != null && table.getTableHeader() != null) { // a header cell
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            setBackground(table.getTableHeader().getBackground());
        }
        Color fill = fillOf(value);
        if (fill != null && !isSelected) {
            setBackground(fill);
        }
        return this;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        setValue(value);
        setFont(list.getFont());
        setEnabled(list.isEnabled());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        Color fill = fillOf(value);
        setBackground(isSelected ? list.getSelectionBackground() : (fill != null) ? fill : list.getBackground());
        return this;
    }

    @Override
    protected void setValue(Object value) {
        setText((value instanceof NamedObject) ? ((NamedObject) value).getName() : (value == null) ? "" : value.toString());
    }

    private Color fillOf(Object value) {
        if (colored && value instanceof M3Optimization) {
            return ((M3Optimization) value).getColor();
        }
        return (value == null) ? null : styles.get(value);
    }
}
