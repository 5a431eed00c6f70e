package app.table.editor;

import app.model.Size;
import app.coordinator.DisplayConstants;
import app.coordinator.MainApp;
import app.curve2.AppLog;
import app.ini.IniFile;
import app.layout.FilteredTextField;
import app.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

/**
 * <p>
 *   Table cell editor for an array of dimensions.</p>
 */
public final class DimensionCellEditor
  extends AbstractCellEditor
  implements ActionListener, TableCellEditor
{
  // instance attributes:

  private Size editedValue = null,
    workingValue = null;
  private JPanel panel = null;
  private JTextField rowsField = null;
  private JTextField colsField = null;

  // constructors:

  /**
   * <p>
   *   Prepare the dimension cell editing component.</p>
   **/
  public DimensionCellEditor() {
    super();

    TableLayout l;
    JButton saveButton;

    // text fields:
    this.panel = new JPanel();
    l = new TableLayout(this.panel, new Insets(0, 0, 0, 0));
    l.addRow(0.5);  // TOP MARGIN
    l.addRow(24);
    l.addRow(24);
    l.addRow(0.5);  // BOTTOM MARGIN
    l.addColumn(8);  // LEFT MARGIN
    l.addColumn(90);
    l.addColumn(40);
    l.addColumn(1.0);
    l.addColumn(20);
    l.setGap(0, 2);

    saveButton = (JButton)MainApp.getInstance().getMainFrame().
      applyToButton(new JButton(), "t20_Btn_Edtr_Save",
      DisplayConstants.ICON_SIZE, Color.white);
    saveButton.setMargin(new Insets(0, 0, 0, 0));
    
    this.rowsField = new FilteredTextField("", "0123456789", null, 2, 20);
    this.colsField = new FilteredTextField("", "0123456789", null, 2, 20);
    
    final Dimension lblDims = new Dimension(20, 20);
    JLabel rows = MainApp.getInstance().getMainFrame().applyToLabel(new JLabel(),
      "t20_Lbl_Edtr_Size_Rows", lblDims, Color.white);
    JLabel cols = MainApp.getInstance().getMainFrame().applyToLabel(new JLabel(),
      "t20_Lbl_Edtr_Size_Cols", lblDims, Color.white);

    rows.setHorizontalAlignment(SwingConstants.TRAILING);
    cols.setHorizontalAlignment(SwingConstants.TRAILING);

    l.addComponent(saveButton,
      4, 0,
      1, 2,
      -2, -2,
      -65536, -65538);
    l.addComponent(cols, 1, 1,  1, 1,  -2, -4);
    l.addComponent(this.colsField, 2, 1,  2, 1,  -2, -4);
    l.addComponent(rows, 1, 2,  1, 1,  -2, -4);
    l.addComponent(this.rowsField, 2, 2,  2, 1,  -2, -4);

    this.panel.setBackground(DisplayConstants.PEACH);
    this.panel.setOpaque(true);
    saveButton.setActionCommand("mtie_save_edit");
    saveButton.addActionListener(this);
    rows.setHorizontalTextPosition(SwingConstants.LEADING);
    cols.setHorizontalTextPosition(SwingConstants.LEADING);

    this.editedValue = null;
    this.workingValue = new Size();
  }

  /**
   * <p>
   *   Handle the action of the save button.</p>
   **/
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    try
    {
      String c;
      c = e.getActionCommand().toLowerCase();
      
      if ("mtie_save_edit".equals(c))
      {
        this.stopCellEditing();
      }
    }
    catch (Exception x)
    {
      AppLog.logException("N?JV(W==o-*7=62\\RsP<E9L/2f\"?ie8K{", x);
    }
  }

  /**
   * <p>
   *   Prepare the cell editing component.</p>
   *
   * @param table
   *   The table that is requesting the editor to be displayed.</p>
   * @param value
   *    The value of the cell to be edited.</p>
   * @param isSelected
   *   True if the cell is to be rendered with
   *   highlighting.</p>
   * @param row
   *   The row of the cell being edited.</p>
   * @param column
   *   The column of the cell being edited.</p>
   *
   * @return
   *   The component used to display the value of the cell.</p>
   **/
  @Override
  public final Component getTableCellEditorComponent(
    final JTable table,
    final Object value,
    final boolean isSelected,
    final int row,
    final int column)
  {
    if (value instanceof Size)
    {
      this.editedValue = (Size)value;
      this.rowsField.setText((editedValue.width - 1) + "");
      this.colsField.setText((editedValue.height - 1) + "");
    
      this.workingValue.width = this.editedValue.width;
      this.workingValue.height = this.editedValue.height;
    }
    else
    {
      this.editedValue = null;
      this.rowsField.setText("");
      this.colsField.setText("");
    
      this.workingValue.width = 0;
      this.workingValue.height = 0;

    }

    return this.panel;
  }

  /**
   * <p>
   *   Finish editing the cell value.</p>
   *
   * @return
   *   The edited value of the cell, or null, if there was no change.</p>
   **/
  @Override
  public final Object getCellEditorValue()
  {
    int w, h;
    w = IniFile.toInt((Object)this.rowsField.getText(), 0);
    h = IniFile.toInt((Object)this.colsField.getText(), 0);

    // actual change was made?
    boolean change = false;
    final Size value = (this.editedValue == null)
      ? new Size()
      : this.editedValue;
    value.width = workingValue.width;
    value.height = workingValue.height;

    change |= value.width != w + 1
      || value.height != h + 1;

    if (change)
    {
      value.width = w + 1;
      value.height = h + 1;
      return value;
    }

    return null;
  }

}
