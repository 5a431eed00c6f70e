package app.icon;

import java.awt.Component;
import java.util.function.Function;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This is a generic JTableCellRender that supports specification of a markup 
 * {@link Function} to use for representing values in the table cell render 
 * as textual label.
 *
 */
public final class MarkupTableCellRenderer extends DefaultTableCellRenderer
{
	private final Function markup;
	
	/**
	 * Create a generic JTableCellRender that supports specification of a 
	 * markup {@link Function} to use for representing values in the table 
	 * cell render as textual label.
	 * @param markup mark-up function
	 */
	public MarkupTableCellRenderer(Function markup)
	{
		super();
		
		if ((this.markup = markup)==null)
			throw new IllegalArgumentException("Markup function cannot be null!");
	}
	
	@Override
	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		return super.getTableCellRendererComponent(table, markup.apply(value), isSelected, hasFocus, row, column);
	}
}
