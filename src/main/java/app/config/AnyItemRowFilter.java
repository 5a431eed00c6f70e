package app.config;

import javax.swing.RowFilter;

import app.curve.CoefficientModel;
import app.curve2.LasUtils;
import app.ui.table.CoefficientTableModel;

/**
 * A utility class to implement a RowFilter that selects the
 * rows of a CoefficientTableModel that belong to a selected coefficient
 * model. If no model is selected, the filter will select all rows. 
 */
final class AnyItemRowFilter extends RowFilter {
  private CoefficientModel anyItem;
  private CoefficientModel selectedItem;
  
  /**
   * Creates a new RowFilter with a given option name
   * @param anyName The custom name for the "(any)" scenario
   */
  public AnyItemRowFilter(String anyName) {
    anyItem = null;
    selectedItem = null;
    
    if (LasUtils.isEmpty(anyName)) {
      anyName="(any)";
    }
    anyItem = new CoefficientModel(anyName, 2, 2);
    selectedItem = anyItem; //set the "(any)" option to display all rows
  }
  
  /**
   * Retrieves the "(any)" object that can be selected to represent
   * all rows in the Coefficient model.
   * @return "(any)" item 
   */
  public final CoefficientModel getAnyItem() {
    return(anyItem);
  }
  
  /** 
   * Sets the item to be compared with rows in the model. 
   * If a null object is input, the "(any)" item is used and all rows are selected.
   * @param item a coefficient model, or null
   * @return true if the item has changed, false otherwise
   */
  public final boolean setSelectedItem(CoefficientModel item) {
    CoefficientModel wi = item;
    if (item == null) {
      wi = anyItem;
    }
    if (wi != selectedItem) {
      selectedItem = wi;
      return(true);
    }
    return(false);
  }
  
  /**
   * Implements the method declared in super class; returns false
   * if supplied entry doesn't belong to the selected coefficient model. 
   * @param entry A row entry of the table model
   * @return true if the entry belongs to the selected model, or false in all other cases
   */
  @Override
  public final boolean include(Entry entry) {
    boolean retval;
    CoefficientTableModel model;
    Integer rowobj;
    CoefficientModel cmod;
    int rowindex;
    if (selectedItem == anyItem) {
      return (true);
    }
    retval = false;
    if (entry != null) {

      model = (CoefficientTableModel)entry.getModel();
      rowobj = (Integer)entry.getIdentifier();
      if ((model != null) && (rowobj != null)) {
        rowindex = rowobj.intValue();
        if ((rowindex < 0) || (rowindex >= model.getRowCount())) {
          retval = false;
        } else {
          cmod = model.getCurve(rowindex);
          retval = (cmod == selectedItem);           
        }
      }
    }
    return (retval);
  } //include method
} //AnyItemRowFilter
