/*
 * Builds the panel where the user picks merged wells, common curves and version mnemonics, and
 * writes one LAS file per well. Project notifications registered in the constructor arrive in
 * accept, which schedules reloadData and updateExportState on the event thread. reloadData refills
 * the three table models from the Project. updateOutputNames and updateCurveNames recompute the
 * output names kept in maps that those models share. Table edits, selection changes and typing in
 * the text fields go through tableChanged, valueChanged and onTextChanged, which recompute names
 * or the export state. The export button starts a CurveRefreshTask only when none is running, and
 * exportCurves writes the files from the shared lists and maps.
 */
package app.config;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableRowSorter;
import javax.swing.text.Document;

import app.cuda.TaskChain;
import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.coordinator.MessageBuilder;
import app.coordinator.PairCallback;
import app.curve.CommonCurve;
import app.curve.CurveVersion;
import app.curve.LasCurve;
import app.curve.LasFile;
import app.curve.LasFileWell;
import app.curve.MergedWell;
import app.curve.Project;
import app.curve.WellCurve;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.curve2.ScaleType;
import app.curve2.TaskRunner;
import app.icon.MarkupTableCellRenderer;
import app.layout.TableLayout;
import app.ini.IniFile;
import app.ui.table.CurveExportTableModel;
import app.ui.table.VersionExportTableModel;
import app.ui.table.WellExportTableModel;

/**
 * The panel is its own listener for button and radio actions, text-field documents, well-table
 * selection and all three table models, and it is the PairCallback that receives project
 * notifications.
 */
