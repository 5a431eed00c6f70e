package app.table.editor;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows an integer cell (such as a message severity) centred.
 */
public class IntegerRenderer extends DefaultTableCellRenderer {

    public IntegerRenderer() {
        super();
        setHorizontalAlignment(SwingConstants.CENTER);
    }
}
