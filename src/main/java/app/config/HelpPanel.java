package app.config;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import app.coordinator.MainApp;
import app.curve.Project;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.ini.IniFile;

/** The Help panel.
 * This panel shows the help contents of the application,
 * including links to the local documents.
 *
 */
public final class HelpPanel extends BasePanel implements HyperlinkListener {

/* Private members */
private JEditorPane editorPane = null;		// editor panel for help contents
private JLabel statusLabel = null;			// status text field

/* Constructor:
 *	HelpPanel() - new object
 */
public HelpPanel()
{
// Create object
super();
HelpPanel panel = this;

// Set panel properties
panel.setBorder(new EmptyBorder(32,32,32,32));
panel.setLayout(new BorderLayout());

// Set local documents URLs
String localString = BasePanel.translateRaw("t03_Val_Doc_Local");
File localDir = Project.getInstance().getDefaultDir(13);
Paths.get(".");
Path userGuidePath = Paths.get(localDir.getPath(),
	BasePanel.translateRaw("t03_Val_Doc_UserGuide"));
String userGuideURL = "";
if (Files.isReadable(userGuidePath))
	userGuideURL = "<a href='file:" + userGuidePath.toString().replace('\\','/') + "'>" + localString + "</a>&nbsp;&nbsp;";
Path theoryPath = Paths.get(localDir.getPath(),
	BasePanel.translateRaw("t03_Val_Doc_Theory"));
String theoryURL = "";
if (Files.isReadable(theoryPath))
	theoryURL = "<a href='file:" + theoryPath.toString().replace('\\','/') + "'>" + localString + "</a>&nbsp;&nbsp;";

// Localize the help string
String iconPath = MainApp.getInstance().getMainFrame().findResource("Min_ico_64.gif").toString();
String miniHelpIcon = BasePanel.translateText("mN_Toggle_MiniHelp_icon_hilite");
String hintsIcon = BasePanel.translateText("t04_Tool_ToggleShowHints_icon");
String recorderIcon = BasePanel.translateText("t03_Icon_iReservoir");
String mineralysisIcon = BasePanel.translateText("t03_Icon_SeisPetro");
String helpString =
	BasePanel.formatMessage("t03_Val_HelpContent",
	iconPath,
	miniHelpIcon,
	hintsIcon,
	userGuideURL,
	theoryURL,
	recorderIcon,
	mineralysisIcon);

// Set panel contents
panel.editorPane = new JEditorPane("text/html", helpString);
panel.editorPane.setEditable(false);
panel.editorPane.addHyperlinkListener(panel);

// Render the HTML with the component's font and colors
panel.editorPane.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);

// Add a status field
panel.statusLabel = new JLabel(" ");
panel.statusLabel.setHorizontalAlignment(JLabel.CENTER);

// Add to layout
panel.add(BorderLayout.CENTER, new JScrollPane(panel.editorPane));
panel.add(BorderLayout.SOUTH, panel.statusLabel);

// Set default help for the panel
panel.setHelpText(BasePanel.translateSimple("t03_MiniHelp"));
}

/* getComponent2:
 *	Get this panel as Component
 * 1. Return the editor panel as the panel
 */
@Override
public final JComponent getComponent2() {return editorPane;}

/* hyperlinkUpdate:
 *	Update the hyperlink
 * 1. Show the link address in the status field while hovering
 * 2. Open an activated link in the browser or the default application
 */
@Override
public final void hyperlinkUpdate(final HyperlinkEvent linkEvt)
{
try	{
	if (linkEvt == null || linkEvt.getURL() == null) return;
	if (linkEvt.getEventType() == HyperlinkEvent.EventType.ENTERED)
		statusLabel.setText(linkEvt.getURL().toString());
	else if (linkEvt.getEventType() == HyperlinkEvent.EventType.EXITED)
		statusLabel.setText(" ");
	else if (linkEvt.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		{
		URL url = linkEvt.getURL();
		HelpPanel panel = this;
		if (url == null) return;							// no URL specified
		String protocol = url.getProtocol();
		if ("http".equalsIgnoreCase(protocol) ||
			"https".equalsIgnoreCase(protocol))
			{
			// Exit if no network access
			boolean netAccess = true;
			if (url.getHost() != null &&
				!"localhost".equalsIgnoreCase(url.getHost()) &&
				!"127.0.0.1".equalsIgnoreCase(url.getHost()))
				netAccess = LasUtils.hasNetworkInterface();

			// Open the HTTP URL in a browser
			if (netAccess && Desktop.getDesktop() != null)
				{
				Desktop desktop = Desktop.getDesktop();
				if (desktop.isSupported(Desktop.Action.BROWSE))
					{
					IniFile.showWaitCursor(panel);
					try	{desktop.browse(url.toURI());}
					finally {IniFile.restoreCursor(panel);}
					}
				else	// no browser available
					{
					MainApp.getInstance().getMainFrame().showMessageDialog(
						panel,
						BasePanel.translateRaw("t03_Msg_NoBrowser"),
						BasePanel.translateRaw("t03_Ttl_NoBrowser"),
						JOptionPane.INFORMATION_MESSAGE);
					}
				}
			else	// cannot browse without network connection
				{
				MainApp.getInstance().getMainFrame().showMessageDialog(
					panel,
					BasePanel.translateRaw("t03_Msg_Offline"),
					BasePanel.translateRaw("t03_Ttl_Offline"),
					JOptionPane.INFORMATION_MESSAGE);
				}
			}
		else if ("file".equalsIgnoreCase(protocol))
			{
			// Open the file according to its type
			String path = url.getPath();
			File filePath = new File(path);
			if (!filePath.isFile() || Desktop.getDesktop() == null) return;
			Desktop desktop = Desktop.getDesktop();
			if (desktop.isSupported(Desktop.Action.OPEN))
				{
				IniFile.showWaitCursor(panel);
				try	{desktop.open(filePath);}
				finally {IniFile.restoreCursor(panel);}
				}
			}
		}
	else	return;
	}

catch (Exception e)
	{
	AppLog.logException("5/ogq3s7hJbiU*nP9;'ktIW/5l}s/f. b", e);
	}
}
}
