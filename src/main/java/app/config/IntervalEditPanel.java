/*
 * Builds and runs the Swing tab where the marker intervals of the project's shared optimization
 * layout are listed, added, removed and applied. The constructor makes this panel the listener for
 * the table model, the row selection, the buttons and the component, and registers it for
 * coordinator messages about markers, coefficient models, coefficient versions and the layout.
 * Each incoming message runs accept, which refills both combo editors, seeds default entries the
 * layout lacks and refreshes the table. Button handlers stop any open cell edit first, then change
 * the layout held by Project, fire table events and mark the project changed. Every table event
 * redraws the timeline from the layout's optimizations.
 */
package app.config;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import app.chart.TimelineView;
import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.coordinator.MessageBuilder;
import app.coordinator.PairCallback;
import app.cuda.TaskChain;
import app.curve.CoefficientModel;
import app.curve.FaciesRule;
import app.curve.M3Optimization;
import app.curve.Marker;
import app.curve.OptimizationLayout;
import app.curve.Project;
import app.curve2.AppLog;
import app.icon.DeferredEditTable;
import app.model.LayoutCell;
import app.model.MarkerInterval;
import app.table.editor.CellRenderer;
import app.table.editor.ComboCellRenderer;
import app.table.editor.ValueRenderer;
import app.ui.table.RelationTableModel;

/**
 * ====================================================================================================
 * Intervals tab panel of the Setup Analysis group.
 * ----------------------------------------------------------------------------------------------------
 * Layout:
 * <ol>
 * <li>Left: the Marker Interval table with Add and Remove buttons below it. Marker and coefficient model
 *     cells are edited through combo boxes.</li>
 * <li>Right: a timeline view of the layout's optimizations.</li>
 * <li>Bottom: the Apply button, which commits the interval edits to the optimization layout.</li>
 * </ol>
 */
