package app.config;

import javax.swing.table.TableModel;

import app.icon.DeferredEditTable;

/////////////////////////////////////////////////////////////////////////////
//                                                                         //
//                  - - - < IntervalTable > - - -                          //
//                                                                         //
/////////////////////////////////////////////////////////////////////////////
/**
 * The marker interval table of the {@link IntervalEditPanel}.
 */
final class IntervalTable extends DeferredEditTable {
  /////////////////////////////////////////////////////////////////////////
  //
  // M E M B E R   D E C L A R A T I O N S
  //
  /////////////////////////////////////////////////////////////////////////
  //
  // Declare local variables...
  //
  private IntervalEditPanel owner = null;
  //
  /////////////////////////////////////////////////////////////////////////
  //
  // C L A S S   C O N S T R U C T O R
  //
  /////////////////////////////////////////////////////////////////////////
  /**
   * Constructs a table using the given table model.
   *
   * @param owner The panel that holds this table.
   * @param model The instance of the Relation Table Model class used by this table.
   */
  public IntervalTable(final IntervalEditPanel owner, final TableModel model) {
    //
    // Call parent...
    //
    super(model);
    //
    // Save references...
    //
    this.owner = owner;
    //
    // End of Constructor...
  }

  @Override // DeferredEditTable
  public final void onHidden() {
    stopEditingSafely();
  }
  //
  // End of Class Definition...
  //
  /////////////////////////////////////////////////////////////////////////
  //
} /*---------------------------------------------------------------------
   * End Class IntervalTable
   *-------------------------------------------------------------------*/
