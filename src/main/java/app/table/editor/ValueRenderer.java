package app.table.editor;

/**
 * Shows a named object (marker, coefficient model) by its name, "" for none,
 * without an item colour.
 */
public class ValueRenderer extends CellRenderer {

    public ValueRenderer() {
        super(false);
    }
}
