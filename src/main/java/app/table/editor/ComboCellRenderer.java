package app.table.editor;

import app.curve.NamedObject;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Combo box renderer that shows named objects (wells, markers, models) by
 * their name, and " " for no item.
 */
public class ComboCellRenderer extends DefaultListCellRenderer {

    public ComboCellRenderer() {
        super();
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Object shown = (value instanceof NamedObject) ? ((NamedObject) value).getName() : (value == null) ? " " : value;
        return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
    }
}
