/*
 * Wraps a table model so that starting or ending an edit notifies the owning panel of a change,
 * and hiding the table stops any edit in progress.
 */
package app.config;

import javax.swing.table.TableModel;

import app.icon.DeferredEditTable;

final class RefreshingTableModel extends DeferredEditTable {
   private RunInputPanel panel;

   public RefreshingTableModel(RunInputPanel panel, TableModel source) {
      super(source);
      this.panel = panel;
   }

   @Override
   public final void onEditorStart() {
      this.panel.notifyChange();
   }

   @Override
   public final void onEditEnd() {
      this.panel.notifyChange();
   }

   @Override
   public final void onHidden() {
      this.stopEditingSafely();
   }
}