public final class IntervalEditPanel extends BasePanel implements //
        PairCallback, ActionListener, ListSelectionListener {

// -----------------------------------------------------------------------------
// Variable Declaration Section
//
    // Controls
    private RelationTableModel intervalModel = null;
    /**
     * Shows intervalModel through a TableRowSorter, so a view row index can differ from the model
     * row index.
     */
    private DeferredEditTable intervalTable = null;
    private JScrollPane tableScroll = null;
    /**
     * Editor for Marker cells; accept clears it and refills it with the project's markers.
     */
    private JComboBox firstCombo = null;
    /**
     * Editor for CoefficientModel cells; accept clears it and refills it with the project's
     * coefficient models.
     */
    private JComboBox secondCombo = null;
    private JButton addButton = null;
    private JButton removeButton = null;
    private JButton applyButton = null;
    /**
     * Timeline of the layout's optimizations; tableChanged resets its items, and getComponent2
     * returns it.
     */
    private TimelineView detailPanel = null;

// -----------------------------------------------------------------------------
// Constructor Function Section
//
    public IntervalEditPanel() {
        super("g2_Grp_SetupAnalysis ... t222_Tab_Intervals", 0x16);
        // getComponent later stores an incomplete row index in x and -1 in y.
        this.clickPoint = new Point(-1, -1);
        IntervalEditPanel panel = this;
        panel.setLayout(new BorderLayout());
        panel.setBorder(new EmptyBorder(4, 4, 4, 4));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new BorderLayout());
        panel1.setBorder(new EmptyBorder(2, 2, 2, 2));
        JLabel label;
        label = styleLabel(new JLabel(), "t222_Lbl_DefineIntervals", null, null);
        // The model is built over whatever layout the Project holds at construction time.
        panel.intervalModel = new RelationTableModel(Project.getInstance().getLayout());
        panel.intervalTable = new IntervalTable(this, intervalModel);
        panel.tableScroll = new JScrollPane(intervalTable);
        final JPanel panel2;
        panel2 = new JPanel();
        panel.addButton = (JButton) styleButton(new JButton(), "t222_Btn_Add", null, null);
        panel.removeButton = (JButton) styleButton(new JButton(), "t222_Btn_Remove", null, null);
        panel2.add(addButton);
        panel2.add(removeButton);
        panel1.add("North", label);
        panel1.add("Center", tableScroll);
        panel1.add("South", panel2);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        // Listening to its own model routes every table event to tableChanged, which keeps the
        // timeline in step with the table.
        panel.intervalModel.addTableModelListener(this);
        panel.intervalTable.getSelectionModel().addListSelectionListener(this);
        panel.intervalTable.setRowSelectionAllowed(true);
        panel.intervalTable.setColumnSelectionAllowed(false);
        panel.intervalTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        panel.intervalTable.setRowHeight(24);
        // Because of this sorter, removeSelectedIntervals reads the selection through
        // selectedModelRows rather than using raw view rows.
        panel.intervalTable.setRowSorter(new TableRowSorter<TableModel>(intervalModel));
        MainApp.getSettings().registerTable//
                (intervalTable, "Table", "Analysis_Intervals_List");
        // Cell editors for the marker and coefficient model columns.
        panel.firstCombo = new JComboBox(new DefaultComboBoxModel());
        firstCombo.setEditable(false);
        firstCombo.setRenderer(new ComboCellRenderer());
        panel.secondCombo = new JComboBox(new DefaultComboBoxModel());
        secondCombo.setEditable(false);
        secondCombo.setRenderer(new ComboCellRenderer());
        // Editors are chosen by column class, so every column that reports Marker edits through
        // firstCombo, and every CoefficientModel column edits through secondCombo.
        panel.intervalTable.setDefaultEditor(Marker.class, new DefaultCellEditor(firstCombo));
        panel.intervalTable.setDefaultEditor(CoefficientModel.class, new DefaultCellEditor(secondCombo));
        // Cell renderers for the marker, optimization and coefficient model columns.
        panel.intervalTable.setDefaultRenderer(Marker.class, new ValueRenderer());
        panel.intervalTable.setDefaultRenderer(M3Optimization.class, new CellRenderer());
        panel.intervalTable.setDefaultRenderer(CoefficientModel.class, new ValueRenderer());
        panel.addButton.setActionCommand("miep_model_add");
        panel.removeButton.setActionCommand("miep_model_remove");
        panel.addButton.addActionListener(this);
        panel.removeButton.addActionListener(this);
        panel.addButton.setEnabled(true);
        // Remove starts disabled; valueChanged enables it once rows are selected while the panel
        // is editable.
        panel.removeButton.setEnabled(false);
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new BorderLayout());
        panel3.setBorder(new EmptyBorder(16, 16, 16, 16));
        panel.detailPanel = new TimelineView(false);
        panel3.add("Center", detailPanel);
        final JSplitPane splitPane = new JSplitPane
                (JSplitPane.HORIZONTAL_SPLIT, panel1, panel3);
        panel.applyButton = (JButton) styleButton(new JButton(), "t222_Btn_Apply", null, null);
        final JPanel buttonPanel = new JPanel();
        buttonPanel.add(applyButton);
        panel.add("Center", splitPane);
        panel.add("South", buttonPanel);
        splitPane.setDividerLocation(400);
        MainApp.getSettings().registerComponent//
                (splitPane, "Split", "Analysis_Interval_Edit");
        panel.applyButton.setActionCommand("miep_apply");
        panel.applyButton.addActionListener(this);
        // The inherited actionButton field now points at Apply.
        panel.actionButton = applyButton;
        panel.setHelpText(translateSimple("t222_MiniHelp"));
        // Registering as a component listener lets componentHidden close any open cell editor when
        // the tab is hidden.
        panel.addComponentListener(this);
        // Setup information coordination.
        InfoCoordinator.register("110_Loaded_Optimization_Layout", this);
        InfoCoordinator.register("106_Loaded_Markers", this);
        InfoCoordinator.register("108_Loaded_Coefficient_Models", this);
        InfoCoordinator.register("109_Loaded_Coefficient_Versions", this);
        InfoCoordinator.register("110_Loaded_Optimization_Layout", this);
        InfoCoordinator.register("306_Data_Markers", this);
        InfoCoordinator.register("309_Data_Coefficient_Models", this);
        InfoCoordinator.register("310_Data_Coefficient_Versions", this);
    }

