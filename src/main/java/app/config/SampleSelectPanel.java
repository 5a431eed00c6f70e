/*
 * Builds and drives the sample-selection page: a left-hand tab pane holds a curve table, bad-hole
 * exclusion controls and a tops-file importer, and a right-hand horizontally scrolled strip holds
 * one SingleCurvePanel per merged well. Project notifications arrive through accept, which resizes
 * the strip with setWellCount, resyncs the curve list and the exclusion controls, and calls
 * rebuildWellCurves to hand each panel the input series of the displayed curves. Button, combo and
 * text events arrive through actionPerformed and the document callbacks. These change the
 * project's sample filter, markers or depth selections, then mark the project changed and the page
 * unapplied until the apply command posts markers and filter. Many component updates are queued on
 * the Swing event thread as TaskChain steps so that they run in order.
 */
package app.config;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableRowSorter;

import app.chart.SingleCurvePanel;
import app.coordinator.DisplayConstants;
import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.coordinator.MessageBuilder;
import app.coordinator.PairCallback;
import app.cuda.TaskChain;
import app.curve.CommonCurve;
import app.curve.CurveVersion;
import app.curve.FaciesRule;
import app.curve.Marker;
import app.curve.MergedWell;
import app.curve.Project;
import app.curve.Well;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.curve2.ScaleType;
import app.curve2.TaskRunner;
import app.icon.MarkupListCellRenderer;
import app.icon.MarkupTableCellRenderer;
import app.layout.TableLayout;
import app.memory.MathUtil;
import app.model.CurveSpec;
import app.table.editor.ComboCellRenderer;
import app.ui.table.CurvesTableModel;
import app.ui.table.TopsTableModel;

/**
 * Acts as its own ActionListener for the buttons and combos, TableModelListener for both tables,
 * DocumentListener for the exclusion text, and receiver for the InfoCoordinator topics registered
 * in the constructor.
 */
public final class SampleSelectPanel extends FormatEditorDialog implements PairCallback, ActionListener {

	/**
	 * Viewport around wellPanel with an always-visible horizontal bar and no vertical bar;
	 * getComponent returns it as the hint target when no single well panel qualifies.
	 */
	private JScrollPane			wellScroll	= null;
	// panels in the top-level split pane
	private JPanel			wellPanel		= null;
	/**
	 * Single-row layout of wellPanel; setWellCount adds one 300-wide column per well view, with
	 * view i placed in column i.
	 */
	private TableLayout		wellLayout	= null;
	/**
	 * One panel per merged well, in the same order as Project.getMergedWells, so index i here and
	 * in the wells list refer to the same well; null until setWellCount first receives a non-zero
	 * count.
	 */
	private List<SingleCurvePanel>	wellViews	= null;

	/**
	 * Lists the curves in selectedCurves; its displayed subset decides which series
	 * rebuildWellCurves draws, and edits in column 0 trigger a rebuild through tableChanged.
	 */
	private CurvesTableModel			curveTableModel	= null;
	private JTable				curveTable		= null;
	private JScrollPane			curveTableScroll= null;
	/**
	 * Mirrors the include flag of the sample filter; toggling it calls setInclude and then enables
	 * or disables excludeCombo and excludeText.
	 */
	private JCheckBox			excludeBadHoleBox = null;
	/**
	 * Chooses the curve of the sample filter; it is refilled from selectedCurves whenever the
	 * common curves change.
	 */
	private JComboBox			excludeCombo = null;
	/**
	 * Range text of the sample filter, watched by this panel as a DocumentListener and written
	 * into the filter only by applyExcludeText.
	 */
	private JTextArea			excludeText = null;

	private JButton				selectAllButton		= null;
	private JButton				selectNoneButton	= null;
	private JButton				selectIntervalButton = null;

	private JButton				formatCurvesButton = null;
	private JButton				displayCurvesButton = null;
	private JButton				applyButton = null;

	/**
	 * Path of the tops file; pressing Enter here or choosing a file in the browser runs
	 * preparseTopsFile, and parseTops reads the file named here.
	 */
	private JTextField			topsFileField	= null;
	private JLabel				fileNameLabel	= null;
	private JTextArea			topsPreview	= null;
	/**
	 * The four column combos list the entries of topsEntries; their selected indices plus one
	 * become the column numbers passed to LasUtils.countMarkers.
	 */
	private JComboBox			wellIdCombo	= null;
	private JComboBox			otherIdCombo	= null;
	private JComboBox			markerCombo		= null;
	private JComboBox			depthCombo		= null;
	private JButton				chooseFileButton = null;
	private JButton				parseButton		= null;

	private JButton				showSelectedButton		= null;
	private JButton				hideSelectedButton		= null;

	/**
	 * Shows the project markers; the show and hide commands change the markers behind the selected
	 * rows.
	 */
	private TopsTableModel		topsTableModel	= null;
	private JTable				topsTable		= null;

	private String				ignoredText		= null;


	/**
	 * Common curves for which at least one merged well has input data, kept sorted and shared with
	 * curveTableModel and excludeCombo; rebuilt only by the common-curves branch of accept.
	 */
	private List selectedCurves = null;
	/**
	 * Every series gathered by the last rebuildWellCurves, including the series of the sample
	 * filter curve; when it ends up empty, every panel is cleared.
	 */
	private List selectedCurveItems = null;
	/**
	 * Maps each well panel to the series it was last given; getComponent reads it to decide
	 * whether any displayed curve has data.
	 */
	private Map wellCurveMap = null;
	/**
	 * Column descriptors read from the tops file by LasUtils.loadTops; its size decides which
	 * column combos are enabled.
	 */
	private List				topsEntries		= null;

	/**
	 * Set when a tops file is parsed, and cleared by apply or by a marker notification;
	 * curvesChanged is set by marker visibility or tops table edits and cleared by apply.
	 */
	private boolean topsChanged = false;
	private boolean curvesChanged = false;

	/**
	 * Content of the interval dialog, built on the first call to showSampleIntervalDialog and
	 * reused afterwards with refilled combos.
	 */
	private JPanel intervalPanel = null;
	private JComboBox intervalStartCombo = null;
	private JComboBox intervalEndCombo = null;

