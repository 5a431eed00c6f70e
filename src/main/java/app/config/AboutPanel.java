/*
 * Builds the read-only HTML "about" view and keeps its text current. The constructor fills a
 * JEditorPane from getContent, which formats a localized template with an icon resource, the
 * version, the current date, the license status, the expiry date and the support contact.
 * reloadContent rebuilds that text and hands it to the Swing event thread through
 * TextComponentTask. getComponent2 exposes the editor pane.
 */
package app.config;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import app.coordinator.MainApp;

public final class AboutPanel extends BasePanel
{
  private JEditorPane contentView = null;

  public AboutPanel ()
  {
    AboutPanel thisPanel = this;

    thisPanel.setBorder (new EmptyBorder (32, 32, 32, 32));

    // ----------------------------------------------------------------
    // Content
    thisPanel.setLayout (new BorderLayout ());
    thisPanel.contentView = new JEditorPane ("text/html", ((AboutPanel) thisPanel).getContent ());
    thisPanel.contentView.setEditable (false);
    // With HONOR_DISPLAY_PROPERTIES the HTML is drawn with the component's own font and colours
    // instead of the editor kit's default stylesheet fonts.
    thisPanel.contentView.putClientProperty (JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
    thisPanel.add ("Center", new JScrollPane (thisPanel.contentView));

    // Mini help for this tab
    setHelpText (translateSimple ("t02_MiniHelp"));
  } // End constructor

  // ----------------------------------------------------------------
  @Override
  public final JComponent getComponent2 ()
  {
    return contentView;
  } // End getComponent2()

  // ----------------------------------------------------------------
  private String getContent ()
  {
    // About
    Object icon = MainApp.getInstance ().getMainFrame ().findLocalizedResource ("Min_ico_64.gif");
    // The expiry value is read as epoch milliseconds and wrapped in a Date, so the template can
    // format it the same way as the current date.
    return formatMessage ("t02_Val_AboutContent", icon, MainApp.getVersion (), new Date (),
      MainApp.getLicenseStatus (), new Date (MainApp.getExpiryMillis ()),
      MainApp.getSupportEmail (), "2023");
  } // End getContent()

  // ----------------------------------------------------------------
  public final void reloadContent ()
  {
    String cnt = getContent ();
    // getContent runs on the calling thread; only the swap of the displayed text is queued onto
    // the event thread.
    SwingUtilities.invokeLater (new TextComponentTask (contentView, cnt));
  } // End reloadContent()
} // End class
