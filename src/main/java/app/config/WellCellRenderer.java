/*
 * Draws well entries in a combo box list with the base combo renderer. When the entry is a
 * MergedWell for which LasUtils.validateWells(well, false) is false, the row is tinted yellow with
 * black text; other entries keep the base colors.
 */
package app.config;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;

import app.coordinator.DisplayConstants;
import app.curve.MergedWell;
import app.curve2.LasUtils;
import app.table.editor.ComboCellRenderer;

final class WellCellRenderer extends ComboCellRenderer {
    private List wellList = null;
    private List curveList = null;

    WellCellRenderer() {
        super();
    }

    @Override
    public final Component getListCellRendererComponent(final JList list, final Object value, final int index,
            final boolean isSelected, final boolean cellHasFocus) {
        Component result;

        result = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (result instanceof JLabel) {
            JLabel label = (JLabel) result;
            MergedWell well;
            Color background, foreground;
            Object obj;

            background = label.getBackground();
            foreground = label.getForeground();
            // The item is read from the model by a bounds-checked index rather than taken from
            // value. Index -1, which Swing uses for the closed combo's own display, therefore
            // keeps the base colors.
            if (list != null && list.getModel() != null && index >= 0 && index < list.getModel().getSize()) {
                obj = list.getModel().getElementAt(index);
                well = obj instanceof MergedWell ? (MergedWell) obj : null;
                if (well != null && !LasUtils.validateWells(well, false)) {
                    background = DisplayConstants.YELLOW_TINT;
                    foreground = Color.black;
                }
            }
            label.setBackground(background);
            label.setForeground(foreground);
        }
        return (result);
    }
}