	/**
	 * Builds every component, wires each one to this panel through an action command string, and
	 * registers for project notifications last, after every field that accept reads has been
	 * assigned.
	 */
	public SampleSelectPanel() {
		// call the parent class constructor with the help item name
		// and component style
		super("g1_Grp_InputData ... t15_Tab_SelectSamples", 15);

		// clickPoint and clipArea are inherited; getComponent resets clipArea and moves clickPoint
		// when it points the user at a control.
		clickPoint = new Point(-1, -1);
		clipArea = new Rectangle(0, 0, 0, 0);

		// alias used for listener registration
		final SampleSelectPanel editDialog = this;

		editDialog.setLayout(new BorderLayout());
		editDialog.setBorder(new EmptyBorder(8, 8, 8, 8));

		// create a panel for well curves
		editDialog.wellPanel = new ClonablePanel((byte) 0);
		editDialog.wellLayout = new TableLayout(editDialog.wellPanel,
				new Insets(2, 2, 2, 2));
		// create a scroller instance to manipulate the viewport
		editDialog.wellScroll = new JScrollPane(editDialog.wellPanel,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

		// assemble the left side of this panel
		JPanel lsPanel = new JPanel();
		JTabbedPane lsExpand = new JTabbedPane();

		formatCurvesButton = (JButton) styleButton( new JButton(),
				"t15_Btn_FormatCurves", new Dimension(18, 18), Color.white);
		displayCurvesButton = (JButton) styleButton( new JButton(),
				"t15_Btn_DisplayCurves", null, null);
		applyButton = (JButton) styleButton( new JButton(),
				"t15_Btn_Apply", null, null);
		TableLayout lsLayout = new TableLayout(lsPanel,
				new Insets(1, 1, 1, 1));
		lsLayout.addRow(1.0); // tabs
		lsLayout.addRow(32); // display curves button
		lsLayout.addRow(32); // format curves button
		lsLayout.addRow(32); // apply button
		lsLayout.addColumn(1.0);
		lsLayout.setGap(2, 1);
		lsLayout.addComponent(lsExpand, 0, 0, 1, 1, -4, -4);
		lsLayout.addComponent(displayCurvesButton, 0, 1, 1, 1, -2, -2,
				-65537, -65537);
		lsLayout.addComponent(formatCurvesButton, 0, 2, 1, 1, -2, -2,
				-65537, -65537);
		lsLayout.addComponent(applyButton, 0, 3, 1, 1, -2, -2,
				-65537, -65537);
		
		// define a panel to hold the show/hide common curves
		JPanel curvesPanel = new JPanel();
		TableLayout curvesLayout = new TableLayout(curvesPanel,
				new Insets(1, 1, 1, 1));
		curvesLayout.addRow(1.0); // curve table
		curvesLayout.addRow(8); // gap
		curvesLayout.addRow(1); // gap
		curvesLayout.addRow(28); // select all button
		curvesLayout.addRow(28); // select none button
		curvesLayout.addRow(28); // select interval button
		curvesLayout.addRow(4); // gap
		curvesLayout.addRow(20); // exclude bad hole checkbox
		curvesLayout.addRow(28); // exclude curve selector
		curvesLayout.addRow(48); // exclude range text area
		curvesLayout.addRow(8);
		curvesLayout.addRow(8);
		curvesLayout.addColumn(1.0);
		curvesLayout.setGap(2, 1);
		
		// set some components
		curveTableModel = new CurvesTableModel();
		curveTable = new JTable(curveTableModel);
		curveTableScroll = new JScrollPane(curveTable);
		Dimension selectButtonSize = new Dimension(20, 20);
		selectAllButton = (JButton) styleButton( new JButton(),
				"t15_Btn_SelectAllSamples", selectButtonSize, Color.white);
		selectNoneButton = (JButton) styleButton( new JButton(),
				"t15_Btn_SelectNoSamples", selectButtonSize, Color.white);
		selectIntervalButton = (JButton) styleButton( new JButton(),
				"t15_Btn_SelectIntvlSamples", selectButtonSize, Color.white);
		excludeBadHoleBox = (JCheckBox) styleButton( new JCheckBox(), 
				"chk_1_5_ExcludeBadHole", null, null);
		excludeCombo = new JComboBox(new DefaultComboBoxModel());
		excludeText = new JTextArea("");

		// place them on the panel
		JScrollPane excludeTextScroll = new JScrollPane(excludeText,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		curvesLayout.addComponent(curveTableScroll, 0, 0, 1, 1, -4, -4);
		curvesLayout.addComponent(selectAllButton, 0,  3, 1, 1, -2, -4);
		curvesLayout.addComponent(selectNoneButton, 0, 4, 1, 1, -2, -4);
		curvesLayout.addComponent(selectIntervalButton, 0, 5, 1, 1, -2, -4);

		curvesLayout.addComponent(excludeBadHoleBox, 0, 7, 1, 1, -2, -4,
				-65538, -65536);
		curvesLayout.addComponent(excludeCombo, 0, 8, 1, 1, -4, -4);
		curvesLayout.addComponent(excludeTextScroll, 0, 9, 1, 2, -4, -4);

		// configure components
		curveTable.setDefaultRenderer(CommonCurve.class, // class
				new MarkupTableCellRenderer(val -> LasUtils.formatCurveHtml(
						(CommonCurve)val, ScaleType.LOG_SCALE)));
		curveTable.setRowSorter(new TableRowSorter(curveTableModel));
		MainApp.getSettings().registerTable(curveTable, "Table",
				"Select_Samples_Curves");
		// handle live model changes
		curveTableModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				notifyChange();
			}
		});
		curveTableModel.addTableModelListener(editDialog);
		selectAllButton.setActionCommand("select_all_samps");
		selectAllButton.addActionListener(editDialog);
		selectNoneButton.setActionCommand("select_no_samps");
		selectNoneButton.addActionListener(editDialog);
		selectIntervalButton.setActionCommand("select_intvl_samps");
		selectIntervalButton.addActionListener(editDialog);
		// set colors for rose do-not-include styling
		excludeText.setBackground(DisplayConstants.ROSE_PALE);
		excludeBadHoleBox.setActionCommand("toggle_exclude");
		excludeBadHoleBox.addActionListener(editDialog);
		excludeCombo.setRenderer(new MarkupListCellRenderer(
				val -> LasUtils.formatCurveHtml((CommonCurve)val, ScaleType.LOG_SCALE)));
		excludeCombo.setActionCommand("select_exclude");
		excludeCombo.addActionListener(editDialog);
		// react to type-in changes
		excludeText.getDocument().addDocumentListener(editDialog);
		// disable until exclude criteria
		excludeCombo.setEnabled(false);
		excludeText.setEnabled(false);

		// add the curves tab
		addStyledTab(lsExpand, curvesPanel, "t15_JTab_CurvesTab",
				null, null);

		// define a panel to hold the show/hide tops items
		JPanel topsPanel = new JPanel();
		TableLayout topsLayout = new TableLayout(topsPanel,
				new Insets(1, 1, 1, 1));
		topsLayout.addRow(32); // tops file
		topsLayout.addRow(24); // tops file name
		topsLayout.addRow(0.25); // preview text area
		topsLayout.addRow(24); // wellId and marker cols
		topsLayout.addRow(24); // other id and depth cols
		topsLayout.addRow(24); // parse button
		topsLayout.addRow(16); // gap
		topsLayout.addRow(24); // markers list label
		topsLayout.addRow(0.75); // table
		topsLayout.addRow(16); // gap

		// columns
		topsLayout.addColumn(60);
		// Seven columns in all: a fixed 60 label column, two fractional columns, a fixed 50
		// column, two more fractional columns, and a fixed 32 column at the right that holds the
		// choose-file button.
		topsLayout.addColumn(0.100);
		topsLayout.addColumn(0.400);
		topsLayout.addColumn(50);
		topsLayout.addColumn(0.100);
		topsLayout.addColumn(0.400);
		topsLayout.addColumn(32);
		topsLayout.setGap(2, 2);

		// set some components
		topsFileField = new JTextField("");
		fileNameLabel = new JLabel("");
		topsPreview = new JTextArea("");
		wellIdCombo = new JComboBox(new DefaultComboBoxModel());
		otherIdCombo = new JComboBox(new DefaultComboBoxModel());
		markerCombo = new JComboBox(new DefaultComboBoxModel());
		depthCombo = new JComboBox(new DefaultComboBoxModel());

		topsTableModel = new TopsTableModel();
		topsTable = new JTable(topsTableModel);
		JLabel chooseTopsFileLabel = styleLabel(new JLabel(),
				"t15_Lbl_LoadTops_File", null, null);
		JScrollPane topsPreviewScroll = new JScrollPane(topsPreview);
		chooseFileButton = (JButton) styleButton( new JButton(),
				"t15_Btn_LoadTops_ChooseFile", null, null);
		JLabel wellIdLabel = styleLabel(new JLabel(),
				"t15_Lbl_LoadTops_WellIdCol", null, null);
		JLabel otherIdLabel = styleLabel(new JLabel(),
				"t15_Lbl_LoadTops_OtherIDCol", null, null);
		JLabel markerLabel = styleLabel(new JLabel(),
				"t15_Lbl_LoadTops_MarkerCol", null, null);
		JLabel depthLabel = styleLabel(new JLabel(),
				"t15_Lbl_LoadTops_DepthCol", null, null);
		parseButton = (JButton) styleButton( new JButton(),
				"t15_Btn_LoadTops_Parse", null, null);

		JLabel markersListLabel = styleLabel(new JLabel(),
				"t15_Lbl_MarkersList", null, null);
		// The show and hide buttons are built and wired here; their enabled state follows the tops
		// table row selection through updateComboStates.
		showSelectedButton = new JButton("Show Selected");
		hideSelectedButton = new JButton("Hide Selected");
		JScrollPane topsTableScroll = new JScrollPane(topsTable);

		// File ... [Choose File ]
		topsLayout.addComponent(chooseTopsFileLabel,
				0, 0, 2, 1, -2, -4);
		topsLayout.addComponent(topsFileField, 2, 0, 4, 1, -2, -4);
		topsLayout.addComponent(chooseFileButton, 
				6, 0, 1, 1, -2, -2, -65537, -65536);
		topsLayout.addComponent(fileNameLabel, 0, 1, 7, 1, -2, -4);
		topsLayout.addComponent(topsPreviewScroll, 0, 2, 7, 1, -4, -4);
		topsLayout.addComponent(wellIdLabel, 0, 3, 2, 1, -2, -4);
		topsLayout.addComponent(wellIdCombo, 2, 3, 1, 1, -2, -4);
		topsLayout.addComponent(markerLabel, 3, 3, 2, 1, -2, -4);
		topsLayout.addComponent(markerCombo, 5, 3, 1, 1, -2, -4);
		topsLayout.addComponent(otherIdLabel, 0, 4, 2, 1, -2, -4);
		topsLayout.addComponent(otherIdCombo, 2, 4, 1, 1, -2, -4);
		topsLayout.addComponent(depthLabel, 3, 4, 2, 1, -2, -4);
		topsLayout.addComponent(depthCombo, 5, 4, 1, 1, -2, -4);
		topsLayout.addComponent(parseButton, 2, 5, 4, 1, -2, -2,
				-65537, -65538);

