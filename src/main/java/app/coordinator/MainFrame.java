package app.coordinator;

import app.config.AboutPanel;
import app.config.AliasPanel;
import app.config.CoefficientFullEditPanel;
import app.config.CoeffExportPanel;
import app.config.ConfigurePanel;
import app.config.CurveComparePanel;
import app.config.CurveExportPanel;
import app.config.CurveSelectPanel;
import app.config.CurveTolerancesPanel;
import app.config.DeltaPanel;
import app.config.ErrorPanel;
import app.config.FinalCoeffsPanel;
import app.config.FitnessTab;
import app.config.HelpPanel;
import app.config.IndividualListPanel;
import app.config.IntervalEditPanel;
import app.config.LasRelinkPanel;
import app.config.LasWellSelectPanel;
import app.config.LayoutEditPanel;
import app.config.OptimNotesPanel;
import app.config.ProgressTrackingBar;
import app.config.QualityMetricsPanel;
import app.config.RockPhysicsPanel;
import app.config.RunInputPanel;
import app.config.RunStartPanel;
import app.config.SampleSelectPanel;
import app.config.SettingsPanel;
import app.config.TestedValuesPanel;
import app.config.UniquenessTab;
import app.curve.LasFile;
import app.curve.Project;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.curve2.TaskRunner;
import app.icon.Group;
import app.icon.OverlayPanel;
import app.icon.PulsePainter;
import app.icon.ResourceSuffix;
import app.icon.ScalableWindow;
import app.icon.WatermarkPainter;
import app.memory.MathUtil;
import app.ui.table.LicenseTableModel;
import markup.parse.HtmlParser;
import markup.parse.XmlNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

