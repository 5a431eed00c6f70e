/*
 * Queued task that adds one change item to, or removes it from, the owning DeltaPanel's list
 * model, then recomputes the panel's toggle visibility and Apply enabled state. It reads and
 * writes the panel's package-private listModel, list and applyButton fields directly.
 * DeltaPanel.accept queues it with SwingUtilities.invokeLater. Any exception is logged, not
 * thrown.
 */
package app.config;

import javax.swing.SwingUtilities;

import app.curve2.AppLog;
import app.model.ButtonItem;

/**
 * List updater task.
 * Adds a change to or removes it from the delta panel's list,
 * then updates the toggle and apply buttons.
 */
final class DeltaListUpdater implements Runnable
{
   
   private Object item    = null ;
   private boolean adding = false ;
   private DeltaPanel panel ;
   
   public DeltaListUpdater(
      DeltaPanel p1, Object item , boolean adding
   )
   {
      super();
      this.panel = p1 ;
      this.item = item ;
      this.adding = adding ;
   }
   
   public final void run()
   {
      
      try {
         
         if( item == null )
         {
            return;
         }
         
         // The contains checks make the task idempotent: adding an item already listed, or
         // removing one not listed, leaves the model untouched and skips the revalidate and
         // repaint.
         if(( adding && !panel.listModel.contains( item ) )
         ||((!adding &&  panel.listModel.contains( item ) )
         )) {
            
            if( adding && !this.panel.listModel.contains( item ) )
            {
               this.panel.listModel.addElement(item);
            }
            else if( !adding && this.panel.listModel.contains( item ) )
            {
               this.panel.listModel.removeElement(item);
            }
            this.panel.list.revalidate();
            this.panel.list.repaint();
         }
         
         // Runs even when the list did not change, so the toggle follows the current
         // unappliedShown flag.
         panel.updateToggle();
         
         if( panel.applyButton == null )
         {
            return;
         }
         
         // Apply is enabled while any listed change is unapplied
         boolean enable     = false         ;
         if( !this.panel.listModel.isEmpty() )
         {
            // Stops at the first ButtonItem whose button exists and is unselected; other entries
            // never enable Apply. E.g. items [selected, unselected] set enable true at index 1 and
            // end the loop.
            for( int i=0;
                 i<this.panel.listModel.size() && !enable; i++)
            {
               Object o = this.panel.listModel.get(i);
               if( !( o instanceof ButtonItem ) )
               {
                  continue;
               }
               ButtonItem i0 = (ButtonItem) o;
               if( i0.button != null && !i0.selected )
               {
                  enable = true;
               }
            }
         }
         
         // Nothing is queued when the button already has the wanted state.
         if(panel.applyButton.isEnabled() == enable)
         {
            return;
         }
         
         // The enable change itself is queued again rather than made here.
         SwingUtilities.invokeLater(
            new EnabledUpdateTask(
               this.panel.applyButton, enable
            )
         );
         
      }
      catch (Exception ex)
      {
         
         AppLog.logException(
            "^X91;3=I2sC}4 T9zcpjP7C9T,SE-^iX$HhiN#x%Oo,", ex
         );
         
      }
      
      return ;
   }
}
