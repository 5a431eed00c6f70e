/*
 * Renders the cells of a table backed by a CoefficientTableModel, working in model rows so sorting
 * or filtering in the view does not shift which curve a cell reads. Columns 0 and 1 show the row
 * key, tinted red when the key is missing from the model's static matrix and gray when its
 * matching row is excluded. Columns 2 and beyond show one coefficient each as HTML (key, substance
 * subscript, formatted value), framed in the column's color. A single StringBuilder is shared by
 * all calls and emptied before each coefficient cell's text is built.
 */
package app.config;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import app.coordinator.DisplayConstants;
import app.curve.CoefficientModel;
import app.curve2.LasUtils;
import app.curve2.ScaleType;
import app.ini.IniFile;
import app.memory.MathUtil;
import app.ui.table.CoefficientTableModel;

/**
 * Renders the cells of the coefficient grid; coefficient cells are shown
 * as HTML values with the column color as border.
 */
final class GridCellRenderer extends DefaultTableCellRenderer {
  private StringBuilder htmlBuilder;

  GridCellRenderer() {
    super();
    htmlBuilder = new StringBuilder();
  }
          
  /** {@inheritDoc} */
  @Override
  public final Component getTableCellRendererComponent(JTable table, Object value,
                              boolean isSelected, boolean hasFocus, int row, int column) {
    TableModel tmod;
    CoefficientTableModel ctmod;
    CoefficientModel cmod;
    String key, colname, keyname;
    int model_row;
    boolean isempty;
    JLabel jlb;
    double cval;
    Color bgClr, fgClr;
    boolean solid;
    
    isempty = true;
    solid = true;
    bgClr = null;
    fgClr = null;
    colname = null;
    
    if (table.getModel() instanceof CoefficientTableModel) {
      // The view row is mapped to the model row because the table may be sorted or filtered.
      model_row = table.convertRowIndexToModel(row);
      tmod = table.getModel();
      ctmod = (CoefficientTableModel)tmod;
      cmod = ctmod.getCurve(model_row);
      key  = ctmod.getKey(model_row);              
      if (cmod != null) {
        keyname = key;
        // Column 0 keeps the raw key; in other columns a numeric key is reformatted for linear
        // scale.
        if ((column > 0) && MathUtil.isNumeric(key)) {
          keyname = LasUtils.translateFormat(key, ScaleType.LINEAR_SCALE); 
        }
        if (column >= 2) {
          cmod.getName();
          // Coefficient columns start at 2, so grid column 3 reads substance index 1.
          colname = cmod.getColumnSubstance( column-2 );
          if (LasUtils.hasText(colname)) {
            isempty = false;
            // model_row is reused here to hold the builder length, so the builder is cleared
            // before the new text is appended.
            model_row = htmlBuilder.length();
            if (model_row > 0) 
              htmlBuilder.delete(0, model_row);
            
            // A value that can't be read as a number becomes NaN, which later selects the dashed
            // border instead of the solid one.
            cval = IniFile.toDouble(value, Double.NaN);
            value = htmlBuilder.append("<html><body>").
                    append(keyname).append("<sub>").append(colname).
                    append("</sub>&nbsp;=&nbsp;").
                    append(DisplayConstants.LONG_FORMAT.format(cval)).
                    append("</body></html>").toString();            
            solid = !Double.isNaN(cval);
            if (!cmod.isColumnIncluded(column-2))
              bgClr = DisplayConstants.GRAY_LIGHT;
          }            
          fgClr = cmod.getColumnColor(column-2);
        } else {          
          if ((cmod.getStaticMatrix(false)) != null) {
            if (cmod.getStaticMatrix(false).indexOf( key ) < 0) {
              bgClr = DisplayConstants.RED_TINT;
            }
          }
          
          // The loop stops at the first row with relation 0 whose curve name equals the key,
          // ignoring case.
          if ((bgClr == null) && (column == 1) && LasUtils.hasText(key)) {
            // find the model row of this curve name, and check if it is included
            model_row = -1;
            for (int i=0; ((model_row < 0) && (i < cmod.getRowCount())); i++) {
              if ((cmod.getRowRelation(i) == 0) &&
                  (key.equalsIgnoreCase(cmod.getRowCurveName(i)))) {
                model_row = i;
              }
            }
            if ((model_row >= 0) && (!cmod.isRowIncluded(model_row))) {
              bgClr = DisplayConstants.GRAY_LIGHT;
            }
            // The cell is wrapped in HTML only when the key was reformatted.
            if (!key.equals(keyname)) {
              value = new StringBuilder("<html><body>").append(keyname).
                              append("</body></html>").toString();
            }
          } 
        }
      }
    } 
    Component retval = super.getTableCellRendererComponent(table, value, 
                                       isSelected, hasFocus, row, column);
    if (retval instanceof JLabel) {
      if (column < 2) {
        // With no tint and no selection, the background is set to null so the table's default
        // color is used; a selected cell with no tint keeps its selection color.
        if ((bgClr != null) || (!isSelected))
          retval.setBackground(bgClr);
      } else if (isempty) {
        // Foreground matches background, so an empty coefficient cell shows no text.
        retval.setBackground(DisplayConstants.GRAY_PALE);
        retval.setForeground(DisplayConstants.GRAY_PALE);
      } else {
        jlb = (JLabel)retval;
        jlb.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // No colored border is set on the focused cell.
        if ((fgClr != null) && (!hasFocus)) {
          if (solid) {
            jlb.setBorder(BorderFactory.createMatteBorder(3, 12, 3, 12, fgClr));
          } else {
            jlb.setBorder(BorderFactory.createDashedBorder(fgClr, 3f, 8f, 2f, false));
          }
        }
        if ((bgClr != null) || (!isSelected))
          retval.setBackground(bgClr);
        // The foreground is reset to null so the pale gray set for an empty cell does not carry
        // over to this cell.
        retval.setForeground(null);
      }
    }
    return(retval);
  } //getTableCellRenderComponent
} //GridCellRenderer Class
