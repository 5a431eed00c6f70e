/*
 * Builds a Swing panel that writes coefficient versions to CSV files: the user checks versions in
 * a sortable table, picks and orders the exported columns, orders the sort keys, and then exports
 * to an output directory. Whenever the include column, the prefix or suffix fields or the by-model
 * and by-interval boxes change, a file name is recomputed into column 5 of each checked row. When
 * names are not taken per model, models are grouped by their log and mineral name lists held in
 * groupCache, and each group gets a label built from the names that set it apart from groups of
 * the same size. groupCache is refilled from the project's coefficient models on project and data
 * messages, and from run results. Export turns each version and well into one line, sorts the
 * lines, splits them by file name and writes a header plus one row per line. Button states follow
 * the table selections and are applied later on the Swing event thread.
 */
package app.config;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.Document;

import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.coordinator.MessageBuilder;
import app.coordinator.PairCallback;
import app.curve.CoefficientModel;
import app.curve.CurveData;
import app.curve.M3Optimization;
import app.curve.Project;
import app.curve.RunResults;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.icon.CellLayout;
import app.memory.MathUtil;
import app.table.editor.CellRenderer;
import app.ui.table.CoefficientsExportTableModel;
import app.ui.table.ExportCoefficients;

/**
 * Panel for exporting coefficient models to CSV files. Includes tables for
 * selecting the coefficient models, the exported columns and the row sort order,
 * and writes one file per chosen file name.
 */

public final class CoeffExportPanel extends BasePanel implements PairCallback, ActionListener, DocumentListener, ListSelectionListener, TableModelListener {
    /**
     * Every column key the export knows, in the order header cells and row cells are written; the
     * export column table is built from it.
     */
    private final List allColumnKeys;
    /**
     * Column keys chosen for export, shared with the export column table model; when it is empty
     * the export button stays disabled and the hint points at the column table.
     */
    private final Set selectedColumns;
    /**
     * Sort keys for exported lines, turned into a comparator chain in list order so the first key
     * is the primary one.
     */
    private final List sortColumnKeys;
    /**
     * Maps a CoefficientModel to a StringPairKey of its curve names (logs) and substance names
     * (minerals); a ConcurrentHashMap, so message callbacks and UI code can put and read entries
     * without extra locking.
     */
    private final Map groupCache;
    private JCheckBox byModelBox = null;
    private JCheckBox byIntervalBox = null;
    private JTextField prefixField = null;
    private JTextField suffixField = null;
    private JTextField outDirField = null;
    /**
     * Column 0 holds the include flag as a Boolean and column 5 the computed file name; rows are
     * reached through convertRowIndexToModel because the table has a row sorter.
     */
    private CoefficientsExportTableModel coeffModel = null;
    private JTable coeffTable = null;
    private JButton includeButton = null;
    private JButton excludeButton = null;
    private ExportCoeffsTableModel exportColumnModel = null;
    private JTable exportColumnTable = null;
    private JButton colUpButton = null;
    private JButton colDownButton = null;
    private DataCoeffsTableModel sortRowModel = null;
    private JTable sortRowTable = null;
    private JButton sortUpButton = null;
    private JButton sortDownButton = null;
    private JButton exportButton = null;