//--------------------------------------------------------------------------------
/**
	The main window: the navigation of groups and tabs with one panel per tab,
	the status line with the progress bar and the tool buttons, and the overlay
	glass pane for hints and the licence watermark.
*/
public final class MainFrame extends ScalableWindow
	{
	private static final String G0 = "g0_Grp_System", G1 = "g1_Grp_InputData", G2 = "g2_Grp_SetupAnalysis",
		G3 = "g3_Grp_Analyze", G5 = "g5_Grp_Results", G6 = "g6_Grp_Export";

	OverlayPanel glassPane = null;
	boolean noLicense = true;
	ProgressTrackingBar progressBar = null;
	ErrorPanel errorsTab = null;

	private FrameActionListener navigation = null;
	private JToggleButton hintsToggle = null;
	private JToggleButton helpToggle = null;
	private RunStartPanel startTab = null;
	private LicenseTableModel licenseModel = null;

	/** Creates the main window with all its groups, tabs and tool buttons. */
	public MainFrame()
		{
		super(MainApp.getInstance(), "M3AppFrame", true);

		String tag = MainApp.getSetting("Settings", "Preferred_Locale");
		// A blank or missing locale setting passes null.
		loadBundle("resources.iMineralysis35", MathUtil.hasText(tag) ? Locale.forLanguageTag(tag) : null);
		setTitle("iMineralysis " + MainApp.getVersion());
		// The window does not close by itself, which leaves closing to code that can first ask
		// confirmUnsavedChanges.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		glassPane = new OverlayPanel();
		setGlassPane(glassPane);
		// A Swing glass pane is hidden by default, and the hint and watermark painters need it
		// shown.
		glassPane.setVisible(true);

		hintsToggle = (JToggleButton)toolButton(new JToggleButton(), "t04_Tool_ToggleShowHints");
		hintsToggle.setSelected(true);
		// Hints of type Group hide when there is no licence or hints are off; applyLicenseState
		// uses the same rule.
		hintsToggle.addItemListener(e -> glassPane.setTypeExcluded(Group.class, noLicense || !isHintsSelected()));
		helpToggle = (JToggleButton)toolButton(new JToggleButton(), "mN_Toggle_MiniHelp");
		helpToggle.setSelected(true);
		JButton deltaButton = (JButton)toolButton(new JButton(), "m0_Tool_Unapplied");
		deltaButton.addActionListener(e -> showTab(G0, "t00_Tab_Unapplied"));
		JButton errorsButton = (JButton)toolButton(new JButton(), "m0_Tool_Errors");
		errorsButton.addActionListener(e -> showTab(G0, "t01_Tab_Errors"));
		// Hidden at start; DeltaPanel and ErrorPanel receive these buttons below.
		deltaButton.setVisible(false);
		errorsButton.setVisible(false);
		JButton cancelButton = (JButton)toolButton(new JButton(), "m0_Tool_Cancel");
		JButton openButton = (JButton)toolButton(new JButton(), "m0_Tool_OpenProject");
		openButton.addActionListener(e -> openProject());
		JButton saveButton = (JButton)toolButton(new JButton(), "m0_Tool_SaveProject");
		saveButton.addActionListener(e -> saveProject());
		progressBar = new ProgressTrackingBar();
		licenseModel = new LicenseTableModel(MainApp.getInstance().getLicenseManager());

		navigation = new FrameActionListener(this, new TextProvider(this));
		navigation.setToggleButton(helpToggle);
		// errorsTab is set here, because addPainter uses it further down.
		addTabs(G0, "t00_Tab_Unapplied", new DeltaPanel(deltaButton), "t01_Tab_Errors", errorsTab = new ErrorPanel(errorsButton),
			"t02_Tab_About", new AboutPanel(), "t03_Tab_Help", new HelpPanel(), "t04_Tab_Settings", new SettingsPanel(),
			"t05_Tab_Licenses", new JScrollPane(new JTable(licenseModel)));
		addTabs(G1, "t10_Tab_SelectLASWells", new LasWellSelectPanel(), "t12_Tab_SelectCurves", new CurveSelectPanel(),
			"t14_Tab_CommonCurveNames", new AliasPanel(), "t15_Tab_SelectSamples", new SampleSelectPanel());
		addTabs(G2, "t20_Tab_CoefficientModels", new CoefficientFullEditPanel(),
			"t21_Tab_OverrideCurveTolerances", new CurveTolerancesPanel(), "t22_Tab_Layout", new LayoutEditPanel(),
			"t222_Tab_Intervals", new IntervalEditPanel(), "t231_Tab_Options", new RockPhysicsPanel(),
			"t232_Tab_Configure", new ConfigurePanel());
		// startTab is set here. setStartEnabled and setCancelEnabled need it, so no run message
		// may arrive before this line.
		addTabs(G3, "t30a_Tab_PrepareAnalysis", new RunInputPanel(), "t30b_Tab_StartAnalysis", startTab = new RunStartPanel(cancelButton),
			"t32_Tab_QualityMetrics", new QualityMetricsPanel(), "t33_Tab_TestedValues", new TestedValuesPanel());
		addTabs(G5, "t51_Tab_Curves", new CurveComparePanel(), "t53_Tab_Coefficients", new FinalCoeffsPanel(),
			"t54_Tab_AnalysisNotes", new OptimNotesPanel(), "t55_Tab_Uniqueness", new UniquenessTab(),
			"t56_Tab_ValueFitness", new FitnessTab(), "t57_Tab_Individuals", new IndividualListPanel());
		addTabs(G6, "t60_Tab_Curves", new CurveExportPanel(), "t61_Tab_Coeffs", new CoeffExportPanel());
		glassPane.addPainter(errorsTab, new CloseGuard(this), errorsButton, errorsButton);
		// A prepared run can start only with a licence.
		InfoCoordinator.register("325_Data_Run_Prepared", (key, job) -> setStartEnabled(!noLicense));
		// Cancel is enabled only after a start, and disabled again when the run is cancelled or
		// finished.
		for (String run : new String[] {"327_Data_Run_Started", "328_Data_Run_Cancelled", "329_Data_Run_Finished"})
			InfoCoordinator.register(run, (key, job) -> setCancelEnabled("327_Data_Run_Started".equals(key)));

		JPanel tools = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
		for (JComponent c : new JComponent[] {openButton, saveButton, deltaButton, errorsButton, cancelButton, hintsToggle})
			tools.add(c);
		JPanel status = new JPanel(new BorderLayout());
		status.add(BorderLayout.CENTER, progressBar);
		status.add(BorderLayout.EAST, tools);
		getContentPane().add(BorderLayout.CENTER, navigation);
		getContentPane().add(BorderLayout.SOUTH, status);

		MainApp.getSettings().registerWindow(this, "Window", "Main_Frame");
		MainApp.getSettings().registerComponent(hintsToggle, "Settings", "Show_Hints");
		MainApp.getSettings().registerComponent(helpToggle, "Settings", "Show_MiniHelp");
		showTab(G1, "t10_Tab_SelectLASWells");
		// Set after all groups are added, so the navigation's preferred width covers every group
		// and tab name.
		navigation.setDividerLocation(navigation.getInsets().left + navigation.getLeftComponent().getPreferredSize().width);
		}

	/** Adds a group and its tabs, given as pairs of tab name and panel. */
	private void addTabs(String group, Object... tabs)
		{
		navigation.addGroup(group, loadIcon(group, ResourceSuffix.ICON, DisplayConstants.ICON_SIZE, null));
		// tabs must alternate a String name and a JComponent panel. An odd count or a wrong type
		// throws.
		for (int i = 0; i < tabs.length; i += 2)
			navigation.addItem(group, (String)tabs[i], loadIcon((String)tabs[i], ResourceSuffix.ICON, DisplayConstants.ICON_SIZE, null),
				(JComponent)tabs[i + 1]);
		}

	private AbstractButton toolButton(AbstractButton button, String key)
		{
		applyToButton(button, key, DisplayConstants.ICON_SIZE, null);
		// Clicking a tool button leaves the focus where it was, for example in a table being
		// edited.
		button.setFocusable(false);
		return button;
		}

	/** The text of the key, or the key itself when the bundle has none. */
	public String translate(String key)
		{
		String text = getString(key);
		// A key with no text shows as itself.
		return text == null ? key : text;
		}

	/** The text of the key formatted with the arguments, or the key itself when the bundle has none. */
	public String translateFormat(String key, Object... args)
		{
		String text = getFormatted(key, args);
		return text == null ? key : text;
		}

	/** Asks for a project file and opens it in the background. */
	private void openProject()
		{
		JFileChooser chooser = new JFileChooser(Project.getInstance().getDefaultDir(0));
		resizeFonts(chooser, 0, false);
		// The unsaved-changes question comes only after a file is chosen. Cancelling either dialog
		// opens nothing.
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION || !confirmUnsavedChanges())
			return;
		File file = chooser.getSelectedFile();
		TaskRunner.executeTracked(() ->
			{
			// root is null when the file does not parse or has no child of the project type.
			XmlNode document = new HtmlParser().parseFile(file, null, null), root = document == null ? null : document.getChildNamed(Project.getProjectTypeName2());
			if (root == null)
				AppLog.sendError(getFormatted("err_Msg_ProjectUnreadable", file.getPath()));
			else if (relinkMissingLas(file, root))
				new ReloadTask(this, file, root).run();
			});
		}

	/** Asks for a file for the project (replacing one only when the user agrees), gives it to the project and saves it in the background. */
	private void saveProject()
		{
		JFileChooser chooser = new JFileChooser(Project.getInstance().getDefaultDir(0));
		resizeFonts(chooser, 0, false);
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File file = chooser.getSelectedFile();
		// The replace question is asked only for an existing file.
		if (file.exists() && showConfirmDialog(this, getFormatted("t14_Msg_ConfirmReplaceFile", LasUtils.canonicalPathOf(file)),
				getString("t14_Ttl_ConfirmReplaceFile"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
			return;
		TaskRunner.executeTracked(() ->
			{
			Project project = Project.getInstance();
			project.setDefaultDir(0, file.getParentFile());
			project.setProjectFile(file);
			project.markChanged();
			project.saveChanges();
			// The progress bar is updated on the event thread.
			SwingUtilities.invokeLater(() -> progressBar.setString(project.getName()));
			});
		}

	/** Lets the user find the project's LAS files that cannot be located (LasRelinkPanel); false when cancelled. */
	private boolean relinkMissingLas(File file, XmlNode root)
		{
		Project.getInstance().setDefaultDir(file);
		XmlNode list = root.getChildNamed("M3_Project_List_LasFiles");
		List<XmlNode> missing = new ArrayList<XmlNode>();
		// A missing or empty LAS list counts as nothing missing.
		if (list != null && list.childCount() > 0)
			for (Object row : list.getChildrenNamed(LasFile.staticTypeName()))
				if (LasFile.locateFile((XmlNode)row) == null)
					missing.add((XmlNode)row);
		if (missing.isEmpty())
			return true;
		// The one-element array lets the lambda hand back the answer. The answer stays false
		// unless the panel reports confirmation before runSafely returns.
		boolean[] confirmed = {false};
		TaskRunner.runSafely(() ->
			{
			LasRelinkPanel panel = new LasRelinkPanel();
			panel.refreshList(missing);
			// The dialog is modal, so this returns only after the user closes it.
			showContentDialog("ResolveLas_Missing", translate("warn_Ttl_MissingLAS"), panel, true, true);
			confirmed[0] = panel.isConfirmed();
			}, "ResolveLas_Missing", false, true);
		return confirmed[0];
		}

	/**
		Shows the licence state (licence table, watermark) and refuses to an unlicensed
		user what is gated on isUnlocked() and the run start.
	*/
	public void applyLicenseState()
		{
		noLicense = !MainApp.getInstance().hasValidLicense();
		licenseModel.updateLicenses();
		licenseModel.fireTableDataChanged();
		// The watermark is removed every time and added back only when there is no licence.
		glassPane.removePainter(licenseModel);
		if (noLicense)
			glassPane.addPainter(licenseModel, new WatermarkPainter(MainApp.getLicenseStatus())
				.addIcon(loadIcon("t05_Tab_Licenses", ResourceSuffix.ICON, null, null)), null, navigation);
		glassPane.setTypeExcluded(Group.class, noLicense || !isHintsSelected());
		setStartEnabled(!noLicense);
		}

	/** Returns true when the window may close: no unsaved project changes, or the user accepts losing them. */
	public boolean confirmUnsavedChanges()
		{
		// An unchanged project closes without asking.
		return !Project.getInstance().hasChanged()
			|| showConfirmDialog(this, getSingleLine("note_Msg_UnsavedChanges"), getString("note_Ttl_UnsavedChanges"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION;
		}

	public void showTab(String group, String tab)
		{
		navigation.selectItem(group, tab);
		}

	public void showGroup(String group)
		{
		navigation.selectGroup(group);
		}

	public void showGroupOrTab(String group, String tab)
		{
		if (tab != null)
			showTab(group, tab);
		else
			showGroup(group);
		}

	public String selectedGroupName()
		{
		return navigation.getSelectedGroup();
		}

	public String selectedTabName()
		{
		return navigation.getSelectedItemName();
		}

	/** Returns to the previously shown tab. */
	public void refreshNavigation()
		{
		navigation.goBack();
		updateGuidanceHighlight();
		}

	/** Repaints the overlay so that only the hints of the now visible panel show. */
	void updateGuidanceHighlight()
		{
		glassPane.repaint();
		}

	/** Pulses the target of a panel's hint. */
	public void addOverlayWith(Object id, PulsePainter painter, Object data, JComponent target)
		{
		glassPane.addPainter(id, painter, data, target);
		}

	/** The panel has nothing to highlight: removes its hint. */
	public void addOverlay(Object id)
		{
		glassPane.removePainter(id);
		}

	public void setHintsEnabled(boolean on)
		{
		hintsToggle.setSelected(on);
		}

	public boolean isHintsSelected()
		{
		return hintsToggle.isSelected();
		}

	/** True when a panel may show its hint target: a licensed user with hints on. */
	public boolean isUnlocked()
		{
		return !noLicense && isHintsSelected();
		}

	public void addHintsListener(ItemListener listener)
		{
		hintsToggle.addItemListener(listener);
		}

	public void addHelpListener(ItemListener listener)
		{
		helpToggle.addItemListener(listener);
		}

	public void setHelpVisible(boolean on)
		{
		helpToggle.setSelected(on);
		}

	public boolean isHelpVisible()
		{
		return helpToggle.isSelected();
		}

	public void setDataTabsEnabled(boolean on)
		{
		navigation.setGroupEnabled(G1, on);
		navigation.setGroupEnabled(G2, on);
		}

	public void setPrepareEnabled(boolean on)
		{
		navigation.setItemEnabled(G3, "t30a_Tab_PrepareAnalysis", on);
		}

	public void setStartEnabled(boolean on)
		{
		startTab.setActive(on);
		}

	public void setCancelEnabled(boolean on)
		{
		startTab.setCancelEnabled(on);
		}

	/** JOptionPane.showConfirmDialog with the fonts of this frame. */
	public int showConfirmDialog(Component parent, Object message, String title, int optionType, int messageType)
		{
		JOptionPane pane = new JOptionPane(message, messageType, optionType);
		// With no parent, the dialog centres on this frame.
		JDialog dialog = pane.createDialog(parent == null ? this : parent, title);
		resizeFonts(dialog, 0, false);
		dialog.setVisible(true);
		dialog.dispose();
		// A closed dialog leaves a non-Integer value, which counts as CLOSED_OPTION.
		return pane.getValue() instanceof Integer ? (Integer)pane.getValue() : JOptionPane.CLOSED_OPTION;
		}

	public void showMessageDialog(Component parent, Object message, String title, int messageType)
		{
		// The chosen option is ignored.
		showConfirmDialog(parent, message, title, JOptionPane.DEFAULT_OPTION, messageType);
		}

	/** Shows the content in a dialog whose bounds are kept under the id; returns it once closed. */
	public JDialog showContentDialog(String id, String title, JComponent content, boolean modal, boolean resizable)
		{
		JDialog dialog = new JDialog(this, title, modal);
		dialog.getContentPane().add(content);
		dialog.setResizable(resizable);
		dialog.pack();
		// Fonts are resized after pack, and then restoreWindowBounds may replace the packed size
		// with stored bounds.
		resizeFonts(dialog, 0, false);
		MainApp.getSettings().registerWindow(dialog, "Window", id);
		MainApp.getSettings().restoreWindowBounds(dialog);
		// For a modal dialog this blocks until it closes. A modeless dialog is still showing when
		// it is returned.
		dialog.setVisible(true);
		return dialog;
		}

	/** Applies the text and tooltip of the key to a button that keeps its own icons. */
	public void registerButton(JToggleButton button, String key)
		{
		applyTooltip(button, key);
		button.setText(lookup(key, ResourceSuffix.TEXT));
		resizeFonts(button, 0, false);
		}

	/** Starts a progress task of total steps on the progress bar, with the text of the key. */
	public void startProgress(String task, int total, String key)
		{
		AppLog.reportProgress(task, total);
		AppLog.reportProgressMessage(task, key);
		}

	/** Advances a progress task by the given steps. */
	public void setProgress(String task, int steps)
		{
		AppLog.reportMessageFormatted(task, null, steps, null);
		}

	/** Advances a progress task, or finishes it for negative steps. */
	public void addProgress(String task, int steps)
		{
		// Any negative step count ends the task rather than advancing it.
		if (steps < 0)
			AppLog.reportFinished(task);
		else
			setProgress(task, steps);
		}

	/** Reports a file that is about to be read but cannot be. */
	public static void probeFile(File file)
		{
		// Only reports the problem; the caller still goes on with the file.
		if (file == null || !file.canRead())
			AppLog.sendError(MainApp.getInstance().getMainFrame().getFormatted("err_Msg_FileUnreadable", String.valueOf(file)));
		}
	}
//--------------------------------------------------------------------------------

/* End of file MainFrame.java */
