package app.config;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/** The RadioPanel contains a single JRadioButton
 * which may be toggled on and off.
 *
 */
final class RadioPanel extends JPanel implements ItemListener
{

/* Private members */
private JRadioButton button = null;			// radio button
private Border selectedBorder = null;		// border for selection
private Border unselectedBorder = null;		// border for no selection

/* Constructor:
 *	RadioPanel(JRadioButton button) - new radio panel
 */
public RadioPanel(final JRadioButton but)
{
// Set panel properties
super();
button = but;

// Set button toggle borders
selectedBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
unselectedBorder = BorderFactory.createEmptyBorder(2,2,2,2);
this.setBorder(button != null && button.isSelected() ? selectedBorder : unselectedBorder);
button.addItemListener(this);
this.add(button);
}

/** The itemStateChanged method is called when the button state changes.
 * 1. The border is set to show whether the button is selected.
 */
@Override
public final void itemStateChanged(final ItemEvent item) {setBorder(button.isSelected() ? selectedBorder : unselectedBorder);}
}