public final class CurveExportPanel
extends BasePanel
implements PairCallback, ActionListener, DocumentListener, ListSelectionListener,
	TableModelListener
{
	/**
	 * Wells that exportCurves iterates when writing files; the well table model is built over this
	 * same list.
	 */
	List wells = null;

	/**
	 * Maps each MergedWell to its output file name, filled by updateOutputNames; a well with no
	 * usable name has no entry and exportCurves skips it.
	 */
	Map wellFileNames = null;

	/**
	 * Common curves written for each well; the curve table model is built over this same list.
	 */
	List curves = null;

	/**
	 * Maps each CommonCurve to its output curve name, with the curve prefix and suffix applied by
	 * updateCurveNames.
	 */
	Map curveFileNames = null;

	/**
	 * Candidate version mnemonics rebuilt by reloadData and handed to the version table model;
	 * "{Input}" is never pruned from it.
	 */
	private List selectedMnemonics = null;

	/**
	 * Version mnemonics that updateExportState and exportCurves iterate; the version table model
	 * is built over this same list.
	 */
	List versions = null;

	/**
	 * Given to the version table model and, with the versions list, to LasUtils.writeLasData.
	 */
	Map versionFileNames = null;

	JTextField outputDirField = null;

	JCheckBox extraHeadersCheck = null;

	JCheckBox paramsCheck = null;

	JCheckBox topsCheck = null;

	private JTextField filePrefixField = null;

	private JTextField fileSuffixField = null;

	private JTextField curvePrefixField = null;

	private JTextField curveSuffixField = null;

	private JLabel nothingToExportLabel = null;

	private JLabel exportConflictLabel = null;

	JButton exportButton = null;

	/**
	 * Most recently started export task; a new one starts only when this is null or no longer
	 * running.
	 */
	CurveRefreshTask exportRunner = null;

	private JRadioButton fromNameRadio = null;

	private JRadioButton fromIdRadio = null;

	private JRadioButton fromFileRadio = null;

	private WellExportTableModel wellTableModel = null;

	private JTable wellTable = null;

	private JScrollPane wellScroll = null;

	private JButton includeButton = null;

	private JButton excludeButton = null;

	private CurveExportTableModel curveTableModel = null;

	private JTable curveTable = null;

	private JScrollPane curveScroll = null;

	private VersionExportTableModel versionTableModel = null;

	private JTable versionTable = null;

	private JScrollPane versionScroll = null;

	public CurveExportPanel ()
	{
		super("g6_Grp_Export ... t60_Tab_Curves");

		clickPoint = new Point(- 1, - 1);
		// These synchronized collections must exist before the table models below are built,
		// because each model is constructed over them and the panel later reads the same
		// instances.
		wells = Collections.synchronizedList(new ArrayList());
		wellFileNames = Collections.synchronizedMap(new HashMap());
		curves = Collections.synchronizedList(new ArrayList());
		curveFileNames = Collections.synchronizedMap(new HashMap());
		selectedMnemonics = Collections.synchronizedList(new ArrayList());
		versions = Collections.synchronizedList(new ArrayList());
		versionFileNames = Collections.synchronizedMap(new HashMap());

		CurveExportPanel self = this;

		TableLayout lay = null;

		// Declares a grid of 21 rows and 14 columns, in order, for the placements that follow.
		lay = new TableLayout(self,
			new Insets(8, 8, 8, 8));
		lay.addRow(22);
		lay.addRow(28);
		lay.addRow(28);
		lay.addRow(28);
		lay.addRow(22);
		lay.addRow(22);
		lay.addRow(22);
		lay.addRow(22);
		lay.addRow(22);
		lay.addRow(16);
		lay.addRow(26);
		lay.addRow(26);
		lay.addRow(16);
		lay.addRow(26);
		lay.addRow(26);
		lay.addRow(0.5);
		lay.addRow(16);
		lay.addRow(22);
		lay.addRow(160);
		lay.addRow(0.5);
		lay.addRow(40);

		lay.addColumn(24);
		lay.addColumn(0.4);
		lay.addColumn(200);
		lay.addColumn(100);
		lay.addColumn(24);
		lay.addColumn(200);
		lay.addColumn(0.3);
		lay.addColumn(80);
		lay.addColumn(0.3);
		lay.addColumn(24);
		lay.addColumn(24);
		lay.addColumn(120);
		lay.addColumn(80);
		lay.addColumn(24);
		lay.setGap(2, 4);

		JLabel outNamesLabel = null;

		outNamesLabel = new JLabel();

		styleLabel(outNamesLabel, "t60_Lbl_OutNames", null, null);

		fromNameRadio = new JRadioButton();

		styleButton(fromNameRadio,
			"t60_Radio_FromName", null, null);

		fromIdRadio = new JRadioButton();

		styleButton(fromIdRadio,
			"t60_Radio_FromID", null, null);

		fromFileRadio = new JRadioButton();

		styleButton(fromFileRadio,
			"t60_Radio_FromFile", null, null);

		filePrefixField = new JTextField("");

		fileSuffixField = new JTextField("");

		JLabel filePrefixLabel = null;

		filePrefixLabel = new JLabel();

		styleLabel(filePrefixLabel,
			"t60_Lbl_FilePrefix", null, null);

		JLabel fileSuffixLabel = null;

		fileSuffixLabel = new JLabel();

		styleLabel(fileSuffixLabel,
			"t60_Lbl_FileSuffix", null, null);

		JLabel selectWellsLabel = null;

		selectWellsLabel = new JLabel();

		styleLabel(selectWellsLabel,
			"t60_Lbl_SelectWells", null, null);

		// The model shares wellFileNames, so names written by updateOutputNames appear once the
		// model fires a data change.
		wellTableModel = new WellExportTableModel(wells, wellFileNames);
		wellTable = new JTable(wellTableModel);
		wellScroll = new JScrollPane(wellTable);

		includeButton = new JButton();

		styleButton(includeButton,
			"t60_Btn_InclHilited", null, null);

		excludeButton = new JButton();

		styleButton(excludeButton,
			"t60_Btn_ExclHilited", null, null);

		JPanel wellButtons = null;

		wellButtons = new JPanel();
		wellButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 4, 0));
		wellButtons.add(includeButton);
		wellButtons.add(excludeButton);
		lay.addComponent(outNamesLabel, 0, 0, 4, 1,
			-2, -4);
		lay.addComponent(fromNameRadio, 1, 1, 2, 1,
			-2, -2, -65537, -65536);
		lay.addComponent(fromIdRadio, 1, 2, 2, 1,
			-2, -2, -65537, -65536);
		lay.addComponent(fromFileRadio, 1, 3, 2, 1,
			-2, -2, -65537, -65536);
		lay.addComponent(filePrefixLabel, 2, 1, 1, 1,
			-2, -2, -65537, -65538);
		lay.addComponent(filePrefixField, 3, 1, 1, 1,
			-2, -4);
		lay.addComponent(fileSuffixLabel, 2, 2, 1, 1,
			-2, -2, -65537, -65538);
		lay.addComponent(fileSuffixField, 3, 2, 1, 1,
			-2, -4);
		lay.addComponent(selectWellsLabel, 0, 4, 4, 1,
			-2, -2, -65537, -65536);
		lay.addComponent(wellScroll, 0, 5, 4, 15, -4, -4);
		lay.addComponent(wellButtons, 0, 20, 4, 1, -4, -4);

		curveTableModel = new CurveExportTableModel(curves, curveFileNames);
		curveTable = new JTable(curveTableModel);
		curveScroll = new JScrollPane(curveTable);

		JLabel selectCurvesLabel = null;

		selectCurvesLabel = new JLabel();

		styleLabel(selectCurvesLabel,
			"t60_Lbl_SelectCurves", null, null);
		versionTableModel = new VersionExportTableModel(versions, versionFileNames);
		// The version table is an ExportTable, which receives the panel itself.
		versionTable = new ExportTable(self, versionTableModel);
		versionScroll = new JScrollPane(versionTable);

		JLabel selectVersionsLabel = null;

		selectVersionsLabel = new JLabel();

		styleLabel(selectVersionsLabel,
			"t60_Lbl_SelectVers", null, null);
		lay.addComponent(selectCurvesLabel, 5, 2, 4, 1,
			-2, -4);
		lay.addComponent(curveScroll, 5, 3, 4, 13, -4, -4);
		lay.addComponent(selectVersionsLabel, 5, 17, 4, 1,
			-2, -4);
		lay.addComponent(versionScroll, 5, 18, 4, 2, -4, -4);

		// Starts from project default directory 8, the same index the directory chooser reads and
		// updates.
		outputDirField = new JTextField(LasUtils.canonicalPathOf
			(Project.getInstance().getDefaultDir(8)));

		JLabel outDirLabel = null;

		outDirLabel = new JLabel();

		styleLabel(outDirLabel, "t60_Lbl_OutDir", null, null);

		JButton selectDirButton = null;

		selectDirButton = new JButton();

		styleButton(selectDirButton,
			"t60_Btn_SelectDir", null, null);

		extraHeadersCheck = new JCheckBox();

		styleButton(extraHeadersCheck,
			"t60_Chk_ExtraHdrs", null, null);

		paramsCheck = new JCheckBox();

		styleButton(paramsCheck, "t60_Chk_Params", null, null);

		topsCheck = new JCheckBox();

		styleButton(topsCheck, "t60_Chk_Tops", null, null);

		JLabel lbl_LASOptions = null;

		lbl_LASOptions = new JLabel();

		styleLabel(lbl_LASOptions, "t60_Lbl_LASOptions", null, null);
		curvePrefixField = new JTextField("");
		curveSuffixField = new JTextField("");

		JLabel lbl_CurvePrefix = null;

		lbl_CurvePrefix = new JLabel();

		styleLabel(lbl_CurvePrefix, "t60_Lbl_CurvePrefix", null, null);

		JLabel lbl_CurveSuffix = null;

		lbl_CurveSuffix = new JLabel();

		styleLabel(lbl_CurveSuffix, "t60_Lbl_CurveSuffix", null, null);

		nothingToExportLabel = null;

		nothingToExportLabel = new JLabel();

		styleLabel(nothingToExportLabel,
			"t60_Lbl_NothingToExport", null, null);

		exportConflictLabel = null;

		exportConflictLabel = new JLabel();

		styleLabel(exportConflictLabel,
			"t60_Lbl_ExportConflict", null, null);

		exportButton = null;

		exportButton = new JButton();

		styleButton(exportButton,
			"t60_Btn_Export", null, null);
		lay.addComponent(outDirLabel, 10, 0, 4, 1,
			-2, -4);
		lay.addComponent(outputDirField, 10, 1, 3, 1,
			-2, -4);
		lay.addComponent(selectDirButton, 13, 1, 1, 1,
			-2, -4);
		lay.addComponent(lbl_LASOptions, 10, 3, 3, 1,
			-2, -4);
		lay.addComponent(extraHeadersCheck, 11, 4, 3, 1,
			-2, -4);
		lay.addComponent(paramsCheck, 11, 5, 3, 1, -2, -4);
		lay.addComponent(topsCheck, 11, 6, 3, 1, -2, -4);
		lay.addComponent(lbl_CurvePrefix, 5, 1, 1, 1,
			-2, -4);
		lay.addComponent(curvePrefixField, 6, 1, 1, 1,
			-2, -4);
		lay.addComponent(lbl_CurveSuffix, 7, 1, 1, 1,
			-2, -4);
		lay.addComponent(curveSuffixField, 8, 1, 1, 1,
			-2, -4);
		lay.addComponent(exportConflictLabel, 10, 7, 4, 8,
			-2, -4, -65538, -65537);
		lay.addComponent(nothingToExportLabel, 10, 12, 4, 3,
			-2, -4, -65538, -65537);
		lay.addComponent(exportButton, 10, 15, 4, 4,
			-2, -2, -65536, -65537);
		outNamesLabel.setHorizontalAlignment(SwingConstants.LEADING);
		filePrefixLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		fileSuffixLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		lbl_CurvePrefix.setHorizontalAlignment(SwingConstants.TRAILING);
		lbl_CurveSuffix.setHorizontalAlignment(SwingConstants.TRAILING);
		// The panel listens to all three models; tableChanged reacts only to single-row edits.
		wellTableModel.addTableModelListener(self);
		curveTableModel.addTableModelListener(self);
		versionTableModel.addTableModelListener(self);

		wellTable.setRowSelectionAllowed(true);
		wellTable.setColumnSelectionAllowed(false);
		// Sorting makes view rows differ from model rows, so setWellsIncluded converts each
		// selected index before writing.
		wellTable.setRowSorter(new TableRowSorter(wellTableModel));
		MainApp.getSettings().registerTable(wellTable,
			"Table", "Export_Wells");
		wellTable.getSelectionModel().addListSelectionListener(self);
		includeButton.setActionCommand("include_wells");
		excludeButton.setActionCommand("exclude_wells");
		includeButton.addActionListener(self);
		excludeButton.addActionListener(self);
		includeButton.setEnabled(false);
		excludeButton.setEnabled(false);

		curveTable.setRowSelectionAllowed(true);
		curveTable.setColumnSelectionAllowed(false);
		// CommonCurve cells are rendered as HTML from LasUtils.formatCurveHtml with a log scale.
		curveTable.setDefaultRenderer(CommonCurve.class,
			new MarkupTableCellRenderer((e) ->
			{
				return LasUtils.formatCurveHtml((CommonCurve) e, ScaleType.LOG_SCALE);
			}
				));
		curveTable.setRowSorter(new TableRowSorter(curveTableModel));
		MainApp.getSettings().registerTable(curveTable,
			"Table", "Export_Curves");
		versionTable.setRowSelectionAllowed(true);
		versionTable.setColumnSelectionAllowed(false);
		versionTable.setRowSorter(new TableRowSorter(versionTableModel));
		MainApp.getSettings().registerTable(versionTable,
			"Table", "Export_Versions");

		// The group keeps exactly one naming source selected. All three radios share one action
		// command, so picking any of them recomputes the well file names.
		ButtonGroup nbg = new ButtonGroup();
		nbg.add(fromNameRadio);
		nbg.add(fromIdRadio);
		nbg.add(fromFileRadio);
		fromNameRadio.setSelected(true);
		fromNameRadio.setActionCommand("update_output_names");
		fromNameRadio.addActionListener(self);
		fromIdRadio.setActionCommand("update_output_names");
		fromIdRadio.addActionListener(self);
		fromFileRadio.setActionCommand("update_output_names");
		fromFileRadio.addActionListener(self);
		selectDirButton.setActionCommand("choose_output_dir");
		selectDirButton.addActionListener(self);
		filePrefixField.getDocument().addDocumentListener(self);
		fileSuffixField.getDocument().addDocumentListener(self);
		curvePrefixField.getDocument().addDocumentListener(self);
		curveSuffixField.getDocument().addDocumentListener(self);
		outputDirField.getDocument().addDocumentListener(self);
		exportConflictLabel.setHorizontalAlignment(SwingConstants.CENTER);
		exportConflictLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		// Both labels stay hidden and the button disabled until updateExportState decides
		// otherwise.
		exportConflictLabel.setVisible(false);
		nothingToExportLabel.setHorizontalAlignment(SwingConstants.CENTER);
		nothingToExportLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		nothingToExportLabel.setVisible(false);
		exportButton.setEnabled(false);
		exportButton.setActionCommand("export_data");
		exportButton.addActionListener(self);
		setHelpText(translateSimple("t60_MiniHelp"));
		// Each registered key comes back through accept.
		InfoCoordinator.register("106_Loaded_Markers", this);
		InfoCoordinator.register("302_Data_Merged_Wells", this);
		InfoCoordinator.register("303_Data_Included_Curves", this);
		InfoCoordinator.register("304_Data_Common_Curves", this);
		InfoCoordinator.register("306_Data_Markers", this);
		InfoCoordinator.register("329_Data_Run_Finished", this);
		InfoCoordinator.register("999_Project_Ready", this);
	}

	/**
	 * Returns the component that needs the user's attention next, or null. It requires the panel
	 * to be showing and editable, the main frame unlocked, and rows in all three models. It then
	 * checks, in order: no wells, no curves, no versions or a version cell being edited past
	 * column 1, duplicate versions, an empty output directory, and finally the export button or
	 * whichever status label is showing. clickPoint is set to x -1 and y 0, or y 2 for duplicates.
	 */
	@Override
	public final JComponent getComponent ()
	{
		if (isShowing() && isEditable() &&
			MainApp.getInstance().getMainFrame().isUnlocked())
		{
			if (wellTableModel != null && wellTableModel.getRowCount() > 0 &&
				curveTableModel != null && curveTableModel.getRowCount() > 0 &&
				versionTableModel != null &&
				versionTableModel.getRowCount() > 0)
			{
				if (wells.isEmpty())
				{
					clickPoint.x = - 1;
					clickPoint.y = 0;
					return wellTable;
				}

				if (curves.isEmpty())
				{
					clickPoint.x = - 1;
					clickPoint.y = 0;
					return curveTable;
				}

				if (versions.isEmpty() ||
					(versionTable.isEditing() &&
					versionTable.getEditingColumn() > 1))
				{
					clickPoint.x = - 1;
					clickPoint.y = 0;
					return versionTable;
				}

				if (versionTableModel.hasDuplicates())
				{
					clickPoint.x = - 1;
					clickPoint.y = 2;
					return versionTable;
				}

				String text = outputDirField.getText();

				// A blank or whitespace-only directory points back to the text field. Otherwise,
				// when the button is disabled and neither label is showing, the method falls
				// through to null.
				if (IniFile.trimOrDefault(text, "").length() > 0)
				{
					if (exportButton.isEnabled())
						return exportButton;

					if (nothingToExportLabel.isShowing())
						return nothingToExportLabel;

					if (exportConflictLabel.isShowing())
						return exportConflictLabel;
				}
				else
					return outputDirField;
			}
		}

		return null;
	}

	/**
	 * Refreshes wells, version mnemonics and curves from the Project, in that order, because the
	 * curve filter depends on the mnemonics rebuilt just before it.
	 */
	private void reloadData ()
	{
		wellTableModel.setWells(Project.getInstance().getMergedWells());
		updateOutputNames();
		wellTableModel.fireTableDataChanged();

		List commonCurves = Project.getInstance().getCommonCurves();
		List mws = Project.getInstance().getMergedWells();

		// Walks backwards so remove(i) never shifts an entry that has not been checked yet.
		for (int i = selectedMnemonics.size() - 1; i >= 0; i--)
		{
			String mnemonic = (String) selectedMnemonics.get(i);
			boolean found = false;

			// "{Input}" is matched case-insensitively and always kept. Any other mnemonic survives
			// only if some common curve has a series for it in some merged well that is a LasCurve
			// or has data.
			if (!mnemonic.equalsIgnoreCase("{Input}"))
			{
				for (int j = 0; j < commonCurves.size(); j++)
				{
					CommonCurve commonCurve = (CommonCurve) commonCurves.get(j);

					for (int k = 0; k < mws.size(); k++)
					{
						CurveVersion version = commonCurve.getSeries((MergedWell) mws.get
							(k), mnemonic);

						if (version != null)
						{
							if ((version instanceof LasCurve) || version.hasData())
							{
								found = true;
								break;
							}
						}
					}

					if (found)
						break;
				}

				if (! found)
					selectedMnemonics.remove(i);
			}
		}

		// Appends the version name of every usable curve version in every merged well that is not
		// already listed, so earlier mnemonics keep their order and new ones go at the end.
		for (int i = 0; i < mws.size(); i++)
		{
			MergedWell mw = (MergedWell) mws.get(i);
			List list = (mw == null) ? null : mw.getCurves();

			if ((list == null) || list.isEmpty())
				continue;

			for (int j = 0; j < list.size(); j++)
			{
				WellCurve wc = (WellCurve) list.get(j);
				List wcvs = (wc == null) ? null : wc.getCurves();

				if ((wcvs == null) || wcvs.isEmpty())
					continue;

				for (int k = 0; k < wcvs.size(); k++)
				{
					CurveVersion v = (CurveVersion) wcvs.get(k);

					if (v != null)
					{
						String versionName = v.getVersionName();

						if (((v instanceof LasCurve) || v.hasData()))
						{
							if (LasUtils.indexOfString(selectedMnemonics,
								versionName) < 0)
							{
								selectedMnemonics.add(versionName);
							}
						}
					}
				}
			}
		}

		versionTableModel.setVersions(selectedMnemonics);
		versionTableModel.fireTableDataChanged();
		// Curves are first narrowed by LasUtils.filterCurvesWithWells. When any mnemonic is
		// selected, a curve stays only if hasAnyData finds data for those mnemonics in at least
		// one merged well.
		commonCurves = LasUtils.filterCurvesWithWells
			(Project.getInstance().getCommonCurves());

		if ((commonCurves != null) && (! commonCurves.isEmpty()))
		{
			if ((selectedMnemonics != null) && (! selectedMnemonics.isEmpty()))
			{
				List selected = new ArrayList();
				String[] sels = (String[]) selectedMnemonics.toArray(new String[0
					]);

				for (int i = 0; i < commonCurves.size(); i++)
				{
					CommonCurve commonCurve = (CommonCurve) commonCurves.get(i);
					boolean found = false;

					for (int j = 0; ! found && (j < mws.size()); j++)
					{
						if (commonCurve.hasAnyData((MergedWell) mws.get(j),
							sels))
						{
							found = true;
						}
					}

					if (found)
						selected.add(commonCurve);
				}

				commonCurves = selected;
			}
		}

		// Curve names are recomputed after setCurves so the table shows names for the new list.
		curveTableModel.setCurves(commonCurves);
		updateCurveNames();
		curveTableModel.fireTableDataChanged();
	}

	/**
	 * Builds one output file name per merged well from the chosen source, the sanitized file
	 * prefix and suffix, and a ".LAS" extension. Example with prefix "a b" and base "Well 1.las":
	 * sanitizing gives "Well_1.las", the extension is stripped to "Well_1", and because "WELL_1"
	 * does not start with "A_B" the result is "a_bWell_1.LAS".
	 */
	private void updateOutputNames ()
	{
		List mws = Project.getInstance().getMergedWells();
		String filePrefix = sanitizeFileName(filePrefixField.getText());
		String fileSuffix = sanitizeFileName(fileSuffixField.getText());
		String fps = filePrefix.toUpperCase();
		String fss = fileSuffix.toUpperCase();

		if ((mws != null) && (! mws.isEmpty()))
			for (int i = 0; i < mws.size(); i++)
			{
				MergedWell mw = (MergedWell) mws.get(i);

				if (mw == null)
					continue;

				String baseName = null;

				// When the chosen source yields nothing, the name falls back to getName and then
				// to getPreferredName. Only when all three are empty is the well's entry removed.
				if (fromNameRadio.isSelected())
				{
					baseName = mw.getDisplayName();
				}
				else if (fromIdRadio.isSelected())
				{
					baseName = mw.getBaseId();
				}
				else if (fromFileRadio.isSelected())
				{
					List samples = mw.getSamples();

					if ((samples != null) && (! samples.isEmpty()))
					{
						LasFileWell sample = (LasFileWell) samples.get(0);
						LasFile file = (sample == null) ? null
							: sample.getLasFile();
						baseName = (file == null) ? null : file.getName();
					}
				}

				if (LasUtils.isEmpty(baseName))
					baseName = mw.getName();

				if (LasUtils.isEmpty(baseName))
					baseName = mw.getPreferredName();

				if (LasUtils.isEmpty(baseName))
				{
					wellFileNames.remove(mw);
					continue;
				}

				baseName = sanitizeFileName(baseName);

				String bs = baseName.toUpperCase();

				// The extension check is case-insensitive and removes four characters, so ".las"
				// or ".LAS" is never doubled.
				if (bs.endsWith(".LAS"))
				{
					baseName = baseName.substring(0, baseName.length() - 4);
					bs = bs.substring(0, bs.length() - 4);
				}

				// Prefix and suffix checks compare upper-cased text against the base name as it
				// stood before either was added. This keeps "PRE" from being prepended to a name
				// that already starts with "pre".
				if (! LasUtils.isEmpty(filePrefix))
				{
					if (! bs.startsWith(fps))
						baseName = filePrefix + baseName;
				}

				if (! LasUtils.isEmpty(fileSuffix))
				{
					if (! bs.endsWith(fss))
						baseName = baseName + fileSuffix;
				}

				// Sanitized again so that characters in the combined name are also replaced.
				baseName = sanitizeFileName(baseName + ".LAS");
				wellFileNames.put(mw, baseName);
			}

		wellTableModel.fireTableDataChanged();
	}

	/**
	 * Like updateOutputNames, but for curve names: the name itself is not sanitized and gets no
	 * extension. Example: name "GR" with suffix "_x" becomes "GR_x", while "GR_X" stays as is.
	 */
	private void updateCurveNames ()
	{
		List curves = Project.getInstance().getCommonCurves();
		String prefix = sanitizeFileName(curvePrefixField.getText());
		String suffix = sanitizeFileName(curveSuffixField.getText());
		String ps = prefix.toUpperCase();
		String ss = suffix.toUpperCase();

		if ((curves != null) && (! curves.isEmpty()))
			for (int i = 0; i < curves.size(); i++)
			{
				CommonCurve curve = (CommonCurve) curves.get(i);

				if (curve == null)
					continue;

				String name = curve.getName();

				if (LasUtils.isEmpty(name))
				{
					curveFileNames.remove(curve);
					continue;
				}

				String ns = name.toUpperCase();

				if (! LasUtils.isEmpty(prefix))
				{
					if (! ns.startsWith(ps))
						name = prefix + name;
				}

				if (! LasUtils.isEmpty(suffix))
				{
					if (! ns.endsWith(ss))
						name = name + suffix;
				}

				curveFileNames.put(curve, name);
			}

		curveTableModel.fireTableDataChanged();
	}

	final void updateExportState ()
	{
		// Editing a version cell past column 1 holds everything back until the edit ends.
		boolean editing = ((versionTable.isEditing() &&
			(versionTable.getEditingColumn() > 1)));
		boolean hasWells = (! wells.isEmpty());
		boolean hasCurves = (! curves.isEmpty());
		boolean hasVersions = (! versions.isEmpty());
		boolean enabled = (hasWells && hasCurves &&
			hasVersions);
		boolean duplicates = versionTableModel.hasDuplicates();
		boolean hasData = false;

		// Searches curves, then versions, then wells for the first series that is a LasCurve or
		// has data; the labelled break stops all three loops at once.
		if (!wells.isEmpty() && !curves.isEmpty() && !versions.isEmpty())
		{
			search: for (int i = 0; i < curves.size(); i++)
			{
				CommonCurve commonCurve = (CommonCurve) curves.get(i);

				if (commonCurve != null)
				{
					for (int n = 0; n < versions.size(); n++)
					{
						String mnemonic = (String) versions.get(n);

						if (LasUtils.hasText(mnemonic))
							for (int j = 0; j < wells.size(); j++)
							{
								CurveVersion version = commonCurve
									.getSeries((MergedWell) wells.get
									(j), mnemonic);

								if (version != null)
								{
									if ((version instanceof LasCurve) ||
										version.hasData())
									{
										hasData = true;
										break search;
									}
								}
							}
					}
				}
			}
		}

		// The UI updates are chained on the event thread. "Nothing to export" shows when the lists
		// are filled but no data is found. The conflict label shows when data exists but versions
		// are duplicated. Export is enabled only with data and no duplicates. notifyChange runs
		// after all three.
		SwingUtilities.invokeLater(new TaskChain(
			new VisibilityUpdateTask(nothingToExportLabel, ((! editing) &&
			enabled && (! hasData))),
			new VisibilityUpdateTask(exportConflictLabel, ((! editing) &&
			enabled && hasData && duplicates)),
			new EnabledUpdateTask(exportButton, ((! editing) && hasData &&
			(! duplicates))), () -> notifyChange()));
	}

	/**
	 * Trims the text, then replaces whitespace, path separators, quotes and wildcard or
	 * redirection characters with underscores, so "My:Well?" becomes "My_Well_".
	 */
	private static String sanitizeFileName (String string)
	{
		String s = IniFile.trimOrDefault(string, "");

		s = s.replace('\t', '_');
		s = s.replace('\f', '_');
		s = s.replace(' ', '_');
		s = s.replace('\\', '_');
		s = s.replace('"', '_');
		s = s.replace('\'', '_');
		s = s.replace('/', '_');
		s = s.replace(':', '_');
		s = s.replace('*', '_');
		s = s.replace('?', '_');
		s = s.replace('<', '_');
		s = s.replace('>', '_');
		s = s.replace('|', '_');
		return s;
	}

	private static void writeSection (PrintWriter writer, List lines,
		String label)
	{
		LasUtils.writeLasSection(writer, lines, label);
	}

	/**
	 * Commands are lower-cased before matching. Every branch ends in notifyChange, and any
	 * exception is logged rather than rethrown.
	 */
	@Override
	public final void actionPerformed (ActionEvent a)
	{
		try
		{
			String cmd = a.getActionCommand().toLowerCase();

			if ("update_output_names".equals(cmd))
			{
				updateOutputNames();
			}
			else if ("choose_output_dir".equals(cmd))
			{
				CurveExportPanel self = this;

				try
				{
					File dp = Project.getInstance().getDefaultDir
						(8);
					JFileChooser fileChooser = null;

					fileChooser = new JFileChooser(dp);
					fileChooser.setAcceptAllFileFilterUsed(true);
					fileChooser.setCurrentDirectory(dp);
					fileChooser.setDialogTitle(translateRaw
						("t60_Ttl_SelectOutputDir"));
					fileChooser.setFileSelectionMode
						(JFileChooser.DIRECTORIES_ONLY);
					fileChooser.setMultiSelectionEnabled(false);
					MainApp.getInstance().getMainFrame().resizeFonts(
						fileChooser, 0, false);

					// The chosen directory is stored only if it really is a directory. It then
					// becomes the new default 8 and is shown as a canonical path, and that edit
					// reaches onTextChanged.
					int ret = fileChooser.showOpenDialog(self);

					if (ret == JFileChooser.APPROVE_OPTION)
					{
						File file = fileChooser.getSelectedFile();

						if (file.isDirectory())
						{
							Project.getInstance().setDefaultDir
								(8, file);
							self.outputDirField.setText(LasUtils
								.canonicalPathOf(file));
						}
					}
				}
				catch (Exception e)
				{
					AppLog.logException("mgH.JGLg*p;%EmG)InZJ6jO1y)'^.wWmcR|Pt?_;", e);
				}
			}
			else if ("include_wells".equals(cmd))
			{
				setWellsIncluded(true);
			}
			else if ("exclude_wells".equals(cmd))
			{
				setWellsIncluded(false);
			}
			else if ("export_data".equals(cmd))
			{
				// Blocks a second export while the earlier task is still running.
				if ((exportRunner == null) || !exportRunner.isRunning())
				{
					exportRunner = new CurveRefreshTask(this);
					TaskRunner.executeTracked(exportRunner);
					TaskRunner.yieldOccasionally(1.0);
				}
			}

			notifyChange();
		}
		catch (Exception e)
		{
			AppLog.logException("OI*t,$.L Wo&-N!4^;+vK0qZ{XDMAT7:n*Gqm@S|", e);
		}
	}

	/**
	 * Sets the column-0 value of every highlighted well row to TRUE or FALSE; with nothing
	 * selected it does nothing.
	 */
	private void setWellsIncluded (boolean included)
	{
		int[] selected = wellTable.getSelectedRows();
		Boolean value = included ? Boolean.TRUE : Boolean.FALSE;

		if ((selected != null) && (selected.length > 0))
			for (int i = 0; i < selected.length; i++)
			{
				int modelRow = wellTable.convertRowIndexToModel
					(selected[i]);

				wellTableModel.setValueAt(value, modelRow, 0);
			}
	}

	@Override
	public final void insertUpdate (DocumentEvent e)
	{
		onTextChanged(e);
	}

	@Override
	public final void removeUpdate (DocumentEvent e)
	{
		onTextChanged(e);
	}

	/**
	 * Prefix and suffix fields recompute the matching names. Any other document, such as the
	 * output directory, only triggers notifyChange.
	 */
	private void onTextChanged (DocumentEvent e)
	{
		try
		{
			Document doc = null;

			if ((doc = e.getDocument()) == null)
				return;

			if (doc.equals(filePrefixField.getDocument())
				|| doc.equals(fileSuffixField.getDocument()))
			{
				updateOutputNames();
			}
			else if (doc.equals(curvePrefixField.getDocument()) ||
				doc.equals(curveSuffixField.getDocument()))
			{
				updateCurveNames();
			}
			else
			{
				notifyChange();
			}
		}
		catch (Exception e2)
		{
			AppLog.logException
				("gaB-D<Fd8o(>Ef9LvSC/cH*rt5i`0PfRyc  @t5Z5", e2);
		}
	}

	/**
	 * Include and exclude are enabled only while at least one well row is selected and the panel
	 * is editable.
	 */
	@Override
	public final void valueChanged (ListSelectionEvent e)
	{
		try
		{
			if (wellTable.getSelectionModel().equals(e.getSource()))
			{
				int[] selected = wellTable.getSelectedRows();
				boolean enabled = ((selected != null) &&
					(selected.length > 0));

				includeButton.setEnabled(enabled && isEditable());
				excludeButton.setEnabled(enabled && isEditable());
			}

			notifyChange();
		}
		catch (Exception e2)
		{
			AppLog.logException("'!a#c[eBg5Yy{{X^qaM\"fH1TSLim99Y.Ns'K]?~=T", e2);
		}
	}

	@Override
	public final void accept (Object key, Object value)
	{
		// A context message naming the key is sent asynchronously before the base class handles
		// it.
		MessageBuilder.of("005_Context",
			"M3_6_0_CurveExportPanel: " + key).setRetries(-
			3).setSync(false).send();
		super.accept(key, value);

		try
		{
			if ("106_Loaded_Markers".equals(key) ||
				"302_Data_Merged_Wells".equals(key) ||
				"303_Data_Included_Curves".equals(key) ||
				"304_Data_Common_Curves".equals(key) ||
				"306_Data_Markers".equals(key) ||
				"329_Data_Run_Finished".equals(key))
			{
				// Both key groups do the same refresh, deferred to the event thread because
				// reloadData and updateExportState touch Swing models and components.
				SwingUtilities.invokeLater(() ->
				{
					reloadData();
					updateExportState();
				});
			}
			else if ("999_Project_Ready".equals(key))
			{
				SwingUtilities.invokeLater(() ->
				{
					reloadData();
					updateExportState();
				});
			}

			// Runs at once, before the deferred refresh has happened.
			notifyChange();
		}
		catch (Exception e)
		{
			AppLog.logException("uoP;RJTrF}6LStGZ%aQ=qV8!}de0ou{Ipb!!SpC", e);
		}
	}

	/**
	 * Recomputes export state only for single-row UPDATE events on column 0 of any model or beyond
	 * column 1 of the version model. fireTableDataChanged sends all columns and rows 0 to
	 * Integer.MAX_VALUE, so the bulk refreshes in reloadData and the name methods pass this filter
	 * by.
	 */
	@Override
	public final void tableChanged (TableModelEvent e)
	{
		try
		{
			if ((e.getColumn() == 0) ||
				((e.getSource() == versionTableModel) &&
				(e.getColumn() > 1)))
			{
				if ((e.getFirstRow() == e.getLastRow()) &&
					(e.getType() == TableModelEvent.UPDATE))
				{
					updateExportState();
				}
			}
		}
		catch (Exception e2)
		{
			AppLog.logException("d^?*A9Ca5l%;Bc6IsP@,`E'oW2!,Lww8l-Re2", e2);
		}
	}

	// Writes one LAS file per included well into the output directory.
	final void exportCurves ()
	{
		// The timestamp keeps each run's progress id apart, and the finally block ends that
		// progress even after an early return.
		String taskId = "M3_6_0_CurveExportPanel.exportCurves@" +
			System.currentTimeMillis();

		try
		{
			if ((wells != null) && !wells.isEmpty() && (curves != null) &&
				!curves.isEmpty() && (versions != null) && !versions.isEmpty())
			{
				String dirName = outputDirField.getText();
				int existing = 0;

				// Counting stops at two because only one-versus-several matters for the replace
				// prompt's wording.
				for (int i = 0; i < wells.size(); i++)
				{
					MergedWell mw = (MergedWell) wells.get(i);
					String fileName = (mw == null) ? null
						: (String) wellFileNames.get(mw);

					if (LasUtils.hasText(fileName) &&
						new File(dirName, fileName).exists())
					{
						existing++;
					}

					if (existing > 1)
						break;
				}

				if (existing > 0)
				{
					int answer = MainApp.getInstance().getMainFrame()
						.showConfirmDialog(this,
						translateRaw(existing == 1 ? "t60_Msg_ReplaceFile"
						: "t60_Msg_ReplaceFiles"),
						translateRaw(existing == 1 ? "t60_Ttl_ReplaceFile"
						: "t60_Ttl_ReplaceFiles"), 0, 3);

					// Any answer other than 0 cancels the whole export before anything is written.
					if (answer != 0)
						return;
				}

				File dir = new File(dirName);

				// The directory is checked again after mkdirs because creation can fail silently.
				if (! dir.isDirectory())
					dir.mkdirs();

				if (! dir.isDirectory())
				{
					MainApp.getInstance().getMainFrame().showMessageDialog(this,
						translateRaw("t60_Msg_CannotWriteDir"),
						translateRaw("t60_Ttl_CannotWriteDir"), 0);
					return;
				}

				// The progress total is one step per well plus a final step for the done message.
				AppLog.startProgress(taskId, wells.size() + 1);
				TaskRunner.yieldOccasionally(1.0);

				List lines = null;
				int exported = 0;

				for (int i = 0; i < wells.size(); i++)
				{
					AppLog.progressMessage(taskId, "t60_Prog_ExportingWell",
						new Object[] { String.valueOf(i) });
					TaskRunner.yieldOccasionally(1.0);

					MergedWell mw = (MergedWell) wells.get(i);
					String fileName;

					// Wells without data for the chosen curves and versions, or without a file
					// name, are skipped, and progress does not advance for them.
					if (LasUtils.hasAnyData(mw, curves, versions) &&
						! LasUtils.isEmpty(fileName = (mw == null) ? null
						: (String) wellFileNames.get(mw)))
					{
						File file = new File(dir, fileName);
						PrintWriter writer = new PrintWriter(new BufferedWriter(
							new FileWriter(file)));

						TaskRunner.yieldOccasionally(1.0);
						// The previous lines list is passed back in for each well, with the header
						// and parameter options read from the check boxes.
						lines = LasUtils.buildLasLines(mw, lines,
							extraHeadersCheck.isSelected(),
							paramsCheck.isSelected());
						TaskRunner.yieldOccasionally(1.0);
						// Sections are written in a fixed order: ~V, ~W, optional ~P, optional
						// tops, then the curve data with the curve and version name maps.
						writeSection(writer, lines, "~V");
						TaskRunner.yieldOccasionally(1.0);
						writeSection(writer, lines, "~W");
						TaskRunner.yieldOccasionally(1.0);

						if (paramsCheck.isSelected())
							writeSection(writer, lines, "~P");

						TaskRunner.yieldOccasionally(1.0);

						if (topsCheck.isSelected())
							LasUtils.writeTops(writer, mw);

						TaskRunner.yieldOccasionally(1.0);
						LasUtils.writeLasData(writer, mw, curves, versions,
							curveFileNames, versionFileNames);
						TaskRunner.yieldOccasionally(1.0);
						writer.flush();
						writer.close();
						AppLog.setProgress(taskId, i + 1);
						TaskRunner.yieldOccasionally(1.0);
						exported++;
					}
				}

				AppLog.progressMessageAt(taskId, "t60_Prog_DoneExporting",
					wells.size() + 1);
				TaskRunner.yieldOccasionally(1.0);

				// The final message uses the singular text for one file and the formatted count
				// otherwise, and is shown only when at least one file was written.
				if (exported > 0)
				{
					MainApp.getInstance().getMainFrame().showMessageDialog(this,
						exported == 1 ? translateRaw("t60_Msg_ExportedFile")
						: formatAlt("t60_Msg_ExportedFiles",
						String.valueOf(exported)),
						translateRaw("t60_Ttl_Exported"), 1);
				}
			}
		}
		catch (Exception e)
		{
			AppLog.logException("B<|g~v!?rJbx As'Q.}i>#dM&M 3]:V*ay0Ro", e);
		}
		finally
		{
			AppLog.endProgress(taskId);
		}
	}
}