    public CoeffExportPanel() {
        super("g6_Grp_Export ... t61_Tab_Coeffs");
        this.clickPoint = new Point(-1, -1);
        // Room for 100 models before the map resizes.
        this.groupCache = new ConcurrentHashMap(100);
        this.allColumnKeys = Arrays.asList("t61_Val_WellID", "t61_Val_WellName", "t61_Val_Coords", "t61_Val_Coeffs", "t61_Val_Fracs", "t61_Val_Errors", "t61_Val_Porosity", "t61_Val_WaterSat", "t61_Val_GrainDensity", "t61_Val_Version", "t61_Val_Interval", "t61_Val_Run", "t61_Val_Model", "t61_Val_WellCnt");
        this.selectedColumns = new HashSet();
        this.selectedColumns.addAll(this.allColumnKeys);
        // All columns start selected except the well count.
        this.selectedColumns.remove("t61_Val_WellCnt");
        this.sortColumnKeys = Arrays.asList("t61_Val_WellID", "t61_Val_WellName", "t61_Val_Coords", "t61_Val_Version", "t61_Val_Interval", "t61_Val_Run", "t61_Val_Model", "t61_Val_WellCnt");
        // The grid has twelve columns (a 0.95 fraction, ten fixed widths and a 0.05 fraction) and
        // ten rows, one of which takes the remaining height.
        CellLayout layout1;
        (layout1 = new CellLayout()).setMargin(8, 8);
        layout1.setPadding(4, 2);
        layout1.addColumnFraction(0.95);
        layout1.addColumn(200);
        layout1.addColumn(32);
        layout1.addColumn(80);
        layout1.addColumn(80);
        layout1.addColumn(80);
        layout1.addColumn(80);
        layout1.addColumn(32);
        layout1.addColumn(100);
        layout1.addColumn(100);
        layout1.addColumn(32);
        layout1.addColumnFraction(0.05);
        layout1.addRow(32);
        layout1.addRow(32);
        layout1.addRowFraction(1.0);
        layout1.addRow(36);
        layout1.addRow(36);
        layout1.addRow(36);
        layout1.addRow(188);
        layout1.addRow(36);
        layout1.addRow(48);
        layout1.addRow(36);
        this.setLayout(layout1);
        JLabel fileByLabel = styleLabel(new JLabel(), "t61_Lbl_FileBy", null, null);
        this.byModelBox = (JCheckBox)styleButton(new JCheckBox(), "t61_Chk_FileByModel", null, null);
        this.byIntervalBox = (JCheckBox)styleButton(new JCheckBox(), "t61_Chk_FileByInterval", null, null);
        JLabel filePrefixLabel = styleLabel(new JLabel(), "t61_Lbl_FilePrefix", null, null);
        this.prefixField = new JTextField("");
        JLabel fileSuffixLabel = styleLabel(new JLabel(), "t61_Lbl_FileSuffix", null, null);
        this.suffixField = new JTextField("");
        JLabel outDirLabel = styleLabel(new JLabel(), "t61_Lbl_OutDir", null, null);
        // Starts from the canonical path of project default directory slot 8, the same slot the
        // directory chooser reads and writes.
        this.outDirField = new JTextField(LasUtils.canonicalPathOf(Project.getInstance().getDefaultDir(8)));
        JButton selectDirButton = (JButton)styleButton(new JButton(), "t61_Btn_SelectDir", null, null);
        this.add(outDirLabel, "0,0,1,1,xf=all");
        this.add(this.outDirField, "1,0,1,1,xf=all");
        this.add(selectDirButton, "2,0,1,1,xf=pref,xa=lead");
        this.add(fileByLabel, "3,0,2,1,xf=all");
        this.add(this.byModelBox, "5,0,1,1,xf=all");
        this.add(this.byIntervalBox, "6,0,1,1,xf=all");
        this.add(filePrefixLabel, "1,1,3,1,xf=all");
        this.add(this.prefixField, "4,1,1,1,xf=all");
        this.add(fileSuffixLabel, "5,1,1,1,xf=all");
        this.add(this.suffixField, "6,1,1,1,xf=all");
        // 11 is SwingConstants.TRAILING, so these labels sit against their fields.
        outDirLabel.setHorizontalAlignment(11);
        fileByLabel.setHorizontalAlignment(11);
        filePrefixLabel.setHorizontalAlignment(11);
        fileSuffixLabel.setHorizontalAlignment(11);
        JLabel selectCoeffsLabel = styleLabel(new JLabel(), "t61_Lbl_SelectCoeffs", null, null);
        this.coeffModel = new CoefficientsExportTableModel();
        this.coeffTable = new SelectTable(this, this.coeffModel);
        JScrollPane scrollPane1 = new JScrollPane(this.coeffTable);
        this.includeButton = (JButton)styleButton(new JButton(), "t61_Btn_IncludeSelected", null, null);
        this.excludeButton = (JButton)styleButton(new JButton(), "t61_Btn_ExcludeSelected", null, null);
        this.add(selectCoeffsLabel, "0,1,3,1,xf=all,ya=trail");
        this.add(scrollPane1, "0,2,8,7,fill=all,all");
        this.add(this.includeButton, "0,9,7,1,xf=pref,xa=20,ya=lead");
        this.add(this.excludeButton, "0,9,7,1,xf=pref,xa=180,ya=lead");
        // 10 is SwingConstants.LEADING.
        selectCoeffsLabel.setHorizontalAlignment(10);
        JLabel exportColsLabel = styleLabel(new JLabel(), "t61_Lbl_ExportCols", null, null);
        this.exportColumnModel = new ExportCoeffsTableModel(this.allColumnKeys, this.selectedColumns);
        this.exportColumnTable = new SelectTable(this, this.exportColumnModel);
        JScrollPane scrollPane2 = new JScrollPane(this.exportColumnTable);
        this.colUpButton = (JButton)styleButton(new JButton(), "t61_Btn_ExportColUp", null, null);
        this.colDownButton = (JButton)styleButton(new JButton(), "t61_Btn_ExportColDown", null, null);
        this.add(exportColsLabel, "8,0,4,1,xf=all,yf=pref,ya=trail");
        this.add(scrollPane2, "8,1,4,2,fill=all,all");
        this.add(this.colUpButton, "8,3,4,1");
        this.add(this.colDownButton, "8,4,4,1");
        // 0 is SwingConstants.CENTER.
        exportColsLabel.setHorizontalAlignment(0);
        JLabel sortRowsLabel = styleLabel(new JLabel(), "t61_Lbl_SortRows", null, null);
        this.sortRowModel = new DataCoeffsTableModel(this.sortColumnKeys);
        this.sortRowTable = new SelectTable(this, this.sortRowModel);
        JScrollPane scrollPane3 = new JScrollPane(this.sortRowTable);
        this.sortUpButton = (JButton)styleButton(new JButton(), "t61_Btn_SortRowUp", null, null);
        this.sortDownButton = (JButton)styleButton(new JButton(), "t61_Btn_SortRowDown", null, null);
        this.add(sortRowsLabel, "8,5,4,1,xf=all,yf=pref,ya=trail");
        this.add(scrollPane3, "8,6,4,1,fill=all,pref,ya=lead");
        this.add(this.sortUpButton, "8,7,1,2,xf=pref,xa=trail,ya=lead");
        this.add(this.sortDownButton, "9,7,1,2,xf=pref,xa=lead,ya=lead");
        sortRowsLabel.setHorizontalAlignment(0);
        this.exportButton = (JButton)styleButton(new JButton(), "t61_Btn_Export", null, null);
        this.add(this.exportButton, "8,8,4,2");
        // tableChanged reacts only to column 0 changes from the coefficient and export column
        // models.
        this.coeffModel.addTableModelListener(this);
        this.exportColumnModel.addTableModelListener(this);
        this.sortRowModel.addTableModelListener(this);
        // Only the coefficient table gets a row sorter, so its view rows must be converted to
        // model rows while the other two tables use view and model rows alike.
        this.coeffTable.setRowSorter(new TableRowSorter(this.coeffModel));
        this.coeffTable.setRowSelectionAllowed(true);
        this.exportColumnTable.setRowSelectionAllowed(true);
        this.sortRowTable.setRowSelectionAllowed(true);
        this.coeffTable.setColumnSelectionAllowed(false);
        this.exportColumnTable.setColumnSelectionAllowed(false);
        this.sortRowTable.setColumnSelectionAllowed(false);
        MainApp.getSettings().registerTable(this.coeffTable, "Table", "Export_Coeffs");
        MainApp.getSettings().registerTable(this.exportColumnTable, "Table", "Export_Coeff_Cols");
        // 2 is MULTIPLE_INTERVAL_SELECTION for the coefficient table; 0 is SINGLE_SELECTION for
        // the other two, which moveSelectedRow needs since it reads one selected row.
        this.coeffTable.getSelectionModel().setSelectionMode(2);
        this.exportColumnTable.getSelectionModel().setSelectionMode(0);
        this.sortRowTable.getSelectionModel().setSelectionMode(0);
        this.coeffTable.getSelectionModel().addListSelectionListener(this);
        this.exportColumnTable.getSelectionModel().addListSelectionListener(this);
        this.sortRowTable.getSelectionModel().addListSelectionListener(this);
        TableColumnModel columnModel = this.coeffTable.getColumnModel();
        CellRenderer renderer = new CellRenderer();
        columnModel.getColumn(4).setCellRenderer(renderer);
        // File names start out per model and without the interval.
        this.byModelBox.setSelected(true);
        this.byIntervalBox.setSelected(false);
        // Only the directory chooser and the two naming boxes start enabled; the rest wait for
        // updateButtonStates.
        this.configureButton(selectDirButton, "sel_dir", true);
        this.configureButton(this.byModelBox, "by_mdl", true);
        this.configureButton(this.byIntervalBox, "by_intvl", true);
        this.configureButton(this.includeButton, "incl_sel", false);
        this.configureButton(this.excludeButton, "excl_sel", false);
        this.configureButton(this.colUpButton, "col_up", false);
        this.configureButton(this.colDownButton, "col_dn", false);
        this.configureButton(this.sortUpButton, "sort_up", false);
        this.configureButton(this.sortDownButton, "sort_dn", false);
        this.configureButton(this.exportButton, "export", false);
        // Changes to the directory field only refresh buttons, while prefix and suffix changes
        // also rebuild file names.
        this.outDirField.getDocument().addDocumentListener(this);
        this.prefixField.getDocument().addDocumentListener(this);
        this.suffixField.getDocument().addDocumentListener(this);
        this.setHelpText(this.translateSimple("t61_MiniHelp"));
        // Registers for project, model, version and run messages, all handled in accept.
        InfoCoordinator.register("999_Project_Ready", this);
        InfoCoordinator.register("108_Loaded_Coefficient_Models", this);
        InfoCoordinator.register("109_Loaded_Coefficient_Versions", this);
        InfoCoordinator.register("309_Data_Coefficient_Models", this);
        InfoCoordinator.register("310_Data_Coefficient_Versions", this);
        InfoCoordinator.register("325_Data_Run_Prepared", this);
        InfoCoordinator.register("329_Data_Run_Finished", this);
    }

    /**
     * The command string is matched, lowercased, in actionPerformed; this panel is the listener
     * for every configured button.
     */
    private void configureButton(AbstractButton button, String actionCommand, boolean enabled) {
        button.setActionCommand(actionCommand);
        button.addActionListener(this);
        button.setEnabled(enabled);
    }

