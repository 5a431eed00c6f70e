/*
 * Supplies a text-field table cell editor that sets a tooltip on the editing component. For a
 * column at index 2 or higher of a table backed by CoefficientTableModel, the tooltip is an HTML
 * line built from the row's curve name, row key and the column's substance as a subscript. One
 * builder is cleared and refilled on each call.
 */
package app.config;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import app.curve.CoefficientModel;
import app.ui.table.CoefficientTableModel;

/**
 * This class has only one method that dynamically changes the tooltip text
 * for a table cell in the layout panel.
 */
final class TooltipCellEditor extends DefaultCellEditor {
  /**
   * Reused across calls and emptied before each new tooltip, so earlier text never carries over.
   */
  private StringBuilder tooltipBuilder;
  
  /**
   * Instantiates superclass with a new JTextField object
   */
  public TooltipCellEditor() {
    super(new JTextField());
    tooltipBuilder = new StringBuilder();
  }
  
  /** {@inheritDoc} */
  @Override
  public final Component getTableCellEditorComponent(JTable table, Object value, 
                                      boolean isSelected, int row, int column) {
    Component comp;
    JComponent jcmp;
    CoefficientTableModel ctmod;
    CoefficientModel cmod;
    String colname, crvname, key;
    int model_row;
    comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
    // Columns 0 and 1 get no tooltip; column-2 later maps column 2 to substance index 0.
    if (column >= 2) {
      if (comp instanceof JComponent) {
        jcmp = (JComponent)comp;
        colname = null;
        crvname = null;
        if (table.getModel() instanceof CoefficientTableModel) {
          // Sorting or filtering can make the view row differ from the model row.
          model_row = table.convertRowIndexToModel(row);
          ctmod = (CoefficientTableModel)table.getModel();
          cmod = ctmod.getCurve(model_row);
          key  = ctmod.getKey(model_row); 
          // With no curve, crvname and colname stay null and StringBuilder appends the text
          // "null".
          if (cmod != null) {
            crvname = cmod.getName();
            colname = cmod.getColumnSubstance(column-2);
          }
          // model_row is reused here to hold the builder's current length.
          model_row = tooltipBuilder.length();
          if (model_row > 0) {
            tooltipBuilder.delete(0, model_row);
          }
          tooltipBuilder.append("<html><body>");
          tooltipBuilder.append(crvname).append(":&nbsp;&nbsp;").append(key);
          tooltipBuilder.append("<sub>").append(colname).append("</sub>");
          tooltipBuilder.append("</body></html>");
          jcmp.setToolTipText(tooltipBuilder.toString());
        }
      }
    }
    // Returned whether or not a tooltip was set.
    return (comp);
  }
  
} //TooltipCellEditor Class