		// markers list
		topsLayout.addComponent(markersListLabel, 0, 7, 2, 1, -2, -4);
		topsLayout.addComponent(topsTableScroll, 0, 8, 7, 1, -4, -4);

		// adjust alignment
		chooseTopsFileLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		fileNameLabel.setHorizontalAlignment(SwingConstants.LEADING);
		wellIdLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		otherIdLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		markerLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		depthLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		markersListLabel.setHorizontalAlignment(SwingConstants.CENTER);
		topsFileField.setHorizontalAlignment(SwingConstants.TRAILING);

		topsFileField.setActionCommand("preparse_tops_file");
		topsFileField.addActionListener(editDialog);
		chooseFileButton.setActionCommand("browse_tops_file");
		chooseFileButton.addActionListener(editDialog);

		topsPreview.setEditable(false);
		// handle model changes
		topsTableModel.addTableModelListener(editDialog);
		// With a sorter, view rows differ from model rows, so setTopsMarkersVisible converts the
		// selection through selectedModelRows before looking up markers.
		topsTable.setRowSorter(new TableRowSorter(topsTableModel));
		MainApp.getSettings().registerTable(topsTable, "Table",
				"Select_Samples_Markers");
		// select rows individually
		topsTable.setRowSelectionAllowed(true);
		topsTable.setColumnSelectionAllowed(false);
		topsTable.getSelectionModel().setSelectionMode(
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Any change of row selection re-evaluates the show and hide buttons and the column
		// combos.
		topsTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						updateComboStates();
					}
				});

		ComboCellRenderer renderer = new ComboCellRenderer();
		wellIdCombo.setRenderer(renderer);
		otherIdCombo.setRenderer(renderer);
		markerCombo.setRenderer(renderer);
		depthCombo.setRenderer(renderer);

		// All four combos share one command, so any column change re-checks whether parsing may
		// start.
		wellIdCombo.setActionCommand("tops_col");
		otherIdCombo.setActionCommand("tops_col");
		markerCombo.setActionCommand("tops_col");
		depthCombo.setActionCommand("tops_col");
		wellIdCombo.addActionListener(editDialog);
		otherIdCombo.addActionListener(editDialog);
		markerCombo.addActionListener(editDialog);
		depthCombo.addActionListener(editDialog);
		parseButton.setActionCommand("parse_tops_file");
		parseButton.addActionListener(editDialog);

		showSelectedButton.setActionCommand("tops_sel_show");
		showSelectedButton.addActionListener(editDialog);
		hideSelectedButton.setActionCommand("tops_sel_hide");
		hideSelectedButton.addActionListener(editDialog);

		// The import controls stay disabled until loadTopsEntries has read a file with more than
		// two columns.
		wellIdCombo.setEnabled(false);
		otherIdCombo.setEnabled(false);
		markerCombo.setEnabled(false);
		depthCombo.setEnabled(false);
		parseButton.setEnabled(false);

		showSelectedButton.setEnabled(false);
		hideSelectedButton.setEnabled(false);

		addStyledTab(lsExpand, topsPanel, "t15_JTab_MarkersTab",
				null, null);

		formatCurvesButton.setActionCommand("format_curves");
		formatCurvesButton.addActionListener(editDialog);
		displayCurvesButton.setActionCommand("display_curves");
		displayCurvesButton.addActionListener(editDialog);
		applyButton.setActionCommand("apply_samples");
		applyButton.addActionListener(editDialog);

		actionButton = applyButton;

		// add the configuration controls
		JSplitPane inputPanel =
			new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, lsPanel, wellScroll);
		editDialog.add("Center", inputPanel);
		// split pane defaults
		inputPanel.setDividerLocation(400);
		MainApp.getSettings().registerComponent(inputPanel,
				"Split",
				"Select_Samples");

		// configure well layout
		wellLayout.addRow(1.0);
		wellLayout.setGap(1, 2);

		// Wheel events do not scroll the well strip.
		wellScroll.setWheelScrollingEnabled(false);

		Object grid5x2, selectAll, selectNone;
		grid5x2 = MainApp.getInstance().getMainFrame().findLocalizedResource(
				"grid_5x2_16.gif");
		selectAll = MainApp.getInstance().getMainFrame().findLocalizedResource(
				"select_all.gif");
		selectNone = MainApp.getInstance().getMainFrame().findLocalizedResource(
				"select_none.gif");

		// The three icon resources fill the placeholders of the mini help message in the order
		// given.
		setHelpText(formatMessage("t15_MiniHelp", 
				grid5x2, selectAll, selectNone));

		// register for project change and other notifications
		InfoCoordinator.register("102_Loaded_Merged_Wells", this);
		InfoCoordinator.register("104_Loaded_Common_Curves", this);
		InfoCoordinator.register("106_Loaded_Markers", this);
		InfoCoordinator.register("105_Loaded_Selector_Facies", this);
		InfoCoordinator.register("302_Data_Merged_Wells", this);
		InfoCoordinator.register("304_Data_Common_Curves", this);
		InfoCoordinator.register("306_Data_Markers", this);
		InfoCoordinator.register("307_Data_Selection_Ranges", this);
		InfoCoordinator.register("500_Display_Common_Curves", this);
		InfoCoordinator.register("999_Project_Ready", this);
	}

	@Override
	public final boolean setEditable(boolean ed2) {
		boolean rc = super.setEditable(ed2);
		if (null != wellViews && !wellViews.isEmpty()) {
			for (Iterator it = wellViews.iterator(); it.hasNext(); ) {
				SingleCurvePanel wf = (SingleCurvePanel)it.next();
				if (null != wf) {
					rc |= wf.setEditable(ed2);
				}
			}
		}
		return rc;
	}

	@Override
	protected final void onEditableChanged() {
		// update GUI to reflect editability
		SwingUtilities.invokeLater(
				new TaskChain(new TablesStopEditingTask(curveTable, topsTable),
						// sorted data objects
						new MultiToggleUpdateTask(isEditable(), curveTableModel,
								topsTableModel),
						// updated buttons 
						new MultiEnabledUpdateTask(isEditable(),
								excludeBadHoleBox, excludeCombo, excludeText,
								selectAllButton, selectNoneButton,
								displayCurvesButton, applyButton,
								topsFileField, topsPreview,
								wellIdCombo, otherIdCombo,
								markerCombo, depthCombo, chooseFileButton,
								parseButton,
								showSelectedButton, hideSelectedButton)));
	}