    /**
     * Chooses the component a hint should point at, in order: an empty output directory field,
     * then the coefficient table when coeffModel.hasSelected(false) is false, then the export
     * column table when no column is chosen. It returns null when the panel is not showing or not
     * editable, when hints are off, when the coefficient table has no rows, or when nothing is
     * missing. clickPoint gets x of -1 and y of 5 when hasSelected(true) holds, otherwise 0.
     */
    @Override
    public final JComponent getComponent() {
        if (this.isShowing() && this.isEditable() && MainApp.getInstance().getMainFrame().isHintsSelected()) {
            if (this.coeffModel != null && this.coeffModel.getRowCount() > 0) {
                if (MathUtil.isEmpty(this.outDirField.getText())) {
                    return this.outDirField;
                } else if (!this.coeffModel.hasSelected(false)) {
                    this.clickPoint.x = -1;
                    this.clickPoint.y = this.coeffModel.hasSelected(true) ? 5 : 0;
                    return this.coeffTable;
                } else if (this.selectedColumns.isEmpty()) {
                    this.clickPoint.x = -1;
                    this.clickPoint.y = 0;
                    return this.exportColumnTable;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Rebuilds the file name of every checked row from, in order, the prefix, the model name or
     * its group label, the interval title when that box is on, and the suffix, joined by
     * appendPart. Any exception is printed and ends the pass, so later rows keep their old names.
     */
    private void updateFileNames() {
        try {
            boolean useModelName = this.byModelBox.isSelected();
            boolean appendInterval = this.byIntervalBox.isSelected();
            String prefix = MathUtil.trimToEmpty(this.prefixField.getText());
            String suffix = MathUtil.trimToEmpty(this.suffixField.getText());
            HashMap groupedKeys;
            Object groupedKeys2;
            if (useModelName) {
                groupedKeys2 = null;
            } else {
                // Capacity of four thirds of the row count fits that many entries under the
                // default load factor of 0.75; a count of zero gives capacity zero, which HashMap
                // accepts.
                groupedKeys = new HashMap(4 * this.coeffModel.getRowCount() / 3);
                this.groupByKey(groupedKeys);
                if (groupedKeys.isEmpty()) {
                    groupedKeys2 = null;
                } else {
                    groupedKeys2 = new HashMap(4 * this.coeffModel.getRowCount() / 3);
                    this.fillSingleNames(groupedKeys, (Map)groupedKeys2);
                }
            }

            for (int i = 0; i < this.coeffModel.getRowCount(); ++i) {
                int rowIndex = this.coeffTable.convertRowIndexToModel(i);
                // Unchecked rows keep whatever name column 5 already holds.
                if ((Boolean)this.coeffModel.getValueAt(rowIndex, 0)) {
                    CurveData cd = this.coeffModel.getVersion(rowIndex);
                    StringBuilder fileName = appendPart(new StringBuilder(), prefix);
                    String name = null;
                    // Group labels are used only when naming is not per model and at least one
                    // checked row was grouped; otherwise the model's own name is used.
                    if (!useModelName && groupedKeys2 != null) {
                        name = (String)((Map)groupedKeys2).get((StringPairKey)this.groupCache.get(cd.getDataSource()));
                    }

                    if (MathUtil.isEmpty(name)) {
                        name = cd.getDataSource().getName();
                    }

                    appendPart(fileName, name);
                    if (appendInterval) {
                        // The interval comes from the version's Y title, with a translated
                        // placeholder when it is blank.
                        String interval = cd.getYTitle();
                        if (MathUtil.isEmpty(interval)) {
                            interval = translateRaw("t61_Val_NoInterval");
                        }

                        appendPart(fileName, interval);
                    }

                    appendPart(fileName, suffix);
                    // A trimmed lowercase copy is used only to test for an extension; the builder
                    // keeps its case.
                    String nameLower = fileName.toString().trim().toLowerCase();
                    int dot;
                    // ".csv" is added unless a dot sits within the last five characters. For
                    // example "wells.txt" (length 9, dot at 5, not below 4) is kept, while
                    // "a.b_model" (length 9, dot at 1, below 4) becomes "a.b_model.csv".
                    if ((dot = nameLower.lastIndexOf(".")) < 0 || dot < nameLower.length() - 5) {
                        if (!nameLower.endsWith(".")) {
                            fileName.append(".");
                        }

                        fileName.append("csv");
                    }

                    String fn = fileName.toString();
                    // Tabs, form feeds, spaces, slashes, quotes and the characters : * ? < > | all
                    // become underscores, so the name is one path segment without spaces.
                    fn = MathUtil.trimToEmpty(fn).replace('\t', '_').replace('\f', '_').replace(' ', '_').replace('\\', '_').replace('"', '_').replace('\'', '_').replace('/', '_').replace(':', '_').replace('*', '_').replace('?', '_').replace('<', '_').replace('>', '_').replace('|', '_');
                    // The cell is rewritten only when the name changes beyond case.
                    if (!("" + this.coeffModel.getValueAt(rowIndex, 5)).equalsIgnoreCase(fn)) {
                        this.coeffModel.setValueAt(fn, rowIndex, 5);
                    }
                }
            }

        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Buckets each checked row's coefficient model under its cached key; the sets drop the repeats
     * that arise when several checked versions share one model.
     */
    private void groupByKey(Map out) {
        for (int i = 0; i < this.coeffModel.getRowCount(); ++i) {
            int rowIndex = this.coeffTable.convertRowIndexToModel(i);
            if ((Boolean)this.coeffModel.getValueAt(rowIndex, 0)) {
                CoefficientModel coeffModelVal = this.coeffModel.getVersion(rowIndex).getDataSource();
                StringPairKey key = (StringPairKey)this.groupCache.get(coeffModelVal);
                ((Set)out.computeIfAbsent(key, (k) -> new HashSet())).add(coeffModelVal);
            }
        }

    }

    /**
     * Gives each group with exactly one model that model's name, then lets assignNames label the
     * remaining keys; assignNames skips any key already present in out, so these names stay.
     */
    private void fillSingleNames(Map byKey, Map out) {
        HashSet nonSingleKeys = new HashSet();
        Iterator entries = byKey.entrySet().iterator();

        while (entries.hasNext()) {
            Map.Entry e;
            Set vals;
            if ((vals = (Set)(e = (Map.Entry)entries.next()).getValue()).size() < 2) {
                if (vals.size() == 1) {
                    out.put(e.getKey(), vals.stream().map((cur) -> ((CoefficientModel)cur).getName()).findAny().orElse(""));
                }

                nonSingleKeys.add(e.getKey());
            }
        }

        this.assignNames(new HashSet(byKey.keySet()), out);
    }

    /**
     * Splits the keys into partitions with equal log and mineral counts and labels each partition.
     * A partition of one gets a plain size name. For larger ones, the keys not shared by every
     * group are tried as probes: one log, one mineral, two logs, a log and a mineral, then two
     * minerals. A probe that exactly one group contains names that group. For example, GR+RHOB and
     * GR+NPHI, both with minerals QTZ+CAL, have distinct logs RHOB and NPHI, so the first probe
     * labels one group by RHOB and the other by NPHI. Groups still unlabelled get a numbered
     * "other" name.
     */
    private void assignNames(Set keysToSort, Map out) {
        // An empty key set or a null output map leaves out unchanged.
        if (!keysToSort.isEmpty() && out != null) {
            Set remaining = new HashSet(keysToSort);
            Set sameSize = new HashSet();

            while (!remaining.isEmpty()) {
                // take all groups with the same number of logs and minerals as the first one
                sameSize.clear();
                if (!remaining.isEmpty()) {
                    StringPairKey firstGroup = (StringPairKey)remaining.iterator().next();
                    // HashSet order decides which partition is taken first, but each pass removes
                    // a whole partition, so every partition is visited once.
                    remaining.stream().filter((g) -> ((StringPairKey)g).keys[0].length == firstGroup.keys[0].length && ((StringPairKey)g).keys[1].length == firstGroup.keys[1].length).forEach((m) -> sameSize.add(m));
                    remaining.removeAll(sameSize);
                }

                if (sameSize.size() == 1) {
                    StringPairKey n = (StringPairKey)sameSize.iterator().next();
                    if (!out.containsKey(n)) {
                        out.put(n, this.buildSizeName(n.keys[0].length, n.keys[1].length, null, null, null, null));
                    }
                    continue;
                }

                // The distinct keys come back uppercased; the case-insensitive matching in
                // findUniqueMatch still finds them in the groups.
                StringPairKey distinct = this.commonSignature(sameSize);
                Set unnamed = new HashSet(sameSize);
                // each pattern builds a probe group from one or two distinct keys; the matching namer labels it
                List patterns = new ArrayList();
                patterns.add((Function<String[], StringPairKey>) (s) -> new StringPairKey(new String[]{s[0]}, new String[0]));
                patterns.add((Function<String[], StringPairKey>) (s) -> new StringPairKey(new String[0], new String[]{s[0]}));
                patterns.add((Function<String[], StringPairKey>) (s) -> new StringPairKey(new String[]{s[0], s[1]}, new String[0]));
                patterns.add((Function<String[], StringPairKey>) (s) -> new StringPairKey(new String[]{s[0]}, new String[]{s[1]}));
                patterns.add((Function<String[], StringPairKey>) (s) -> new StringPairKey(new String[0], new String[]{s[0], s[1]}));
                // Candidate i pairs with pattern i and namer i: it gives the arrays the first and
                // second probe keys are drawn from, and an empty second array means the pattern
                // uses one key only.
                List candidates = new ArrayList();
                candidates.add(new String[][]{distinct.keys[0], new String[0]});
                candidates.add(new String[][]{distinct.keys[1], new String[0]});
                candidates.add(new String[][]{distinct.keys[0], distinct.keys[0]});
                candidates.add(new String[][]{distinct.keys[0], distinct.keys[1]});
                candidates.add(new String[][]{distinct.keys[1], distinct.keys[1]});
                // The namers fill buildSizeName's slots as first log, second log, first mineral
                // and second mineral, in step with the probe shapes above.
                List namers = new ArrayList();
                namers.add((BiFunction<int[], String[], String>) (sizes, s) -> this.buildSizeName(sizes[0], sizes[1], s[0], null, null, null));
                namers.add((BiFunction<int[], String[], String>) (sizes, s) -> this.buildSizeName(sizes[0], sizes[1], null, null, s[0], null));
                namers.add((BiFunction<int[], String[], String>) (sizes, s) -> this.buildSizeName(sizes[0], sizes[1], s[0], s[1], null, null));
                namers.add((BiFunction<int[], String[], String>) (sizes, s) -> this.buildSizeName(sizes[0], sizes[1], s[0], null, s[1], null));
                namers.add((BiFunction<int[], String[], String>) (sizes, s) -> this.buildSizeName(sizes[0], sizes[1], null, null, s[0], s[1]));

                for (int i = 0; i < patterns.size() && !unnamed.isEmpty(); ++i) {
                    Function pattern = (Function)patterns.get(i);
                    String[][] candidate = (String[][])candidates.get(i);
                    BiFunction namer = (BiFunction)namers.get(i);

                    for (int j = 0; j < candidate[0].length && !unnamed.isEmpty(); ++j) {
                        String firstKey = candidate[0][j];
                        // When both arrays are the same object (the two-log and two-mineral
                        // cases), only pairs with k after j are tried, so each unordered pair is
                        // probed once and never with itself.
                        int start = candidate[0] == candidate[1] ? j + 1 : 0;
                        // An empty second array still gives one pass, with an empty second key
                        // that the one-key patterns ignore.
                        int end = candidate[1].length == 0 ? 1 : candidate[1].length;

                        for (int k = start; k < end && !unnamed.isEmpty(); ++k) {
                            // The blank second key here only reaches patterns that read s[0].
                            String secondKey = k < candidate[1].length ? candidate[1][k] : "";
                            StringPairKey match;
                            // A probe is used only when exactly one group in the partition
                            // contains all its keys and that group has no name yet.
                            if ((match = this.findUniqueMatch(sameSize, (StringPairKey)pattern.apply(new String[]{firstKey, secondKey}))) != null && unnamed.contains(match) && !out.containsKey(match)) {
                                out.put(match, namer.apply(new int[]{match.keys[0].length, match.keys[1].length}, new String[]{firstKey, secondKey}));
                                unnamed.remove(match);
                                if (unnamed.isEmpty()) {
                                    break;
                                }
                            }
                        }
                    }
                }

                // The counter restarts in each partition, and its order follows HashSet iteration,
                // so which leftover gets which number is not fixed.
                if (!unnamed.isEmpty()) {
                    int otherCount = 0;
                    for (Object item : unnamed) {
                        StringPairKey other = (StringPairKey)item;
                        if (!out.containsKey(other)) {
                            int logCount = other.keys[0].length;
                            int mineralCount = other.keys[1].length;
                            ++otherCount;
                            out.put(other, this.formatAlt("t61_Val_Fname_Size_Other", logCount + "", mineralCount + "", otherCount + ""));
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the only group whose logs and minerals contain every key of the probe, ignoring case
     * and surrounding spaces, or null when none or more than one does. An empty probe side counts
     * as contained.
     */
    private StringPairKey findUniqueMatch(Set group, StringPairKey test) {
        StringPairKey matchedVal = null;
        Iterator groups = group.iterator();

        while(groups.hasNext()) {
            StringPairKey exisVal;
            if (this.containsAll((exisVal = (StringPairKey)groups.next()).keys[0], test.keys[0]) && this.containsAll(exisVal.keys[1], test.keys[1])) {
                if (matchedVal != null) {
                    return null;
                }

                matchedVal = exisVal;
            }
        }

        return matchedVal;
    }

    // Returns the keys that are not shared by every group of the set.
    private StringPairKey commonSignature(Set group) {
        // aSet and bSet gather every key seen in uppercase, while aCommon and bCommon shrink to
        // the keys every group has. For example, logs GR+RHOB and GR+NPHI give aSet {GR, RHOB,
        // NPHI} and aCommon {GR}, so the result logs are RHOB and NPHI.
        Set aSet = new HashSet();
        Set bSet = new HashSet();
        Set aCommon = new HashSet();
        Set bCommon = new HashSet();
        Set toRemoveA = new HashSet();
        Set toRemoveB = new HashSet();
        boolean isFirst = true;

        StringPairKey current;
        // isFirst turns false after the first group, whose keys seed the common sets.
        for(Iterator groups = group.iterator(); groups.hasNext(); isFirst = false) {
            List aKeys = Arrays.asList((current = (StringPairKey)groups.next()).keys[0]);
            List bKeys = Arrays.asList(current.keys[1]);
            aKeys.stream().forEach((k) -> aSet.add(((String)k).toUpperCase()));
            bKeys.stream().forEach((k) -> bSet.add(((String)k).toUpperCase()));
            if (isFirst) {
                aKeys.stream().forEach((k) -> aCommon.add(((String)k).toUpperCase()));
                bKeys.stream().forEach((k) -> bCommon.add(((String)k).toUpperCase()));
            } else {
                StringPairKey g = current;
                toRemoveA.clear();
                toRemoveB.clear();
                // Removals are gathered first and applied after the stream ends, since removing
                // from a HashSet while streaming it would throw ConcurrentModificationException.
                aCommon.stream().forEach((key) -> {
                    if (!containsIgnoreCase(g.keys[0], (String)key)) {
                        toRemoveA.add(((String)key).toUpperCase());
                    }

                });
                bCommon.stream().forEach((key) -> {
                    if (!containsIgnoreCase(g.keys[1], (String)key)) {
                        toRemoveB.add(((String)key).toUpperCase());
                    }

                });
                aCommon.removeAll(toRemoveA);
                bCommon.removeAll(toRemoveB);
            }
        }

        aSet.removeAll(aCommon);
        bSet.removeAll(bCommon);
        String[] aVals = (String[])aSet.toArray(new String[0]);
        String[] bVals = (String[])bSet.toArray(new String[0]);
        return new StringPairKey(aVals, bVals);
    }

    /**
     * True when every entry of subSet is in set, ignoring case and surrounding spaces; true for an
     * empty subSet and false when either array is null.
     */
    private boolean containsAll(String[] set, String[] subSet) {
        if (set != null && subSet != null) {
            for(int i = 0; i < subSet.length; ++i) {
                String str = subSet[i];
                if (!containsIgnoreCase(set, str)) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Trims both sides before a case-insensitive compare; a null array or a null or empty probe
     * gives false.
     */
    private static boolean containsIgnoreCase(String[] set, String contained) {
        if (set != null && !MathUtil.isEmpty(contained)) {
            contained = contained.trim();

            for(int i = 0; i < set.length; ++i) {
                String str = set[i];
                if (contained.equalsIgnoreCase(str.trim())) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Builds a group label from the log and mineral counts plus up to two logs and two minerals. A
     * blank first slot takes the second slot's value and clears it. The template is then chosen in
     * this order: two logs, two minerals, a log and a mineral, one log, one mineral, counts alone.
     * For example, (2, 3, null, null, "QTZ", null) moves nothing and returns the single-mineral
     * template filled with "2", "3" and "QTZ".
     */
    private String buildSizeName(int aCount, int bCount, String best0, String si0, String best1, String si1) {
        if (MathUtil.isEmpty(best0)) {
            best0 = si0;
            si0 = "";
        }

        if (MathUtil.isEmpty(best1)) {
            best1 = si1;
            si1 = "";
        }

        if (MathUtil.hasText(best0) && MathUtil.hasText(si0)) {
            return this.formatAlt("t61_Val_Fname_Size_2Log", aCount + "", bCount + "", best0, si0);
        } else if (MathUtil.hasText(best1) && MathUtil.hasText(si1)) {
            return this.formatAlt("t61_Val_Fname_Size_2Mnrl", aCount + "", bCount + "", best1, si1);
        } else if (MathUtil.hasText(best0) && MathUtil.hasText(best1)) {
            return this.formatAlt("t61_Val_Fname_Size_Log_Mnrl", aCount + "", bCount + "", best0, best1);
        } else if (MathUtil.hasText(best0)) {
            return this.formatAlt("t61_Val_Fname_Size_Log", aCount + "", bCount + "", best0);
        } else {
            return MathUtil.hasText(best1) ? this.formatAlt("t61_Val_Fname_Size_Mnrl", aCount + "", bCount + "", best1) : this.formatAlt("t61_Val_Fname_Size", aCount + "", bCount + "");
        }
    }

    /**
     * Appends a trimmed non-blank part and returns the same builder; an underscore goes between
     * only when the builder's last character and the part's first are both letters or digits, so
     * "pre" + "Model" gives "pre_Model" while "pre-" + "Model" gives "pre-Model".
     */
    private static StringBuilder appendPart(StringBuilder base, String part) {
        if (MathUtil.hasText(part)) {
            part = part.trim();
            if (base.length() > 0 && Character.isLetterOrDigit(base.codePointAt(base.length() - 1)) && Character.isLetterOrDigit(part.codePointAt(0))) {
                base.append("_");
            }

            base.append(part);
        }

        return base;
    }

    /**
     * Caches the group key of each distinct coefficient model found in the run's optimizations;
     * null entries and models without a coefficient model are skipped.
     */
    private void registerRunResult(RunResults runResults) {
        List modelList;
        if (runResults != null && (modelList = runResults.getOptimizations()) != null && !modelList.isEmpty()) {
            HashSet seenModels = new HashSet(modelList.size());

            // walks backwards and skips entries that vanish while the run changes the list
            for(int i = modelList.size() - 1; i >= 0; --i) {
                // The list may shrink while this loop runs, so each index is checked against the
                // current size, and exceptions from a concurrent change skip just that entry.
                if (i < modelList.size()) {
                    try {
                        M3Optimization newOptim;
                        CoefficientModel modl;
                        if ((newOptim = (M3Optimization)modelList.get(i)) != null && (modl = newOptim.getCoefficientModel()) != null && !seenModels.contains(modl)) {
                            this.cacheGroup(modl);
                            seenModels.add(modl);
                        }
                    } catch (ConcurrentModificationException | IndexOutOfBoundsException ignored) {
                    }
                }
            }
        }

    }

    /**
     * Caches a model only when both its curve list and substance list are non-empty; other models
     * get no entry and later lookups for them return null. An existing entry for the same model is
     * replaced.
     */
    private void cacheGroup(CoefficientModel model) {
        if (model != null && model.getCurveNameList() != null && !model.getCurveNameList().isEmpty()) {
            if (model.getSubstanceNameList() != null && !model.getSubstanceNameList().isEmpty()) {
                String[] logs = (String[])model.getCurveNameList().toArray(new String[0]);
                String[] minerals = (String[])model.getSubstanceNameList().toArray(new String[0]);
                this.groupCache.put(model, new StringPairKey(logs, minerals));
            }

        }
    }

    /**
     * Include and exclude need a selected coefficient row, each pair of move buttons needs a
     * selected row in its own table, and export needs an included version
     * (coeffModel.hasSelected(false)) and at least one chosen column.
     */
    final void updateButtonStates() {
        boolean coeffRowSelected = this.coeffTable.getSelectedRowCount() > 0;
        boolean columnRowSelected = this.exportColumnTable.getSelectedRowCount() > 0;
        boolean sortRowSelected = this.sortRowTable.getSelectedRowCount() > 0;
        setEnabledLater(this.includeButton, coeffRowSelected);
        setEnabledLater(this.excludeButton, coeffRowSelected);
        setEnabledLater(this.colUpButton, columnRowSelected);
        setEnabledLater(this.colDownButton, columnRowSelected);
        setEnabledLater(this.sortUpButton, sortRowSelected);
        setEnabledLater(this.sortDownButton, sortRowSelected);
        boolean canExport = this.coeffModel.hasSelected(false);
        boolean hasColumns = !this.selectedColumns.isEmpty();
        setEnabledLater(this.exportButton, canExport && hasColumns);
    }

    /**
     * Queues the change on the event thread only when the wanted state differs from the current
     * one.
     */
    private static void setEnabledLater(JComponent button, boolean enabled) {
        if (enabled != button.isEnabled()) {
            SwingUtilities.invokeLater(new EnabledUpdateTask(button, enabled));
        }

    }

    /**
     * Collects export groups from the coefficient model, asking for wells when either well column
     * is chosen, and makes the output directory if it is missing. It then flattens groups into
     * lines, sorts them, asks before replacing existing files, writes one file per name and
     * reports how many files failed or were written.
     */
    private void export() {
        boolean includeWells = this.selectedColumns.contains("t61_Val_WellID") || this.selectedColumns.contains("t61_Val_WellName");
        List exportGroups;
        if ((exportGroups = this.coeffModel.collectExportModels(null, includeWells, null)) != null && !exportGroups.isEmpty()) {
            File baseDir = new File(this.outDirField.getText());
            if (!baseDir.isDirectory() && !baseDir.exists()) {
                baseDir.mkdirs();
            }

            // mkdirs' result is not read; this test decides whether writing can go on.
            if (!baseDir.isDirectory()) {
                MainApp.getInstance().getMainFrame().showMessageDialog(this, this.translateRaw("t61_Msg_CannotWriteDir"), this.translateRaw("t61_Ttl_CannotWriteDir"), 0);
            } else {
                // One line per group and well; group fields are copied onto each line, and the
                // inner ExportPoint is a different class from app.ui.table.ExportPoint, hence the
                // full name.
                List allLines = new ArrayList();
                Iterator groups = exportGroups.iterator();

                while(groups.hasNext()) {
                    ExportCoefficients coeffModelObj = (ExportCoefficients)groups.next();
                    Iterator wells = coeffModelObj.points.iterator();

                    while(wells.hasNext()) {
                        app.ui.table.ExportPoint well = (app.ui.table.ExportPoint)wells.next();
                        ExportPoint p;
                        (p = new ExportPoint()).curve = coeffModelObj.version;
                        p.fileName = coeffModelObj.comment;
                        p.coefficientCount = coeffModelObj.coefficientCount;
                        p.minLimits = coeffModelObj.minLimits;
                        p.maxLimits = coeffModelObj.maxLimits;
                        p.key = well.key;
                        p.label = well.label;
                        p.coordinates = well.coordinates;
                        allLines.add(p);
                    }
                }

                // Comparators are chained in sortColumnKeys order, so later keys only break ties
                // left by earlier ones.
                Comparator cmp = comparatorFor((String)this.sortColumnKeys.get(0));

                for(int i = 1; i < this.sortColumnKeys.size(); ++i) {
                    cmp = cmp.thenComparing(comparatorFor((String)this.sortColumnKeys.get(i)));
                }

                allLines.sort(cmp);
                // File names come from the groups' comment field; the set drops exact duplicates
                // only.
                Set names = (Set)allLines.stream().map((p) -> ((ExportPoint)p).fileName).collect(Collectors.toSet());
                List existing;
                // Only names that already exist as regular files in the directory count; if the
                // user does not confirm, nothing is written.
                if ((existing = (List)names.stream().map((n) -> new File(baseDir, (String)n)).filter((f) -> ((File)f).isFile()).collect(Collectors.toList())) != null && !existing.isEmpty()) {
                    int numFiles = existing.size();
                    if (MainApp.getInstance().getMainFrame().showConfirmDialog(this, this.translateRaw(numFiles == 1 ? "t61_Msg_ReplaceFile" : "t61_Msg_ReplaceFiles"), this.translateRaw(numFiles == 1 ? "t61_Ttl_ReplaceFile" : "t61_Ttl_ReplaceFiles"), 0, 3) != 0) {
                        return;
                    }
                }

                int numFailed = 0;
                int numAttempted = 0;

                for (Object name : names) {
                    String fileName = (String)name;
                    List linesIn;
                    // Lines are matched case-insensitively, so when two names differ only in case
                    // the first one written takes both sets of lines and the second finds none and
                    // is not attempted.
                    if ((linesIn = (List)allLines.stream().filter((p) -> fileName.equalsIgnoreCase(((ExportPoint)p).fileName)).collect(Collectors.toList())) != null && !linesIn.isEmpty()) {
                        ++numAttempted;
                        File file = new File(baseDir, fileName);

                        // The header's log and mineral names come from the cached key of the first
                        // line's coefficient model. Any exception while opening or writing prints,
                        // counts this file as failed, and the loop moves to the next name.
                        try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8))) {
                            this.writeCoeffHeader((StringPairKey)this.groupCache.get(((ExportPoint)linesIn.get(0)).curve.getDataSource()), out);
                            for (Object line : linesIn) {
                                this.writeExportRow((ExportPoint)line, out);
                            }

                            out.flush();
                            out.close();
                        } catch (Exception x) {
                            x.printStackTrace();
                            ++numFailed;
                        }

                        // Written lines are removed so later names search a smaller list.
                        allLines.removeAll(linesIn);
                    }
                }

                if (numFailed > 0) {
                    MainApp.getInstance().getMainFrame().showMessageDialog(this, this.formatAlt("t61_Msg_ExportsFailed", numFailed + "", numAttempted + ""), this.translateRaw("t61_Ttl_ExportsFailed"), 0);
                } else {
                    MainApp.getInstance().getMainFrame().showMessageDialog(this, this.formatAlt("t61_Msg_ExportSuccess", numAttempted + ""), this.translateRaw("t61_Ttl_ExportSuccess"), 1);
                }
            }
        } else {
            MainApp.getInstance().getMainFrame().showMessageDialog(this, this.translateRaw("t61_Msg_NoExport"), this.translateRaw("t61_Ttl_NoExport"), 0);
        }
    }

    /**
     * Writes one header cell per chosen column in allColumnKeys order. Coordinates use one
     * translated text, coefficients expand to one cell per log and mineral pair with logs in the
     * outer loop, fractions give one cell per mineral, and errors give an average cell followed by
     * one per log. For example, logs GR and RHOB with minerals QTZ, CAL and DOL give six
     * coefficient cells: GR/QTZ, GR/CAL, GR/DOL, RHOB/QTZ, RHOB/CAL, RHOB/DOL.
     */
    private void writeCoeffHeader(StringPairKey group, PrintWriter out) {
        String[][] keys = group.keys;
        StringBuilder line = new StringBuilder();
        boolean isFirst = true;

        for (Object column : this.allColumnKeys) {
            String c = (String)column;
            if (this.selectedColumns.contains(c)) {
                if (!isFirst) {
                    line.append(",");
                }

                if ("t61_Val_Coords".equals(c)) {
                    line.append(this.translateRaw("t61_Val_CSV_XY"));
                } else if ("t61_Val_Coeffs".equals(c)) {
                    boolean first = true;
                    for (String log : keys[0]) {
                        for (String mineral : keys[1]) {
                            if (!first) {
                                line.append(",");
                            }

                            line.append(csvEscape(this.formatAlt("t61_Val_CSV_Coeff", log, mineral)));
                            first = false;
                        }
                    }
                } else if ("t61_Val_Fracs".equals(c)) {
                    boolean first = true;
                    for (String mineral : keys[1]) {
                        if (!first) {
                            line.append(",");
                        }

                        line.append(csvEscape(this.formatAlt("t61_Val_CSV_FracAvg", mineral)));
                        first = false;
                    }
                } else if ("t61_Val_Errors".equals(c)) {
                    line.append(csvEscape(this.translateRaw("t61_Val_CSV_AvgError")));
                    for (String log : keys[0]) {
                        line.append(",").append(csvEscape(this.formatAlt("t61_Val_CSV_LogError", log)));
                    }
                } else {
                    line.append(csvEscape(this.translateRaw(c)));
                }

                isFirst = false;
            }
        }

        out.println(line.toString());
    }

    /**
     * Writes one data row with cells in the same column order as writeCoeffHeader. When a block
     * has no data, commas stand in so later cells stay in place: one comma for missing
     * coordinates, mineralCount minus one commas for fractions, and logCount commas for errors (an
     * empty average plus one per log).
     */
    private void writeExportRow(ExportPoint p, PrintWriter out) {
        StringBuilder line = new StringBuilder();
        boolean isFirst = true;

        for (Object column : this.allColumnKeys) {
            String c = (String)column;
            if (this.selectedColumns.contains(c)) {
                // Log and mineral counts are read from the data source's row and column counts.
                int logCount = p.curve.getDataSource().getRowCount();
                int mineralCount = p.curve.getDataSource().getColumnCount();
                if (!isFirst) {
                    line.append(",");
                }

                if ("t61_Val_Coords".equals(c)) {
                    if (p.coordinates != null) {
                        line.append(formatVector(p.coordinates));
                    } else {
                        line.append(",");
                    }
                } else if ("t61_Val_Coeffs".equals(c)) {
                    line.append(formatMatrix(p.curve.getDataSource().getCoefficientArray(p.curve.getLabel())));
                } else if ("t61_Val_Fracs".equals(c)) {
                    // Fractions are written only when minLimits is set, but the values come from
                    // the version's auxiliary values.
                    if (p.minLimits != null) {
                        line.append(formatVector(p.curve.getAuxValues()));
                    } else {
                        for(int i = 0; i < mineralCount - 1; ++i) {
                            line.append(",");
                        }
                    }
                } else if ("t61_Val_Errors".equals(c)) {
                    // Errors are written only when maxLimits is set; the values come from the
                    // version's values, with their mean first.
                    if (p.maxLimits != null) {
                        line.append(formatMeanAndValues(p.curve.getValues()));
                    } else {
                        for(int i = 0; i < logCount; ++i) {
                            line.append(",");
                        }
                    }
                } else if ("t61_Val_Porosity".equals(c)) {
                    // Porosity, water saturation and grain density are read from the version's min
                    // value, max value and step size.
                    line.append(LasUtils.formatNumberFull(p.curve.getMinValue(), false, false, false, true));
                } else if ("t61_Val_WaterSat".equals(c)) {
                    line.append(LasUtils.formatNumberFull(p.curve.getMaxValue(), false, false, false, true));
                } else if ("t61_Val_GrainDensity".equals(c)) {
                    line.append(LasUtils.formatNumberFull(p.curve.getStepSize(), false, false, false, true));
                } else if ("t61_Val_Run".equals(c)) {
                    // The run comes from the version's X title and the interval from its Y title,
                    // matching the interval used in file names.
                    line.append(csvEscape(p.curve.getXTitle()));
                } else if ("t61_Val_Interval".equals(c)) {
                    line.append(csvEscape(p.curve.getYTitle()));
                } else if ("t61_Val_WellCnt".equals(c)) {
                    line.append(csvEscape(p.coefficientCount + ""));
                } else if ("t61_Val_WellID".equals(c)) {
                    line.append(csvEscape(p.key));
                } else if ("t61_Val_WellName".equals(c)) {
                    line.append(csvEscape(p.label));
                } else if ("t61_Val_Model".equals(c)) {
                    line.append(csvEscape(p.curve.getDataSource().getName()));
                } else if ("t61_Val_Version".equals(c)) {
                    line.append(csvEscape(p.curve.getLabel()));
                }

                isFirst = false;
            }
        }

        String stringLine;
        // Strips trailing commas and spaces again and again, so empty cells at the end of a row
        // are dropped; "a,b,,," becomes "a,b".
        for(stringLine = line.toString(); (stringLine = stringLine.trim()).endsWith(","); stringLine = stringLine.substring(0, stringLine.length() - 1)) {
        }

        out.println(stringLine);
    }

    /**
     * Writes the matrix row by row as one comma-separated run with no row breaks, so a 2 by 3
     * array gives six cells.
     */
    private static String formatMatrix(double[][] m) {
        StringBuilder line = new StringBuilder("");

        for(int i = 0; i < m.length; ++i) {
            if (i > 0) {
                line.append(",");
            }

            for(int j = 0; j < m[i].length; ++j) {
                if (j > 0) {
                    line.append(",");
                }

                line.append(LasUtils.formatNumberFull(m[i][j], false, false, true, true));
            }
        }

        return line.toString();
    }

    /**
     * A null or empty array gives an empty string, which adds no cells.
     */
    private static String formatVector(double[] values) {
        StringBuilder line = new StringBuilder("");
        if (values != null && values.length > 0) {
            for(int j = 0; j < values.length; ++j) {
                if (j > 0) {
                    line.append(",");
                }

                line.append(LasUtils.formatNumberFull(values[j], false, false, false, true));
            }
        }

        return line.toString();
    }

    /**
     * The mean uses only finite values, but every value is written after it. For example, [1, 2,
     * NaN] gives the mean 1.5 followed by 1, 2 and NaN. An array with no finite value gives an
     * empty string.
     */
    private static String formatMeanAndValues(double[] values) {
        StringBuilder line = new StringBuilder("");
        if (values != null && values.length > 0) {
            double sum = 0.0;
            int count = 0;

            int j;
            for(j = 0; j < values.length; ++j) {
                if (Double.isFinite(values[j])) {
                    sum += values[j];
                    ++count;
                }
            }

            if (count > 0) {
                line.append(LasUtils.formatNumberFull(sum / count, false, false, false, true));

                for(j = 0; j < values.length; ++j) {
                    line.append(",").append(LasUtils.formatNumberFull(values[j], false, false, false, true));
                }
            }
        }

        return line.toString();
    }

    /**
     * Rather than quoting, commas, single quotes and double quotes become underscores, so "A, B"
     * becomes "A_ B"; null becomes an empty cell.
     */
    private static String csvEscape(String s) {
        if (s == null) {
            s = "";
        }

        return s.trim().replace(',', '_').replace('\'', '_').replace('"', '_');
    }

    /**
     * Maps a sort key to a comparator over export lines, matching the key case-insensitively; an
     * unknown key yields null.
     */
    private static Comparator comparatorFor(String colKey) {
        if ("t61_Val_Run".equalsIgnoreCase(colKey)) {
            return Comparator.comparing((ExportPoint p) -> p.curve.getXTitle());
        } else if ("t61_Val_Interval".equalsIgnoreCase(colKey)) {
            return Comparator.comparing((ExportPoint p) -> p.curve.getYTitle());
        } else if ("t61_Val_WellCnt".equalsIgnoreCase(colKey)) {
            return Comparator.comparingInt((ExportPoint p) -> p.coefficientCount);
        } else if ("t61_Val_WellID".equalsIgnoreCase(colKey)) {
            return Comparator.comparing((ExportPoint p) -> p.key);
        } else if ("t61_Val_WellName".equalsIgnoreCase(colKey)) {
            return Comparator.comparing((ExportPoint p) -> p.label);
        } else if ("t61_Val_Coords".equalsIgnoreCase(colKey)) {
            // rows without coordinates sort last
            return Comparator.comparingDouble((ExportPoint p) -> p.coordinates != null ? p.coordinates[0] : Double.NaN).thenComparing(Comparator.comparingDouble((ExportPoint p) -> p.coordinates != null ? p.coordinates[1] : Double.NaN));
        } else if ("t61_Val_Model".equalsIgnoreCase(colKey)) {
            return Comparator.comparing((ExportPoint p) -> p.curve.getDataSource().getName());
        } else {
            return "t61_Val_Version".equalsIgnoreCase(colKey) ? Comparator.comparing((ExportPoint p) -> p.curve.getLabel()) : null;
        }
    }

    /**
     * Dispatches on the lowercased action command; after any command the buttons are refreshed and
     * a change is signalled, and exceptions are logged.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        try {
            String cmd = e.getActionCommand().toLowerCase();
            if ("sel_dir".equals(cmd)) {
                try {
                    File home = Project.getInstance().getDefaultDir(8);
                    JFileChooser fc = new JFileChooser(home);
                    fc.setAcceptAllFileFilterUsed(true);
                    fc.setCurrentDirectory(home);
                    fc.setDialogTitle(this.translateRaw("t60_Ttl_SelectOutputDir"));
                    // 1 is JFileChooser.DIRECTORIES_ONLY; only one directory can be chosen.
                    fc.setFileSelectionMode(1);
                    fc.setMultiSelectionEnabled(false);
                    MainApp.getInstance().getMainFrame().resizeFonts(fc, 0, false);
                    int opt;
                    File outDir;
                    // 0 is JFileChooser.APPROVE_OPTION; the directory is stored back into project
                    // slot 8, and setting the text fires the field's document listener.
                    if ((opt = fc.showOpenDialog(this)) == 0 && (outDir = fc.getSelectedFile()).isDirectory()) {
                        Project.getInstance().setDefaultDir(8, outDir);
                        this.outDirField.setText(LasUtils.canonicalPathOf(outDir));
                    }
                } catch (Exception x) {
                    AppLog.logException("mgH.JGLg*p;%EmG)InZJ6jO1y)'^.wWmcR|Pt?_;", x);
                }
            } else if ("by_mdl".equals(cmd)) {
                // Either naming box only changes how file names are built.
                this.updateFileNames();
            } else if ("by_intvl".equals(cmd)) {
                this.updateFileNames();
            } else if ("incl_sel".equals(cmd)) {
                this.setSelectedRowsIncluded(true);
            } else if ("excl_sel".equals(cmd)) {
                this.setSelectedRowsIncluded(false);
            } else if ("col_up".equals(cmd)) {
                moveSelectedRow(this.exportColumnTable, this.exportColumnModel, true);
            } else if ("col_dn".equals(cmd)) {
                moveSelectedRow(this.exportColumnTable, this.exportColumnModel, false);
            } else if ("sort_up".equals(cmd)) {
                moveSelectedRow(this.sortRowTable, this.sortRowModel, true);
            } else if ("sort_dn".equals(cmd)) {
                moveSelectedRow(this.sortRowTable, this.sortRowModel, false);
            } else if ("export".equals(cmd)) {
                this.export();
            }

            this.updateButtonStates();
            this.notifyChange();
        } catch (Exception x) {
            AppLog.logException("OI*t,$.L Wo&-N!4^;+vK0qZ{XDMAT7:n*Gqm@S|", x);
        }

    }

    /**
     * Moves the selected row up or down through the model and keeps the selection on the moved row
     * unless it was already at the edge; for example, moving row 0 up leaves the selection on row
     * 0. The view row is used as the model row, which holds because these two tables have no
     * sorter.
     */
    private static void moveSelectedRow(JTable table, RowMovable model, boolean isUp) {
        int row = table.getSelectedRow();
        model.moveRow(row, isUp);
        if (isUp && row > 0) {
            table.setRowSelectionInterval(--row, row);
        } else if (!isUp && row + 1 < table.getModel().getRowCount()) {
            table.setRowSelectionInterval(++row, row);
        }

    }

    /**
     * Converts each selected view row to its model row and writes the include flag into column 0,
     * the column tableChanged reacts to.
     */
    private void setSelectedRowsIncluded(boolean included) {
        int[] rows = this.coeffTable.getSelectedRows();
        Boolean val = included ? Boolean.TRUE : Boolean.FALSE;
        if (rows != null && rows.length > 0) {
            for(int i = 0; i < rows.length; ++i) {
                int index = this.coeffTable.convertRowIndexToModel(rows[i]);
                this.coeffModel.setValueAt(val, index, 0);
            }

        }
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        this.onDocumentChanged(e);
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        this.onDocumentChanged(e);
    }

    /**
     * Only the prefix and suffix fields rebuild file names; a change in the directory field just
     * refreshes buttons and signals a change.
     */
    private void onDocumentChanged(DocumentEvent e) {
        try {
            Document doc;
            if ((doc = e.getDocument()) != null && (doc.equals(this.prefixField.getDocument()) || doc.equals(this.suffixField.getDocument()))) {
                this.updateFileNames();
            }

            this.updateButtonStates();
            this.notifyChange();
        } catch (Exception x) {
            AppLog.logException("gaB-D<Fd8o(>Ef9LvSC/cH*rt5i`0PfRyc  @t5Z5", x);
        }

    }

    /**
     * Any selection change in the three tables refreshes the buttons.
     */
    @Override
    public final void valueChanged(ListSelectionEvent e) {
        try {
            this.updateButtonStates();
            this.notifyChange();
        } catch (Exception x) {
            AppLog.logException("'!a#c[eBg5Yy{{X^qaM\"fH1TSLim99Y.Ns'K]?~=T", x);
        }

    }

    /**
     * Sends a context message, then lets the base class handle the task. Model and version data
     * messages re-cache every project model without clearing the cache, while the two loaded
     * messages do nothing more here. Run prepared and run finished messages cache models from
     * RunResults output, and the project ready message clears the cache and rebuilds it from the
     * project's models.
     */
    @Override
    public final void accept(Object task, Object output) {
        MessageBuilder.of("005_Context", "M3_6_1_CoeffExportPanel: " + task).setRetries(-3).setSync(false).send();
        super.accept(task, output);

        try {
            if (!"108_Loaded_Coefficient_Models".equals(task) && !"109_Loaded_Coefficient_Versions".equals(task) && !"309_Data_Coefficient_Models".equals(task) && !"310_Data_Coefficient_Versions".equals(task)) {
                if (!"325_Data_Run_Prepared".equals(task) && !"329_Data_Run_Finished".equals(task)) {
                    if ("999_Project_Ready".equals(task)) {
                        this.groupCache.clear();
                        Project.getInstance().getCoeffModels().stream().forEach(m -> cacheGroup((CoefficientModel) m));
                    }
                } else if (output instanceof RunResults) {
                    this.registerRunResult((RunResults)output);
                }
            } else if ("309_Data_Coefficient_Models".equals(task) || "310_Data_Coefficient_Versions".equals(task)) {
                Project.getInstance().getCoeffModels().stream().forEach(m -> cacheGroup((CoefficientModel) m));
            }

            this.notifyChange();
        } catch (Exception x) {
            AppLog.logException("uoP;RJTrF}6LStGZ%aQ=qV8!}de0ou{Ipb!!SpC", x);
        }

    }

    @Override
    public final void tableChanged(TableModelEvent e) {
        try {
            // Only include-flag edits trigger renaming; the file names written into column 5 do
            // not come back through here as renames.
            if (e.getColumn() == 0 && e.getSource() == this.coeffModel) {
                this.updateFileNames();
                this.updateButtonStates();
            } else if (e.getColumn() == 0 && e.getSource() == this.exportColumnModel) {
                this.updateButtonStates();
            }

            this.notifyChange();
        } catch (Exception x) {
            AppLog.logException("d^?*A9Ca5l%;Bc6IsP@,`E'oW2!,Lww8l-Re2", x);
        }

    }

    // Hash of StringPairKey keys; ignores case, surrounding spaces and key order.
    static int keysHash(String[][] keys) {
        // Summing makes the hash independent of order, even across the two arrays:
        // {{"GR"},{"QTZ"}} and {{"QTZ"},{"GR"}} hash alike. Null arrays and null entries are
        // skipped.
        int hash = 0;
        if (keys != null) {
            for (int i = 0; i < keys.length; ++i) {
                if (keys[i] != null) {
                    for (int j = 0; j < keys[i].length; ++j) {
                        if (keys[i][j] != null) {
                            hash += keys[i][j].trim().toLowerCase().hashCode();
                        }
                    }
                }
            }
        }

        return hash;
    }

    // Equality of StringPairKey keys; ignores case and surrounding spaces.
    static boolean keysEqual(String[][] first, String[][] second) {
        // Positions must match: ["GR","RHOB"] and ["RHOB","GR"] are not equal, although keysHash
        // gives them the same hash. Two nulls are equal and a single null is not.
        if (first != second) {
            if (first == null || second == null) {
                if (first == null && second == null) {
                    return true;
                }

                return false;
            }

            if (first.length != second.length) {
                return false;
            }

            for (int i = 0; i < first.length; ++i) {
                if (first[i].length != second[i].length) {
                    return false;
                }

                for (int j = 0; j < first[i].length; ++j) {
                    if (!MathUtil.trimToEmpty(first[i][j]).equalsIgnoreCase(MathUtil.trimToEmpty(second[i][j]))) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    // One output CSV line: a coefficient version at one well.
    private static final class ExportPoint {
        /**
         * The version whose data source gives the model, coefficients and titles for this line.
         */
        CurveData curve;
        /**
         * Target file name, matched case-insensitively when files are written.
         */
        String fileName;
        int coefficientCount;
        /**
         * These are only tested for null, to decide whether the fraction and error cells get
         * values.
         */
        double[] minLimits, maxLimits;
        /**
         * Well identifier and well name, used for the two well columns and their sorts.
         */
        String key, label;
        /**
         * X and Y used for the coordinate cells and the coordinate sort.
         */
        double[] coordinates;
    }
}
