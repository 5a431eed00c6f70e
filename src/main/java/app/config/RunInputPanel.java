/*
 * Builds the Swing panel where the user checks wells and intervals, picks optimize or forward mode
 * and its generation, population and seed values, names the results, and starts a run. Coordinator
 * messages arrive in accept, which reloads the model, version and result-name lists and queues
 * combo updates on the event thread. The table and selection listeners keep the preview, the
 * buttons and the version combo in step with what is checked. The proceed action runs prepareRun,
 * which validates the input, asks before replacing existing output, builds a RunResults and hands
 * it to a background task. The text defaults defaultGenerations and defaultPopulation are shared
 * by the mode switches, the configuration messages and successful runs.
 */
package app.config;

import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableRowSorter;
import javax.swing.text.JTextComponent;

import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.coordinator.MessageBuilder;
import app.coordinator.PairCallback;
import app.chart.TimelineView;
import app.cuda.CudaDeviceRunner;
import app.cuda.TaskChain;
import app.curve.CoefficientModel;
import app.curve.CommonCurve;
import app.curve.CurveData;
import app.curve.CurveVersion;
import app.curve.M3Optimization;
import app.curve.MergedWell;
import app.curve.Project;
import app.curve.RunResults;
import app.curve.WellCurve;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.curve2.TaskRunner;
import app.icon.DeferredEditTable;
import app.ini.IniFile;
import app.layout.FilteredTextField;
import app.layout.TableLayout;
import app.model.LayoutCell;
import app.table.editor.CellRenderer;
import app.ui.table.IntervalsTableModel;
import app.ui.table.WellsTableModel;