// -----------------------------------------------------------------------------
// Method Definition Section
//
    @Override // BasePanel
    protected final void onEditableChanged() {
        // Runs later on the event thread in a fixed order: close the cell editor first, then
        // switch the model's editability, then enable or disable Add, Remove and Apply.
        final TaskChain task = new TaskChain(//
                new TablesStopEditingTask(intervalTable), //
                new MultiToggleUpdateTask(isEditable(), intervalModel),
                new MultiEnabledUpdateTask(isEditable(), addButton, removeButton, applyButton));
        SwingUtilities.invokeLater(task);
    }

    /**
     * Commits the open editor's value; if stopCellEditing refuses the value, the editing row stays
     * at zero or above and removeEditor then discards the edit, so no editor is left open either
     * way.
     */
    private void stopEditing() {
        if (intervalTable.isEditing() && intervalTable.getCellEditor() != null) {
            intervalTable.getCellEditor().stopCellEditing();
        }
        if (intervalTable.getEditingRow() >= 0) {
            intervalTable.removeEditor();
        }
    }

    /**
     * Reports whatever repairLinks on the current layout returns; callers treat true as a layout
     * change, refire the table and mark the project changed.
     */
    private static boolean hasPendingChanges() {
        boolean changed = Project.getInstance().getLayout().repairLinks();
        return changed;
    }

    /**
     * Adds a default facies, marker interval, optimization and layout cell wherever the current layout has none.
     *
     * @return whether anything was added
     */
    private boolean ensureDefaultIntervals() {

        // Tracks one flag per kind of addition; they are combined after the try block, so
        // additions made before an exception still mark the project changed.
        boolean changed = false;
        boolean faciesAdded = false;
        boolean intervalAdded = false;
        boolean optimizationAdded = false;
        boolean hasCell = false;
        try {
            OptimizationLayout layout;
            layout = Project.getInstance().getLayout();
            // Without a layout, nothing is added and false is returned without marking the
            // project.
            if (layout == null) {
                return false;
            }
            FaciesRule facies;
            // An empty facies list gets the model's settings, marked included; otherwise the first
            // existing facies is reused for the default cell.
            if (layout.getFaciesCount() <= 0) {
                facies = intervalModel.getSettings();
                facies.setInclude(true);
                layout.addFacies(facies);
                faciesAdded = true;
            } else {
                facies = (FaciesRule) layout.getFacies().get(0);
            }
            MarkerInterval interval = null;
            // A default interval is created only when markers named {Top} and {Bottom} are both
            // found; if either is missing, interval stays null and no layout cell is made.
            if (layout.getIntervalCount() <= 0) {
                Marker top = Project.getInstance().findMarker("{Top}", false);
                Marker bottom = Project.getInstance().findMarker("{Bottom}", false);
                if (top != null && bottom != null) {
                    interval = new MarkerInterval(null, top, bottom);
                    interval.name = RelationTableModel.buildKey(interval);
                    interval.included = true;
                    layout.addInterval(interval);
                    intervalAdded = true;
                }
            } else {
                interval = (MarkerInterval) layout.getIntervals().get(0);
            }
            M3Optimization optimization;
            if (layout.getOptimizationCount() <= 0) {
                // The optimization takes the interval's key as its symbol, or i_Default when no
                // interval exists.
                String symbol = interval == null ? "i_Default" : RelationTableModel.buildKey(interval);
                optimization = new M3Optimization(symbol);
                optimization.setColor(layout.nextColor());
                layout.addOptimization(optimization);
                optimizationAdded = true;
            } else {
                optimization = (M3Optimization) layout.getOptimizations().get(0);
            }
            // For example, with an empty layout and both markers present, this adds a facies, a
            // {Top}–{Bottom} interval, an optimization named by that interval's key, and a cell
            // linking the three, so all four flags become true.
            if (optimization.getLayoutCellCount() <= 0 && interval != null) {
                optimization.addLayoutCell(new LayoutCell(interval, facies, true));
                hasCell = true;
            }
        } catch (Exception exception) {
            AppLog.logException("uoP$R&T(Vgg[M\":92XekdT@tY;$+FQ_xaPLaFuNQ}th{C", exception);
        }
        changed = faciesAdded || intervalAdded || optimizationAdded || hasCell;
        if (changed) {
            Project.getInstance().markChanged();
        }
        return changed;
    }

    @Override // BasePanel
    public final JComponent getComponent2() {
        return detailPanel;
    }

    @Override // BasePanel
    public final JComponent getComponent() {
        // Picks the component a hint should point at; with the panel read-only or hints off, the
        // base class decides.
        if (!isEditable() || !MainApp.getInstance().getMainFrame().isHintsSelected()) {
            return super.getComponent();
        }
        // An empty table points at Add. An incomplete row puts its model row index in clickPoint.x
        // and points at the table. An incomplete state with no row found points at the scroll
        // pane. A table with all rows complete falls back to the base class.
        if (intervalModel != null && intervalModel.getRowCount() > 0) {
            if (!intervalModel.allRowsComplete()) {
                int row = intervalModel.firstIncompleteRow();
                if (row >= 0) {
                    clickPoint.x = row;
                    clickPoint.y = -1;
                    return intervalTable;
                }
                return tableScroll;
            }
        } else {
            return addButton;
        }
        return super.getComponent();
    }

