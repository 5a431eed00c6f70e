/*
 * Lets the user pick a merged well in a combo box, lists its curves in a sortable table, keeps or
 * drops curves for that well or for every merged well, and plots the selected curves in the graph
 * view beside the table. Buttons and the combo report through actionPerformed, which dispatches on
 * the action command. Table selection and model events refresh button enablement through
 * updateButtonStates. Messages about loaded or changed merged wells arrive through accept, which
 * rebuilds the combo and reselects a well. Any real keep or drop clears the applied flag until
 * Apply publishes the included curves and copies merged curve data back into project and LAS
 * curves.
 */
package app.config;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableRowSorter;

import app.chart.CurveListPanel;
import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.coordinator.MessageBuilder;
import app.coordinator.PairCallback;
import app.cuda.TaskChain;
import app.curve.CommonCurve;
import app.curve.CurveVersion;
import app.curve.LasFileWell;
import app.curve.MergedWell;
import app.curve.NamedObject;
import app.curve.Project;
import app.curve.Well;
import app.curve.WellCurve;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.curve2.TaskRunner;
import app.icon.DeferredEditTable;
import app.ini.IniFile;
import app.layout.TableLayout;
import app.ui.table.WellCurvesTableModel;
import app.memory.MathUtil;

public final class CurveSelectPanel extends BasePanel
        implements PairCallback, ActionListener, ListSelectionListener {
    private JComboBox wellCombo = null;
    private WellCurvesTableModel curveModel = null;
    private DeferredEditTable curveTable = null;
    private JScrollPane tableScroll = null;
    private JButton keepAllButton = null;
    private JButton dropAllButton = null;
    private JButton keepButton = null;
    private JButton dropButton = null;
    private JButton displayButton = null;
    private JButton applyButton = null;
    private CurveListPanel graphView = null;
    /**
     * Package-visible so CurveGraphView can use it as its row filter; a CurveVersion maps to its
     * well curve, and any other object, including null, maps to null.
     */
    Function graphMapper = new Function() {
        public final Object apply(final Object arg0) {
            return arg0 instanceof CurveVersion ? ((CurveVersion) arg0).getWellCurve() : null;
        }
    };
    /**
     * Created lazily by displayCurves and cleared before each load, so it holds at most one entry:
     * the graph view and the curves it should show.
     */
    private Map viewSelections = null;

    /**
     * Lays out a horizontal split with the well combo, curve table and button grid on the left and
     * the graph on the right. Every button, the combo, the table selection and the table model
     * report to this panel. It also subscribes to the two merged-well messages that accept
     * handles.
     */
    public CurveSelectPanel() {
        super("g1_Grp_InputData ... t12_Tab_SelectCurves", 12);
        // (-1, -1) marks no cell; getComponent later sets y to 2 or 3 when it returns the table.
        this.clickPoint = new Point(-1, -1);
        final CurveSelectPanel self = this;
        self.setLayout(new BorderLayout());
        self.setBorder(new EmptyBorder(4, 4, 4, 4));
        final JPanel leftPanel = new JPanel();
        self.graphView = new CurveGraphView(self);
        final JSplitPane pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, self.graphView);
        self.add(BorderLayout.CENTER, pane);
        leftPanel.setLayout(new BorderLayout());
        leftPanel.setBorder(new EmptyBorder(4, 4, 4, 4));
        final JPanel wellPanel = new JPanel();
        wellPanel.setLayout(new BorderLayout(8, 0));
        wellPanel.setBorder(new EmptyBorder(2, 4, 8, 4));
        final JLabel label = styleLabel(new JLabel(), "t12_Lbl_SelWell", null, null);
        self.wellCombo = new JComboBox();
        wellPanel.add(BorderLayout.WEST, label);
        wellPanel.add(BorderLayout.CENTER, self.wellCombo);
        self.curveModel = new WellCurvesTableModel();
        self.curveTable = new CurveTable(self, self.curveModel);
        self.tableScroll = new JScrollPane(self.curveTable);
        final CurveSelectPanel self2 = self;
        final JPanel buttonPanel = new JPanel();
        // Rows 0, 2 and 3 each hold a button pair in two equal columns; row 1 is an 8-pixel spacer
        // between the per-selection pair and the for-all pair.
        final TableLayout layout = new TableLayout(buttonPanel, new Insets(8, 4, 4, 4));
        layout.addRow(26);
        layout.addRow(8);
        layout.addRow(40);
        layout.addRow(48);
        layout.addColumn(0.5);
        layout.addColumn(0.5);
        layout.setGap(1, 1);
        self2.keepButton = (JButton) styleButton(new JButton(), "t12_Btn_KeepSel", null, null);
        self2.dropButton = (JButton) styleButton(new JButton(), "t12_Btn_DropSel", null, null);
        self2.keepAllButton = (JButton) styleButton(new JButton(), "t12_Btn_KeepForAll", null, null);
        self2.dropAllButton = (JButton) styleButton(new JButton(), "t12_Btn_DropForAll", null, null);
        self2.displayButton = (JButton) styleButton(new JButton(), "t12_Btn_Display", null, null);
        self2.applyButton = (JButton) styleButton(new JButton(), "t12_Btn_Apply", null, null);
        layout.addComponent(self2.keepButton, 0, 0, 1, 1, -2, -2);
        layout.addComponent(self2.dropButton, 1, 0, 1, 1, -2, -2);
        layout.addComponent(self2.keepAllButton, 0, 2, 1, 1, -2, -2);
        layout.addComponent(self2.dropAllButton, 1, 2, 1, 1, -2, -2);
        layout.addComponent(self2.displayButton, 0, 3, 1, 1, -2, -2);
        layout.addComponent(self2.applyButton, 1, 3, 1, 1, -2, -2);
        // actionPerformed matches these strings ignoring case, so each must stay in step with one
        // of its branches.
        self2.keepButton.setActionCommand("keep_selected");
        self2.dropButton.setActionCommand("drop_selected");
        self2.keepAllButton.setActionCommand("keep_for_all");
        self2.dropAllButton.setActionCommand("drop_for_all");
        self2.displayButton.setActionCommand("display_curves");
        self2.applyButton.setActionCommand("apply_curves");
        self2.keepButton.addActionListener(self2);
        self2.dropButton.addActionListener(self2);
        self2.keepAllButton.addActionListener(self2);
        self2.dropAllButton.addActionListener(self2);
        self2.displayButton.addActionListener(self2);
        self2.applyButton.addActionListener(self2);
        // The four keep/drop buttons start disabled; valueChanged and updateButtonStates turn them
        // on only while the panel is editable and there is a selection or something to keep or
        // drop.
        self2.keepButton.setEnabled(false);
        self2.dropButton.setEnabled(false);
        self2.keepAllButton.setEnabled(false);
        self2.dropAllButton.setEnabled(false);
        // The apply button doubles as actionButton, which getComponent returns while the selection
        // is not yet applied.
        self2.actionButton = self2.applyButton;

        final JPanel bottomPanel = buttonPanel;
        leftPanel.add(BorderLayout.NORTH, wellPanel);
        leftPanel.add(BorderLayout.CENTER, self.tableScroll);
        leftPanel.add(BorderLayout.SOUTH, bottomPanel);
        pane.setDividerLocation(400);
        MainApp.getSettings().registerComponent(pane, "Split", "Curve_Select");
        self.wellCombo.setRenderer(new WellCellRenderer());
        self.wellCombo.setActionCommand("select_well");
        self.wellCombo.addActionListener(self);
        self.curveTable.setRowSelectionAllowed(true);
        self.curveTable.setColumnSelectionAllowed(false);
        // With a row sorter, view rows can differ from model rows, so keepOrDropSelected converts
        // through selectedModelRows before it reads curves.
        self.curveTable.setRowSorter(new TableRowSorter(self.curveModel));
        MainApp.getSettings().registerTable(self.curveTable, "Table", "Select_Curves");
        self.curveTable.getSelectionModel().addListSelectionListener(self);
        // Model events come back through tableChanged, which refreshes the buttons and notifies
        // listeners.
        self.curveModel.addTableModelListener(self);
        self.setHelpText(translateSimple("t12_MiniHelp"));

        InfoCoordinator.register("102_Loaded_Merged_Wells", self);
        InfoCoordinator.register("302_Data_Merged_Wells", self);
    }

    @Override
    final protected void onEditableChanged() {
        // Queued on the event thread in this order: stop any open cell edit first, then set the
        // model toggles and enable or disable the five edit buttons from the current isEditable
        // value.
        SwingUtilities.invokeLater(new TaskChain(
                new TablesStopEditingTask(this.curveTable),
                new MultiToggleUpdateTask(isEditable(), this.curveModel),
                new MultiEnabledUpdateTask(isEditable(), this.keepAllButton, this.dropAllButton, this.keepButton,
                        this.dropButton, this.applyButton)));
    }

    /**
     * Looks up the named curve in the merged well. When its parent is a LasFileWell, it then looks
     * for the well's copy of that curve for the same file and name. Keep adds a copy only if none
     * exists. Drop removes the existing copy from the well and from its common curve. The method
     * returns true only when something changed, and only then marks the panel unapplied and the
     * project changed. A null well, blank name, unknown curve or non-LAS parent returns false with
     * no effect.
     */
    private boolean keepOrDropCurve(final MergedWell well, final String curveName, final boolean keep) {
        boolean changed = false;
        WellCurve curveMerged, mcurve;
        Well parent;
        CommonCurve c;
        if (well == null || !LasUtils.hasText(curveName)) {
            return changed;
        }
        mcurve = well.findCurve(curveName);
        if (mcurve != null) {
            parent = mcurve.getParent();
            if (parent instanceof LasFileWell) {
                curveMerged = well.findCurve((LasFileWell) parent, mcurve.getName());
                // Keeping a curve that is already copied, or dropping one that has no copy, leaves
                // changed false, so the applied state is untouched.
                if (keep && curveMerged == null) {
                    changed = well.addCurveCopy(mcurve);
                } else if (!keep && curveMerged != null) {
                    well.removeCurve(curveMerged);
                    c = curveMerged.resolveCommonCurve(false);
                    // A null common curve skips that removal, but the drop still counts as a
                    // change.
                    if (c != null) {
                        c.removeCurve(curveMerged);
                    }
                    changed = true;
                }
            }
        }
        if (changed) {
            setApplied(false);
            Project.getInstance().markChanged();
        }
        return (changed);
    }

    /**
     * Keep-for-all follows curveModel.hasKept(true) and drop-for-all follows hasKept(false), both
     * only while editable. Each button is touched only when its state differs, so the frequent
     * calls from listeners schedule no work when nothing changed.
     */
    private void updateButtonStates() {
        final boolean anyAvailable = this.curveModel.hasKept(true) && this.isEditable();
        final boolean anyDropped = this.curveModel.hasKept(false) && this.isEditable();
        if (anyAvailable != this.keepAllButton.isEnabled()) {
            TaskRunner.runSafely(new Runnable() {
                public final void run() {
                    keepAllButton.setEnabled(anyAvailable);
                    keepAllButton.repaint();
                }
            }, "disenableButtonsForAll_Keep", true, false);
        }
        if (anyDropped != this.dropAllButton.isEnabled()) {
            TaskRunner.runSafely(new Runnable() {
                public final void run() {
                    dropAllButton.setEnabled(anyDropped);
                    dropAllButton.repaint();
                }
            }, "disenableButtonsForAll_Keep", true, false);
        }
    }

    /**
     * Returns the given well when it is in the list and validateWells(well, true) is false.
     * Otherwise it returns the first non-null list entry for which that call is false, or null. A
     * null or empty list gives null. Example: well not in the list, and entries [A, B] with the
     * check true for A and false for B, gives B.
     */
    private static MergedWell firstUsableWell(final MergedWell well, final List wells) {
        int i, size;
        MergedWell result = null, temp = null;
        if (wells == null || wells.isEmpty()) {
            return (result);
        }
        if (well != null && wells.contains(well) && !LasUtils.validateWells(well, true)) {
            result = well;
        }
        for (size = wells.size(), i = 0; i < size; i++) {
            // Once the preferred well is chosen, this break ends the scan before it looks at any
            // entry.
            if (result != null) {
                break;
            }
            if (i < wells.size() && (temp = (MergedWell) wells.get(i)) != null
                    && !LasUtils.validateWells(temp, true)) {
                result = temp;
            }
        }
        return (result);
    }

    /**
     * Picks the control this panel returns as its next step, but only while showing, editable and
     * with the main frame unlocked. The order is: the combo if no merged well is selected; the
     * table with clickPoint y 2 if rows exist but getViewCount is not positive; the display button
     * if a selected curve is not in the graph or has no data; the apply button if not applied; the
     * table with clickPoint y 3 if the project has not applied kept curves. Anything else falls
     * back to super.getComponent.
     */
    @Override
    public final JComponent getComponent() {
        Object object;
        JComponent result = null;
        if (this.isShowing() && this.isEditable() && MainApp.getInstance().getMainFrame().isUnlocked()) {
            object = this.wellCombo.getSelectedItem();
            if (!(object instanceof MergedWell)) {
                result = this.wellCombo;
            } else {
                if (this.curveModel.getRowCount() > 0) {
                    if (this.curveModel.getViewCount() <= 0) {
                        this.clickPoint.x = -1;
                        this.clickPoint.y = 2;
                        result = this.curveTable;
                    } else {
                        List selected = this.curveModel.getSelectedCurves();
                        List views = this.graphView.getSeries();
                        if (selected != null && views != null) {
                            // containsAll compares by equals, so every selected curve must already
                            // be a graph series, and each must have data, before the display step
                            // counts as done.
                            if (!views.containsAll(selected)) {
                                result = this.displayButton;
                            } else {
                                for (final Iterator i = selected.iterator(); i.hasNext();) {
                                    CurveVersion curve = (CurveVersion) i.next();
                                    if (!curve.hasData()) {
                                        result = this.displayButton;
                                        break;
                                    }
                                }
                            }
                        }
                        if (result == null) {
                            if (!this.isApplied()) {
                                result = this.actionButton;
                            } else if (!Project.getInstance().isAppliedKeepyCurves()) {
                                this.clickPoint.x = -1;
                                this.clickPoint.y = 3;
                                result = this.curveTable;
                            }
                        }
                    }
                }
            }
        }
        if (result == null) {
            result = super.getComponent();
        }
        return (result);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        String command;
        // The wait cursor covers the whole dispatch and is restored in finally even when a handler
        // throws; exceptions are logged and not rethrown.
        IniFile.showWaitCursor(this);
        try {
            command = e.getActionCommand().toLowerCase().trim();
            MessageBuilder.of("005_Context", "M3_1_2_CurveSelectPanel: " + command)
                    .setRetries(-3).setSync(false).send();
            // Any open table edit is stopped before the command runs, so the handlers read values
            // without an editor still active.
            this.curveTable.stopEditingSafely();
            if ("select_well".equalsIgnoreCase(command)) {
                this.selectWell();
            } else if ("keep_selected".equalsIgnoreCase(command)) {
                this.keepOrDropSelected(true);
            } else if ("drop_selected".equalsIgnoreCase(command)) {
                this.keepOrDropSelected(false);
            } else if ("keep_for_all".equalsIgnoreCase(command)) {
                this.keepOrDropForAll(true);
            } else if ("drop_for_all".equalsIgnoreCase(command)) {
                this.keepOrDropForAll(false);
            } else if ("display_curves".equalsIgnoreCase(command)) {
                this.displayCurves();
            } else if ("apply_curves".equalsIgnoreCase(command)) {
                // Apply order: record on the project that kept curves are applied, sync and
                // publish included curves (posting only if a sync changed something), then copy
                // merged curve data into project and LAS curves.
                Project.getInstance().markAppliedKeepyCurves();
                this.publishIncludedCurves(false);
                CurveSelectPanel.syncMergedCurves();
            }
            // Runs for every command, unknown ones included, so the buttons and listeners always
            // reflect the result.
            this.updateButtonStates();
            this.notifyChange();
        } catch (Exception ex) {
            AppLog.logException("[U6{8k:X,c{2Z4u6[G7#W<}f(dPYM`CFz6S}yL_)", ex);
        } finally {
            IniFile.restoreCursor(this);
        }
    }

    /**
     * Shows the combo's merged well in the table and graph. A different well is recomputed, set to
     * excluded and loaded into the model, and the graph is told only if setCurves or setWell
     * reports a change. Reselecting the model's current well just refreshes the table. A non-well
     * selection empties both model and graph. In every case displayCurves then loads whatever
     * curves are selected.
     */
    private void selectWell() {
        try {
            Object object = this.wellCombo.getSelectedItem();
            if (object instanceof MergedWell) {
                MergedWell well = (MergedWell) object;
                this.graphView.setMessage(well.getDisplayName());
                if (!well.equals(this.curveModel.getWell())) {
                    well.recomputeAverages();
                    well.setInclude(false);
                    boolean modified = false;
                    // The |= lets both setters run even if the first already reports a change.
                    modified |= this.curveModel.setCurves(well.getCurves2());
                    modified |= this.curveModel.setWell(well);
                    if (modified) {
                        this.graphView.onCurvesChanged(this.curveModel.getSelectedCurves());
                    }
                } else {
                    this.curveModel.fireTableDataChanged();
                }
            } else {
                this.graphView.setMessage(null);
                this.curveModel.setCurves(null);
                this.curveModel.setWell(null);
                this.graphView.onCurvesChanged(null);
            }
            this.displayCurves();
        } catch (Exception e) {
            AppLog.logException("=7w]yM{:mE]s<uWw=)xd9}_H39D{en;O)j+P<.An1rsj", e);
        }
    }

    /**
     * Applies keep or drop to each selected row of the combo's well, using model rows because the
     * table is sorted. Rows without a curve are skipped. Changed rows are tracked as a single span
     * from the lowest to the highest, and one rows-updated event covers it. For example, changes
     * at rows 7, 2 and 5 fire rows 2 through 7, which also repaints unchanged rows in between.
     */
    private void keepOrDropSelected(final boolean keep) {
        Object object;
        MergedWell well;
        int[] selected;
        int i, row;
        int changedTopRow, changedBottomRow;
        WellCurve curve;
        boolean changed, changedAny;
        object = this.wellCombo.getSelectedItem();
        if (!(object instanceof MergedWell)) {
            return;
        }
        well = (MergedWell) object;
        selected = selectedModelRows(this.curveTable);
        changedAny = false;
        if (selected == null || selected.length <= 0) {
            return;
        }
        // The well is recomputed and set to excluded before any change, the same as selectWell
        // does on a well switch.
        well.recomputeAverages();
        well.setInclude(false);
        changedTopRow = changedBottomRow = -1;
        for (i = 0; i < selected.length; i++) {
            row = selected[i];
            curve = this.curveModel.getCurve(row);
            if (curve == null) {
                continue;
            }
            changed = this.keepOrDropCurve(well, curve.getName(), keep);
            if (changed) {
                changedAny = true;
                changedTopRow = changedTopRow < 0 ? row : Math.min(changedTopRow, row);
                changedBottomRow = changedBottomRow < 0 ? row : Math.max(changedBottomRow, row);
            }
        }
        if (changedAny) {
            final int top, bottom;
            top = changedTopRow;
            bottom = changedBottomRow;
            TaskRunner.runSafely(new Runnable() {
                public final void run() {
                    curveModel.fireTableRowsUpdated(top, bottom);
                }
            }, "Keepdrop rows " + top + " - " + bottom, false, false);
        }
    }

    /**
     * Turns the combo well's curves into name lists: curves holds the getCurves2 names and source
     * the getCurves names. Keep applies every source name to every merged well in the project.
     * Drop applies the getCurves2 names that are not in getCurves. Example: getCurves2 names [GR,
     * RHOB, NPHI] and getCurves names [GR] make drop target RHOB and NPHI in every well. It
     * returns early when there is nothing to apply or the project has no merged wells.
     */
    private void keepOrDropForAll(final boolean keep) {
        MergedWell well;
        List target, curves, source, drop, wells;
        Object object;
        object = this.wellCombo.getSelectedItem();
        curves = source = drop = null;
        if (object instanceof MergedWell) {
            well = (MergedWell) object;
            curves = well.getCurves2();
            if (curves == null || curves.isEmpty()) {
                curves = null;
            } else {
                curves = (List) curves.stream().map(o -> ((NamedObject) o).getName()).collect(Collectors.toList());
            }
            source = well.getCurves();
            if (source == null || source.isEmpty()) {
                source = null;
            } else {
                source = (List) source.stream().map(o -> ((NamedObject) o).getName()).collect(Collectors.toList());
            }
        }
        if (!keep && curves != null && !curves.isEmpty()) {
            drop = new ArrayList(curves);
            if (source != null) {
                drop.removeAll(source);
            }
        }
        if (!keep && (drop == null || drop.isEmpty())) {
            return;
        }
        if (keep && (source == null || source.isEmpty())) {
            return;
        }
        target = keep ? source : drop;
        wells = Project.getInstance().getMergedWells();
        if (wells == null || wells.isEmpty()) {
            return;
        }
        for (final Iterator i = wells.iterator(); i.hasNext();) {
            well = (MergedWell) i.next();
            String curve;
            for (final Iterator i2 = target.iterator(); i2.hasNext();) {
                curve = (String) i2.next();
                // The result is not needed here; each change already marks the panel unapplied and
                // the project changed inside keepOrDropCurve.
                this.keepOrDropCurve(well, curve, keep);
            }
        }
    }

    private void displayCurves() {
        List selected;
        try {
            selected = this.curveModel.getSelectedCurves();
            // With nothing selected, the graph gets the null or empty list at once and no load
            // task is started.
            if (selected == null || selected.isEmpty()) {
                this.graphView.onCurvesChanged(selected);
                return;
            }
            if (this.viewSelections == null) {
                this.viewSelections = new ConcurrentHashMap();
            } else if (!this.viewSelections.isEmpty()) {
                this.viewSelections.clear();
            }
            // The graph view is the only key, so CurveLoadTask receives exactly the curves to load
            // for it.
            this.viewSelections.put(this.graphView, selected);
            // The chain loads first and only then posts notifyChange to the event thread, so
            // listeners see the state after loading.
            final TaskChain chain = new TaskChain(new CurveLoadTask(selected, this.viewSelections),
                    new Runnable() {
                        public final void run() {
                            SwingUtilities.invokeLater(new Runnable() {
                                public final void run() {
                                    notifyChange();
                                }
                            });
                        }
                    });
            new StringBuilder().append(MathUtil.lookup("71qWsGu4g?Wm6oQq7#r^3wYB-3>u_h5I#d%J6(;T(_w. 0dSJ>QW8d"))
                    .append(System.currentTimeMillis());
            TaskRunner.executeTracked(chain);
            TaskRunner.yieldOccasionally(1.0);
        } catch (Exception e) {
            AppLog.logException("1+kQmAo.a9Qg0iKk1|lX-qS<'-8oYb/C|^~D0\"5N\"Yq(y*^MD8KQ^", e);
        }
    }

    /**
     * Runs all three project syncs whatever the earlier results, since |= does not short-circuit.
     * Included well curves are posted under 303 when any sync reports a change or force is set.
     * The panel is marked applied even when nothing was posted, but not when a sync throws,
     * because the exception skips setApplied.
     */
    private void publishIncludedCurves(final boolean force) {
        try {
            boolean changed = false;
            changed |= Project.getInstance().syncWellCurves();
            changed |= Project.getInstance().syncIncludedLasWells();
            changed |= Project.getInstance().syncIncludedWellCurves();
            if (changed || force) {
                InfoCoordinator.postWithPriority("303_Data_Included_Curves",
                        Project.getInstance().getIncludedWellCurves(), -1, false);
            }
            this.setApplied(true);
        } catch (Exception e) {
            AppLog.logException("GA\"g$W&DwOg}F a\"G3#nC(iRs$%nCMMVs1G6Ib6m&<^t", e);
        }
    }

    /**
     * Two copy passes start from each merged well's getCurves2 entries for which isWell is true.
     * The first copies into the matching project well curve; the second copies into the matching
     * curve of every included LAS well. With no merged wells nothing happens. With no project well
     * curves only the first pass is skipped.
     */
    private static void syncMergedCurves() {
        try {
            List wells = Project.getInstance().getMergedWells();
            if (wells == null || wells.isEmpty()) {
                return;
            }
            List wellCurves = Project.getInstance().getWellCurves();
            if (wellCurves != null && !wellCurves.isEmpty()) {

                for (int w = wells.size() - 1; w >= 0; w--) {
                    MergedWell well = (MergedWell) wells.get(w);
                    List curves = well.getCurves2();
                    if (curves == null || curves.isEmpty()) {
                        continue;
                    }
                    for (int i = curves.size() - 1; i >= 0; i--) {
                        WellCurve curve = (WellCurve) curves.get(i);
                        if (curve == null || !curve.isWell()) {
                            continue;
                        }

                        // indexOf matches by equals, so the project's equal curve is found even
                        // when it is a different instance.
                        int n = wellCurves.indexOf(curve);
                        WellCurve wellCurve = n < 0 ? null : (WellCurve) wellCurves.get(n);
                        if (wellCurve == null || !wellCurve.isWell()) {
                            continue;
                        }
                        // The same instance is skipped so that copyFrom never copies a curve onto
                        // itself.
                        if (curve == wellCurve) {
                            continue;
                        }
                        wellCurve.copyFrom(curve);
                    }
                }
            }
            List lasWells = Project.getInstance().getIncludedLasWells();
            if (lasWells == null || lasWells.isEmpty()) {
                return;
            }
            for (int w = wells.size() - 1; w >= 0; w--) {
                // Every merged well is paired with every included LAS well, so a merged curve
                // equal to curves in several LAS wells is copied into each of them.
                for (int ww = lasWells.size() - 1; ww >= 0; ww--) {
                    MergedWell mergedWell = (MergedWell) wells.get(w);
                    LasFileWell lasWell = (LasFileWell) lasWells.get(ww);
                    List mergedCurves = mergedWell.getCurves2();
                    List lasCurves = lasWell.getCurves();
                    if (mergedCurves == null || mergedCurves.isEmpty()) {
                        continue;
                    }
                    if (lasCurves == null || lasCurves.isEmpty()) {
                        continue;
                    }
                    for (int i = mergedCurves.size() - 1; i >= 0; i--) {
                        WellCurve mergedCurve = (WellCurve) mergedCurves.get(i);
                        if (!mergedCurve.isWell()) {
                            continue;
                        }
                        int n = lasCurves.indexOf(mergedCurve);
                        if (n < 0) {
                            continue;
                        }
                        WellCurve lasCurve = (WellCurve) lasCurves.get(n);
                        if (!lasCurve.isWell()) {
                            continue;
                        }
                        if (mergedCurve == lasCurve) {
                            continue;
                        }
                        lasCurve.copyFrom(mergedCurve);
                    }
                }
            }
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
        }
    }

    @Override
    public final void valueChanged(final ListSelectionEvent e) {
        try {
            boolean enabled;
            // Keep and drop selected depend only on having a selected row and being editable; they
            // update later on the event thread, while the for-all buttons refresh right away.
            enabled = this.curveTable.getSelectedRow() >= 0;
            enabled &= this.isEditable();
            SwingUtilities.invokeLater(new TaskChain(new EnabledUpdateTask(this.keepButton, enabled),
                    new EnabledUpdateTask(this.dropButton, enabled)));
            this.updateButtonStates();
            this.notifyChange();
        } catch (Exception ex) {
            AppLog.logException("%~_Ea5c\"U-E[$]?_%p`L!eG0SRKhl88X-Mr&R", ex);
        }
    }

    @Override
    public final void accept(final Object key, final Object obj) {
        MessageBuilder.of("005_Context", "M3_1_2_CurveSelectPanel: " + key)
                .setRetries(-3).setSync(false).send();
        // The base class sees every key first; only the two merged-well keys get the handling
        // below.
        super.accept(key, obj);
        try {
            if ("102_Loaded_Merged_Wells".equals(key) || "302_Data_Merged_Wells".equals(key)) {
                MergedWell well, temp, usable;
                // With no selection the index is -1, and getItemAt returns null for an
                // out-of-range index, so there is no current well to prefer.
                temp = (MergedWell) this.wellCombo.getItemAt(this.wellCombo.getSelectedIndex());
                usable = CurveSelectPanel.firstUsableWell(temp, Project.getInstance().getMergedWells());
                // The well shown is the first usable well, else the current combo item, else the
                // project's first merged well.
                well = usable == null ? temp : usable;
                if (well == null && Project.getInstance().getMergedWells() != null
                        && !Project.getInstance().getMergedWells().isEmpty()) {
                    well = (MergedWell) Project.getInstance().getMergedWells().get(0);
                }
                // Finding a usable well marks the panel unapplied. Without one, a 302 message
                // republishes the included curves with force set, so a post happens even if no
                // sync changed anything.
                if (usable != null) {
                    this.setApplied(false);
                } else if ("302_Data_Merged_Wells".equals(key)) {
                    this.publishIncludedCurves(true);
                }
                final MergedWell well2 = well;
                // One chain, in order: rebuild the combo items, select the chosen well, reload
                // through selectWell, revalidate and repaint the table, then notify.
                TaskRunner.runSafely(new TaskChain(new ComboUpdater(this.wellCombo,
                        Project.getInstance().getMergedWells(), well2), new ComboSelectionTask(this.wellCombo, well),
                        new Runnable() {
                            public final void run() {
                                selectWell();
                            }
                        }, new Runnable() {
                            public final void run() {
                                curveTable.revalidate();
                            }
                        }, new Runnable() {
                            public final void run() {
                                curveTable.repaint();
                            }
                        }, new Runnable() {
                            public final void run() {
                                notifyChange();
                            }
                        }), "12_" + "coordinateInfo", false, true);
            }
            this.updateButtonStates();
            this.notifyChange();
        } catch (Exception e) {
            AppLog.logException("_Y: <o>\\0g 6^8y:_K;'[@\"jgNOyY_e3ZLjj=Z-", e);
        }
    }

    @Override
    public final void tableChanged(final TableModelEvent e) {
        // Only edits in columns 3 and 4 reach the base handler. Whole-table events carry column
        // -1, so they skip it but still refresh buttons and notify.
        if (e.getColumn() == 3 || e.getColumn() == 4) {
            super.tableChanged(e);
        }
        this.updateButtonStates();
        this.notifyChange();
    }
}