/**
 ** Create one curve panel per merged well
 */
	private void setWellCount(int newCount) {

		// Nothing happens when the count matches, so repeated notifications with the same well
		// count keep the existing panels and their state.
		int wellCount = null == wellViews ? 0 : wellViews.size();
		if (newCount != wellCount) {

			// clear components
			TaskRunner.runSafely(new Runnable() {
				public void run() {
					// All panel components and layout columns are removed and rebuilt below, even
					// for panels that survive the resize.
					wellPanel.removeAll();
					wellLayout.clearColumns();
				}
			}, "315_uGC_1", true, true);

			if (newCount > 0) {
				// create well refs
				if (null == wellViews) {
					wellViews = Collections.synchronizedList(
							new ArrayList<>(newCount));
				}
				// Shrinking drops panels from the end: going from 5 to 3 removes indices 4 and 3
				// and keeps panels 0 to 2 with their state.
				if (newCount < wellCount) {
					// drop surplus panels
					for (int i = wellCount - 1; i >= newCount; --i) {
						if (0 <= i && i < wellViews.size()) {
							wellViews.remove(i);
						}
					}
				} else if (newCount > wellCount) {
					// handle expansion
					for (int i = wellCount; i < newCount; ++i) {
						TaskRunner.runSafely(new Runnable() {
							public void run() {
								wellViews.add(new SingleCurvePanel(true, true, true, false, true));
							}
						}, "315_uGC_1", true, true);
					}
				}
				// add components and fill each one
				for (int i = 0; i < newCount; ++i) {
					final int ndx = i;
					TaskRunner.runSafely(new Runnable() {
						public void run() {
							// allocate area for each well
							wellLayout.addColumn(300);
							// place the well on the GUI
							wellLayout.addComponent(
									(Component)wellViews.get(ndx),
									ndx, 0, 1, 1, -4, -4);
						}
					}, "315_uGC_3", true, true);
				}
			} else if (null != wellViews) {
				// wipe the curve references
				wellViews.clear();
			}
			wellPanel.revalidate();
			wellPanel.repaint();
		}
	}

	private void refreshCurves() {
		rebuildWellCurves(true);
	}

	/**
	 * For each merged well, gathers the input series of every displayed curve and gives them to
	 * the panel at the same index. Both shared collections are emptied first, so nothing from a
	 * previous well set survives.
	 */
	private void rebuildWellCurves(boolean redraw) {
		List wells = Project.getInstance().getMergedWells();
		List displayed = curveTableModel.getDisplayed();

		if (null == selectedCurveItems) {
			selectedCurveItems = Collections.synchronizedList(
					new ArrayList());
		} else if (!selectedCurveItems.isEmpty()) {
			selectedCurveItems.clear();
		}
		if (null == wellCurveMap) {
			wellCurveMap = new ConcurrentHashMap();
		} else if (!wellCurveMap.isEmpty()) {
			wellCurveMap.clear();
		}

		// With no merged wells the collections stay empty and no panel is touched.
		if (null == wells) {
			return;
		}
		for (int i = 0; i < wells.size(); ++i) {

			MergedWell well = (MergedWell)wells.get(i);
			// Bounds and null checks let wells outnumber panels, for example before setWellCount
			// has caught up; such wells are scanned but nothing is drawn for them.
			if (null != wellViews
					&& 0 <= i && i < wellViews.size()
					&& null != wellViews.get(i)) {
				((SingleCurvePanel)wellViews.get(
						i)).setTitle(well.getDisplayName());
			}

			// collect the sample filter curve of this well
			CurveVersion expr = null;
			// The filter curve is gathered only when the include flag is on, and its series goes
			// into selectedCurveItems but not into the panel's list.
			FaciesRule rule = Project.getInstance().getSampleFilter();
			if (null != rule && rule.isInclude()
					&& null != rule.getCurve()) {
				expr = rule.getCurve().getSeries(well, "{Input}");
				if (null != expr) {
					selectedCurveItems.add(expr);
				}
			}

			// The per-well list is created on the first series found and mapped to its panel at
			// once, so later additions land in the mapped list.
			List wellCurves = null;
			if (null != displayed) {
				for (Iterator it = displayed.iterator(); it.hasNext(); ) {
					CommonCurve spec = (CommonCurve)it.next();
					CurveVersion curve = spec.getSeries(well, "{Input}");
					if (null != curve) {
						if (null == wellCurves) {
							wellCurves = Collections.synchronizedList(
									// must be resizeable
									new ArrayList());
							wellCurveMap.put(wellViews.get(i), wellCurves);
						}
						wellCurves.add(curve);
						selectedCurveItems.add(curve);
					}
				}
			}

			// A well with no displayed series gets an immutable empty list, which still clears its
			// panel through onCurvesChanged.
			if (null == wellCurves) {
				wellCurves = Collections.emptyList();
				if (null != wellCurveMap
						&& null != wellViews
						&& 0 <= i && i < wellViews.size()
						&& null != wellViews.get(i)) {
					wellCurveMap.put(wellViews.get(i), wellCurves);
				}
			}

			// run the update
			if (null != wellViews
					&& 0 <= i && i < wellViews.size()
					&& null != wellViews.get(i)) {
				((SingleCurvePanel)wellViews.get(i)).onCurvesChanged(wellCurves);
			}
			if (null != wellCurves) {
				wellCurves.size();
			}
		}


		// clear every panel when nothing is selected
		if (selectedCurveItems.isEmpty() && null != wellViews && !wellViews.isEmpty()) {

			// The panel references are captured now, so the later pass works on the panels that
			// existed at rebuild time.
			final Runnable[] runnables = new Runnable[wellViews.size()];
			for (int i = 0; i < runnables.length; ++i) {
				final SingleCurvePanel	view = (SingleCurvePanel)wellViews.get(i);
				runnables[i] = new Runnable() {
					public void run() {
						view.onCurvesChanged(Collections.emptyList());
					}
				};
			}
			// run last
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (Runnable r : runnables) {
						r.run();
					}
				}
			});

		}

		TaskRunner.yieldOccasionally(1.0);
	}

	/**
	 * Enables the combo and the text area only when the filter includes and the page is editable.
	 * An update is queued only for a control whose enabled state differs from the include flag.
	 * Returns false in every case.
	 */
	private boolean syncExcludeControls(FaciesRule rule,
			JComboBox checkCombo, JTextArea checkTextArea) {
		// verify component update
		if (checkCombo.isEnabled() != rule.isInclude()) {
			SwingUtilities.invokeLater(new EnabledUpdateTask(checkCombo,
					rule.isInclude() && isEditable()));
		}
		if (checkTextArea.isEnabled() != rule.isInclude()) {
			SwingUtilities.invokeLater(new EnabledUpdateTask(checkTextArea,
					rule.isInclude() && isEditable()));
		}
		return false;
	}

	/**
	 * Writes the exclusion text into the sample filter. When setRanges reports a change, the text
	 * area is rewritten with the filter's text and the project is marked changed; this rewrite
	 * fires document events that handleExcludeEdit receives.
	 */
	private boolean applyExcludeText() {
		boolean acc = false;
		if (acc |= Project.getInstance()
				.getSampleFilter().setRanges(excludeText.getText())) {
			// set the field
			excludeText.setText(Project.getInstance().getSampleFilter().getText());
			// set the flag
			Project.getInstance().markChanged();
		}
		return acc;
	}

	/**
	 * Finds, across all merged wells, the input series of the filter curve that hold no points yet
	 * and loads them in a tracked background task, then calls notifyChange on the event thread.
	 * Returns true and marks the project changed only when something was scheduled. The page is
	 * revalidated and repainted in every case, even after an exception.
	 */
	private boolean parseSelectorCurves(FaciesRule rule) {
		boolean acc = false;
		try {
			if (null != rule && rule.isInclude()
					&& null != rule.getCurve()) {

				List wells = Project.getInstance().getMergedWells();
				CommonCurve curve = rule.getCurve();

				// collect the selector curve of each well that has no points loaded yet
				CurveVersion expr = null;
				List d1 = null;
				for (int i = 0; i < wells.size(); ++i) {
					// A series counts as unloaded when getPointCount is zero or less; wells
					// without the series are skipped.
					if (null != (expr = curve.getSeries
							((Well)wells.get(i), "{Input}"))
							&& expr.getPointCount() <= 0) {
						// lazy
						if (null == d1) {
							d1 = Collections.synchronizedList(
									new ArrayList());
						}
						// schedule this curve to be parsed
						d1.add(expr);
					}
				}

				// Loading and the following refresh run in that order within one chain.
				if (null != d1 && !d1.isEmpty()) {
					acc = true;

					// load the curves, then refresh
					TaskChain task = new TaskChain(
							new CurveLoadTask(d1, null),
							new Runnable() {
								public void run() {
									SwingUtilities.invokeLater(new Runnable() {
										public void run() {
											notifyChange();
										}
									});
								}
							});

					new StringBuilder(
							"M3_1_5_SampleSelectPanel.parseSelectorCurves").append(
							System.currentTimeMillis());
					// dispatch the task to a thread
					TaskRunner.executeTracked(task);

					TaskRunner.yieldOccasionally(1.0);
				}
			}

		} catch (Exception err) {
			app.curve2.AppLog.logException(
					"& `Fb_d B)S=]&_Aa'rbN#gI2gc~V}oMZ%C~VvS", err);
		} finally {
			revalidate();
			repaint();
		}
		if (acc) {
			Project.getInstance().markChanged();
		}
		return acc;
	}

	/**
	 * Recomputes the enabled states of the tops controls from the table selection, the number of
	 * file columns and the four combo selections. It runs on row selection changes, on column
	 * combo actions and at the end of loadTopsEntries.
	 */
	private void updateComboStates() {
		int numSelected = topsTable.getSelectedRowCount();
		showSelectedButton.setEnabled(0 < numSelected && isEditable());
		hideSelectedButton.setEnabled(0 < numSelected && isEditable());

		// Three columns enable the well id, marker and depth combos, and a fourth is needed for
		// the other id combo; a file with 3 columns leaves otherIdCombo disabled.
		boolean tmpEnabled = null != topsEntries && topsEntries.size() > 2;
		boolean mdEnabled = tmpEnabled && topsEntries.size() > 3;

		wellIdCombo.setEnabled(tmpEnabled && isEditable());
		otherIdCombo.setEnabled(mdEnabled && isEditable());
		markerCombo.setEnabled(tmpEnabled && isEditable());
		depthCombo.setEnabled(tmpEnabled && isEditable());

		int tidndx = wellIdCombo.getSelectedIndex();
		int midndx = otherIdCombo.getSelectedIndex();
		int nmdndx = markerCombo.getSelectedIndex();
		int tvdndx = depthCombo.getSelectedIndex();

		// marker and depth columns must be set and distinct, and at least
		// one id column must be set apart from both of them
		boolean ready = !(tidndx < 0 && midndx < 0 || nmdndx < 0 || tvdndx < 0
				|| nmdndx == tvdndx
				|| (tidndx < 0 || tidndx == nmdndx || tidndx == tvdndx)
				&& (midndx < 0 || midndx == nmdndx || midndx == tvdndx));

		parseButton.setEnabled(tmpEnabled && ready && isEditable());
	}

	/**
	 * Checks the path in topsFileField, stores its folder as default directory slot 2, shows the
	 * head of the file in the preview and passes the file to loadTopsEntries. A path that is not a
	 * readable regular file of more than 24 bytes is ignored without a message.
	 */
	private void preparseTopsFile() {
		try {
			String testPath = topsFileField.getText();
			File testFile;

			// The canonical form replaces the path only after these checks pass, and the checks
			// are repeated below on the new File.
			if ((testFile = new File(testPath)).isFile()
					&& testFile.length() > 24
					&& testFile.canRead()) {
				// use the canonical path
				testFile = new File(LasUtils.canonicalPathOf(testFile));
			}

			if (testFile.isFile()
					&& testFile.length() > 24
					&& testFile.canRead()) {
				// remember the containing directory (slot 2)
				File newDir = testFile.getParentFile();
				if (null != newDir && newDir.isDirectory()) {
					Project.getInstance().setDefaultDir(
							2, newDir);
				}

				// read the head of the tops file
				StringBuffer sb = new StringBuffer("");
				// The loop runs while i goes from 0 to testCount inclusive, so up to 21 lines are
				// read as UTF-8, each ended with CR LF for the preview.
				int testCount = 20;
				BufferedReader inr = new BufferedReader(new InputStreamReader(new
							FileInputStream(testFile), "UTF-8"));
				String line = null;
				for (int i = 0; i <= testCount && null != (line = inr.readLine()); ++i) {
					sb.append(line);
					sb.append("\r\n");
				}
				inr.close();

				final StringBuffer pbuf = sb;
				// post the updates
				SwingUtilities.invokeLater(new TaskChain(
							new LabelTextTask(fileNameLabel, testFile.getName()),
							new Runnable() {
								public void run() { 
									topsPreview.setText(pbuf.toString()); 
								}
							},
							new Runnable() {
								public void run() { 
									topsPreview.setCaretPosition(0); 
								}
							}));

				loadTopsEntries(testFile);
			}
		} catch (Exception err) {
			app.curve2.AppLog.logException("f`A'C@E`#i4}>f@\"BgSC/cH*rC MF8$rRh^MwKo:Z4", err);
		}
	}

	/**
	 * Refills topsEntries from the file and picks a guessed column for each combo from the
	 * entries' flags and value ranges. It then reloads and selects all four combos in one
	 * event-thread chain that ends with updateComboStates.
	 */
	private void loadTopsEntries(File f2) {
		try {
			// first parse the file
			if (null == topsEntries) {
				topsEntries = Collections.synchronizedList(
						new ArrayList());
			} else if (!topsEntries.isEmpty()) {
				topsEntries.clear();
			}
			boolean isTops = LasUtils.loadTops(f2, topsEntries);

			// identify the column for each combo box
			CurveSpec idSpec = null;
			CurveSpec wnSpec = null;
			CurveSpec markerSpec = null;
			CurveSpec mdSpec = null;
			// Guessing needs a recognised tops file with at least three columns; otherwise an
			// error is sent and the combos are still reloaded, with null as each choice.
			if (isTops && topsEntries.size() > 2) {
				// a second id column is possible
				boolean isDevi = topsEntries.size() > 3;

				// Among entries flagged logScale, the smallest maxValue becomes the marker, the
				// largest the well id, and the largest of the rest the other id. Among reversed
				// entries, the largest minValue becomes depth. For example, logScale maxValues 5,
				// 9 and 3 in that order end as marker 3, id 9 and other id 5.
				for (int i = 0; i < topsEntries.size(); ++i) {
					CurveSpec cs = (CurveSpec) topsEntries.get(i);
					if (cs.logScale) {
						if (markerSpec == null
								|| markerSpec.maxValue > cs.maxValue) {
							markerSpec = cs;
						}
						if (idSpec == null
								|| idSpec.maxValue < cs.maxValue) {
							// When a larger id appears, the previous id moves to the other id if
							// it beats the current one, so the runner-up is kept.
							if (idSpec != null && (wnSpec == null
									|| idSpec.maxValue > wnSpec.maxValue)) {
								wnSpec = idSpec;
							}
							idSpec = cs;
						}
						if ((wnSpec == null || wnSpec.maxValue < cs.maxValue)
								&& idSpec != cs) {
							wnSpec = cs;
						}
					}
					if (cs.reversed) {
						if (mdSpec == null
								|| mdSpec.minValue < cs.minValue) {
							mdSpec = cs;
						}
					}
				}

				// With exactly three columns there is no room for a second id, so that guess is
				// dropped.
				if (!isDevi) {
					wnSpec = null;
				}
			} else {
				AppLog.sendError(
						formatAlt("t15_Msg_Tops_CannotParseFile",
						f2.getName()));
			}

			SwingUtilities.invokeLater(
					new TaskChain(
					new ComboUpdater(wellIdCombo,
							topsEntries, idSpec), // reload all
					new ComboSelectionTask(wellIdCombo, idSpec),
					new ComboUpdater(otherIdCombo,
							topsEntries, wnSpec),
					new ComboSelectionTask(otherIdCombo, wnSpec),
					new ComboUpdater(markerCombo,
							topsEntries, markerSpec),
					new ComboSelectionTask(markerCombo, markerSpec),
					new ComboUpdater(depthCombo,
							topsEntries, mdSpec),
					new ComboSelectionTask(depthCombo, mdSpec),
					// update GUI
					new Runnable() {
						public void run() {
							updateComboStates();
						}
					}));
		} catch (Exception err) {
			app.curve2.AppLog.logException("93sYurw3U<fPp9rTt:&ua6z\\Eu)w}bk3%y>h)T5l*\\KQf", err);
		}
	}

	/**
	 * Shows a dialog with start and end marker combos and select and deselect buttons, which call
	 * selectIntervalSamples; it returns at once when the project has no markers.
	 */
	private void showSampleIntervalDialog() {
		try {

			List markers = Project.getInstance().getMarkers();
			if (null == markers || markers.isEmpty()) {
				// cannot select markers that do not exist
				return;
			}
			
			// create components, allocate instance
			if (null == intervalPanel) {
				JPanel content = new JPanel();
				TableLayout layout = new TableLayout(content,
						new Insets(4, 4, 4, 4));
				// layout
				layout.addRow(32); // header
				layout.addRow(8); //
				layout.addRow(36); // start marker
				layout.addRow(36); // end marker
				layout.addRow(8); //
				layout.addRow(32); // bt select/desel
				// width
				layout.addColumn(0.50);
				layout.addColumn(0.50);
				// padding
				layout.setGap(2, 4);

				JLabel infoLabel = styleLabel(
						new JLabel(), "t15_Lbl_SampIntvl_Header", null, null);
				intervalStartCombo = new JComboBox();
				intervalEndCombo = new JComboBox();
				JButton selButton = (JButton) styleButton( new JButton(),
						"t15_Btn_SampIntvl_Select", null, null);
				JButton deselButton = (JButton) styleButton( new JButton(),
						"t15_Btn_SampIntvl_Deselect", null, null);

				// add components
				layout.addComponent(infoLabel, 0, 0, 2, 1, -2, -4);
				layout.addComponent(intervalStartCombo, 0, 2, 2, 1, -4, -4);
				layout.addComponent(intervalEndCombo, 0, 3, 2, 1, -4, -4);

				layout.addComponent(selButton, 0, 5, 1, 1, -2, -2);
				layout.addComponent(deselButton, 1, 5, 1, 1, -2, -2);
	
				WellComboRenderer topRenderer =
					new WellComboRenderer(SampleSelectPanel.this);
				intervalStartCombo.setRenderer(topRenderer);
				intervalEndCombo.setRenderer(topRenderer);

				// connect components
				selButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						// With nothing selected, getItemAt receives -1 and returns null, which
						// selectIntervalSamples ignores.
						selectIntervalSamples((Marker)intervalStartCombo.getItemAt(
							intervalStartCombo.getSelectedIndex()), 
							(Marker)intervalEndCombo.getItemAt(
							intervalEndCombo.getSelectedIndex()),
							true);
					}
				});
				deselButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						selectIntervalSamples((Marker)intervalStartCombo.getItemAt(
							intervalStartCombo.getSelectedIndex()), 
							(Marker)intervalEndCombo.getItemAt(
							intervalEndCombo.getSelectedIndex()),
							false);
					}
				});

				// assign instance
				intervalPanel = content;
			}
			// fill the combos
			intervalStartCombo.removeAllItems();
			intervalEndCombo.removeAllItems();
			markers.stream().forEach(
					(mk) -> {
				intervalStartCombo.addItem(mk);
				intervalEndCombo.addItem(mk);
			});

			// open intervalPanel
			JDialog md = 
				MainApp.getInstance().getMainFrame().showContentDialog(
				"Select_Sample_Intervals",
				translateRaw("t15_Ttl_SampIntvl_Dlg"), intervalPanel,
				true, true);
			// The dialog is disposed once showContentDialog returns, while intervalPanel is kept
			// for the next call.
			md.dispose();

		} catch (Exception err) {
			app.curve2.AppLog.logException(
					"3-+^6Ndmpq71\"(HNnmY.rT=c!KGb*FyQi B`", err);
		}
	}

