/*
 * Edits a table cell holding a Color by opening a modal color chooser as soon as editing starts,
 * then ending the edit by itself. The dialog's result is kept in fields shared between the two
 * methods, so getCellEditorValue reports the chosen color, or the original when the dialog was
 * cancelled.
 */
package app.icon;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

//*******************************************************************
// ColorCellEditor class.
//*******************************************************************
public final class ColorCellEditor extends AbstractCellEditor implements TableCellEditor {
  private String title = null;
  private JTable table = null;
  private JLabel label = null;
  private Color initialColor = null;
  private Color chosenColor = null;
  public ColorCellEditor(String title) {
    this.title = title;
    this.label = new JLabel();
    this.label.setOpaque(true);
  }
  @Override
  public final Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int rowIndex, int columnIndex) {
    this.table = table;
    this.initialColor = (value instanceof Color) ? (Color)value : null;
    this.label.setBackground(this.initialColor);
    // showDialog blocks until the dialog closes and returns null on cancel, so the outcome is
    // already known before the label is returned.
    this.chosenColor = JColorChooser.showDialog(this.table, this.title, this.initialColor);
    this.label.setBackground(((this.chosenColor == null) ? this.initialColor : this.chosenColor));
    // Deferred so the table first installs the returned label; stopping or cancelling inside this
    // call would run before editing has begun.
    SwingUtilities.invokeLater(() -> {
      if (this.chosenColor == null) {
        this.cancelCellEditing();
      } else {
        this.stopCellEditing();
      }
    });
    return this.label;
  }
  @Override
  public final Object getCellEditorValue() {
    return ((this.chosenColor == null) ? this.initialColor : this.chosenColor);
  }

}
