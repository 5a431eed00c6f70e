package app.icon;

import java.awt.Component;
import java.util.function.Function;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

// List cell renderer that shows values through a markup function
public final class MarkupListCellRenderer extends DefaultListCellRenderer
{
   private final Function markup;  // Must be set in constructor, final
   
   public MarkupListCellRenderer(Function markup)
   {
      super();
      
      if ((this.markup=markup)==null)
         throw new IllegalArgumentException("Markup function cannot be null!");
   }
   
   @Override
   public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      return super.getListCellRendererComponent(list, markup.apply(value), index, isSelected, cellHasFocus);
   }

}