public final class RunInputPanel extends BasePanel implements PairCallback,
		ActionListener, ListSelectionListener {

	/**
	 * Run built by an earlier prepare. prepareRun clears it on a background task and resets the
	 * field before it schedules a new run.
	 */
	RunResults pendingRun = null;

	private volatile boolean initialized = false;

	/**
	 * Text form of the generation count to restore in optimize mode. The mode switches, the
	 * configuration messages and a successful proceed rewrite it whenever the field holds a value
	 * above 2.
	 */
	private volatile String defaultGenerations = "";
	private volatile String defaultPopulation = "";

	/**
	 * Set only by the "009_Cuda_Info" message. onEditableChanged and that handler use it to decide
	 * whether the CUDA checkbox may be enabled.
	 */
	private volatile boolean cudaAvailable = false;

	/**
	 * Last device list received in the CUDA message. Only its emptiness is used here, to set
	 * cudaAvailable.
	 */
	private List cudaInfo = null;

	private WellsTableModel wellModel = null;
	private JTable wellTable = null;
	private JScrollPane wellScroll = null;
	private JButton includeButton = null;
	private JButton excludeButton = null;

	private TimelineView selectionPreview = null;

	private IntervalsTableModel intervalModel = null;
	private DeferredEditTable intervalTable = null;
	private JScrollPane intervalScroll = null;

	private JComboBox modelCombo = null;
	/**
	 * Created lazily as a synchronized list and then cleared and refilled in place on every
	 * reload. It stays null until a non-empty model list has been seen, so ComboUpdater can
	 * receive null.
	 */
	private List modelNames = null;

	private JComboBox versionCombo = null;
	/**
	 * Version labels for the selected interval's model, sorted, with a blank entry added at the
	 * front when any exist.
	 */
	private List versionNames = null;

	private JComboBox resultsNameCombo = null;
	/**
	 * Distinct result version names gathered from every merged well's curves. The reserved
	 * brace-wrapped names are left out.
	 */
	private List resultsNames = null;

	private JRadioButton forwardRadio = null;
	private JRadioButton optimizeRadio = null;

	private JTextField generationsField = null;
	private JTextField populationField = null;
	private JTextField seedField = null;
	private JLabel defaultGenerationsLabel = null;
	private JLabel defaultPopulationLabel = null;

	private JCheckBox cudaCheck = null;

	private JCheckBox optimizeByWellCheck = null;

	private JButton proceedButton = null;

	/**
	 * The constructor builds a grid of 19 rows and 8 columns, places the components, wires
	 * listeners and action commands, and registers for coordinator messages. Widget values stay at
	 * their constructor defaults until the first message or user action.
	 */
	public RunInputPanel() {

		super(
				"g3_Grp_Analyze ... t30a_Tab_PrepareAnalysis",
				30);

		defaultGenerations = "100";
		defaultPopulation = "20";

		// Shared with getComponent, which stores a view row in x (-1 for none) and a column in y
		// to say which cell needs attention.
		clickPoint = new Point(-1, -1);

		final TableLayout tableLayout = new TableLayout(this, new Insets(8, 8,
				8, 8));

		// Row indexes follow the order of addRow: 0 labels, 1 to 16 the well list, 17 and 18 the
		// include and exclude buttons. Row 16 is the only row sized by a fraction rather than a
		// fixed height.
		tableLayout.addRow(24);

		final int wellTableRow = 1;
		tableLayout.addRow(120);

		tableLayout.addRow(24);

		tableLayout.addRow(24);
		tableLayout.addRow(28);

		tableLayout.addRow(24);
		tableLayout.addRow(24);

		tableLayout.addRow(26);
		tableLayout.addRow(26);

		tableLayout.addRow(1);
		tableLayout.addRow(25);

		tableLayout.addRow(40);
		tableLayout.addRow(28);

		tableLayout.addRow(40);
		tableLayout.addRow(28);
		tableLayout.addRow(28);
		tableLayout.addRow(1.0);

		tableLayout.addRow(32);
		tableLayout.addRow(32);

		// Columns 0 and 1 hold the well list, column 2 the interval table and preview, column 3 a
		// narrow spacer, and columns 4 to 7 the run controls.
		tableLayout.addColumn(.18);
		tableLayout.addColumn(.18);
		tableLayout.addColumn(.54);

		tableLayout.addColumn(8);

		tableLayout.addColumn(90);
		tableLayout.addColumn(52);
		tableLayout.addColumn(36);
		tableLayout.addColumn(.1);

		tableLayout.setGap(2, 16);


		wellModel = new WellsTableModel(Project.getInstance()
				.getMergedWells());
		wellTable = new JTable(wellModel);
		wellScroll = new JScrollPane(wellTable);
		JLabel labelWells = styleLabel(new JLabel(),
				"t30a_Lbl_InputWells", null, null);

		includeButton = (JButton) styleButton(new JButton(),
				"t30a_Btn_IncludeHilited", null, null);
		excludeButton = (JButton) styleButton(new JButton(),
				"t30a_Btn_ExcludeHilited", null, null);

		selectionPreview = new TimelineView(false);

		intervalModel = new IntervalsTableModel();
		intervalTable = new RefreshingTableModel(this, intervalModel);
		modelCombo = new JComboBox(new DefaultComboBoxModel());
		versionCombo = new JComboBox(new DefaultComboBoxModel());
		intervalScroll = new JScrollPane(intervalTable);
		JLabel intervalLabel = styleLabel(new JLabel(),
				"t30a_Lbl_Intervals", null, null);

		cudaCheck = (JCheckBox) styleButton(new JCheckBox(),
				"t30a_Chk_UseCuda", null, null);

		optimizeByWellCheck = (JCheckBox) styleButton(new JCheckBox(),
				"t30a_Chk_OptByWell", null, null);

		forwardRadio = (JRadioButton) styleButton(
				new JRadioButton(), "t30a_Radio_Forward", null, null);
		optimizeRadio = (JRadioButton) styleButton(
				new JRadioButton(), "t30a_Radio_Optimize", null, null);
		JLabel labelOptimize = styleLabel(new JLabel(),
				"t30a_Lbl_Optimizer", null, null);

		JLabel labelGenerations = styleLabel(new JLabel(),
				"t30a_Lbl_Generations", null, null);
		JLabel labelPopulation = styleLabel(new JLabel(),
				"t30a_Lbl_Population", null, null);
		generationsField = new JTextField(defaultGenerations);
		populationField = new JTextField(defaultPopulation);
		defaultGenerationsLabel = new JLabel(" ");
		defaultPopulationLabel = new JLabel(" ");

		JLabel seedLabel = styleLabel(new JLabel(),
				"t30a_Lbl_RandSeed", null, null);
		JLabel defaultSeedLabel = styleLabel(new JLabel(),
				"t30a_Lbl_DefaultSeed", null, null);
		// The filter string admits only digits and the minus sign. prepareRun falls back to this
		// same default seed when the text does not parse.
		seedField = new FilteredTextField("-16791", "0123456789-",
				null, 9,
				0);

		resultsNameCombo = new JComboBox(new DefaultComboBoxModel());
		JLabel resultsNameLabel = styleLabel(new JLabel(),
				"t30a_Lbl_ResultVersion", null, null);

		proceedButton = (JButton) styleButton(new JButton(),
				"t30a_Btn_Proceed", null, null);


		int colMin = 0;
		int colMax = 1;
		// Arguments are column, row, column span and row span. For example, the well scroll starts
		// at column 0, row 1 and spans 2 columns and 16 rows, so it ends at row 16, just above the
		// include button.
		tableLayout.addComponent(labelWells, colMin, 0, colMax - colMin + 1,
				1, -2, -4);
		tableLayout.addComponent(wellScroll, colMin, wellTableRow, colMax
				- colMin + 1, 16, -4,
				-4);

		tableLayout.addComponent(includeButton, colMin, 17,
				colMax - colMin + 1, 1, -2,
				-2);
		tableLayout.addComponent(excludeButton, colMin, 18,
				colMax - colMin + 1, 1, -2,
				-2);

		// The preview spans columns 2 to 7 across rows 0 and 1, above both the interval table and
		// the controls.
		tableLayout.addComponent(selectionPreview, 2, 0, 6, 2, -4, -4);

		tableLayout.addComponent(intervalLabel, 2, 2, 1, 1, -2, -4);
		tableLayout.addComponent(intervalScroll, 2, 3, 1, 14, -4, -4);

		tableLayout.addComponent(forwardRadio, 3, 3, 5, 1, -2, -4);
		tableLayout.addComponent(optimizeRadio, 3, 5, 5, 1, -2, -4);

		tableLayout.addComponent(optimizeByWellCheck, 4, 6, 4, 1, -2, -4);

		tableLayout.addComponent(labelGenerations, 4, 7, 1, 1, -2, -4);
		tableLayout.addComponent(generationsField, 5, 7, 1, 1, -4, -4);
		tableLayout.addComponent(defaultGenerationsLabel, 6, 7, 2, 1, -2,
				-4);

		tableLayout.addComponent(labelPopulation, 4, 8, 1, 1, -2, -4);
		tableLayout.addComponent(populationField, 5, 8, 1, 1, -4, -4);
		tableLayout.addComponent(defaultPopulationLabel, 6, 8, 2, 1, -2,
				-4);

		if (seedField != null) {
			tableLayout.addComponent(seedLabel, 4, 10, 1, 1, -2, -4);
			tableLayout.addComponent(seedField, 5, 10, 1, 1, -4, -4);
			tableLayout.addComponent(defaultSeedLabel, 6, 10, 2, 1, -2, -4);
		}

		tableLayout.addComponent(cudaCheck, 3, 12, 5, 1, -2, -4);

		tableLayout.addComponent(resultsNameLabel, 3, 14, 2, 1, -2, -4);
		tableLayout.addComponent(resultsNameCombo, 5, 14, 3, 1, -4, -4);

		// The proceed button is the only control taking two rows (15 and 16). It takes extra
		// arguments that the other components do not.
		tableLayout.addComponent(proceedButton, 3, 15, 5, 2, -2, -2,
				-65537, -65537);

		labelWells.setHorizontalAlignment(SwingConstants.CENTER);
		intervalLabel.setHorizontalAlignment(SwingConstants.CENTER);


		wellModel.addTableModelListener(this);
		wellTable.setRowSelectionAllowed(true);
		wellTable.setColumnSelectionAllowed(false);
		// Sorting makes view rows differ from model rows. getComponent therefore converts a model
		// index back to a view index before it stores it in clickPoint.
		wellTable.setRowSorter(new TableRowSorter(wellModel));
		MainApp.getSettings()
				.registerTable(wellTable, "Table", "Run_Input_Wells");

		// Multiple highlighted rows let one include or exclude press check or uncheck many wells
		// at once.
		wellTable.getSelectionModel().setSelectionMode(
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		wellTable.getSelectionModel().addListSelectionListener(this);
		includeButton.setActionCommand("include_selected_wells");
		excludeButton.setActionCommand("exclude_selected_wells");
		includeButton.addActionListener(this);
		excludeButton.addActionListener(this);
		// Both buttons start disabled and are enabled by valueChanged only when rows are
		// highlighted and the panel is editable.
		includeButton.setEnabled(false);
		excludeButton.setEnabled(false);

		// The preview is seeded with the currently checked intervals. tableChanged refreshes it on
		// every interval model event.
		selectionPreview.setItems(intervalModel.getSelected());

		intervalModel.addTableModelListener(this);
		intervalTable.setRowSelectionAllowed(true);
		intervalTable.setColumnSelectionAllowed(false);
		intervalTable.setRowSorter(new TableRowSorter(intervalModel));
		MainApp
				.getSettings()
				.registerTable(intervalTable, "Table",
						"Run_Input_Optimizations");

		// Single selection gives reloadVersions exactly one interval whose model versions fill the
		// version combo.
		intervalTable.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		intervalTable.getSelectionModel().addListSelectionListener(this);
		intervalTable.getColumnModel().getColumn(1)
				.setCellRenderer(new CellRenderer());
		// Column 2 edits the interval's coefficient model through modelCombo and column 3 its
		// version through versionCombo. Both combos are filled by the reload methods.
		intervalTable.getColumnModel().getColumn(2).setCellEditor(
				new DefaultCellEditor(modelCombo));
		intervalTable.getColumnModel().getColumn(3)
				.setCellEditor(new DefaultCellEditor(versionCombo));

		ButtonGroup group = new ButtonGroup();
		group.add(forwardRadio);
		group.add(optimizeRadio);
		optimizeRadio.setActionCommand("set_optimize");
		forwardRadio.setActionCommand("set_forward");
		optimizeRadio.addActionListener(this);
		forwardRadio.addActionListener(this);
		// setSelected fires no action event, so enableOptimizeMode does not run here. The fields
		// keep their constructor text until a message or a click changes them.
		optimizeRadio.setSelected(true);

		// The combo is editable so a new results name can be typed. prepareRun reads the current
		// text with LasUtils.selectedStringOf.
		resultsNameCombo.setEditable(true);
		resultsNameCombo.setActionCommand("select_results_name");
		resultsNameCombo.addActionListener(this);

		proceedButton.setActionCommand("proceed_optimize");
		proceedButton.addActionListener(this);
		actionButton = proceedButton;

		// The checkbox stays unchecked and disabled until a CUDA message reports available
		// devices.
		cudaCheck.setSelected(false);
		cudaCheck.setEnabled(false);
		cudaCheck.setVisible(true);

		optimizeByWellCheck.setSelected(false);
		optimizeByWellCheck.setEnabled(false);

		setHelpText(translateSimple("t30a_MiniHelp"));


		// Every name registered here is dispatched by accept. An unregistered name never reaches
		// this panel.
		InfoCoordinator.register("102_Loaded_Merged_Wells", this);
		InfoCoordinator.register("108_Loaded_Coefficient_Models", this);
		InfoCoordinator.register("109_Loaded_Coefficient_Versions",
				this);
		InfoCoordinator.register("110_Loaded_Optimization_Layout",
				this);

		InfoCoordinator.register("302_Data_Merged_Wells", this);
		InfoCoordinator.register("309_Data_Coefficient_Models", this);
		InfoCoordinator.register("310_Data_Coefficient_Versions",
				this);
		InfoCoordinator.register("311_Data_Optimization_Layout",
				this);
		InfoCoordinator.register("107_Loaded_Configurations", this);
		InfoCoordinator.register("400_Apply_Configurations", this);
		InfoCoordinator.register("401_Update_Configurations", this);

		InfoCoordinator.register("329_Data_Run_Finished", this);

		InfoCoordinator.register("999_Project_Ready", this);

		InfoCoordinator.register("009_Cuda_Info", this);

	}

	/**
	 * Queues one chain on the event thread. It ends any cell edits, toggles both models, enables
	 * or disables every control together, and then reapplies the mode and the CUDA limit. The last
	 * two steps must follow the bulk enable, or forward mode would be left with editable
	 * generation fields and the CUDA box enabled without devices.
	 */
	@Override
	protected final void onEditableChanged() {

		SwingUtilities
				.invokeLater(new TaskChain(
						new TablesStopEditingTask(wellTable, intervalTable),
						new MultiToggleUpdateTask(isEditable(), wellModel,
								intervalModel),
						new MultiEnabledUpdateTask(isEditable(), includeButton,
								excludeButton, resultsNameCombo,
								generationsField, populationField,
								seedField, optimizeByWellCheck, cudaCheck,
								forwardRadio, optimizeRadio, proceedButton),
						() -> {
							if (isEditable()) {
								if (forwardRadio.isSelected()) {
									enableForwardMode();
									return;
								}
								enableOptimizeMode();
							}
						},
						() -> {
							if (isEditable()) {
								cudaCheck.setEnabled(cudaAvailable);
							}
						}));

	}

	/**
	 * Rebuilds the model combo from the project's models that have a name and are valid for
	 * solving, sorted by name. It also preselects the model of the highlighted interval when that
	 * model is still valid, and otherwise passes null so nothing is preselected.
	 */
	private void reloadModelNames() {
		try {
			List temp;

			if ((modelNames != null) && !modelNames.isEmpty()) {
				modelNames.clear();
			}

			if ((temp = Project.getInstance().getCoeffModels()) != null
					&& !temp.isEmpty()) {

				if (modelNames == null) {
					modelNames = Collections
							.synchronizedList(new ArrayList(temp.size()));
				}

				CoefficientModel oneModel;
				for (Iterator modelIter = temp.iterator(); modelIter.hasNext();) {
					if ((oneModel = (CoefficientModel) modelIter.next()) != null) {
						if (LasUtils.hasText(oneModel.getName())
								&& oneModel.isValidForSolve()) {
							modelNames.add(oneModel.getName());
						}
					}
				}
			}

			// The selected row is read before the combo update is queued, so the preselection
			// reflects the highlighted interval at the moment of the reload.
			int row = selectedModelRow(intervalTable);
			M3Optimization interval;
			CoefficientModel model;
			String selectedModelName = null;

			if (row >= 0
					&& (interval = intervalModel.getItem(row)) != null
					&& (model = interval.getCoefficientModel()) != null
					&& model.isValidForSolve()) {
				selectedModelName = model.getName();
			}

			// Sorting is skipped for zero or one entry. A null list stays null and is passed on
			// as-is.
			if ((modelNames != null) && (modelNames.size() > 1)) {
				Collections.sort(modelNames);
			}

			// The combo contents are replaced first and the selection applied second, both on the
			// event thread, so the chosen name already exists in the combo when it is selected.
			SwingUtilities.invokeLater(new TaskChain(new ComboUpdater(
					modelCombo, modelNames, selectedModelName),
					new ComboSelectionTask(modelCombo, selectedModelName)));

		} catch (Exception ex) {
			AppLog.logException(
					"GA\"C${&b(Uy:<<x~2\"mB'hQ'#>u=/d;D3t_@enCt", ex);
		}

		return;
	}

	/**
	 * Lists the labels of the enabled coefficient matrices of the highlighted interval's model.
	 * The preselected label is the one whose matrix equals the override stored for that interval.
	 * With no highlighted row, or a model without matrices, the list is left empty or null and the
	 * combo is cleared.
	 */
	private void reloadVersions() {

		try {
			List temp;

			if ((versionNames != null) && !versionNames.isEmpty()) {
				versionNames.clear();
			}

			int row = selectedModelRow(intervalTable);
			String selectedVersionName = null;

			M3Optimization interval;
			CoefficientModel model;

			if (row >= 0
					&& (interval = intervalModel.getItem(row)) != null
					&& (model = interval.getCoefficientModel()) != null
					&& model.getCoefficientMatrixCount() > 0) {

				if (versionNames == null) {
					versionNames = Collections
							.synchronizedList(new ArrayList(model
									.getCoefficientMatrixCount()));
				}

				temp = model.getCoefficientMatrices();

				String oneName;
				CurveData oneData;
				for (int spot = 0; spot < temp.size(); spot++) {
					oneData = (CurveData) temp.get(spot);
					if (oneData.isEnabled()) {
						oneName = oneData.getLabel();
						versionNames.add(oneName);
						// The overrides map an interval to its chosen CurveData. A match is found
						// with equals, so an interval with no override leaves selectedVersionName
						// null.
						if (oneData.equals(intervalModel
								.getOverrides().get(interval))) {
							selectedVersionName = oneName;
						}
					}
				}
			}

			if ((versionNames != null) && (versionNames.size() > 1)) {
				Collections.sort(versionNames);
			}
			// The blank entry is inserted after sorting so it stays first. For example, labels "B"
			// and "A" end up as " ", "A", "B". An empty or null list gets no blank entry.
			if ((versionNames != null) && !versionNames.isEmpty()) {
				versionNames.add(0, " ");
			}

			SwingUtilities.invokeLater(new TaskChain(new ComboUpdater(
					versionCombo, versionNames, selectedVersionName),
					new ComboSelectionTask(versionCombo,
							selectedVersionName)));
		} catch (Exception ex) {
			AppLog.logException(
					"}wXyZR\\9^,PprrOUhXDx]?(]YtLseWg<+\"u)8x>G{K", ex);
		}

		return;
	}

	/**
	 * Walks every merged well, each of its curves and each curve version, collecting non-blank
	 * version names that are not one of the three reserved names. It then sorts them and queues
	 * the result-name combo update.
	 */
	private void reloadResultNames() {
		try {
			List temp;

			if ((resultsNames != null) && !resultsNames.isEmpty()) {
				resultsNames.clear();
			}

			String oneResult;

			if ((temp = Project.getInstance().getMergedWells()) != null
					&& !temp.isEmpty()) {

				MergedWell oneWell;
				List oneList;
				WellCurve oneCurve;
				List oneCurveList;
				CurveVersion oneVersion;

				for (int spot = 0; spot < temp.size(); spot++) {
					oneWell = (MergedWell) temp.get(spot);
					oneList = oneWell == null ? null : oneWell.getCurves();

					if (oneList != null && !oneList.isEmpty()) {
						for (int vSpot = 0; vSpot < oneList.size(); vSpot++) {

							oneCurve = (WellCurve) oneList.get(vSpot);
							oneCurveList = oneCurve == null ? null : oneCurve
									.getCurves();

							if (oneCurveList != null
									&& !oneCurveList.isEmpty()) {
								for (int archiveSpot = 0; archiveSpot < oneCurveList
										.size(); archiveSpot++) {

									oneVersion = (CurveVersion) oneCurveList
											.get(archiveSpot);
									oneResult = oneVersion == null ? null
											: oneVersion.getVersionName();

									if (LasUtils.hasText(oneResult)) {
										if (resultsNames == null) {
											resultsNames = Collections
													.synchronizedList(new ArrayList());
										}

										// The contains check keeps each name once while
										// collecting, and the three brace names are never offered
										// as result names.
										if (!("{Input}".equals(oneResult)
												|| "{Preset}"
														.equals(oneResult) || "{Default}"
													.equals(oneResult))
												&& !resultsNames
														.contains(oneResult)) {
											resultsNames.add(oneResult);
										}
									}
								}
							}
						}
					}
				}
			}

			if ((resultsNames != null) && resultsNames.size() > 1) {
				Collections.sort(resultsNames);
			}

			// Walks from the last index down to 1, removing any entry equal to its predecessor.
			// Going backwards keeps the lower indexes valid after a removal. For example,
			// "a","a","b" becomes "a","b". A null list starts the loop at 0, so it does not run.
			for (int spot = resultsNames == null ? 0
					: (resultsNames.size() - 1); spot > 0; spot--) {
				if (((String) resultsNames.get(spot))
						.equals(resultsNames.get(spot - 1))) {
					resultsNames.remove(spot);
				}
			}

			// Unlike the model and version reloads, no name to preselect is passed here.
			SwingUtilities.invokeLater(new ComboUpdater(resultsNameCombo,
					resultsNames));

		} catch (Exception ex) {
			AppLog.logException(
					"A;{=}u \\\"Os466rx,{g<!bK!|8o7)c+M*n>Q[<aj?n", ex);
		}

		return;
	}

	/**
	 * Picks the component the user should act on next. In order: null when hidden, not editable,
	 * locked, or either table is empty; the well table when no well is checked; the interval table
	 * when no interval is checked; the interval table again when hasEnabledSelection holds; the
	 * results combo when it is blank; otherwise the proceed button.
	 */
	@Override
	public final JComponent getComponent() {

		JComponent result = null;

		Point temp;

		if (isShowing() && isEditable()
				&& MainApp.getInstance().getMainFrame().isUnlocked()) {

			if ((wellModel == null || wellModel.getRowCount() <= 0)
					|| (intervalModel == null || intervalModel.getRowCount() <= 0)) {
				result = null;
			} else if (wellModel.getSelectedCount() <= 0) {
				// clickPoint is the shared instance and is edited in place: column 0 with no
				// particular row.
				temp = clickPoint;
				temp.x = -1;
				temp.y = 0;
				result = wellTable;
			} else if (intervalModel.getSelectedCount() <= 0) {
				temp = clickPoint;
				temp.x = -1;
				temp.y = 0;
				result = intervalTable;
			} else if (intervalModel.hasEnabledSelection()) {
				temp = clickPoint;
				temp.x = -1;
				// Column 2 is the model column. The row is filled in below only when some interval
				// needs a model.
				temp.y = 2;


				IntervalsTableModel model;
				int spot = -1;
				int checked;

				if ((model = intervalModel).getSelectedCount() > 0) {
					// Scans every row, not just the checked ones, and stops at the first interval
					// whose model is missing or not valid for solving.
					for (checked = 0; checked < model.getRowCount(); checked++) {
						M3Optimization oneOpt;
						if ((oneOpt = model.getItem(checked))
								.getCoefficientModel() == null
								|| !oneOpt.getCoefficientModel()
										.isValidForSolve()) {
							spot = checked;
							break;
						}
					}
				}

				// The model index is converted to a view index because of the row sorter. When no
				// row was found, or the row is filtered out of view, x stays -1.
				checked = spot;
				if (checked >= 0) {
					spot = intervalTable.convertRowIndexToView(checked);
					if (spot >= 0) {
						temp.x = spot;
					}
				}

				result = intervalTable;
			} else if (LasUtils.isEmpty(LasUtils
					.selectedStringOf(resultsNameCombo))) {
				result = resultsNameCombo;
			} else {
				result = proceedButton;
			}
		}

		return result;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		try {
			// Commands are lowercased, so they are matched in lower case. A context message is
			// sent before any handling.
			String actionCommand = event.getActionCommand().toLowerCase();
			MessageBuilder.of("005_Context",
					"M3_3_0_a_RunInputPanel: " + actionCommand)
					.setRetries(-3).setSync(false).send();

			// Any cell edit in progress is ended first, so prepareRun and the mode switches see
			// the committed interval values.
			intervalTable.stopEditingSafely();

			if ("proceed_optimize".equals(actionCommand)) {
				boolean runReady = prepareRun();

				if (runReady) {
					// Field values are remembered as defaults only when generations exceed 2 and
					// population exceeds 1. For example, a forward run with "1" in both fields
					// keeps the earlier defaults.
					if (IniFile.toInt(generationsField.getText(),
							-1) > 2) {
						defaultGenerations = generationsField.getText();
					}
					if (IniFile
							.toInt(populationField.getText(), -1) > 1) {
						defaultPopulation = populationField.getText();
					}

					// The tab switch happens only when prepareRun reports success, so the user
					// stays here after any validation failure.
					MainApp.getInstance().getMainFrame().showTab(
							"g3_Grp_Analyze", "t30b_Tab_StartAnalysis");
				}
			}
			else if ("include_selected_wells".equals(actionCommand)) {
				updateSelectedWells(true);
			} else if ("exclude_selected_wells".equals(actionCommand)) {
				updateSelectedWells(false);
			} else if ("select_results_name".equals(actionCommand)) {
				// the name is read from the combo when the run is prepared
			} else if ("set_optimize".equals(actionCommand)) {
				enableOptimizeMode();
			} else if ("set_forward".equals(actionCommand)) {
				enableForwardMode();
			}
			else if ("".equals(actionCommand)) {
				System.out.println("No command");
			}

			// notifyChange runs after every command, including unknown ones.
			notifyChange();

		} catch (Exception ex) {
			AppLog.logException("gaBcD<F#Hu:Z\\\\9?RB.bG)q3o[dXkNQ&A^)%Wj5",
					ex);
		}

		return;
	}

	/**
	 * Validates in a fixed order, and each failure shows a dialog and returns false: executable
	 * present, wells checked, intervals checked, every interval with a valid model, results name
	 * given. It then checks for existing output and asks before replacing it. Finally it copies
	 * the selections, optionally splits intervals per well, builds the RunResults and starts
	 * PrepareRunTask.
	 */
	private boolean prepareRun() {

		boolean result = false;
		String task = ("M330a_prepareRun@" + System.currentTimeMillis());

		try {

			MainApp.getInstance().scheduleExpiryCheck();

			int optimizationCount = intervalModel.getSelected() == null ? 0
					: intervalModel.getSelected().size();

			// The progress total is 13 plus 2 per selected interval. For example, 3 intervals give
			// 19 steps.
			MainApp.getInstance().getMainFrame().startProgress(task,
					13 + (2 * optimizationCount),
					"t30a_Prog_Prepare_Preparing");

			// The relative path resolves against the working directory, so launching from another
			// directory fails this check.
			Path path = Paths.get("imineralysis3.exe");
			if (!Files.isExecutable(path)) {
				MainApp.getInstance().getMainFrame().showMessageDialog(this,
						translateRaw("t30a_Msg_NoExecutable"),
						translateRaw("t30a_Ttl_NoExecutable"),
						0);
				return false;
			}

			MainApp.getInstance().getMainFrame().setProgress(task, 1);

			List selectedWells = wellModel.getSelected();
			List selectedOptimizations = intervalModel.getSelected();
			String outputFilename = LasUtils.selectedStringOf(resultsNameCombo);

			if (selectedWells == null || selectedWells.isEmpty()) {
				MainApp.getInstance().getMainFrame().showMessageDialog(this,
						translateRaw("t30a_Msg_NoWellsSelected"),
						translateRaw("t30a_Ttl_NoWellsSelected"),
						0);
				return false;
			}
			MainApp.getInstance().getMainFrame().setProgress(task, 1);

			if (selectedOptimizations == null || selectedOptimizations.isEmpty()) {
				MainApp.getInstance().getMainFrame().showMessageDialog(this,
						translateRaw("t30a_Msg_NoIntervalsSelected"),
						translateRaw("t30a_Ttl_NoIntervalsSelected"),
						0);

				return false;
			}

			M3Optimization oneOpt;
			CoefficientModel oneModel;

			// The first interval lacking a valid model stops preparation, and the message names
			// that interval.
			for (Iterator optIter = selectedOptimizations.iterator(); optIter
					.hasNext();) {
				if (!(((oneOpt = (M3Optimization) optIter.next()) != null)
						&& ((oneModel = oneOpt
								.getCoefficientModel()) != null) && oneModel
						.isValidForSolve())) {

					MainApp.getInstance().getMainFrame().showMessageDialog(this,
							formatAlt("t30a_Msg_InvalidModelSelected",
									oneOpt.getName()),
							translateRaw("t30a_Ttl_InvalidModelSelected"),
							0);

					return false;
				}
			}
			MainApp.getInstance().getMainFrame().setProgress(task, 1);

			if (LasUtils.isEmpty(outputFilename)) {
				MainApp.getInstance().getMainFrame().showMessageDialog(this,
						translateRaw("t30a_Msg_NoResultsName"),
						translateRaw("t30a_Ttl_NoResultsName"),
						0);
				return false;
			}
			MainApp.getInstance().getMainFrame().setProgress(task, 1);

			String desiredName;
			String[] skipNames;

			boolean matrixClash = false;
			boolean curveClash = false;

			boolean validOutput = false;

			// Two independent checks run per interval. matrixClash is set when the model already
			// holds a matrix named results name, underscore, interval name, with spaces and tabs
			// turned into underscores. For example, "Run 1" and "Zone A" give "Run_1_Zone_A".
			// curveClash is set when any curve name from the model has a common curve with a
			// series for a checked well under the results name.
			for (int spot = 0; spot < selectedOptimizations.size(); spot++) {
				oneOpt = (M3Optimization) selectedOptimizations.get(spot);
				oneModel = oneOpt == null ? null : oneOpt
						.getCoefficientModel();

				if (oneModel != null) {
					validOutput = true;


					if (!matrixClash) {
						desiredName = (outputFilename.trim()
								+ "_" + oneOpt
								.getName().trim());

						desiredName = desiredName.replace(' ', '_');
						desiredName = desiredName.replace('\t', '_');

						if (oneModel.hasCoefficientMatrix(desiredName)) {
							matrixClash = true;
						}
					}

					if (!curveClash) {
						skipNames = oneModel
								.collectCurveNames(false, false, false, null);

						if ((skipNames != null) && (skipNames.length > 0)) {
							CommonCurve match;

							for (int skipSpot = 0; skipSpot < skipNames.length; skipSpot++) {

								if ((match = Project
										.getInstance()
										.getCommonCurve(
												skipNames[skipSpot],
												false)) != null) {

									for (int wellSpot = 0; wellSpot < selectedWells
											.size(); wellSpot++) {

										if (match.getSeries(
												(MergedWell) selectedWells
														.get(wellSpot),
												outputFilename) != null) {
											curveClash = true;
											break;
										}
									}
								}
								if (curveClash) {
									break;
								}
							}
						}
					}
				}

				// Once both clashes are found, the remaining intervals cannot change the outcome.
				// The progress is advanced by the remaining count and the loop stops. For example,
				// with 5 intervals and both found at index 1, the progress advances by 4.
				if (matrixClash && curveClash) {
					MainApp.getInstance().getMainFrame().setProgress(task,
							selectedOptimizations.size() - spot);
					break;
				}

				MainApp.getInstance().getMainFrame().setProgress(task, 1);
			}

			if (!validOutput) {
				return false;
			}
			// The message names what would be replaced: coefficients, curves or both. Only a
			// response of 0 continues the run.
			if (matrixClash || curveClash) {

				String confirmTitle = translateRaw("t30a_Ttl_AskReplace");
				String confirmMessage = null;

				if (matrixClash && curveClash) {
					confirmMessage = formatAlt(
							"t30a_Msg_AskReplaceCoeffsCurves",
							outputFilename);
				} else if (matrixClash) {
					confirmMessage = formatAlt(
							"t30a_Msg_AskReplaceCoeffs", outputFilename);
				} else {
					confirmMessage = formatAlt(
							"t30a_Msg_AskReplaceCurves", outputFilename);
				}

				int confirmResponse = MainApp.getInstance().getMainFrame().showConfirmDialog(this,
						confirmMessage, confirmTitle,
						0, 3);

				if (confirmResponse != 0) {
					return false;
				}
			}

			MainApp.getInstance().getMainFrame().setProgress(task, 1);

			// Unparseable field text becomes -1 and is passed on to the run unchanged.
			int generations = IniFile.toInt(generationsField
					.getText(), -1);
			int population = IniFile.toInt(populationField
					.getText(), -1);

			// The project seed is written and the project marked changed only when the value
			// differs, so an unchanged seed does not dirty the project.
			if (seedField != null) {
				int seed = IniFile.toInt(seedField.getText(),
						-16791);

				if (seed != Project.getInstance().getGaConfig()
						.randomSeed) {
					Project.getInstance().getGaConfig()
							.randomSeed = seed;
					Project.getInstance().markChanged();
				}
			}

			// The selections and overrides are copied, so later edits to the tables do not alter
			// the run being prepared.
			List finalWells = new ArrayList(wellModel
					.getSelected());
			List finalOpts = new ArrayList(intervalModel
					.getSelected());
			Map finalOverrides = new HashMap(intervalModel
					.getOverrides());
			Map finalOptNames = new HashMap();


			MainApp.getInstance().getMainFrame().setProgress(task, 1);

			// With per-well optimization, each interval is replaced by one copy per checked well,
			// named base name, colon, well id, and filtered to that well. For example, 2 intervals
			// and 3 wells give 6. Each copy inherits the original's override, whose own entry is
			// then removed, and records the original name in finalOptNames.
			if (optimizeByWellCheck.isSelected()) {
				List oldOpts = finalOpts;
				List newOpts = finalOpts = new ArrayList(
						oldOpts.size() * finalWells.size());

				String optBaseName;
				M3Optimization oldOpt;
				String wellName;
				for (Iterator oldOptIter = oldOpts.iterator(); oldOptIter
						.hasNext();) {

					oldOpt = (M3Optimization) oldOptIter.next();

					optBaseName = oldOpt.getName();

					for (Iterator wellIter = finalWells.iterator(); wellIter
							.hasNext();) {
						MergedWell currentWell = (MergedWell) wellIter.next();

						// The numeric id is preferred, and the primary id is used when the numeric
						// id is empty.
						wellName = currentWell.getNumericId();

						if (LasUtils.isEmpty(wellName)) {
							wellName = currentWell.getPrimaryId();
						}

						M3Optimization newOpt = new M3Optimization(optBaseName
								+ ":" + wellName);

						newOpt.setCoefficientModel(
								oldOpt.getCoefficientModel());

						newOpt.setColor(oldOpt.getColor());

						newOpt.addFilter(currentWell);

						newOpt.setUseRhob(oldOpt.isUseRhob());
						newOpt.setUseDt(oldOpt.isUseDt());

						// Each layout cell is copied through its copy constructor, so the per-well
						// intervals hold separate cell objects from the original.
						oldOpt.getLayoutCells().stream().forEach(cell -> {
							newOpt.addLayoutCell(new LayoutCell((LayoutCell) cell));
						});

						newOpts.add(newOpt);
						finalOverrides.put(newOpt, finalOverrides.get(oldOpt));
						finalOptNames.put(newOpt, oldOpt.getName());
					}
					finalOverrides.remove(oldOpt);

					MainApp.getInstance().getMainFrame().setProgress(task, 1);
				}
			} else {
				// Without splitting, each interval's description is simply its own name.
				for (Iterator optIter = finalOpts.iterator(); optIter
						.hasNext();) {
					finalOptNames.put(oneOpt = (M3Optimization) optIter
							.next(), oneOpt.getName());
					MainApp.getInstance().getMainFrame().setProgress(task, 1);
				}
			}



			// The run is built over synchronized wrappers of the copies. Flag T follows the CUDA
			// box, flag V follows per-well splitting and flag X follows forward mode.
			RunResults newRun = new RunResults(
					Project.getInstance().getLayout(),
					Collections.synchronizedList(finalWells),
					Collections.synchronizedList(finalOpts),
					Collections.synchronizedMap(finalOverrides),
					LasUtils.selectedStringOf(resultsNameCombo),
					generations, population,
					false, false, false, false, false, false)
					.setFlagS(false)
					.setFlagT(cudaCheck.isSelected())
					.setFlagV((optimizeByWellCheck
							.isSelected()))
					.setFlagX(forwardRadio.isSelected()).setLenient(false);

			MainApp.getInstance().getMainFrame().setProgress(task, 1);


			// Every interval's description is set from finalOptNames, so per-well copies carry the
			// name of the interval they came from.
			for (Iterator optIter = finalOpts.iterator(); optIter.hasNext();) {
				newRun.getOptimizationInfo(oneOpt = (M3Optimization) optIter
						.next()).description = (String) finalOptNames
						.get(oneOpt);
			}

			MainApp.getInstance().getMainFrame().setProgress(task, 1);

			if (pendingRun != null) {
				final RunResults toDump = pendingRun;
				TaskRunner.executeTracked(() -> {
					toDump.clear();
				});
			}

			pendingRun = null;

			MainApp.getInstance().getMainFrame().setProgress(task, 1);

			// The panel is marked applied before the preparation task is queued.
			setApplied(true);


			PrepareRunTask prepTask = new PrepareRunTask(this, newRun, null);


			String tempBleeder = "M3_3_0_a_RunInputPanel.prepareRun"
					+ System.currentTimeMillis();

			TaskRunner.executeTracked(prepTask);

			MainApp.getInstance().getMainFrame().setProgress(task, 1);

			result = true;
			TaskRunner.yieldOccasionally(1);

		} catch (Exception ex) {
			AppLog.logException("wqRsTLV3X&JjllIObR>rW9\"R/\\UG3`;_ E",
					ex);
		} finally {
			// Runs on every exit, including each early validation return and any exception.
			MainApp.getInstance().getMainFrame().addProgress(task, -1);
		}

		return result;
	}

	/**
	 * For each highlighted row, adds the well to, or removes it from, the list returned by
	 * getSelected, and fires a cell update on column 0. That event reaches tableChanged. It
	 * returns true only when at least one well actually changed state; wells already in the wanted
	 * state are skipped.
	 */
	private boolean updateSelectedWells(boolean newSelectionState) {

		boolean result = false;

		try {
			int[] selections;

			if (!((selections = selectedModelRows(wellTable)) == null)
					&& selections.length > 0) {

				List temp = wellModel.getSelected();
				MergedWell editMe;

				for (int spot = 0; spot < selections.length; spot++) {
					editMe = wellModel.getWellAt(selections[spot]);

					if (newSelectionState && !temp.contains(editMe)) {
						temp.add(editMe);
						wellModel
								.fireTableCellUpdated(selections[spot], 0);
						result = true;
					} else if (!newSelectionState && temp.contains(editMe)) {
						temp.remove(editMe);
						wellModel
								.fireTableCellUpdated(selections[spot], 0);
						result = true;
					}
				}
			}

		} catch (Exception ex) {
			AppLog.logException(
					"*$d&f^hEj8\\|~~[atdP%iK4$*3Pm$r;tVv<(y-Z|^_AW", ex);
		}

		return result;
	}

	/**
	 * Enables the run fields, but enables per-well splitting only when more than one well is
	 * checked. It restores the defaults through a fallback chain: stored default, then project
	 * config, then 100 or 20. For example, a stored "1" is below 2, so the config value is used,
	 * and a config value of 0 gives 100. It also records in the project that the last mode was not
	 * forward.
	 */
	private boolean enableOptimizeMode() {

		boolean result = false;

		result |= setComponentsEnabled(true, generationsField,
				populationField, seedField);
		result |= setComponentsEnabled(
				wellModel.getSelectedCount() > 1, optimizeByWellCheck);

		int generations = IniFile.toInt(defaultGenerations, -1);
		int population = IniFile.toInt(defaultPopulation, -1);

		if (generations < 2) {
			generations = Project.getInstance().getGaConfig()
					.generations;
		}
		if (generations < 2) {
			generations = 100;
		}
		if (population < 2) {
			population = Project.getInstance().getGaConfig()
					.populationSize;
		}
		if (population < 2) {
			population = 20;
		}
		defaultGenerations = String.valueOf(generations);
		defaultPopulation = String.valueOf(population);

		result |= setTextIfChanged(defaultGenerations,
				generationsField);
		result |= setTextIfChanged(defaultPopulation, populationField);

		Project.getInstance().setLastRunWasForwardModel(false);

		return result;
	}

	/**
	 * Disables the run fields and forces both to "1". The values they held beforehand become the
	 * new defaults when they are at least 2. For example, "250" generations is remembered, while
	 * "1" falls back to config and then to 100, so switching back to optimize restores the user's
	 * numbers.
	 */
	private boolean enableForwardMode() {

		boolean result = false;

		result |= setComponentsEnabled(false, generationsField,
				populationField, seedField, optimizeByWellCheck);

		int generations = IniFile.toInt(generationsField
				.getText(), -1);
		int population = IniFile
				.toInt(populationField.getText(), -1);

		if (generations != 1) {
			generationsField.setText("1");
			result = true;
		}
		if (population != 1) {
			populationField.setText("1");
			result = true;
		}

		if (generations < 2) {
			generations = Project.getInstance().getGaConfig()
					.generations;
		}
		if (generations < 2) {
			generations = 100;
		}
		if (population < 2) {
			population = Project.getInstance().getGaConfig()
					.populationSize;
		}
		if (population < 2) {
			population = 20;
		}

		defaultGenerations = String.valueOf(generations);
		defaultPopulation = String.valueOf(population);

		Project.getInstance().setLastRunWasForwardModel(true);

		return result;
	}

	/**
	 * Skips null components and returns true when at least one component's enabled state actually
	 * changed.
	 */
	private static boolean setComponentsEnabled(boolean enabled,
			JComponent... components) {
		boolean result = false;
		if (components.length > 0) {
			boolean isEnabled;
			for (JComponent component : components) {
				if (component != null) {
					isEnabled = component.isEnabled();
					if (isEnabled != enabled) {
						component.setEnabled(enabled);
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Null becomes an empty string, and the text is trimmed. The comparison ignores case, so "ABC"
	 * over "abc" is not rewritten and returns false.
	 */
	private static boolean setTextIfChanged(String text,
			JTextComponent component) {

		boolean result = false;

		String str = text == null ? ""
				: text.trim();

		if (component != null) {
			if (!str.equalsIgnoreCase(component.getText())) {
				component.setText(str);
				result = true;
			}
		}

		return result;
	}

	/**
	 * A new highlighted interval reloads its version list. A change in the well highlight enables
	 * include and exclude only when rows are highlighted and the panel is editable.
	 */
	@Override
	public final void valueChanged(ListSelectionEvent event) {

		try {
			if (intervalTable.getSelectionModel().equals(event.getSource())) {
				reloadVersions();
			} else if (wellTable.getSelectionModel().equals(event.getSource())) {
				int[] temp;
				boolean hasVals = !((temp = selectedModelRows(wellTable)) == null)
						&& temp.length > 0;
				includeButton.setEnabled(hasVals && isEditable());
				excludeButton.setEnabled(hasVals && isEditable());
			}

			notifyChange();

		} catch (Exception ex) {
			AppLog.logException("'!a#c[eBg5Yy{{X^qaM\"fH1TSLim99Y.Ns'K]?~=T",
					ex);
		}

		return;
	}

	/**
	 * Handles every registered coordinator message after the base class has seen it. Each branch
	 * reloads what the message invalidates, and notifyChange runs after any branch.
	 */
	@Override
	public final void accept(Object oldMetadatumName, Object newItem) {

		MessageBuilder.of("005_Context",
				"M3_3_0_a_RunInputPanel: " + oldMetadatumName).setRetries(-3)
				.setSync(false).send();

		super.accept(oldMetadatumName, newItem);

		try {
			if ("102_Loaded_Merged_Wells".equals(oldMetadatumName)
					|| "302_Data_Merged_Wells".equals(oldMetadatumName)) {

				// Loaded wells clear all checks and refresh the table. When exactly one well
				// exists, it is checked automatically through column 0.
				wellModel.clearSelection();
				wellModel.fireTableDataChanged();

				reloadResultNames();

				if (wellModel.getRowCount() == 1) {
					TaskRunner.runSafely(() -> {
						wellModel
								.setValueAt(Boolean.TRUE, 0, 0);
					}, "coordinateInfo", true, true);
				}

			} else if ("108_Loaded_Coefficient_Models"
					.equals(oldMetadatumName)
					|| "109_Loaded_Coefficient_Versions"
							.equals(oldMetadatumName)
					|| "309_Data_Coefficient_Models"
							.equals(oldMetadatumName)
					|| "310_Data_Coefficient_Versions"
							.equals(oldMetadatumName)) {

				// Model or version changes can rename models, add matrices or add result versions,
				// so all three lists are rebuilt.
				reloadModelNames();
				reloadVersions();

				reloadResultNames();

			} else if ("110_Loaded_Optimization_Layout"
					.equals(oldMetadatumName)
					|| "311_Data_Optimization_Layout"
							.equals(oldMetadatumName)) {

				reloadModelNames();

				// A new layout resets interval checks. A layout with a single interval gets it
				// checked automatically.
				intervalModel.clearSelection();
				intervalModel.fireTableDataChanged();

				if (intervalModel.getRowCount() == 1) {
					TaskRunner.runSafely(() -> {
						intervalModel
								.setValueAt(Boolean.TRUE, 0, 0);
					}, "coordinateInfo", true, true);
				}
			}
			else if ("107_Loaded_Configurations".equals(oldMetadatumName)) {

				// Config values below 2 are replaced by 100 or 20 and written back into the
				// project config. Both the fields and the default labels are then updated.
				int generations = Project.getInstance()
						.getGaConfig().generations;
				int population = Project.getInstance().getGaConfig()
						.populationSize;

				if (generations < 2) {
					generations = 100;
					Project.getInstance().getGaConfig()
							.generations = generations;
				}
				if (population < 2) {
					population = 20;
					Project.getInstance().getGaConfig()
							.populationSize = population;
				}

				defaultGenerations = String.valueOf(generations);
				defaultPopulation = String.valueOf(population);

				SwingUtilities.invokeLater(new TaskChain(
						new TextComponentTask(generationsField,
								defaultGenerations, this),
						new TextComponentTask(populationField,
								defaultPopulation, this),
						new LabelTextTask(
								defaultGenerationsLabel,
								formatAlt(
										"t30a_Lbl_Default_Generations",
										defaultGenerations)),
						new LabelTextTask(
								defaultPopulationLabel,
								formatAlt(
										"t30a_Lbl_Default_Population",
										defaultPopulation))));
			}
			else if ("400_Apply_Configurations".equals(oldMetadatumName)
					|| "401_Update_Configurations".equals(oldMetadatumName)) {

				// Unlike a configuration load, applying or updating the configuration refreshes
				// only the default labels and leaves the fields as the user typed them.
				int generations = Project.getInstance()
						.getGaConfig().generations;
				int population = Project.getInstance().getGaConfig()
						.populationSize;

				if (generations < 2) {
					generations = 100;
					Project.getInstance().getGaConfig()
							.generations = generations;
				}
				if (population < 2) {
					population = 20;
					Project.getInstance().getGaConfig()
							.populationSize = population;
				}

				defaultGenerations = String.valueOf(generations);
				defaultPopulation = String.valueOf(population);

				SwingUtilities.invokeLater(new TaskChain(
						new LabelTextTask(
								defaultGenerationsLabel,
								formatAlt(
										"t30a_Lbl_Default_Generations",
										defaultGenerations)),
						new LabelTextTask(
								defaultPopulationLabel,
								formatAlt(
										"t30a_Lbl_Default_Population",
										defaultPopulation))));
			}
			else if ("329_Data_Run_Finished".equals(oldMetadatumName)) {


				// A finished run can add matrices and result versions, so the version and
				// result-name lists are rebuilt.
				reloadVersions();

				reloadResultNames();


			}
			else if ("999_Project_Ready".equals(oldMetadatumName)) {

				int generations = Project.getInstance()
						.getGaConfig().generations;
				int population = Project.getInstance().getGaConfig()
						.populationSize;

				if (generations < 2) {
					generations = 100;
					Project.getInstance().getGaConfig()
							.generations = generations;
				}
				if (population < 2) {
					population = 20;
					Project.getInstance().getGaConfig()
							.populationSize = population;
				}

				defaultGenerations = String.valueOf(generations);
				defaultPopulation = String.valueOf(population);

				// The CUDA device check starts on a tracked background task here, once the project
				// is ready.
				TaskRunner.executeTracked(new CudaDeviceRunner());


				SwingUtilities.invokeLater(new TaskChain(
						new TextComponentTask(generationsField,
								defaultGenerations, this),
						new TextComponentTask(populationField,
								defaultPopulation, this),
						new LabelTextTask(
								defaultGenerationsLabel,
								formatAlt(
										"t30a_Lbl_Default_Generations",
										defaultGenerations)),
						new LabelTextTask(
								defaultPopulationLabel,
								formatAlt(
										"t30a_Lbl_Default_Population",
										defaultPopulation))));

				// The mode saved in the project is restored on the event thread, and the matching
				// enable method resets the fields.
				if (Project.getInstance().isLastRunWasForwardModel()) {
					SwingUtilities.invokeLater(() -> {
						forwardRadio.setSelected(true);
						enableForwardMode();
					});
				} else {
					SwingUtilities.invokeLater(() -> {
						optimizeRadio.setSelected(true);
						enableOptimizeMode();
					});
				}
			}
			else if ("009_Cuda_Info".equals(oldMetadatumName)) {
				
				// A Boolean payload is used directly, and a List counts as available when
				// non-empty. Any other payload leaves CUDA unavailable, and the box is then
				// unchecked as well as disabled.
				cudaAvailable = false;
				if (newItem instanceof Boolean) {
					cudaAvailable = (Boolean) newItem;
				} else if (newItem instanceof List) {
					cudaInfo = (List) newItem;
					cudaAvailable = !cudaInfo.isEmpty();
				}

				SwingUtilities.invokeLater(() -> {
					if (!cudaAvailable) {
						cudaCheck.setSelected(false);
					}
					cudaCheck.setEnabled(cudaAvailable);
				});
			}

			notifyChange();

		} catch (Exception ex) {
			AppLog.logException("5/o1qisPuCg(**fl o[0tV?<#$N.4:g/!??q/b",
					ex);
		}

		return;
	}

	/**
	 * Interval changes refresh the preview and notify listeners. Well changes decide whether
	 * per-well splitting may be enabled: the panel must be editable, optimize mode selected, and
	 * more than one well checked.
	 */
	@Override
	public final void tableChanged(TableModelEvent event) {
		try {

			if (event.getSource() == intervalModel) {
				selectionPreview.setItems(intervalModel.getSelected());

				selectionPreview.repaint();

				notifyChange();

				// Whole-table events report a column of -1, so only edits to the model column (2)
				// reload the version list.
				if (event.getColumn() == 2) {
					reloadVersions();
				}

			} else if (event.getSource() == wellModel) {
				optimizeByWellCheck.setEnabled(
						isEditable() && optimizeRadio.isSelected() && wellModel
								.getSelectedCount() > 1);
			}

		} catch (Exception ex) {
			AppLog.logException("$}^ `Xb?d2VvxxU[n^J~cE.uP?Jj66V+Kp$Q",
					ex);
		}
	}

}