/**
 ** Called from the sample interval dialog
 */
	private void selectIntervalSamples
			(Marker start, Marker end, boolean sel) {
		// Selects or clears, in each panel whose well carries both markers, the depths between the
		// two markers' start values. Wells missing either marker are skipped, and the page becomes
		// unapplied only if some panel reported a change.
		try {
			if (null == start || null == end) return;
			if (null == wellViews || wellViews.isEmpty()) return;

			List srcMarkers = Arrays.asList(new Marker[] { start, end });
			boolean hasChanged = false;
			for (Iterator it = wellViews.iterator(); it.hasNext(); ) {
				SingleCurvePanel win = (SingleCurvePanel)it.next();
				// select set of markers
				Well well = win.getSelectedCurve();
				if (null != well && well.containsAllMarkers(srcMarkers)) {
					double startMd = well.getMarker(start.getName()).start;
					double endMd = well.getMarker(end.getName()).start;
					// Order is normalised so the markers may be picked either way round: a start
					// at 1500 and an end at 1200 give top 1200 and bottom 1500. Equal depths give
					// an empty interval and are skipped.
					double topMd = Math.min(endMd, startMd);
					double botMd = Math.max(endMd, startMd);
					if (topMd < botMd) {
						hasChanged |= win.updateSelection(
								topMd, botMd, sel);
					}
				}
			}
			if (hasChanged) {
				setApplied(false);
			}
		} catch (Exception err) {
			app.curve2.AppLog.logException(
					"3-+^6Ndmpq71\"(HNnmY.rT=c!KGb*FyQi B`", err);
		}
	}

	/**
	 * Opens the curve format dialog for the project curves that LasUtils.filterCurvesWithWells
	 * keeps, with a callback that revalidates and repaints this page. Returns early when there are
	 * no curves, no well panels or no kept curves.
	 */
	private void formatCurves() {
		try {
			List cl1 = Project.getInstance().getCommonCurves();
			if (null == cl1 || cl1.isEmpty()) return;
			if (null == wellViews || wellViews.isEmpty()) return;

			List curves = LasUtils.filterCurvesWithWells(cl1);
			if (null == curves || curves.isEmpty()) return;

			showDialog(
					curves,
					new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							// resync this panel
							SampleSelectPanel.this.revalidate();
							SampleSelectPanel.this.repaint(
									// x y w h
									0, 0, SampleSelectPanel.this.getWidth(),
									SampleSelectPanel.this.getHeight());
							SampleSelectPanel.this.repaint(250);
						}});

			// perform any update activities
			wellViews.stream().forEach(
					SingleCurvePanel::repaintAll);

		} catch (Exception err) {
			app.curve2.AppLog.logException(
					"3-+^6Ndmpq71\"(HNnmY.rT=c!KGb*FyQi B`", err);
		}
	}

	@Override
	public final JComponent getComponent2() {
		return wellPanel;
	}

