/*
 * Runnable that sets a label's text and repaints it, doing nothing when the label is null or
 * already shows that text.
 */
package app.config;

import javax.swing.JLabel;

import app.curve2.AppLog;
import app.ini.IniFile;

public final class LabelTextTask implements Runnable {
	
	private JLabel label = null;
    private String text = null;

	public LabelTextTask(JLabel label, String text) {
		super();
		this.label = label;
		// A null argument becomes an empty string, so run can call equals without a null check.
		this.text = IniFile.trimOrDefault(text, "");
	}

    @Override
    public final void run() {
        try {
            if (label != null && !text.equals(label.getText())) {
            	label.setText(text);
            	label.repaint();
            }
        } catch (Exception ex) {
            AppLog.logException("vpB.bG)q~xDtN^7:)S5jV}g3Wwx]2(4^~D", ex);
        }
    }
}
