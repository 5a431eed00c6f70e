/*
 * Runnable that sets a radio button to the selection state given at construction; a null button or
 * an unchanged state does nothing, and exceptions are logged instead of thrown.
 */
package app.config;

import javax.swing.JRadioButton;

import app.curve2.AppLog;

public final class RadioSelectTask implements Runnable {
	
	private JRadioButton button = null;
    private boolean selected = true;

	public RadioSelectTask(JRadioButton button, boolean selected) {
		super();
		this.button = button;
		this.selected = selected;
	}

    @Override
    public final void run() {
        try {
            if (button != null && button.isSelected() != selected) {
	            button.setSelected(selected);
            }
        } catch (Exception ex) {
            AppLog.logException("@:kW,pR;HBm>wYy?+Vf17+[ @A&ZP\\'Gm", ex);
        }
    }
}
