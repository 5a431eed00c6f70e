package app.layout;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import app.ini.IniFile;

/**
 * This class extends a generic JTextField to accept only a given set of characters in insertion mode,
 * restricts the text to a maximum length and value and automatically removes disallowed characters.
 */
public final class FilteredTextField extends JTextField implements Runnable, DocumentListener {	
	  private String allowedChars = null;
	  private String forbiddenChars = null;
	  private int maxLength = 0;
	  private int maxValue = 0;
	  
	  /**
	   * Constructor initializes this text field with the given text.
	   * @param acceptedChars "" (accepting all), or any set of accepted characters (case sensitive)
	   * @param altChars unused
	   * @param maxLength Use 0 for unlimited length
	   * @param maxValue Maximum integer value of the text. Use 0 for unlimited
	   */
	  public FilteredTextField(String text, String acceptedChars, String altChars, int maxLength, int maxValue) {
	    super(text);
	    // An empty acceptedChars is stored as null, which means every character is accepted; a
	    // null argument throws here.
	    this.allowedChars = (acceptedChars.length() > 0) ? acceptedChars : null;
	    this.forbiddenChars = null;
	    this.maxLength = maxLength;
	    this.maxValue = maxValue;
	    this.getDocument().addDocumentListener(this);
	  }
	  
	  //--------------------- Begin Interface DocumentListener ---------------------
	  
	  /** Does nothing. */
	  @Override
	  public final void removeUpdate(DocumentEvent e) { };

	  /** Does nothing. */
	  @Override
	  public final void changedUpdate(DocumentEvent e) { };
	  
	  /** Our action: Restrain plain text to the allowed characters set. */
	  @Override
	  public final void insertUpdate(DocumentEvent e) {
	    // The document cannot be changed while it notifies its listeners. So we have to
	    // use invokeLater() here
	    SwingUtilities.invokeLater(this);
	  }
	  
	  //--------------------- End Interface DocumentListener ---------------------
	  
	  //--------------------- Begin Interface Runnable ---------------------
	  
	  /** Invoked after text has been inserted into the document. */
	  @Override
	  public final void run() {
	    // The listener is detached while the text is edited below, so the cleanup's own changes
	    // reach no listener method, and it is reattached after the try block.
	    this.getDocument().removeDocumentListener(this);
	    
	    // Check all entries and restrain them to the stated string
	    try {
	      Document doc = this.getDocument();
	      // The loop runs from the end so that removing index i does not shift the characters not
	      // yet visited.
	      for (int i = doc.getLength()-1; i>=0; i--) {
	        char c = this.getText(i, 1).charAt(0);
	        // A non-empty allowed set takes precedence; forbiddenChars is only consulted when no
	        // allowed set exists.
	        if (this.allowedChars != null && this.allowedChars.length() > 0) {
	          if (this.allowedChars.indexOf(c) < 0) doc.remove(i, 1);
	        } else if (this.forbiddenChars != null && this.forbiddenChars.length() > 0) {
	          if (this.forbiddenChars.indexOf(c) >= 0) doc.remove(i, 1);
	        }
	      }
	      
	      // Ensure that len(output) <= maxLength
	      if (this.maxLength > 0 && doc.getLength() > this.maxLength) {
	        // Keeps the first maxLength characters, e.g. maxLength 3 turns "12345" into "123".
	        doc.remove(this.maxLength, doc.getLength() - this.maxLength);
	      }
	      if (this.maxValue > 0) {
	        String val = doc.getText(0, doc.getLength());
	        // Drops trailing characters until the parsed value fits, e.g. maxValue 255 turns "300"
	        // into "30".
	        while (val.length() > 0 && IniFile.toInt((Object)val, 0) > this.maxValue) {
	          doc.remove(doc.getLength()-1, 1);
	          val = doc.getText(0, doc.getLength());
	        }
	      }
	    } catch (Exception ex) {
	      // This should not happen but just for the sake of completeness...
	      ex.printStackTrace();
	    }
	    
	    this.getDocument().addDocumentListener(this);
	    return;
	  }
	  
	  //--------------------- End Interface Runnable ---------------------
	}
