package app.config;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import app.coordinator.MainApp;
import app.curve2.AppLog;
import app.layout.TableLayout;

/** The SettingsPanel is the Preferences panel.
 * This panel displays the common user interface settings and configurations.
 *
 */
public final class SettingsPanel extends BasePanel implements
	ItemListener,
	ActionListener
{

/* Private members */
private Dimension iconSize = null;			// icon size

private JComboBox localeCombo = null;		// locale selection menu
private JButton restartButton = null;		// restart application button
private JLabel localeStatusLabel = null;	// language selection status label
private JLabel localeExplainLabel = null;	// language selection explanation label

private String hintsEnableIcon = null;		// enable hints icon (HTML)
private String hintsDisableIcon = null;		// disable hints icon (HTML)
private JRadioButton hintsOnButton = null;	// hints on button
private JRadioButton hintsOffButton = null;	// hints off button
private JLabel hintsStatusLabel = null;		// hints toggle status label

private String helpShowIcon = null;			// show mini-help icon (HTML)
private String helpHideIcon = null;			// hide mini-help icon (HTML)
private JRadioButton helpShowButton = null;	// show mini-help button
private JRadioButton helpHideButton = null;	// hide mini-help button
private JLabel helpStatusLabel = null;		// mini-help toggle status label

/* Constructor:
 *	SettingsPanel() - new object
 */
public SettingsPanel()
{
// Create object
super();
BasePanel panel = this;

// Create layout
TableLayout tableLayout = new TableLayout(panel, new Insets(16,16,16,16));
tableLayout.addRow(160);
tableLayout.addRow(160);
tableLayout.addRow(160);
tableLayout.addColumn(80);
tableLayout.addColumn(240);
tableLayout.addColumn(320);
tableLayout.addColumn(1.0);
tableLayout.setGap(16,16);

// Set panel contents
iconSize = new Dimension(24,24);

// Create locales supported by the application
Locale[] rawLocales = Locale.getAvailableLocales();
Locale[] locales = null;
if (rawLocales != null && rawLocales.length > 0)
	{
	ArrayList list = null;
	boolean clearCache = false;
	Locale currentLocale = MainApp.getInstance().getMainFrame().getLocale();
	for (Locale loc : rawLocales)
		{
		if (loc == null) continue;
		ResourceBundle bundle;
		try	{bundle = ResourceBundle.getBundle("resources.iMineralysis35", loc);}
		catch (MissingResourceException e) {bundle = null;}

		// Keep only locales that have their own resource bundle
		if (bundle != null && loc.equals(bundle.getLocale()))
			{
			if (list == null) list = new ArrayList<>();
			list.add(loc);
			if (!loc.equals(currentLocale)) clearCache = true;
			}
		}

	// Clear the bundle cache if bundles of other locales were loaded
	if (clearCache) ResourceBundle.clearCache();
	if (list != null && !list.isEmpty())
		locales = (Locale[]) list.toArray(new Locale[0]);
	}
Arrays.sort(locales, new LocaleComparator());

// Create language selection dialog
JLabel langLabel = new JLabel();
langLabel = (JLabel) styleLabel(langLabel, "t04_Lbl_Lang_Pref", null, null);
localeExplainLabel = new JLabel(BasePanel.translateSimple("t04_Lbl_Lang_Explain"));
localeCombo = new JComboBox(locales);
localeCombo.setEditable(false);
localeCombo.setRenderer(new LocaleCellRenderer());
localeCombo.setSelectedItem(MainApp.getInstance().getMainFrame().getLocale());
localeCombo.setActionCommand("lang_select");
localeCombo.addActionListener(this);

// Create current locale status string
String str = BasePanel.formatMessage("t04_Lbl_Lang_Status",
	MainApp.getInstance().getMainFrame().getLocale().getDisplayName(),
 	BasePanel.translateRaw("Bundle_Locale"));
localeStatusLabel = new JLabel(str);

// Add restart application button
restartButton = new JButton();
restartButton = (JButton) styleButton(restartButton, "t04_Btn_Lang_Restart", null, null);
restartButton.addActionListener((ActionEvent e) -> {MainApp.getInstance().restart();});

// Add components to layout
JPanel rowPanel = new JPanel();
rowPanel.setLayout(new BorderLayout());
rowPanel.add(BorderLayout.CENTER, localeCombo);
rowPanel.add(BorderLayout.SOUTH, restartButton);
tableLayout.addComponent(langLabel, 0, 0, 1, 1, -2, -4);
tableLayout.addComponent(rowPanel, 1, 0, 1, 1, -2, -4);
tableLayout.addComponent(localeStatusLabel, 2, 0, 1, 1, -2, -2,
	-65537, -65537);
tableLayout.addComponent(localeExplainLabel, 3, 0, 1, 1, -2, -4);

// Preload hints toggle icons
hintsEnableIcon = BasePanel.translateText("t04_Btn_Hints_Enable_icon");
hintsDisableIcon = BasePanel.translateText("t04_Btn_Hints_Disable_icon");
hintsStatusLabel = new JLabel(" ");

// Create hints toggle buttons
JLabel hintsToggleLabel = new JLabel();
hintsToggleLabel = (JLabel) styleLabel(hintsToggleLabel, "t04_Lbl_Hints", null, null);
JLabel hintsGroupLabel = new JLabel();
hintsGroupLabel = (JLabel) styleLabel(hintsGroupLabel, "t04_Hints_Actions", null, null);
hintsOnButton = new JRadioButton();
hintsOnButton = (JRadioButton) styleButton(hintsOnButton, "t04_Btn_Hints_Enable", iconSize, Color.white);
hintsOffButton = new JRadioButton();
hintsOffButton = (JRadioButton) styleButton(hintsOffButton, "t04_Btn_Hints_Disable", iconSize, Color.white);

// Add group header to align radio buttons
hintsGroupLabel.setHorizontalAlignment(SwingConstants.LEADING);

// Add hints on/off radio buttons to selection group
ButtonGroup hintsGroup;
hintsOnButton.setActionCommand("hints_toggle");
hintsOnButton.addActionListener(this);
hintsOffButton.setActionCommand("hints_toggle");
hintsOffButton.addActionListener(this);
MainApp.getInstance().getMainFrame().addHintsListener(this);

// Create selection radio buttons panel
JPanel hintsButtonsPanel = new JPanel();
hintsButtonsPanel.setLayout(new BoxLayout(hintsButtonsPanel, BoxLayout.Y_AXIS));
hintsButtonsPanel.add(hintsGroupLabel);
hintsButtonsPanel.add(new RadioPanel(hintsOnButton));
hintsButtonsPanel.add(new RadioPanel(hintsOffButton));
hintsGroup = new ButtonGroup();
hintsGroup.add(hintsOnButton);
hintsGroup.add(hintsOffButton);

// Create hints explanation string
JLabel hintsExplainLabel = new JLabel(BasePanel.translateSimple("t04_Lbl_Hints_Explain"));

// Add components to layout
tableLayout.addComponent(hintsToggleLabel, 0, 1, 1, 1, -2, -4);
tableLayout.addComponent(hintsButtonsPanel, 1, 1, 1, 1, -2, -2,
	-65537, -65537);
tableLayout.addComponent(hintsStatusLabel, 2, 1, 1, 1, -2, -2,
	-65537, -65537);
tableLayout.addComponent(hintsExplainLabel, 3, 1, 1, 1, -2, -4);

// Preload mini-help toggle icons
helpShowIcon = BasePanel.translateText("t04_Btn_MiniHelp_Show_icon");
helpHideIcon = BasePanel.translateText("t04_Btn_MiniHelp_Hide_icon");
helpStatusLabel = new JLabel(" ");

// Create mini-help toggle buttons
JLabel helpToggleLabel = new JLabel();
helpToggleLabel = (JLabel) styleLabel(helpToggleLabel, "t04_Lbl_MiniHelp", null, null);
JLabel helpGroupLabel = new JLabel();
helpGroupLabel = (JLabel) styleLabel(helpGroupLabel, "t04_Lbl_MiniHelp_Visible", null, null);
helpShowButton = new JRadioButton();
helpShowButton = (JRadioButton) styleButton(helpShowButton, "t04_Btn_MiniHelp_Show", iconSize, Color.white);
helpHideButton = new JRadioButton();
helpHideButton = (JRadioButton) styleButton(helpHideButton, "t04_Btn_MiniHelp_Hide", iconSize, Color.white);

// Add group header to align radio buttons
helpGroupLabel.setHorizontalAlignment(SwingConstants.LEADING);

// Add mini-help show/hide radio buttons to selection group
ButtonGroup helpGroup;
helpShowButton.setActionCommand("help_toggle");
helpShowButton.addActionListener(this);
helpHideButton.setActionCommand("help_toggle");
helpHideButton.addActionListener(this);
MainApp.getInstance().getMainFrame().addHelpListener(this);

// Create selection radio buttons panel
JPanel helpButtonsPanel = new JPanel();
helpButtonsPanel.setLayout(new BoxLayout(helpButtonsPanel, BoxLayout.Y_AXIS));
helpButtonsPanel.add(helpGroupLabel);
helpButtonsPanel.add(new RadioPanel(helpShowButton));
helpButtonsPanel.add(new RadioPanel(helpHideButton));
helpGroup = new ButtonGroup();
helpGroup.add(helpShowButton);
helpGroup.add(helpHideButton);

// Create mini-help explanation string
JLabel helpExplainLabel = new JLabel(BasePanel.translateSimple("t04_Lbl_MiniHelp_Explain"));

// Add components to layout
tableLayout.addComponent(helpToggleLabel, 0, 2, 1, 1, -2, -4);
tableLayout.addComponent(helpButtonsPanel, 1, 2, 1, 1, -2, -2,
	-65537, -65537);
tableLayout.addComponent(helpStatusLabel, 2, 2, 1, 1, -2, -2,
	-65537, -65537);
tableLayout.addComponent(helpExplainLabel, 3, 2, 1, 1, -2, -4);

// Set default help for the panel
panel.setHelpText(BasePanel.translateSimple("t04_MiniHelp"));
itemStateChanged(null);
}

/* actionPerformed:
 *	Action listener
 * 1. Select locale as the current bundle locale
 * 2. Then localize the component
 */
@Override
public final void actionPerformed(final ActionEvent actEvt)
{
try	{
	// Exit if invalid action
	String action = actEvt.getActionCommand();
	if ("lang_select".equalsIgnoreCase(action))
		{
		Locale locale = (Locale) localeCombo.getItemAt(localeCombo.getSelectedIndex());
		MainApp.getInstance().getMainFrame().loadBundle("resources.iMineralysis35", locale);
		locale = MainApp.getInstance().getMainFrame().getLocale();

		// Common changes
		styleButton(restartButton, "t04_Btn_Lang_Restart", null, null);

		// Change status string
		String str = BasePanel.formatMessage("t04_Lbl_Lang_Status",
			locale.getDisplayName(locale), BasePanel.translateRaw("Bundle_Locale"));
		localeStatusLabel.setText(str);

		str = BasePanel.translateSimple("t04_Lbl_Lang_Explain");
		localeExplainLabel.setText(str);

		// Save the locale to INI file
		if (localeCombo.getSelectedIndex() >= 0)
			{
			Locale l = (Locale) localeCombo.getItemAt(localeCombo.getSelectedIndex());
			MainApp.setSetting("Settings", "Preferred_Locale", l.toLanguageTag());
			}
		}
	else if ("hints_toggle".equalsIgnoreCase(action))
		MainApp.getInstance().getMainFrame().setHintsEnabled(hintsOnButton.isSelected());
	else if ("help_toggle".equalsIgnoreCase(action))
		MainApp.getInstance().getMainFrame().setHelpVisible(helpShowButton.isSelected());
	else	return;
	}

catch (Exception e)
	{
	AppLog.logException("xrSKUdWrL\\]fl-sQ=qV8!B~jsgz]`5Pm84fyF", e);
	}
}

/* itemStateChanged:
 * Item listener
 * 1. Update the hints and mini-help buttons and status labels
 */
@Override
public final void itemStateChanged(final ItemEvent itemEvt)
{
// Set hints on/off
if (MainApp.getInstance().getMainFrame().isHintsSelected())
	{
	hintsOnButton.setSelected(true);
	hintsStatusLabel.setText(formatMessage("t04_Lbl_Hints_Status_Enabled", hintsEnableIcon));
	}
else
	{
	hintsOffButton.setSelected(true);
	hintsStatusLabel.setText(formatMessage("t04_Lbl_Hints_Status_Disabled", hintsDisableIcon));
	}

// Set mini-help visibility to show/hide
if (MainApp.getInstance().getMainFrame().isHelpVisible())
	{
	helpShowButton.setSelected(true);
	helpStatusLabel.setText(formatMessage("t04_Lbl_MiniHelp_Status_Show", helpShowIcon));
	}
else
	{
	helpHideButton.setSelected(true);
	helpStatusLabel.setText(formatMessage("t04_Lbl_MiniHelp_Status_Hide", helpHideIcon));
	}
}
}
