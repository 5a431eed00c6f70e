package app.config;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** The LocaleCellRenderer displays Locale objects
 * as language names in their own language.
 *
 */
final class LocaleCellRenderer extends DefaultListCellRenderer
{

/* getListCellRendererComponent:
 *	Return the component whose value is the language name
 */
@Override
public final Component getListCellRendererComponent(
	JList list,
	Object value,
	int i,
	boolean isSelected,
	boolean cellHasFocus)
{
// Create label for displaying locale names
if (value instanceof Locale)
	{
	Locale loc = (Locale) value;
	value = loc.getDisplayName(loc);
	}
return super.getListCellRendererComponent(list, value, i, isSelected, cellHasFocus);
}
}