// -----------------------------------------------------------------------------
// Event Function Section
//
    @Override // java.awt.event.ActionListener
    public final void actionPerformed(final ActionEvent event) {
        try {
            String command = event.getActionCommand();
            // The commands set in the constructor are already lowercase, so this only matters for
            // commands coming from elsewhere.
            command = command.toLowerCase();
            // Each action sends a context message naming the command, without waiting for it.
            MessageBuilder.of("005_Context",//
                    "M3_2_2_2_IntervalEditPanel: " + command).setRetries(-3).setSync(false).send();
            if ("miep_apply".equals(command)) {
                IntervalEditPanel self = this;
                self.stopEditing();
                // Apply repairs the layout links and refreshes the table only if that changed
                // something, but it always sorts the optimizations, posts the layout on
                // 311_Data_Optimization_Layout and flags the panel as applied.
                boolean changed = hasPendingChanges();
                if (changed) {
                    self.intervalModel.fireTableDataChanged();
                    Project.getInstance().markChanged();
                }
                Project.getInstance().getLayout().sortOptimizations();
                InfoCoordinator.postWithPriority("311_Data_Optimization_Layout", //
                        Project.getInstance().getLayout(), -1, false);
                self.setApplied(true);
            } else if ("miep_model_add".equals(command)) {
                IntervalEditPanel self = this;
                self.stopEditing();
                // The new interval has no markers yet; the user fills them in through the combo
                // editors.
                final MarkerInterval interval = new MarkerInterval(null, null, null);
                interval.included = true;
                boolean added = Project.getInstance().getLayout().addInterval(interval);
                if (added) {
                    // The interval's position in the layout list is used as the model row; only
                    // that row is announced as inserted, and a full refresh is used if the
                    // interval cannot be found.
                    int index = Project.getInstance().getLayout().getIntervals().indexOf(interval);
                    if (index >= 0) {
                        self.intervalModel.fireTableRowsInserted(index, index);
                    } else {
                        self.intervalModel.fireTableDataChanged();
                    }
                    Project.getInstance().markChanged();
                }
            } else if ("miep_model_remove".equals(command)) {
                removeSelectedIntervals();
            }
            // Runs after every command, including ones that match no branch.
            notifyChange();
        } catch (Exception exception) {
            AppLog.logException("^X9l;n=p?PPD6j#\"zANTM=)]B$l.jV_SfIL!<Y$ Re,", exception);
        }
    }

    private void removeSelectedIntervals() {
        stopEditing();
        boolean changed = false;
        // Model row indexes are used directly as positions in the layout's interval list, so this
        // relies on the model listing intervals in layout order.
        int rows[] = selectedModelRows(intervalTable);
        if (rows == null || rows.length <= 0) {
            return;
        }
        final List<MarkerInterval> intervals = Project.getInstance().getLayout().getIntervals();
        if (intervals == null || intervals.isEmpty()) {
            return;
        }
        List<MarkerInterval> selected = null;
        for (int row : rows) {
            // Out-of-range rows and null intervals are skipped, so the confirmation counts only
            // real intervals.
            if (row >= 0 && row < intervals.size()) {
                final MarkerInterval interval = intervals.get(row);
                if (interval != null) {
                    if (selected == null) {
                        selected = new ArrayList<>();
                    }
                    selected.add(interval);
                }
            }
        }
        if (selected == null || selected.isEmpty()) {
            return;
        }
        // The wording depends on the count after filtering: three selected rows with one null
        // interval give two intervals and the Multiple texts.
        boolean single = (selected.size() == 1);
        int choice = MainApp.getInstance().getMainFrame().showConfirmDialog//
                (this, translateRaw //
                        (single ? "t222_Msg_ConfirmRemove_Single" : "t222_Msg_ConfirmRemove_Multiple"),
                        translateRaw //
                        (single ? "t222_Ttl_ConfirmRemove_Single" : "t222_Ttl_ConfirmRemove_Multiple"),
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Any answer other than Yes leaves changed false, so the layout and the table stay
        // untouched.
        if (choice == JOptionPane.YES_OPTION) {
            changed = Project.getInstance().getLayout().removeIntervals(selected);
        }
        if (changed) {
            // Links are repaired after the removal, and the result is ignored; the whole table is
            // refreshed because the removed rows need not be next to each other.
            hasPendingChanges();
            intervalModel.fireTableDataChanged();
            Project.getInstance().markChanged();
        }
    }

    @Override // java.awt.event.ComponentListener
    public final void componentHidden(final ComponentEvent event) {
        try {
            final IntervalEditPanel panel = this;
            // Closing the editor before the base handling keeps an uncommitted value from staying
            // in a hidden table.
            panel.stopEditing();
            super.componentHidden(event);
        } catch (Exception exception) {
            AppLog.logException("GA\"U$W&Y(99-~Skjc*7=6&qF+lUR9^)<O4QEfOKL;Xt", exception);
        }
    }

    @Override // javax.swing.event.ListSelectionListener
    public final void valueChanged(final ListSelectionEvent event) {
        try {
            IntervalEditPanel panel = this;
            // Remove is enabled only when the panel is editable and at least one row is selected;
            // the update is queued on the event thread.
            int count = intervalTable.getSelectedRowCount();
            final EnabledUpdateTask task = new EnabledUpdateTask//
                    (panel.removeButton, panel.isEditable() && count > 0);
            SwingUtilities.invokeLater(task);
        } catch (Exception exception) {
            AppLog.logException("<6vJxLzN|..\"sH`_X~,2+zf; aJmle#'RRrGg-@dvX8Vi", exception);
        }
    }

    @Override // app.coordinator.PairCallback
    public final void accept(final Object first, final Object second) {
        // The base class handles the message first; the panel's own refresh follows.
        super.accept(first, second);
        try {
            stopEditing();
            IntervalEditPanel panel = this;
            // Each combo is cleared with null and then refilled, in order, inside one chain run
            // later on the event thread.
            SwingUtilities.invokeLater(new TaskChain(new ComboUpdater(panel.firstCombo, null),
                    new ComboUpdater(firstCombo, Project.getInstance().getMarkers())));
            panel = this;
            SwingUtilities.invokeLater(new TaskChain(new ComboUpdater(panel.secondCombo, null),
                    new ComboUpdater(secondCombo, Project.getInstance().getCoeffModels())));
            // Defaults are seeded on every message and the table always refreshes, but the layout
            // is posted, with this panel as the body, only when something was added.
            boolean changed = ensureDefaultIntervals();
            intervalModel.fireTableDataChanged();
            if (changed) {
                MessageBuilder.of("311_Data_Optimization_Layout",//
                        Project.getInstance().getLayout()).setBody(this).setRetries(-1).send();
            }
            notifyChange();
        } catch (Exception exception) {
            AppLog.logException("keFyH{J}L]]QCw0/(N[aZJ6jO1yv]^)hntBi[yyLi9", exception);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see BasePanel#tableChanged(javax.swing.event.TableModelEvent)
     */
    @Override // javax.swing.event.TableModelListener
    public final void tableChanged(final TableModelEvent event) {
        try {
            super.tableChanged(event);
            // Any table event, even a single-row insert, resets the timeline to the layout's full
            // optimization list.
            detailPanel.setItems(Project.getInstance().getLayout().getOptimizations());
            notifyChange();
        } catch (Exception exception) {
            AppLog.logException("gaBuDwFyHYYM?s,+$JW]VF2fK-u]8'2R}}>r3Xk5", exception);
        }
    }

} /*-----------------------------------------------------------------------------
   * End Class IntervalEditPanel
   *---------------------------------------------------------------------------*/
