/*
 * Renders entries of the fitness result list by taking the component built by the shared
 * CellRenderer and, when that component is a label, replacing its border according to the
 * selection state.
 */
package app.config;

import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;

import app.table.editor.CellRenderer;

final class FitnessCellRenderer extends CellRenderer
{
/* Fields */

    private FitnessTab owner;


/* Constructors */

    FitnessCellRenderer(final FitnessTab owner)
    {
        super();
        this.owner = owner;
    }

/* Methods */

    @Override
    public final Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean selected, final boolean focused)
    {
        final Component component = super.getListCellRendererComponent(list, value, index, selected, focused);
        // Both borders use the insets 4, 8, 4, 8, so a row keeps its size and text position when
        // it becomes selected; only unselected rows get the frame in the system control color.
        if (component instanceof JLabel)
        {
            ((JLabel) component).setBorder(! selected
            ? BorderFactory.createMatteBorder(4, 8, 4, 8, SystemColor.control)
            : BorderFactory.createEmptyBorder(4, 8, 4, 8));
        }
        return component;
    }
}
