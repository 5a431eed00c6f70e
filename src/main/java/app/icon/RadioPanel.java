/*
 * Shows a row of icon toggle buttons in one ButtonGroup, so selecting one deselects the others,
 * and registers each under its text. addOption builds and registers a button, and selectOption and
 * isOptionSelected look it up by that text.
 */
package app.icon;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

//*******************************************************************
// RadioPanel class: a row of mutually exclusive icon toggles, each
// known by its text.
//*******************************************************************
public class RadioPanel extends JPanel {
  private final ButtonGroup group = new ButtonGroup();
  /**
   * Maps option text to its button; a second option with the same text replaces the lookup entry,
   * but the earlier button stays in the panel and group.
   */
  private final Map options = new HashMap();

  public RadioPanel() {
    // Leading alignment, 2-pixel gaps between buttons, no vertical gap.
    super(new FlowLayout(FlowLayout.LEADING, 2, 0));
    this.setOpaque(false);
  }
  public RadioPanel addOption(Icon unselected, Icon selected, String text) {
    JToggleButton button = new JToggleButton(unselected);
    button.setSelectedIcon(selected);
    button.setToolTipText(text);
    // Without an unselected icon the text becomes the label; it is always the tooltip.
    if (unselected == null) {
      button.setText(text);
    }
    button.setMargin(new Insets(1, 1, 1, 1));
    this.group.add(button);
    this.options.put(text, button);
    this.add(button);
    // Returns the panel so options can be chained.
    return this;
  }
  public void selectOption(String text) {
    JToggleButton button = (JToggleButton)this.options.get(text);
    // Text with no registered option is ignored.
    if (button != null) {
      button.setSelected(true);
    }
  }
  public boolean isOptionSelected(String text) {
    JToggleButton button = (JToggleButton)this.options.get(text);
    return button != null && button.isSelected();
  }

}
