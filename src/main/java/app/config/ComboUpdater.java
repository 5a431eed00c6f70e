/*
 * Wraps a combo box refresh as a Runnable so it can be queued, for example with SwingUtilities;
 * run hands the stored combo, item list and optional selection to LasUtils.updateComboItems.
 */
package app.config;

import java.util.List;

import javax.swing.JComboBox;

import app.curve2.LasUtils;

/**
 * Runnable that refreshes a combo box's items.
 */
public final class ComboUpdater implements Runnable
{
   
   private JComboBox combo = null ;
   private List items    = null ;
   private Object selectedItem = null ;
   public ComboUpdater(
      JComboBox combo, List items
   )
   {
      // Delegates with a null selection.
      this( combo, items, null );
      return ;
   }
   public ComboUpdater(
      JComboBox combo, List items, Object selectedItem
   )
   {
      super();
      this.combo = combo ;
      this.items = items ;
      this.selectedItem = selectedItem ;
   }
   
   public final void run()
   {
      LasUtils.updateComboItems(
         this.combo, items, this.selectedItem
      );
      return ;
   }
}
