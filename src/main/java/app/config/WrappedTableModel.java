package app.config;

import javax.swing.table.TableModel;

import app.icon.DeferredEditTable;

/**
 * A tiny utility class to implement an overridable method from the super
 * that stops editing.
 */
final class WrappedTableModel extends DeferredEditTable {
      
  /**
   * Public constructor that initializes the superclass.
   * @param model The TableModel associated with this table view
   */
  public WrappedTableModel(TableModel model) {
    super(model);
  }
      
  /** <p>{@inheritDoc} */
  @Override
  public final void onHidden() {
    stopEditingSafely();
  }
      
} //WrappedTableModel Class