/**
 ** point user to relative location
 */
	@Override
	public final JComponent getComponent() {
		// Picks the control a hint should point at, checked in this order: the curve table when
		// curves exist but none is in view; the display button when no mapped series has data; the
		// first panel whose well does not overlap; the scroller. When the exclusion is on with a
		// curve but no ranges, and some well gives hasData true but hasAnyData false, the display
		// button is picked. Otherwise the parent decides. A concurrent change of a scanned list
		// yields null.
		try {
		clipArea.setRect(0, 0, 0, 0);

		// determine msg destination
		if (isEditable() && MainApp.getInstance().getMainFrame().isHintsSelected()) {
			boolean hasCurves = null != curveTableModel
				&& curveTableModel.getRowCount() > 0;
			boolean hasClipped = false;
			List wells = Project.getInstance().getMergedWells();
			if (null != wells) {
				for (Iterator it = wells.iterator(); it.hasNext(); ) {
					MergedWell well = (MergedWell)it.next();
					if (well.overlapsDepthRange()) {
						hasClipped = true;
					}
				}
			}

			// The curve checks run when the page is showing, or when curves exist and no well
			// overlaps its depth range.
			if (isShowing() || (hasCurves && !hasClipped)) {

			if (hasCurves && curveTableModel.getViewCount() <= 0) {
				clickPoint.x = -1;
				clickPoint.y = 0;
				return curveTable;
			}

			if (null == wellCurveMap || wellCurveMap.isEmpty()) {
				return displayCurvesButton;
			}

			boolean hasCurv = false;
			List dcl = null;
			for (Iterator it = wellCurveMap.values().iterator();
					it.hasNext(); ) {
				if (null != (dcl = (List)it.next()) && !dcl.isEmpty()) {
					for (Iterator it2 = dcl.iterator();
							it2.hasNext(); ) {
						CurveVersion curve = (CurveVersion)it2.next();
						if (curve.hasData()) {
							hasCurv = true;
							break;
						}
					}
				}
				if (hasCurv) {
					break;
				}
			}
			if (!hasCurv) {
				return displayCurvesButton;
			}

			// Reached only when no well overlaps its depth range; the first panel whose selected
			// well does not overlap either is returned.
			if (!hasClipped) {
				// and the view is there too?
				for (int i = 0; i < wellViews.size(); ++i) {
					SingleCurvePanel view = null;
					Well well2 = null;
					if (null != (view = (SingleCurvePanel)wellViews.get(i))
							&& null != (well2 = view.getSelectedCurve())
							&& !well2.overlapsDepthRange()) {
						
						return view;
					}
				}
				// no single well to point at -- return whole panel.
				return wellScroll;
			}

			}

			if (isShowing()) {
				
				Object chk = excludeCombo.getSelectedItem();

				if (excludeBadHoleBox.isSelected()
						&& null != chk && MathUtil.isBlank(excludeText.getText())
		&& chk instanceof CommonCurve) {

					CommonCurve c = (CommonCurve) chk;

					boolean hasHoles = false;
					List wells2 = Project.getInstance().getMergedWells();

					if (null != wells2 && !wells2.isEmpty()) {
						for (int i = wells2.size() - 1; i >= 0; --i) {
							MergedWell well = (MergedWell)wells2.get(i);
							if (c.hasData(well, "{Input}")
								&& !c.hasAnyData(well, new String[]{"{Input}"})) {
								// well does not have data
								hasHoles = true;
								break;
							}
						}
					}

					if (hasHoles) {
						return displayCurvesButton;
					}

				}

			}
		}

		return super.getComponent();

		} catch (ConcurrentModificationException cce2) {
			return null;
		}
	}

	// BasePanel - ActionListener:
	// capture new actions from selection and combos
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Every command is lowercased, announced as context and matched with equalsIgnoreCase;
		// notifyChange follows every command, even one that matches no branch.
		try {
			String action = e.getActionCommand().toLowerCase();
			final SampleSelectPanel editDialog = this;

			MessageBuilder.of("005_Context",
					new StringBuilder("M3_1_5_SampleSelectPanel: ")
					.append(action).toString()).setRetries(-3)
				.setSync(false).send();

			if ("format_curves".equalsIgnoreCase(action)) {
				formatCurves();
			} else if ("display_curves".equalsIgnoreCase(action)) {
				// build curves
				refreshCurves();
				applyExcludeText();
				parseSelectorCurves(Project.getInstance().getSampleFilter());
				InfoCoordinator.postWithFlags(
						"305_Data_Selector_Facies", 
						Project.getInstance().getSampleFilter(),
					-1, false, true, true);
				// drawing alerts
				InfoCoordinator.dispatch(
						"500_Display_Common_Curves", Boolean.TRUE, this, 0, true, false);
			} else if ("apply_samples".equalsIgnoreCase(action)) {
				// apply pending changes to tops and include data
				applyExcludeText();
				parseSelectorCurves(Project.getInstance().getSampleFilter());
				InfoCoordinator.postWithFlags(
						"305_Data_Selector_Facies", 
						Project.getInstance().getSampleFilter(),
					-1, false, false, true);


				Project.getInstance().sortMarkers();
				InfoCoordinator.postWithPriority("306_Data_Markers",
						Project.getInstance().getMarkers(), -1, false);

				// mark it all done
				setApplied(true);
				topsChanged = curvesChanged = false;

			} else if ("toggle_exclude".equalsIgnoreCase(action)) {
				boolean updateCursor = false;
				FaciesRule defRule = null;
				// setInclude reports whether the flag changed; only then is the page unapplied and
				// the project marked. The enabled states are synced in any case.
				if ((updateCursor |=
						(defRule = Project.getInstance().getSampleFilter()
						).setInclude(excludeBadHoleBox.isSelected()))) {
					setApplied(false);
					Project.getInstance().markChanged();
				}
				// enable or disable
				syncExcludeControls(Project.getInstance().getSampleFilter(),
						excludeCombo, excludeText);
			} else if ("select_exclude".equalsIgnoreCase(action)) {
				boolean updateCursor = false;
				FaciesRule defRule = null;
				// setCurve reports whether the curve changed; an unchanged choice leaves the
				// applied state alone.
				if ((updateCursor |=
						(defRule = Project.getInstance().getSampleFilter()
						).setCurve((CommonCurve)excludeCombo.getSelectedItem()))) {
					setApplied(false);
					Project.getInstance().markChanged();
				}
			} else if ("tops_col".equalsIgnoreCase(action)) {
				updateComboStates();
			} else if ("browse_tops_file".equalsIgnoreCase(action)) {
				try {
					// default directory slot 2 holds the tops files
					File defDir = 
						Project.getInstance().getDefaultDir(2);
					JFileChooser dgChooser = new JFileChooser(defDir);
					// prefer csv files
					FileNameExtensionFilter textFileFilter =
						new FileNameExtensionFilter(
						translateRaw("type_CommaSepValue"), "csv");
					dgChooser.addChoosableFileFilter(textFileFilter);
					dgChooser.setAcceptAllFileFilterUsed(true);
					dgChooser.setFileFilter(textFileFilter);
					dgChooser.setCurrentDirectory(defDir);
					dgChooser.setDialogTitle(
							translateRaw("t15_Ttl_SelectTopsFile"));
					// choose only files
					dgChooser.setFileSelectionMode(
							JFileChooser.FILES_ONLY);
					dgChooser.setMultiSelectionEnabled(false);

					MainApp.getInstance().getMainFrame().resizeFonts(dgChooser,
							0, false);

					// show the dialog
					int option = dgChooser.showOpenDialog(editDialog);
					if (option == JFileChooser.APPROVE_OPTION) {
						File topsFile = dgChooser.getSelectedFile();
						MainApp.getInstance().getMainFrame().probeFile(topsFile);
						// The canonical path goes into the field before preparsing, because
						// preparseTopsFile reads the path from the field.
						editDialog.topsFileField.setText(
								LasUtils.canonicalPathOf(topsFile));
						// parse file, remember path, prompt for choices
						editDialog.preparseTopsFile();
					}
				} catch (Exception err) {
					app.curve2.AppLog.logException("IC$i&#(CeLv`!I#d%J6&qF+lUdb:iS3I?.X,Pz;v", err);
				}
			} else if ("preparse_tops_file".equalsIgnoreCase(action)) {
				preparseTopsFile();
			} else if ("parse_tops_file".equalsIgnoreCase(action)) {
				// Only a parse that reports a change refreshes the tops table and marks the page
				// unapplied and the tops changed.
				if (parseTops()) {
					topsTableModel.fireTableDataChanged();
					setApplied(false);
					topsChanged = true;
					Project.getInstance().markChanged();
				}
			} else if ("tops_sel_show".equalsIgnoreCase(action)) {
				setTopsMarkersVisible(true);
			} else if ("tops_sel_hide".equalsIgnoreCase(action)) {
				setTopsMarkersVisible(false);
			} else if ("select_all_samps".equalsIgnoreCase(action)) {
				selectAllSamples(true);
			} else if ("select_no_samps".equalsIgnoreCase(action)) {
				selectAllSamples(false);
			} else if ("select_intvl_samps".equalsIgnoreCase(action)) {
				showSampleIntervalDialog();
			}

			notifyChange();

		} catch (Exception err) {
			app.curve2.AppLog.logException("(\"bHdaf\"D+U?_(aCc)tdP%iK4U2}'z.psHc!KGy-U", err);
		}
	}

	private boolean parseTops() {
		boolean hasChanged = false;
		// The four combo selections are passed as 1-based column numbers, so an unset combo with
		// index -1 is passed as 0; for example, selections 0, -1, 2 and 3 become 1, 0, 3 and 4.
		// Any exception is logged and counts as no change.
		try {
			hasChanged = LasUtils.countMarkers(new File(topsFileField.getText()),
					wellIdCombo.getSelectedIndex() + 1, 
					otherIdCombo.getSelectedIndex() + 1,
					markerCombo.getSelectedIndex() + 1, 
					depthCombo.getSelectedIndex() + 1);
		} catch (Exception err) {
			app.curve2.AppLog.logException("LF'l)&+FhOyc$L&g(M9)tI.oX)zfU5KA0Z.R|=y", err);
		}
		if (hasChanged) {
			Project.getInstance().markChanged();
		}
		return hasChanged;
	}

	private boolean setTopsMarkersVisible(boolean showBol) {
		boolean acc = false;
		// Sets the display flag of the marker behind each selected row; a change on any marker
		// refreshes the table, unapplies the page and marks the project changed.
		try {
			// markers to display
			int[] modelReloadRows = selectedModelRows(topsTable);
			if (null != modelReloadRows && modelReloadRows.length > 0) {
				for (int i = 0; i < modelReloadRows.length; i++) {
					Marker marker;
					if (null != (marker = topsTableModel.getTop(modelReloadRows[i]))) {
						// apply
						acc |= marker.setDisplay(showBol);
					}
				}
			}
		} catch (Exception ey) {
			app.curve2.AppLog.logException("qkL2NKPk.t?)IqK-Mr^N:nS5}wWg!Z<1F2R`5$?", ey);
		}
		if (acc) {
			topsTableModel.fireTableDataChanged();
			setApplied(false);
			curvesChanged = true;
			Project.getInstance().markChanged();
		}

		return acc;
	}

	private void selectAllSamples(boolean sel) {
		List<Well> wells = Project.getInstance().getMergedWells();
		// Selecting all acts only when some well has a depth gap; selecting none acts only when
		// some well overlaps a depth range. The user is asked first only if some well is partially
		// selected. With no question asked, option stays 0, the Yes answer of a yes/no dialog, and
		// the change goes ahead.
		if (wells.stream().anyMatch(
			sel ? app.curve.Well::hasDepthGap
				: app.curve.Well::overlapsDepthRange)) {

			int option = 0;
			if (wells.stream().anyMatch(app.curve.Well::isPartiallySelected)) {
				String ttl = translateRaw(sel
					? "t15_Ttl_SelectAllSamples"
					: "t15_Ttl_SelectNoSamples");
				String msg = translateRaw(sel
					? "t15_Msg_SelectAllSamples"
					: "t15_Msg_SelectNoSamples");
				option = MainApp.getInstance().getMainFrame().showConfirmDialog(
					SampleSelectPanel.this,
					msg, ttl, JOptionPane.YES_NO_OPTION, 
					JOptionPane.QUESTION_MESSAGE);
			}
			if (0 == option) {
				wells.stream().forEach(sel 
							? app.curve.Well::selectFullRange
							: app.curve.Well::clearDepthRanges);
				// Panels are refreshed after the wells' ranges change, so they draw the new
				// selection.
				wellViews.stream().forEach(
					app.chart.SingleCurvePanel::refreshViews);
				setApplied(false);
				Project.getInstance().markChanged();
			}
		}
	}

	// BasePanel - DocumentListener:
	// one document is watched, the exclude ranges text
	@Override
	public final void insertUpdate(DocumentEvent e) {
		// Inserts and removals in the exclusion text both go through handleExcludeEdit.
		handleExcludeEdit(e);
	}

	@Override
	public final void removeUpdate(DocumentEvent e) {
		handleExcludeEdit(e);
	}

	private void handleExcludeEdit(DocumentEvent e) {
		// Marks the page unapplied and the project changed when the exclusion text no longer
		// matches the filter's ranges; the filter itself changes only later, in applyExcludeText.
		try {

			// ignore removal of the whole text
			if (DocumentEvent.EventType.REMOVE.equals(e.getType())
				&& e.getOffset() == 0 && e.getLength() >= e.getDocument().getLength()) {
				return;
			}

			JTextArea txt = null;
			// which comp did the change ?
			FaciesRule defRule = null;
			// Only events from the exclusion text document set a rule; any other document leaves
			// defRule null and nothing happens.
			if (e.getDocument().equals(excludeText.getDocument())) {
				txt = excludeText;
				defRule = Project.getInstance().getSampleFilter(); // ref to source
			}

			if (null != defRule && defRule.rangesDiffer(txt.getText())) {
				setApplied(false);
				Project.getInstance().markChanged();
			}

		} catch (Exception err) {
			app.curve2.AppLog.logException("a[<\">;@[}d/x9a;|=bN>*^C%mo0d[+KsM/Ot`\\'iU|f/", err);
		}
	}

	// InfoCoordinator:
	// wells, common curves, markers, selector facies and project state
	@Override
	public final void accept(java.lang.Object nodeName,
			java.lang.Object param2) {
		// Announces the topic as context, lets the parent handle it, runs the matching branch and
		// ends with notifyChange; an exception in a branch is logged.
		MessageBuilder.of("005_Context",
				new StringBuilder("M3_1_5_SampleSelectPanel: ").append(
						nodeName).toString()).setRetries(-3).setSync(false).send();
		super.accept(nodeName, param2);
		try {
			if ("102_Loaded_Merged_Wells".equals(nodeName)
					|| "302_Data_Merged_Wells".equals(nodeName)) {

				// Wells loaded or changed: resize the strip to the well count, refresh the tops
				// table only on load, then rebuild every panel's series.
				setWellCount(Project.getInstance().getMergedWells().size());

				// update any table listings
				if ("102_Loaded_Merged_Wells".equals(nodeName)) {
					topsTableModel.fireTableDataChanged();
				}

				refreshCurves();

			} else if ("104_Loaded_Common_Curves".equals(nodeName)
					|| "304_Data_Common_Curves".equals(nodeName)) {
				// re-sync the contents of the displayed list
				TaskRunner.runSafely(new TaskChain(new Runnable() {
					public void run() {
						List curves = Project.getInstance().getCommonCurves();

						boolean rdirty = null == selectedCurves;
						if (rdirty) {
							selectedCurves = Collections.synchronizedList(
								// resizeable!
								new ArrayList());
						}
						if (null != curves && !curves.isEmpty()) {
							// remove deleted curves
							for (int i = selectedCurves.size() - 1; i >= 0; --i) {
								if (!curves.contains((CommonCurve)selectedCurves.get(i))) {
									selectedCurves.remove(i);
									rdirty = true;
								}
							}

							List wells = Project.getInstance().getMergedWells();

							// keep only curves that some well has data for
							for (int i = 0; i < curves.size(); ++i) {
								CommonCurve curve = (CommonCurve)curves.get(i);
								boolean hasIt = false;
								for (int j = 0; j < wells.size(); ++j) {
									if (curve.hasData((Well)wells.get(j), "{Input}")) {
										hasIt = true;
										break;
									}
								}
								if (hasIt) {
									if (!selectedCurves.contains(curve)) {
										selectedCurves.add(curve);
										rdirty = true;
									}
								} else if (selectedCurves.contains(curve)) {
									selectedCurves.remove(curve);
									rdirty = true;
								}
							}


						} else {
							// With no project curves the list is emptied, and it counts as changed
							// only if it held something.
							rdirty |= !selectedCurves.isEmpty();
							selectedCurves.clear();
						}

						// perform updates
						if (rdirty) {
							// sort the lists
							if (selectedCurves.size() > 1) {
								Collections.sort(selectedCurves);
							}
							curveTableModel.setCurves(selectedCurves, true);
							curveTableModel.fireTableDataChanged();
							SwingUtilities.invokeLater(new TaskChain(
									// update selector complex
									new ComboUpdater(excludeCombo, selectedCurves,
										Project.getInstance().getSampleFilter().getCurve()),
										new ComboSelectionTask(excludeCombo,
											Project.getInstance().getSampleFilter().getCurve()), new Runnable() {
												public void run() {
													rebuildWellCurves(true);
												}
											}));
						}
					}
				}, new Runnable() {
					public void run() {
						rebuildWellCurves(true);
					}
				}), "coordinateInfo", true, true);


			} else if ("105_Loaded_Selector_Facies".equals(nodeName)) {
				// update the GUI
				FaciesRule defRule =
						Project.getInstance().getSampleFilter();

				boolean changedGraph = false;
				// The include box, curve combo and range text are each copied from the filter only
				// when they differ, all through the event thread.
				if (excludeBadHoleBox.isSelected() != defRule.isInclude()) {
					SwingUtilities.invokeLater(
							new CheckBoxSelectTask(
								excludeBadHoleBox, defRule.isInclude()));

					changedGraph = true;
				}
				if (excludeCombo.getSelectedItem()
						!= defRule.getCurve()) {
					SwingUtilities.invokeLater(
						new ComboSelectionTask(excludeCombo, defRule.getCurve()));

					changedGraph = true;
				}
				if (defRule.rangesDiffer(excludeText.getText())) {
					SwingUtilities.invokeLater(
						new TextComponentTask(excludeText,
								defRule.getText(), SampleSelectPanel.this));

					changedGraph = true;
				}
				changedGraph |= syncExcludeControls(defRule,
					excludeCombo, excludeText);
				
			} else if ("106_Loaded_Markers".equals(nodeName)
					|| "306_Data_Markers".equals(nodeName)) {

				// New or changed markers reload the tops table and clear the pending tops flag.
				topsTableModel.fireTableDataChanged();
				topsChanged = false;

			} else if ("307_Data_Selection_Ranges".equals(nodeName)) {

				// process selection changes
				setApplied(false);

			} else if ("500_Display_Common_Curves".equals(nodeName)) {

				// The displayed set is synced before the rebuild, which reads it through
				// getDisplayed.
				curveTableModel.syncDisplayed();
				refreshCurves();

			} else if ("999_Project_Ready".equals(nodeName)) {

				// Project ready: redraw, write the stored exclusion text into the filter, load any
				// missing selector series and repaint the page later on the event thread.
				curveTableModel.syncDisplayed();
				refreshCurves();

				applyExcludeText();
				parseSelectorCurves(Project.getInstance().getSampleFilter());
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						SampleSelectPanel.this.revalidate();
						SampleSelectPanel.this.repaint();
					}
				});

			}

			notifyChange();

		} catch (Exception err) {
			app.curve2.AppLog.logException("(\"bHdaf\"D+U?_(aCc)tdP%iK41wxC#)/\\$u44f$U", err);
		}
	}

	// react to single-cell edits in the curve and tops tables
	@Override
	public final void tableChanged(TableModelEvent e) {
		try {

		// Reacts only to single-cell updates with a valid column, one row and type UPDATE.
		// Whole-table refreshes such as fireTableDataChanged carry column -1 and a different last
		// row, so the calls to it in this class are ignored here.
		if (null != e && e.getColumn() >= 0
				&& e.getFirstRow() >= 0
				&& e.getFirstRow() == e.getLastRow()
				&& e.getType()
				== TableModelEvent.UPDATE) {

			// An edited tops cell unapplies the page, flags the curves as changed and repaints
			// each panel so its markers are redrawn.
			if (e.getSource() == topsTableModel) {
				setApplied(false);

				curvesChanged = true;
				Project.getInstance().markChanged();

				if (null != wellViews && !wellViews.isEmpty()) {
					for (Iterator it = wellViews.iterator();
						it.hasNext(); ) {
						SingleCurvePanel comp = (SingleCurvePanel)it.next();
						// redraw tops
						comp.repaint();
					}
				}

			} else if (e.getSource() == curveTableModel) {
				// first column toggles curve display
				if (e.getColumn() == 0) {
					rebuildWellCurves(true);
				}
			}
		}
		} catch (Exception err) {
			app.curve2.AppLog.logException("JDua6z\\E-gVa\"MMmBb(;w", err);
		}
	}
}
