/*
 * Deferred-edit table for LasRelinkPanel; when hidden it ends any cell edit in progress through
 * stopEditingSafely.
 */
package app.config;

import javax.swing.table.TableModel;

import app.icon.DeferredEditTable;

/**
 * Table for the missing LAS wells
 */
final class LasTable extends DeferredEditTable
{
   
   private LasRelinkPanel owner ;
   
   public LasTable(
      LasRelinkPanel owner,
      TableModel model
   )
   {
      super(model) ;
      this.owner = owner ;
   }
   
   @Override
   public final void onHidden()
   {
      stopEditingSafely();
   }


}
