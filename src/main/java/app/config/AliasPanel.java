package app.config;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.BadLocationException;

import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.coordinator.MessageBuilder;
import app.coordinator.PairCallback;
import app.cuda.TaskChain;
import app.curve.CommonCurve;
import app.curve.Project;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.curve2.ScaleType;
import app.curve2.TaskRunner;
import app.curve2.WellMerger;
import app.icon.MarkupListCellRenderer;
import app.ini.IniFile;
import app.memory.MathUtil;

/**
 * Subscriptions of this component:
 * <pre>
 * 	103_Loaded_Included_Curves
 *
 * 	303_Data_Included_Curves: Update curve-list and alias-text, forward common curves
 *
 * 	104_Loaded_Common_Curves: Update curve-list and alias-text
 *
 * 	304_Data_Common_Curves: Remember alias text of current common curves
 * </pre>
 * <p>
 * Messages sent by this component:
 * <pre>
 * 	304_Data_Common_Curves: Current common curves
 * </pre>
 */
public final class AliasPanel extends BasePanel
	implements PairCallback, ActionListener, ListSelectionListener {
	/**
	 * Last imported or exported file
	 */
	private File currentFile = null;
	/**
	 * Timer interval for automatic saving
	 */
	private int autoSaveDelay = -1;

	/**
	 * Time of most recent save
	 */
	private volatile long lastSaveTime = -1;
	/**
	 * Time of most recent text change
	 */
	private volatile long lastEditTime = -1;
	/**
	 * Text has changed and waits to be automatically saved
	 */
	private volatile boolean dirty = false;
	/**
	 * Countdown before automatically save
	 */
	private Timer saveTimer = null;

	/**
	 * Text has been accepted by all data handlers?
	 */
	private volatile boolean applied = false;
	/**
	 * Alias text of the most recently loaded or distributed common curves
	 */
	private volatile String savedText = null;
	/**
	 * Text that is used to check if everything was applied
	 */
	private volatile String compareText = null;

	/**
	 * Editor that displays the curve names
	 */
	private JTextArea editor = null;
	/**
	 * Label that is showing currently opened or saved file
	 */
	private JLabel fileLabel = null;
	/**
	 * List of common curve names
	 */
	private JList curveList = null;

	/**
	 * Insert selected curve names into {@link #editor}
	 */
	private JButton insertButton = null;
	/**
	 * Add standard alias definitions
	 */
	private JButton standardButton = null;
	/**
	 * Refresh aligns alias definitions with current curve names
	 */
	private JButton autoAliasButton = null;
	/**
	 * Remove definitions for curves that are not part of active project
	 */
	private JButton simplifyButton = null;
	/**
	 * Apply aliases, or all, if editor text was modified
	 */
	private JButton applyButton = null;
	/**
	 * Open file to replace text of editor
	 */
	private JButton loadButton = null;

	/**
	 * Create panel
	 */
	public AliasPanel() {
		super("g1_Grp_InputData ... t14_Tab_CommonCurveNames", 14);
		final AliasPanel self = this;
		setLayout(new BorderLayout());
		self.setBorder(new EmptyBorder(8, 8, 8, 8));
		final JPanel editBox = new JPanel();
		final JLabel lblCurveAliasesHeadline = styleLabel(new JLabel(),
			"t14_Lbl_Headline", null, null);
		self.editor = new JTextArea("AI       = AIMP\n"
			+ "CALI     = CAPD HCAL CALS CAL C1 C13 C2 C24 DIA1 DIA2 CY CALI_DT CALI_DLL CALI_DIL CALI_RES CALI_POR CADF\n"
			+ "CGR      = GCGR HCGR GRKT GRS KTH\n"
			+ "DRHO     = HDRH HDRA ZCOR DCOR\n"
			+ "DT       = DTC1 DTC DTL AC BHC DELT DT4P DTCO DT5 DTP DTLN DTC3 DT_PRED DTC1_PRED DT4P_PRED DTCO_PRED DT5_PRED\n"
			+ "DTS      = DT4S\n"
			+ "GR       = GR_NUC GR_DEN GRPD GR_DT GR_AIT GR_DIL GR_IL GR_DLL GRLL GRSG HSGR HGR EHGR SGR GRD GRI GRL GRR GRNC CGR GAMM ECGR\n"
			+ "ILD      = R+ RT HDRS AHO90 AHT90 AO90 AT90 AF90 IDVR IDER IDPH RILD RIPD LL3 RLL3 LLD HRLD HLLD RD DLL LGRD LG RLG\n"
			+ "ILM      = HMRS IMVR IMER IMPH RILM RIPM AT30 FOC FL LLS HRLS HLLS RS SLL SGRD SG RSG SN RSN\n"
			+ "MNOR     = MNRL\n"
			+ "MSFL     = MLL RXO8 RXOZ RMLL MGRD MG MGL RXO SFL SFLU SFLA RSFL LL8U LL8A LL8 RLL8 LL3 RLL3 DFL RDFL SN FOC RFOC FL SFE\n"
			+ "NPHI     = NPRL CN CNC TNPH SNP PORS HTNP NPOR\n"
			+ "PEF      = PEDF PE F8 PEFZ\n"
			+ "PHIE     = PIGN\n"
			+ "PHIT     = PIGT\n" + "POTA     = GRPO HFK K\n"
			+ "RHOB     = RHO8 RHOZ NRHO ZDEN DEN RHO\n"
			+ "RHOG     = RHOM\n" + "SP       = SPLL SPSB\n"
			+ "SW       = SWT\n" + "SWE      = SUWI\n"
			+ "THOR     = GRTH HTHO TH\n" + "URAN     = GRUR HURA UR\n"
			+ "VPVS     = VP_VS\n");
		final JScrollPane editorScroll = new JScrollPane(
			self.editor);
		final JPanel btnTopRow = new JPanel();
		self.standardButton = (JButton) styleButton(new JButton(),
			"t14_Btn_AddStandard", null, null);
		self.autoAliasButton = (JButton) styleButton(new JButton(),
			"t14_Btn_AutoAlias", null, null);
		self.simplifyButton = (JButton) styleButton(
			new JButton(), "t14_Btn_Simplify", null, null);
		self.applyButton = (JButton) styleButton(new JButton(),
			"t14_Btn_Apply", null, null);
		btnTopRow.add(self.standardButton);
		btnTopRow.add(self.autoAliasButton);
		btnTopRow.add(self.simplifyButton);
		btnTopRow.add(self.applyButton);
		final JPanel fileBottomRow = new JPanel();
		self.loadButton = (JButton) styleButton(new JButton(),
			"t14_Btn_LoadFile", null, null);
		final JButton saveButton = (JButton) styleButton(new JButton(),
			"t14_Btn_SaveFile", null, null);
		final JButton saveAsButton = (JButton) styleButton(new JButton(),
			"t14_Btn_SaveFileAs", null, null);
		self.fileLabel = styleLabel(new JLabel(),
			"t14_Val_NoFileLoaded", null, null);
		fileBottomRow.setLayout(new FlowLayout(FlowLayout.LEADING));
		fileBottomRow.add(self.loadButton);
		fileBottomRow.add(saveButton);
		fileBottomRow.add(saveAsButton);
		fileBottomRow.add(self.fileLabel);
		final JPanel btnBox = new JPanel();
		btnBox.setLayout(new GridLayout(2, 1));
		btnBox.setBorder(new EmptyBorder(4, 8, 4, 8));
		btnBox.add(btnTopRow);
		btnBox.add(fileBottomRow);
		editBox.setLayout(new BorderLayout());
		editBox.setBorder(new EmptyBorder(4, 4, 4, 4));
		editBox.add(BorderLayout.NORTH, lblCurveAliasesHeadline);
		editBox.add(BorderLayout.CENTER, editorScroll);
		editBox.add(BorderLayout.SOUTH, btnBox);

		final JPanel curveListBox = new JPanel();
		final JLabel lblKnownCurves = styleLabel(new JLabel(),
			"t14_Lbl_KnownCurves_text", null, null);
		self.curveList = new JList();
		final JScrollPane curveListScroll = new JScrollPane(
			self.curveList);
		final JPanel insertBox = new JPanel();
		self.insertButton = (JButton) styleButton(new JButton(),
			"t14_Btn_InsertCurves_text", null, null);
		insertBox.add(self.insertButton);
		curveListBox.setLayout(new BorderLayout());
		curveListBox.setBorder(new EmptyBorder(32, 4, 96, 4));
		curveListBox.add(BorderLayout.NORTH, lblKnownCurves);
		curveListBox.add(BorderLayout.CENTER, curveListScroll);
		curveListBox.add(BorderLayout.SOUTH, insertBox);

		final JSplitPane mainSplit = new JSplitPane(
			JSplitPane.HORIZONTAL_SPLIT, editBox, curveListBox);
		self.add(BorderLayout.CENTER, mainSplit);
		mainSplit.setDividerLocation(500);
		MainApp.getSettings().registerComponent(mainSplit, "Split",
			"Common_Curve_Names");

		// Editor
		lblCurveAliasesHeadline.setHorizontalAlignment(SwingConstants.CENTER);
		// The listener is added only after the default text is set, so that text does not start an
		// auto-save or a validation.
		self.editor.getDocument().addDocumentListener(self);
		self.editor.setLineWrap(false);
		self.editor.setWrapStyleWord(false);

		// List of names
		lblKnownCurves.setHorizontalAlignment(SwingConstants.CENTER);
		self.curveList.addListSelectionListener(self);
		self.curveList.setCellRenderer(new MarkupListCellRenderer(
			value -> LasUtils.formatCurveName(String.valueOf(value), ScaleType.LOG_SCALE)));

		self.standardButton.setActionCommand("standard_aliases");
		self.autoAliasButton.setActionCommand("detect_aliases");
		self.simplifyButton.setActionCommand("simplify_aliases");
		self.applyButton.setActionCommand("apply");
		self.loadButton.setActionCommand("file_load");
		saveButton.setActionCommand("file_save");
		saveAsButton.setActionCommand("file_saveas");
		self.insertButton.setActionCommand("insert_curves");

		self.standardButton.addActionListener(self);
		self.autoAliasButton.addActionListener(self);
		self.simplifyButton.addActionListener(self);
		self.applyButton.addActionListener(self);
		self.loadButton.addActionListener(self);
		saveButton.addActionListener(self);
		saveAsButton.addActionListener(self);
		self.insertButton.addActionListener(self);

		self.actionButton = self.applyButton;
		// Stays disabled until a curve is selected in the list.
		self.insertButton.setEnabled(false);
		setHelpText(translateSimple("t14_MiniHelp"));
		InfoCoordinator.register("103_Loaded_Included_Curves", this);
		InfoCoordinator.register("303_Data_Included_Curves", this);
		InfoCoordinator.register("104_Loaded_Common_Curves", this);
		InfoCoordinator.register("304_Data_Common_Curves", this);
	}

	@Override
	protected final void onEditableChanged() {
		// Enabling or disabling the controls runs on the event thread.
		SwingUtilities.invokeLater(new TaskChain(
			new MultiEnabledUpdateTask(isEditable(), editor,
				insertButton, standardButton, autoAliasButton,
				simplifyButton, applyButton, loadButton)));
	}

	/**
	 * Trigger automatic save
	 */
	private void scheduleAutoSave() {
		// The timer fires 1200 ms after the most recent edit. It does not repeat, it coalesces
		// queued events, and restart() pushes the deadline back on every keystroke. Its action
		// command "tmr_save" routes the event into actionPerformed.
		lastEditTime = Math.max(lastEditTime,
			System.currentTimeMillis());
		dirty = true;
		if (null == saveTimer) {
			final AliasPanel self = this;
			autoSaveDelay = 1200;
			self.lastEditTime = -1L;
			self.lastSaveTime = -1L;
			self.saveTimer = new Timer(self.autoSaveDelay, self);
			self.saveTimer.setActionCommand("tmr_save");
			self.saveTimer.setRepeats(false);
			self.saveTimer.setCoalesce(true);
		}
		saveTimer.restart();
	}

	/**
	 * Cancel automatic save
	 */
	private void cancelAutoSave() {
		lastSaveTime = Math.max(lastSaveTime,
			System.currentTimeMillis());
		dirty = false;
		if (null != saveTimer) {
			saveTimer.stop();
		}
	}

	/**
	 * Generate first part of alias definition, assigning additional names
	 * to the given curve name.<br>
	 * Skips empty and repeated entries and (if given a valid lookup-set)
	 * any alias that is not contained in that set.
	 *
	 * @param parts
	 *            Curve name an aliases
	 * @param toss
	 *            Optionally allowed values for auxiliary aliases
	 * @return Alias definition for given curve name
	 */
	private String buildLine(String[] parts, Set toss) {
		if ((null != parts) && (parts.length > 0)) {
			StringBuilder sb = new StringBuilder("");
			for (int i = 0; i < parts.length; i++) {
				String p = parts[i];
				// The first entry is always kept as the main name. Later entries are dropped if
				// empty or already seen earlier (ignoring case), and, when toss is given, if they
				// are not in toss. toss.contains is case-sensitive, so both sides must share a
				// case, and pruneAliases upper-cases both. Example: GR, GRD, gr, X with toss {GRD}
				// gives "GR = GRD".
				if (LasUtils.hasText(p)
					&& ((0 == i) || !containsBefore(p, parts, i))
					&& ((0 == i) || (null == toss)
						|| toss.contains(p))) {
					if (0 == i) {
						sb.append(p); // Main curve name
					} else if (sb.indexOf(" = ") < 0) {
						sb.append(" = ").append(p); // First kept alias
					} else {
						sb.append(" ").append(p); // Auxiliary aliases
					}
				}
			}
			if (sb.length() > 0) {
				return sb.toString();
			}
		}
		return null;
	}

	/**
	 * Generate tidy list of all alias-definitions. Taking all available
	 * aliases for each established curve name and discarding all auxiliary
	 * aliases that do not reference any of the names used in the given
	 * lookup-set (if set is not applied, all known aliases will be
	 * included).
	 *
	 * @param dict
	 *            Previously parsed text with aliases
	 * @param toss
	 *            Optionally allowed values for auxiliary aliases
	 * @return Text representation of all aliases
	 */
	private String buildText(Map dict, Set toss) {
		if (dict.size() <= 0) {
			return ""; // No dictionary, no alias list
		}
		List<String> toplist = new ArrayList<>(dict.keySet());
		String line = null;
		Collections.sort(toplist);
		final StringBuilder ret = new StringBuilder("");
		for (String top : toplist) {
			if (LasUtils.hasText(
				(line = buildLine((String[]) dict.get(top), toss)))) {
				ret.append(line).append("\n");
			}
		}
		return ret.toString().trim();
	}

	/**
	 * Test if the given value already is part of given name definition
	 *
	 * @param val
	 *            Value that is looked for
	 * @param names
	 *            Group of names and aliases
	 * @param len
	 *            Number of leading entries to check, negative for all
	 * @return Given string is included in set
	 */
	private static boolean containsBefore(String val, String[] names,
		int len) {
		if (LasUtils.isEmpty(val)) {
			// Treating an empty value as already present makes callers drop it like a repeat.
			return true; // Never include empty names
		}
		if ((null == names) || (names.length <= 0)) {
			return false; // Empty sets contain nothing
		}
		val = MathUtil.normalize(val);
		// A negative len checks every entry, and a larger len is clipped to the array length. The
		// comparison ignores case, and only val is normalized.
		int max = (len < 0) ? names.length : Math.min(len, names.length);
		for (int i = 0; i < max; i++) {
			// Always ignore case
			if (val.equalsIgnoreCase(names[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Test if all given values are already part of the given name
	 * definition
	 *
	 * @param names
	 *            Group of names and aliases
	 * @param values
	 *            Values that are looked for
	 * @return Nothing of the given values is missing
	 */
	private static boolean containsAll(String[] names, String[] values) {
		// With no names to search, values count as contained only if all of them are blank.
		if ((null == values) || (values.length <= 0)) {
			return true;
		}
		if ((null != names) && (names.length > 0)) {
			for (String v : values) {
				if (!containsBefore(v, names, -1)) {
					return false;
				}
			}
			return true;
		}
		for (String v : values) {
			if (LasUtils.hasText(v)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Parse all lines of text, store the aliases in the dictionary
	 *
	 * @param text
	 *            Editor content
	 * @param dict
	 *            Dictionary that collects the aliases
	 * @return Dictionary was changed
	 */
	private boolean addAliases(String text, Map dict) {
		if (LasUtils.isEmpty(text)) {
			return false;
		}
		text = MathUtil.normalize(text).toUpperCase();
		// Splitting on vertical whitespace collapses runs of blank lines. The characters replaced
		// below all act as separators, so "GR = A, B" and "GR A B" parse alike.
		final String[] lines = text.split("\\v+");
		String core = null;
		String[] defs = null;
		boolean added = false;
		if ((null != lines) && (lines.length > 0)) {
			for (int i = 0; i < lines.length; i++) {
				core = MathUtil.normalize(lines[i]).toUpperCase();
				core = core.replace(',', ' ');
				core = core.replace(';', ' ');
				core = core.replace('=', ' ');
				core = core.replace('<', ' ');
				core = core.replace('>', ' ');
				core = core.replace('(', ' ');
				core = core.replace(')', ' ');
				core = core.replace('[', ' ');
				core = core.replace(']', ' ');
				core = core.replace('{', ' ');
				core = core.replace('}', ' ');
				if (!LasUtils.hasText(core)) {
					continue; // Line is empty
				}
				defs = core.split("\\s+");
				int j = 0, good = 0;
				// Each entry is visited once, removed ones are shifted out
				for (int n = 0; n < defs.length; n++) {
					core = defs[j];
					if ((LasUtils.isEmpty(core))
						|| ((j > 0) && (j < defs.length)
						&& containsBefore(core, defs, j))) {
						for (int k = j + 1; k < defs.length; k++) {
							defs[k - 1] = defs[k];
							defs[k] = null;
						}
					} else {
						j++;
						good++;
					}
				}
				// Trims the array to the kept entries so the nulls left behind by shifting are not
				// stored.
				if (good < defs.length) {
					final String[] tmp = new String[good];
					System.arraycopy(defs, 0, tmp, 0, good);
					defs = tmp;
				}
				if ((null != defs) && (defs.length > 0)) {
					// An existing definition for the same main name is extended only with entries
					// it does not already hold. Example: "GR = A" followed by "GR B A" yields GR A
					// B. Otherwise the parsed line becomes the entry.
					String[] old = (String[]) dict.get(defs[0]);
					if ((null != old) && (old.length > 0)) {
						if (!AliasPanel.containsAll(old, defs)) {
							for (int k = 0; k < defs.length; k++) {
								core = defs[k];
								if (!LasUtils.isEmpty(core)
									&& !containsBefore(
									(core = MathUtil.normalize(
										core).toUpperCase()),
									old, -1)) {
									if ((null != old)
										&& (old.length > 0)) {
										String[] tmp = new String[old.length + 1];
										System.arraycopy(old, 0,
											tmp, 0, old.length);
										tmp[tmp.length - 1] = core;
										old = tmp;
									} else {
										old = new String[]{core};
									}
								}
							}
							dict.put(defs[0], old);
							added = true;
						}
					} else {
						dict.put(defs[0], defs);
						added = true;
					}
				}
			}
		}
		return added;
	}

	/**
	 * Parse all known curve names. Align the alias definitions, merge
	 * aliases for common curves.
	 *
	 * @param text
	 *            Alias definitions to complete
	 * @return Completed and aligned curve names text
	 */
	private String alignAliases(String text) {
		if (LasUtils.isEmpty(text)) {
			// Rebuild from scratch;
			return buildKnownCurveText();
		}
		final List<CommonCurve> cur = new ArrayList<>(Project
			.getInstance().getCommonCurves());
		if (cur.isEmpty()) {
			return text; // No need to do anything
		}

		String alias = "";
		String upper = text.toUpperCase();
		String[] org = text.split("\\v+");
		int lineNums = 0;
		String[] lines = upper.split("\\v+");
		/*
		 * Lookup tables: keys are curve names in upper-case, entries
		 * have name and concatenated alias
		 */
		HashMap<String, String> aliases = null;
		HashMap<String, String> values = null;
		boolean hasDupes = false;
		int maxLen = 0;
		// The first '=' splits a line into name and aliases. The first spelling of a name is kept,
		// and the alias parts of repeated names are concatenated, each with a leading space.
		for (String l : org) { // The original text was analyzed first
			if (LasUtils.hasText(
				(l = IniFile.trimOrDefault(l, "")))) {
				alias = "";
				String name = "";
				lineNums = l.indexOf('=');
				if (0 == lineNums) { // No curve name
					if (l.length() > 1) {
						alias = l.substring(1).trim();
					}
				} else if (lineNums == (l.length() - 1)) { // No value
					name = l.substring(0, lineNums).trim();
				} else if (lineNums > 0) {
					alias = l.substring(lineNums + 1).trim();
					name = l.substring(0, lineNums).trim();
				} else {// No equal-sign
					name = l.trim();
				}
				upper = name.toUpperCase();
				alias = (alias.length() > 0) ? (" " + alias) : alias;
				if (null == aliases) {
					aliases = new HashMap<>(org.length);
				}
				if (null == values) {
					values = new HashMap<>(org.length);
				}
				if (aliases.containsKey(upper)) {
					hasDupes = true;
				}
				maxLen = Math.max(maxLen, upper.length());
				aliases.putIfAbsent(upper, name);
				values.merge(upper, alias,
					(a, b) -> a.concat(b));
			}
		}
		// This runs when a name appeared on more than one line. The text is rebuilt sorted by
		// upper-case name, with all aliases of that name merged into one line and names padded to
		// the longest one. Example: "GR = A", "gr = B" and "SP" become "GR = A B" and "SP". org
		// and lines are re-split together so their indices stay aligned.
		if (hasDupes && (null != aliases) && !aliases.isEmpty()
			&& (null != values) && !values.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			List<String> sorted = new ArrayList<>(aliases.keySet());
			Collections.sort(sorted);
			for (String u : sorted) {
				String l = aliases.get(u);
				alias = values.get(u);
				sb.append(l);
				if (LasUtils.hasText(alias)) {
					for (int j = maxLen - l.length(); j > 0; j--) {
						sb.append(' ');
					}
					sb.append(" = ");
					sb.append(alias.trim());
				}
				sb.append('\n');
			}
			text = sb.toString().trim();
			upper = text.toUpperCase();
			org = text.split("\\v+");
			lines = upper.split("\\v+");
		}
		int sumAli = 0;
		int numAli = 0;
		int maxAli = 0;
		for (String l : lines) { // Gather all alias definitions
			if (((lineNums = l.indexOf('=')) > 0)
				&& !l.trim().startsWith("#")) {
				numAli++;
				sumAli = sumAli + lineNums;
				maxAli = Math.max(maxAli, lineNums);
			}
		}
		// The '=' column of the widest definition is left out of the average, so one long name
		// does not push new lines far to the right. Example: '=' at 9, 9 and 20 gives 9.
		if (numAli > 1) { // Ignore the widest definition
			numAli--;
			sumAli = sumAli - maxAli;
		}
		int avgAli = (numAli <= 0) ? 0
			: (int) MathUtil.round(sumAli / (double) numAli);
		boolean changed = false;
		List<String> newLines = null;

		// Compare alias declarations with current lists of curves
		try {
			// The outer list is a private copy but the child lists are not. The size checks and
			// the catch below stop the pass early, and any lines already changed in org are still
			// returned.
			for (int c = 0; c < cur.size(); c++) {
				if ((c < cur.size())
					&& (cur.get(c)).hasChildren()) {
					final String cn = (cur.get(c))
						.getName();
					lineNums = findLineIndex(lines, cn);
					// Main alias is missing
					if ((lineNums < 0)) {
						alias = cn;
						// Padding the name to avgAli puts the new '=' in the same column as the
						// average existing line. Example: with avgAli 9, "AI" gets 7 spaces, so
						// '=' lands at index 9. Names that are too long get a single space.
						if (cn.length() < (avgAli - 1)) {
							alias = cn + IniFile.repeat(" ",
								avgAli - cn.length());
						} else {
							alias = cn + " ";
						}
						alias = alias + "= "
							+ (cur.get(c)).getAliasedNames();
						if (null == newLines) {
							newLines = new ArrayList<>(
								cur.size());
						}
						newLines.add(alias);
						changed = true;
						continue;
					}
					// Reset to original values
					alias = org[lineNums];
					// Upper-case easily comparable
					String l = alias.toUpperCase().replace('=', ' ');
					// Replace other separators with single space
					l = l.replace(',', ' ');
					l = l.replace(';', ' ');
					l = l.replace('\t', ' ') + " ";
					// Insert aliases that are missing
					int iChanged = 0; // Nonzero once line was modified
					int pos = l.indexOf(cn.toUpperCase());
					int end = alias.indexOf('=', pos + 1);
					end = Math.max((pos + cn.length()), end);
					List<CommonCurve> aux = (cur.get(c))
						.getChildren();
					if ((null != aux) && !aux.isEmpty()) {
						for (int a = 0; a < aux.size(); a++) {
							if ((a < aux.size())
								&& LasUtils.hasWellMatch((aux
								.get(a)))) {
								String an = (aux
									.get(a))
									.getName()
									.trim()
									.toUpperCase();
								String ap = " " + an
									+ " ";
								// Alias is missing from this line
								if ((pos = l.indexOf(ap,
									end)) < end) {
									iChanged = Math.max(
										(pos + ap.length()),
										iChanged);
									if (end < alias.length()) {
										boolean spfl = (alias
											.charAt(end) == '=');
										int ni = spfl
											? (1 + end)
											: end;
										boolean nsb = (alias
											.charAt(ni - 1) != ' ');
										boolean nsf = (ni < l
											.length()) && (l.charAt(ni)
											!= ' ');
										String merged = alias
											.substring(0, ni);
										if (nsb) {
											merged = merged + " ";
										}
										merged = merged + (aux
											.get(a))
											.getName();
										if (nsf) {
											merged = merged
												+ " ";
										}
										if (ni < alias.length()) {
											merged = merged
												+ alias.substring(ni);
										}
										alias = merged;
									} else {
										if (!l.endsWith("  ")) {
											alias = alias
												+ " ";
										}
										alias = alias
											+ (aux
											.get(a))
											.getName();
									}
									// After each insertion, l must be rebuilt from alias.
									// Otherwise the next child search and the end update below
									// would use stale offsets.
									l = alias.toUpperCase()
										.replace('=',
											' ')
										.replace(',',
											' ')
										.replace(';',
											' ')
										.replace('\t',
											' ')
										+ " ";
								}
								// This moves end past the occurrence just found or inserted, so
								// the next child is only looked for further right on the line.
								end = l.indexOf(ap,
									end) + an.length() + 1;
							}
						}
					}
					if (0 != iChanged) {
						// Update retained string
						org[lineNums] = alias;
						changed = true;
					}
				}
			}
		} catch (ConcurrentModificationException cmx) {
			cmx.printStackTrace();
		}
		// Changed text is always newline-terminated, and new definitions are appended after all
		// existing lines. Unchanged text is returned as it came, or as rebuilt by the duplicate
		// merge.
		if (changed) {
			final StringBuilder sb = new StringBuilder("");
			for (String s : org) {
				sb.append(s).append('\n');
			}
			if (null != newLines) {
				for (String n : newLines) {
					sb.append(n).append('\n');
				}
			}
			return sb.toString();
		}
		return text;
	}

	/**
	 * Get position of given curve name in list of alias definitions
	 *
	 * @param lines
	 *            All parsed alias definitions
	 * @param name
	 *            Name that is to be found
	 * @return Index of first alias line that starts with the given name
	 */
	private static int findLineIndex(String[] lines, String name) {
		name = name.trim().toUpperCase();
		for (int i = 0; i < lines.length; i++) {
			String u = IniFile
				.trimOrDefault(lines[i], "").toUpperCase()
				.replace('\t', ' ');
			// The name must be followed by a space, tab or '=', so "GR" does not match a line that
			// starts with "GRD". Only the first matching line is returned.
			if (u.startsWith(name + " ")
				|| u.startsWith(name + "=")) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Gather all known aliases from current project and return them as
	 * text. Uses the list of {@link CommonCurve}, ignoring any entries with
	 * empty child-lists.
	 *
	 * @return Common curves with their aliases as text
	 */
	private static String buildKnownCurveText() {
		final StringBuffer sb = new StringBuffer("");
		try {
			final List<CommonCurve> ach = Project.getInstance()
				.getCommonCurves();
			if ((null != ach) && !ach.isEmpty()) {
				// Only curves with children produce a definition line. On an error the lines
				// gathered so far are returned.
				for (int i = 0; i < ach.size(); i++) {
					if ((ach.get(i)).hasChildren()) {
						sb.append((ach.get(i))
							.getName());
						sb.append(" = ");
						sb.append((ach.get(i))
							.getAliasedNames());
						sb.append("\n");
					}
				}
			}
		} catch (Exception ex) {
			AppLog.logException("2,lRn}pSF}P*gS(lN74z.4#Hr;'g>*3g}m`8jDK4Y>Dd_", ex);
		}
		return sb.toString();
	}

	/**
	 * Remove all aliases that do not refer to any of the given alias list
	 *
	 * @param text
	 *            Alias definitions
	 * @return Cleaned up alias list text
	 */
	private String pruneAliases(String text) {
		if (LasUtils.isEmpty(text)) {
			return "";
		}
		final Map<String, String[]> dict = new HashMap<>();
		addAliases(text, dict);
		if (dict.isEmpty()) {
			return "";
		}
		final List<CommonCurve> common = Project.getInstance()
			.getCommonCurves();
		if ((null == common) || common.isEmpty()) {
			return "";
		}
		final Set<String> toss = new HashSet<>();
		// The allowed set holds upper-case names of common curves that have a well match. Aliases
		// naming any other curve are removed from every definition.
		for (int i = 0; i < common.size(); i++) {
			CommonCurve cc = null;
			if ((i < common.size())
				&& LasUtils.hasWellMatch((cc = common.get(i)))) {
				toss.add(cc.getName().trim().toUpperCase());
			}
		}
		// None is in use = ignore all definitions
		if (toss.isEmpty()) {
			return "";
		}
		// Build the new list from the already filtered definitions
		text = buildText(dict, toss);
		if (LasUtils.isEmpty(text)) {
			return "";
		}
		// Definitions whose aliases were all removed are left with a bare name and no '='. They
		// are dropped here. Example: "SP = Y" with Y not allowed disappears.
		final String[] lines = text.split("\\v+");
		if ((null != lines) && (lines.length > 0)) {
			StringBuilder sb = new StringBuilder("");
			for (String l : lines) {
				if (LasUtils.hasText(l) && (l.indexOf('=') > 0)) {
					sb.append(l).append("\n");
				}
			}
			return sb.toString();
		}
		return "";
	}

	/**
	 * Apply curve aliasing rules from the given alias definitions text
	 *
	 * @param text
	 *            Additional alias definitions
	 * @return Validation passed, or errors occurred
	 */
	private boolean validateText(String text) {
		// After a successful validation, compareText is cleared so that the next setApplied
		// rebuilds it from the project's updated curves.
		boolean valid = WellMerger.applyCurveMappings(text, true);
		if (valid) { // Recreate last-applied aliases
			compareText = null;
		}
		return valid;
	}

	/**
	 * Update list of known curves with currently managed names
	 */
	private void updateCurveList() {
		final List<CommonCurve> cc = Project.getInstance()
			.getCommonCurves();
		Object[] data = null;
		if ((null != cc) && !cc.isEmpty()) {
			List<String> names = null;
			// Empty curves and curves without a well match are skipped. Duplicate names are listed
			// once, and the result is sorted. An empty array clears the list on the event thread.
			for (int i = cc.size() - 1; i >= 0; i--) {
				if ((i < cc.size()) && !(cc.get(i)).isEmpty()
					&& LasUtils.hasWellMatch((cc.get(i)))) {
					if (null == names) {
						names = new ArrayList<>();
					}
					String n = (cc.get(i)).getName();
					if (!names.contains(n)) {
						names.add(n);
					}
				}
			}
			if ((null != names) && !names.isEmpty()) {
				data = names.toArray();
			}
		}
		if (null == data) {
			data = new Object[0];
		}
		if (data.length > 1) {
			Arrays.sort(data);
		}
		SwingUtilities.invokeLater(new ListDataTask(curveList, data));
	}

	// <editor-fold defaultstate="collapsed" desc=
	// "Load and save">
	/**
	 * Open existing text file for viewing or editing
	 */
	private void openFile() {
		try {
			File openDir = null;
			if (null != currentFile) {
				openDir = currentFile.getParentFile();
			}
			if (null == openDir) {
				openDir = Project.getInstance()
					.getDefaultDir(3);
			}
			final JFileChooser fc = new JFileChooser(openDir);
			fc.setDialogTitle(translateRaw("t14_Ttl_SelectInputFile"));
			fc.setDialogType(JFileChooser.OPEN_DIALOG);
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fc.setMultiSelectionEnabled(false);
			final FileNameExtensionFilter filter2 = new FileNameExtensionFilter(
				translateRaw("type_MineralysisAlias"), "ima");
			final FileNameExtensionFilter filter3 = new FileNameExtensionFilter(
				translateRaw("type_Text"), "txt", "text");
			fc.addChoosableFileFilter(filter2);
			fc.addChoosableFileFilter(filter3);
			fc.setAcceptAllFileFilterUsed(true);
			fc.setFileFilter(filter2);

			MainApp.getInstance().getMainFrame()
				.resizeFonts(fc, 0, false);
			int fcSelected = fc.showOpenDialog(this);
			if (fcSelected == JFileChooser.APPROVE_OPTION) {
				final File f = fc.getSelectedFile();
				if ((null != f) && f.isFile()) {
					currentFile = f;
					SwingUtilities.invokeLater(() -> {
						fileLabel.setText(LasUtils
							.canonicalPathOf(
								currentFile));
					});
					// Files.readAllLines reads UTF-8, and joining with '\n' turns any line endings
					// into LF and always ends the text with a newline.
					final List<String> lines = Files
						.readAllLines(
							currentFile.toPath());
					final StringBuilder sb = new StringBuilder();
					for (String l : lines) {
						sb.append(l).append('\n');
					}
					final String text = sb.toString();
					// Setting the text fires the document listener, so a loaded file is validated
					// and scheduled for auto-save like typed text.
					editor.setText(text);
					editor.setCaretPosition(0);
					Project.getInstance().setDefaultDir(
						3, currentFile.getParentFile());
				}
			}
		} catch (Exception ex) {
			AppLog.logException("& `FbqdG:qD}[G{`B+DnNxVI!S-`%OoS", ex);
		}
	}

	/**
	 * Update content of selected file
	 */
	private void saveFile() {
		if (null == currentFile) {
			saveFileAs();
			return;
		}
		int answer;
		// Overwriting an existing file needs explicit confirmation. Any answer other than yes
		// aborts the save.
		if (currentFile.exists()
			&& (answer = MainApp.getInstance().getMainFrame()
			.showConfirmDialog(this,
				formatAlt(
					"t14_Msg_ConfirmReplaceFile",
					LasUtils.canonicalPathOf(
						currentFile)),
				translateRaw("t14_Ttl_ConfirmReplaceFile"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE)) != JOptionPane.YES_OPTION) {
			return;
		}
		try {
			BufferedWriter fw = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(
					currentFile), StandardCharsets.UTF_8));
			fw.write(editor.getText());
			// The text is written as UTF-8 with one extra trailing newline.
			fw.write('\n');
			fw.flush();
			fw.close();
		} catch (Exception ex) {
			AppLog.logException("0*jPl{nQD{N(eQ&jL5/WZp`S+]7j/Yy]", ex);
		}
	}

	/**
	 * Show save dialog to export the current text to a text file
	 */
	private void saveFileAs() {
		try {
			File openDir = null;
			if (null != currentFile) {
				openDir = currentFile.getParentFile();
			}
			if (null == openDir) {
				openDir = Project.getInstance()
					.getDefaultDir(3);
			}
			final JFileChooser fc = new JFileChooser(openDir);
			fc.setDialogTitle(translateRaw("t14_Ttl_SelectOutputFile"));
			fc.setDialogType(JFileChooser.SAVE_DIALOG);
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fc.setMultiSelectionEnabled(false);
			final FileNameExtensionFilter filter2 = new FileNameExtensionFilter(
				translateRaw("type_MineralysisAlias"), "ima");
			final FileNameExtensionFilter filter3 = new FileNameExtensionFilter(
				translateRaw("type_Text"), "txt", "text");
			fc.addChoosableFileFilter(filter2);
			fc.addChoosableFileFilter(filter3);
			fc.setAcceptAllFileFilterUsed(true);
			fc.setFileFilter(filter2);

			MainApp.getInstance().getMainFrame()
				.resizeFonts(fc, 0, false);
			int fcSelected = fc.showSaveDialog(this);
			if (fcSelected == JFileChooser.APPROVE_OPTION) {
				final File f = fc.getSelectedFile();
				if (null != f) {
					// The chosen file always gets the ".ima" extension. saveFile then asks before
					// replacing an existing file.
					currentFile = LasUtils.withExtension(f,
						".ima");
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							fileLabel.setText(
								LasUtils.canonicalPathOf(
									currentFile));
						}
					});
					saveFile();
					Project.getInstance().setDefaultDir(3, currentFile.getParentFile());
				}
			}
		} catch (Exception ex) {
			AppLog.logException("ztU;WfY</f9rP<pU7 yBE[K>uH\"a$R&H", ex);
		}
	}
	//</editor-fold>

	@Override
	protected final void setApplied(boolean to) {
		if (LasUtils.isEmpty(savedText)) {
			savedText = buildKnownCurveText();
		}
		String cur = savedText;
		if (LasUtils.isEmpty(compareText)) {
			compareText = buildKnownCurveText();
		}
		// The panel also counts as applied when the project's curve definitions still match the
		// text recorded at the last load or distribution. Both texts are built lazily from the
		// project when missing.
		to = (to || LasUtils
			.valuesEqual(cur, compareText));
		super.setApplied(to);
	}

	@Override
	public final void insertUpdate(DocumentEvent e) {
		scheduleAutoSave();
		// Every edit restarts the auto-save countdown and validates the whole text. The base
		// handler only sees edits that validate.
		if (validateText(editor.getText())) {
			super.insertUpdate(e);
		}
	}

	@Override
	public final void removeUpdate(DocumentEvent e) {
		scheduleAutoSave();
		if (validateText(editor.getText())) {
			super.removeUpdate(e);
		}
	}

	@Override
	public final void actionPerformed(ActionEvent ae) {
		try {
			// Store current edits
			Project.getInstance().setCurveAliasText(
				editor.getText());
			cancelAutoSave();
			// The command is lower-cased here, and every comparison below also ignores case.
			String cmd = ae.getActionCommand().toLowerCase();
			MessageBuilder.of("005_Context", "M3_1_4_AliasPanel: " + cmd)
				.setRetries(-3).setSync(false).send();

			String text = null;
			if ("standard_aliases".equalsIgnoreCase(cmd)) {
				text = editor.getText();
				// Modify edited definitions
				text = IniFile.trimOrDefault(text, "");
				// The standard block is appended after the current text. alignAliases then merges
				// any names that now occur twice into single lines.
				text += "\n"
					+ "AI       = AIMP\n"
					+ "CALI     = CAPD HCAL CALS CAL C1 C13 C2 C24 DIA1 DIA2 CY CALI_DT CALI_DLL CALI_DIL CALI_RES CALI_POR CADF\n"
					+ "CGR      = GCGR HCGR GRKT GRS KTH\n"
					+ "DRHO     = HDRH HDRA ZCOR DCOR\n"
					+ "DT       = DTC1 DTC DTL AC BHC DELT DT4P DTCO DT5 DTP DTLN DTC3 DT_PRED DTC1_PRED DT4P_PRED DTCO_PRED DT5_PRED\n"
					+ "DTS      = DT4S\n"
					+ "GR       = GR_NUC GR_DEN GRPD GR_DT GR_AIT GR_DIL GR_IL GR_DLL GRLL GRSG HSGR HGR EHGR SGR GRD GRI GRL GRR GRNC CGR GAMM ECGR\n"
					+ "ILD      = R+ RT HDRS AHO90 AHT90 AO90 AT90 AF90 IDVR IDER IDPH RILD RIPD LL3 RLL3 LLD HRLD HLLD RD DLL LGRD LG RLG\n"
					+ "ILM      = HMRS IMVR IMER IMPH RILM RIPM AT30 FOC FL LLS HRLS HLLS RS SLL SGRD SG RSG SN RSN\n"
					+ "MNOR     = MNRL\n"
					+ "MSFL     = MLL RXO8 RXOZ RMLL MGRD MG MGL RXO SFL SFLU SFLA RSFL LL8U LL8A LL8 RLL8 LL3 RLL3 DFL RDFL SN FOC RFOC FL SFE\n"
					+ "NPHI     = NPRL CN CNC TNPH SNP PORS HTNP NPOR\n"
					+ "PEF      = PEDF PE F8 PEFZ\n"
					+ "PHIE     = PIGN\n"
					+ "PHIT     = PIGT\n"
					+ "POTA     = GRPO HFK K\n"
					+ "RHOB     = RHO8 RHOZ NRHO ZDEN DEN RHO\n"
					+ "RHOG     = RHOM\n"
					+ "SP       = SPLL SPSB\n"
					+ "SW       = SWT\n"
					+ "SWE      = SUWI\n"
					+ "THOR     = GRTH HTHO TH\n"
					+ "URAN     = GRUR HURA UR\n"
					+ "VPVS     = VP_VS\n";
				text = alignAliases(text);
				editor.setText(text);
			} else if ("detect_aliases".equalsIgnoreCase(cmd)) {
				// Validate current edits
				if (validateText(editor.getText())) {
					// Fresh alignment of edited definitions
					editor.setText(alignAliases(editor
						.getText()));
				}
				// Update curve references of current project
				boolean changed = false;
				// The non-short-circuit '|' is needed here. With it, normalizeCurveNames runs both
				// before and after the mapping, whatever the earlier calls returned, and changed
				// is true if any of the three steps reported a change.
				if (changed = (WellMerger.normalizeCurveNames()
					| WellMerger.applyCurveMappings("AI       = AIMP\n"
					+ "CALI     = CAPD HCAL CALS CAL C1 C13 C2 C24 DIA1 DIA2 CY CALI_DT CALI_DLL CALI_DIL CALI_RES CALI_POR CADF\n"
					+ "CGR      = GCGR HCGR GRKT GRS KTH\n"
					+ "DRHO     = HDRH HDRA ZCOR DCOR\n"
					+ "DT       = DTC1 DTC DTL AC BHC DELT DT4P DTCO DT5 DTP DTLN DTC3 DT_PRED DTC1_PRED DT4P_PRED DTCO_PRED DT5_PRED\n"
					+ "DTS      = DT4S\n"
					+ "GR       = GR_NUC GR_DEN GRPD GR_DT GR_AIT GR_DIL GR_IL GR_DLL GRLL GRSG HSGR HGR EHGR SGR GRD GRI GRL GRR GRNC CGR GAMM ECGR\n"
					+ "ILD      = R+ RT HDRS AHO90 AHT90 AO90 AT90 AF90 IDVR IDER IDPH RILD RIPD LL3 RLL3 LLD HRLD HLLD RD DLL LGRD LG RLG\n"
					+ "ILM      = HMRS IMVR IMER IMPH RILM RIPM AT30 FOC FL LLS HRLS HLLS RS SLL SGRD SG RSG SN RSN\n"
					+ "MNOR     = MNRL\n"
					+ "MSFL     = MLL RXO8 RXOZ RMLL MGRD MG MGL RXO SFL SFLU SFLA RSFL LL8U LL8A LL8 RLL8 LL3 RLL3 DFL RDFL SN FOC RFOC FL SFE\n"
					+ "NPHI     = NPRL CN CNC TNPH SNP PORS HTNP NPOR\n"
					+ "PEF      = PEDF PE F8 PEFZ\n"
					+ "PHIE     = PIGN\n"
					+ "PHIT     = PIGT\n"
					+ "POTA     = GRPO HFK K\n"
					+ "RHOB     = RHO8 RHOZ NRHO ZDEN DEN RHO\n"
					+ "RHOG     = RHOM\n"
					+ "SP       = SPLL SPSB\n"
					+ "SW       = SWT\n"
					+ "SWE      = SUWI\n"
					+ "THOR     = GRTH HTHO TH\n"
					+ "URAN     = GRUR HURA UR\n"
					+ "VPVS     = VP_VS\n", false)
					| WellMerger.normalizeCurveNames())) {
					editor.setText(alignAliases(editor
						.getText()));
					updateCurveList();
					setApplied(false);
				}
			} else if ("simplify_aliases".equalsIgnoreCase(cmd)) {
				// Validate current edits
				validateText(editor.getText());
				// Keep only definitions of curves in use
				editor.setText(pruneAliases(buildKnownCurveText()));
			} else if ("apply".equalsIgnoreCase(cmd)) {
				boolean valid = false;
				if (valid = validateText(editor.getText())) {
					// Fresh alignment of edited definitions
					editor.setText(alignAliases(editor
						.getText()));
					updateCurveList();
				}
				// Distribute currently known data
				InfoCoordinator.postWithPriority("304_Data_Common_Curves", Project.getInstance().getCommonCurves(),
					-1, false);
				TaskRunner.yieldOccasionally(1.0);
				// applied is reset before setApplied(true) so the distributed state starts from
				// not-applied.
				applied = false;
				setApplied(true);
			} else if ("file_load".equalsIgnoreCase(cmd)) {
				openFile();
			} else if ("file_save".equalsIgnoreCase(cmd)) {
				saveFile();
			} else if ("file_saveas".equalsIgnoreCase(cmd)) {
				saveFileAs();
			} else if ("insert_curves".equalsIgnoreCase(cmd)) {
				insertSelectedCurves();
			} else if ("tmr_save".equalsIgnoreCase(cmd)) {
				long now = -1;
				final AliasPanel self = this;
				// The text is saved only when something is pending and the quiet period has fully
				// passed. For example, with lastEditTime 10000 and a delay of 1200, it saves only
				// once the current time exceeds 11200.
				if ((dirty || (self.lastEditTime > self.lastSaveTime))
					&& ((now = System.currentTimeMillis())
					> (self.lastEditTime + self.autoSaveDelay))) {
					Project.getInstance().setCurveAliasText(
						self.editor.getText());
					self.cancelAutoSave();
				}
			}
			notifyChange();
		} catch (Exception ex) {
			AppLog.logException(")#cIetgJ=tG!^J~cE.O,w!t(jmB]zEAs'V", ex);
		}
	}

	/**
	 * Copy names of selected curves into current alias definitions
	 *
	 * @throws BadLocationException
	 *             If the caret is not at a valid text position
	 */
	private void insertSelectedCurves() throws BadLocationException {
		String fill = null;
		List list = null;
		if (((null == (list = curveList.getSelectedValuesList()))
			|| list.isEmpty())) {
			fill = null;
		} else {
			StringBuffer sb = new StringBuffer(" ");
			for (int i = 0; i < list.size(); i++) {
				sb.append(list.get(i));
				sb.append(" ");
			}
			fill = sb.toString().trim();
		}
		if (LasUtils.isEmpty(fill)) {
			return;
		}
		String l = editor.getText();
		int loc = editor.getCaretPosition();
		final int line = editor.getLineOfOffset(loc);
		int activeStart = editor.getLineStartOffset(line);
		int activeEnd = editor.getLineEndOffset(line);
		final String start = l.substring(activeStart, activeEnd);
		final String before = l.substring(activeStart, loc);
		// On a line without '=', with only whitespace before the caret and several names selected,
		// the first name becomes the main name. Example: selecting GR and GRD gives "GR = GRD".
		boolean insertEqual = start.indexOf('=') < 0;
		insertEqual = insertEqual && (before.trim().length() <= 0)
			&& (fill.indexOf(' ') > 0);
		if (insertEqual) {
			int first = fill.indexOf(' ');
			fill = fill.substring(0, first) + " ="
				+ fill.substring(first);
		}
		// Always prefix and postfix a space to string, except when not needed
		boolean prev = (loc > activeStart)
			&& (l.charAt(loc - 1) != ' ');
		boolean next = (loc < activeEnd)
			&& (l.charAt(loc) != ' ');
		if (prev) {
			fill = " " + fill;
		}
		if (next) {
			fill = fill + " ";
		}
		editor.insert(fill, loc);
	}

	@Override
	public final void valueChanged(ListSelectionEvent e) {
		try {
			// Inserting needs both a selection and an editable panel.
			insertButton.setEnabled(
				(curveList.getSelectedIndex() >= 0)
				&& isEditable());
		} catch (Exception ex) {
			AppLog.logException("JD%j'6)k^6hB k@%fOrqj(,WWwLl2Ew", ex);
		}
	}

	@Override
	public final void accept(Object key, Object value) {
		MessageBuilder.of("005_Context", "M3_1_4_AliasPanel: " + key)
			.setRetries(-3).setSync(false).send();
		super.accept(key, value);
		try {
			if ("104_Loaded_Common_Curves".equals(key)
				|| "303_Data_Included_Curves".equals(key)) {
				// Loaded or included curves replace the editor text with the project's stored
				// alias text, aligned to the new curves. The editor no longer reflects a file, so
				// the current file is forgotten.
				String text = alignAliases(
					Project.getInstance().getCurveAliasText());
				TaskRunner.runSafely(() -> {
					editor.setText(text);
				}, "coordinateInfo", true, true);

				updateCurveList();
				currentFile = null;
				SwingUtilities.invokeLater(() -> {
					fileLabel.setText(translateRaw(
						"t14_Val_NoFileLoaded"));
				});
			}
			if ("304_Data_Common_Curves".equals(key)
				|| "104_Loaded_Common_Curves".equals(key)) {
				// Records the definitions just loaded or distributed, for the applied comparison
				// in setApplied.
				savedText = buildKnownCurveText();
			}
			if ("303_Data_Included_Curves".equals(key)) {
				// Included-curve data is forwarded as common-curve data, with this panel as the
				// body.
				MessageBuilder.of("304_Data_Common_Curves", Project
					.getInstance().getCommonCurves())
					.setBody(this).setRetries(-1)
					.setSync(false).send();
			}
			notifyChange();
		} catch (Exception ex) {
			AppLog.logException("YS4y6E8zmEwQ/zO4u^[BCmMSY'N@^^1N'", ex, key);
		}
	}
}
