/*
 * Runnable that sets a text component's text when it differs from the current text, optionally
 * hiding the change from one document listener.
 */
package app.config;

import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import app.curve2.AppLog;
import app.ini.IniFile;

public final class TextComponentTask implements Runnable {

    public TextComponentTask(JTextComponent textComponent, String text) {
    	this(textComponent, text, null);
	}
	
    public TextComponentTask(JTextComponent textComponent, String text, DocumentListener listener) {
		super();
		this.textComponent = textComponent;
		// A null text becomes an empty string, so run can compare it without a null check.
		this.text = IniFile.trimOrDefault(text, "");
		this.listener = listener;
	}

    @Override
    public final void run() {
        try {
            if (textComponent != null && !this.text.equals(textComponent.getText())) {
            	// setText fires document events, so the given listener is detached before it and
            	// reattached after, and never sees this change.
            	if (this.listener != null) {
                    textComponent.getDocument().removeDocumentListener(this.listener);
            	}
                textComponent.setText(text);
                // The caret moves to 0 so long text shows from its start; for empty text this step
                // is skipped.
                if (text.length() > 0) {
                    textComponent.setCaretPosition(0);
                }
            	if (this.listener != null) {
                    textComponent.getDocument().addDocumentListener(this.listener);
            	}
            }
        } catch (Exception ex) {
            AppLog.logException("4._K dF/<6a2k{#n6 <|Bl 3w5)0{C-X|=>#WMY$Da", ex);
        }
    }

    private JTextComponent textComponent = null;
    private String text = null;
    private DocumentListener listener = null;
}
