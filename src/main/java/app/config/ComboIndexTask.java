/*
 * Runnable that moves a combo box's selection to its first item, or clears the selection when the
 * box is empty, logging any exception instead of letting it escape.
 */
package app.config;

import javax.swing.JComboBox;

import app.curve2.AppLog;

public final class ComboIndexTask implements Runnable {
	
	private JComboBox comboBox = null;
    private int index = -1;

	public ComboIndexTask(JComboBox comboBox, int row) {
		super();
		this.comboBox = comboBox;
		// the requested row is not used; the first item is always selected
		this.index = 0;
	}

    @Override
    public final void run() {
        try {
            if (comboBox != null && comboBox.getSelectedIndex() != index && comboBox.getItemCount() > index) {
                comboBox.setSelectedIndex(index);
            } else if (comboBox.getSelectedIndex() != index) {
                comboBox.setSelectedIndex(-1);
            }
        } catch (Exception ex) {
            AppLog.logException("pj<(\\A#kxr>nHXtUz$XllcRy.RrsX-#/Yy>", ex);
        }
    }
}
