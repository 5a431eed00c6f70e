/*
 * Runnable that brings a check box to the selection state captured at construction, logging any
 * exception it raises instead of throwing it.
 */
package app.config;

import javax.swing.JCheckBox;

import app.curve2.AppLog;

public final class CheckBoxSelectTask implements Runnable {
	
	private JCheckBox checkBox = null;
    private boolean selected = false;

    public CheckBoxSelectTask(JCheckBox checkBox, boolean selected) {
        this.checkBox = checkBox;
        this.selected = selected;
    }

    @Override
    public final void run() {
        try {
            // A null box, or a box already in the wanted state, makes run do nothing.
            if (checkBox != null && checkBox.isSelected() != selected) {
                checkBox.setSelected(selected);
            }
        } catch (Exception ex) {
            AppLog.logException("ic5!U:{dqk7gAQmmEj:\"FfgL!v#Mm7", ex);
        }
    }
}
