package app.config;

import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;

import app.table.editor.CellRenderer;

/** Item list renderer framing unselected items with a matte border. */
final class ItemListRenderer extends CellRenderer {
  private TestedValuesPanel owner = null;

  /**
   * Constructs item list renderer associated with an owner panel.
   *
   * @param panel owning panel
   */
  ItemListRenderer(final TestedValuesPanel panel) {
    this.owner = panel;
  }

  /**
   * Returns configured component for item rendering position.
   *
   * @param list element collection being rendered
   * @param value element being rendered
   * @param index position of element to render
   * @param isSelected whether the element is selected
   * @param cellHasFocus focus indicator for selected element
   * @return component used to render element
   */
  @Override
  public final Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
    Component ren = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    if (ren instanceof JLabel) {
      ((JLabel) ren).setBorder(!isSelected ? BorderFactory.createMatteBorder(4, 8, 4, 8, SystemColor.control) : BorderFactory.createEmptyBorder(4, 8, 4, 8));
    }
    return ren;
  }
}
