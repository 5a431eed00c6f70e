/*
 * Renders entries of the UniquenessTab result list by taking the shared CellRenderer's component
 * and, for labels, choosing the border from the selection state.
 */
package app.config;

import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;

import app.table.editor.CellRenderer;

/**
 * Listeneintrag mit Rahmen; nicht ausgewählte Einträge erhalten einen Rahmen in der Systemfarbe.
 */
final class ResultCellRenderer extends CellRenderer
{
/* Fields */

    private UniquenessTab owner;


/* Constructors */

    ResultCellRenderer(final UniquenessTab owner)
    {
        super();
        this.owner = owner;
    }

/* Methods */

    @Override
    public final Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean selected, final boolean focused)
    {
        final Component component = super.getListCellRendererComponent(list, value, index, selected, focused);
        // Selected and unselected borders share the insets 4, 8, 4, 8, so a change of selection
        // never shifts the text or changes the row height; components that are not labels keep
        // whatever border the base renderer set.
        if (component instanceof JLabel)
        {
            ((JLabel) component).setBorder(! selected
            ? BorderFactory.createMatteBorder(4, 8, 4, 8, SystemColor.control)
            : BorderFactory.createEmptyBorder(4, 8, 4, 8));
        }
        return component;
    }
}
