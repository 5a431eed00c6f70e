/*
 * Lets the user pick a merged well, edit tolerances for the input LAS version of each of its
 * curves, and view the selected curve versions beside the table. Coordinator notifications refill
 * the well combo or trigger a refresh. A refresh rebuilds the table model from the chosen well and
 * pushes the model's selected curves to the version panel. Edits to column 2 re-sync the version
 * panel, and edits to column 3 mark the project changed and unapplied. The display button loads
 * curve data in a background task through the shared versionsByPanel map, and the apply button
 * marks the panel applied.
 */
package app.config;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableRowSorter;

import app.chart.CurveListPanel;
import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.coordinator.MessageBuilder;
import app.coordinator.PairCallback;
import app.cuda.TaskChain;
import app.curve.CurveVersion;
import app.curve.LasCurve;
import app.curve.MergedWell;
import app.curve.Project;
import app.curve.WellCurve;
import app.curve2.AppLog;
import app.curve2.TaskRunner;
import app.icon.DeferredEditTable;
import app.table.editor.ComboCellRenderer;
import app.ui.table.CurveTolsTableModel;

/**
 * Panel for overriding curve tolerances of a selected well
 */
public final class CurveTolerancesPanel extends BasePanel
        implements PairCallback, ActionListener {
    // Selected well
    private JComboBox wellCombo = null;
    // Model and view for curve tolerances
    private CurveTolsTableModel curveModel = null;
    private DeferredEditTable curveTable = null;
    // Command buttons
    private JButton displayButton = null;
    private JButton applyButton = null;
    // Viewer for curve versions
    private CurveListPanel versionPanel = null;
    /**
     * Keyed by version panel, holding the curve list to load; created lazily and reused, and after
     * each display call it holds exactly one entry.
     */
    private Map versionsByPanel = null;


    /**
     * Constructor
     */
    public CurveTolerancesPanel() {
        super("g2_Grp_SetupAnalysis"
                + " ... t21_Tab_OverrideCurveTolerances",
                21);
        final CurveTolerancesPanel o = this;
        // Set overall layout
        o.setLayout(new BorderLayout());
        o.setBorder(new EmptyBorder(4, 4, 4, 4));
        // Create panels for three sections
        final JPanel curvePanel = new JPanel();  // contains wellPanel, curveTable, buttonPanel
        o.versionPanel = new CurveListPanel().enableUniqueOnly(true); // list of curve versions
        // The curve editor goes on the left and the version viewer on the right.
        final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                curvePanel,
                o.versionPanel);
        o.add(BorderLayout.CENTER, splitPane);
        // Combo with wells
        curvePanel.setLayout(new BorderLayout());
        curvePanel.setBorder(new EmptyBorder(4, 4, 4, 4));
        final JPanel wellPanel = new JPanel();
        o.curveModel = new CurveTolsTableModel();
        // A table subclass that stops any cell edit when it is hidden, so a half-typed value is
        // not left open.
        o.curveTable = new ToleranceTableModel(o, o.curveModel); // curve tolerances
        final JPanel buttonPanel = o.buildDisplayButtons(); // display/apply buttons
        curvePanel.add(BorderLayout.NORTH, wellPanel); // Add well selection and help
        curvePanel.add(BorderLayout.CENTER, new JScrollPane(o.curveTable)); // main curve table
        curvePanel.add(BorderLayout.SOUTH, buttonPanel); // Add buttons to curve side
        // Well combo and override note
        wellPanel.setLayout(new BorderLayout());
        final JPanel comboPanel = new JPanel();
        final JLabel wellLabel = o.styleLabel(new JLabel(),
                "t21_Lbl_Well",
                null,
                null);
        o.wellCombo = new JComboBox(); // box for choosing well
        final JLabel statusLabel = new JLabel(o.translateSimple("t21_lbl_Override"));
        comboPanel.add(wellLabel);
        comboPanel.add(o.wellCombo);
        wellPanel.add(BorderLayout.NORTH, comboPanel);
        wellPanel.add(BorderLayout.CENTER, statusLabel);
        // Set initial divider position and register split with settings
        splitPane.setDividerLocation(400);
        MainApp.getSettings().registerComponent(splitPane,
                "Split",
                "Curve_Tolerances");
        // Attach listeners to well combo
        o.wellCombo.setRenderer(new ComboCellRenderer());
        // This command string is what actionPerformed matches to refresh the curves for the chosen
        // well.
        o.wellCombo.setActionCommand("select_well");
        o.wellCombo.addActionListener(o);
        // Allow row selection only
        o.curveTable.setRowSelectionAllowed(true);
        o.curveTable.setColumnSelectionAllowed(false);
        // Sorting happens in the view only; the model events handled in tableChanged carry model
        // row indices.
        o.curveTable.setRowSorter(new TableRowSorter(o.curveModel));
        MainApp.getSettings().registerTable(o.curveTable,
                "Table",
                "Set_Tolerances");
        // The panel listens to its own model so that cell edits reach tableChanged.
        o.curveModel.addTableModelListener(o);
        // Set default help message
        o.setHelpText(o.translateSimple("t21_MiniHelp"));
        // Register for info changes
        InfoCoordinator.register("102_Loaded_Merged_Wells", o);
        // Merged-well keys refill the combo; curve keys and 500 only refresh the table; see
        // accept.
        InfoCoordinator.register("302_Data_Merged_Wells", o);
        InfoCoordinator.register("103_Loaded_Included_Curves", o);
        InfoCoordinator.register("303_Data_Included_Curves", o);
        InfoCoordinator.register("500_Display_Common_Curves", o);
    }

    /**
     * Creates panel with display and apply buttons
     *
     * @return button panel
     */
    private JPanel buildDisplayButtons() {
        final JPanel buttonPanel = new JPanel();
        displayButton = (JButton)styleButton(new JButton(),
                "t21_Btn_Display",
                null,
                null);
        applyButton = (JButton)styleButton(new JButton(),
                "t21_Btn_Apply",
                null,
                null);
        buttonPanel.add(displayButton);
        buttonPanel.add(applyButton);
        displayButton.setActionCommand("display_curves");
        applyButton.setActionCommand("apply_curves");
        displayButton.addActionListener(this);
        applyButton.addActionListener(this);
        // The apply button is handed to the base class through its actionButton field.
        actionButton = applyButton;
        return buttonPanel;
    }

    /**
     * Updates state when edit mode changed
     */
    @Override
    protected final void onEditableChanged() {
        // Enable/disable table and buttons
        SwingUtilities.invokeLater(new TaskChain(new TablesStopEditingTask(curveTable),
                new MultiToggleUpdateTask(isEditable(), curveModel),
                new MultiEnabledUpdateTask(isEditable(), applyButton)));
    }

    /**
     * Receives and handles events from components
     *
     * @param ev component-specific event
     */
    @Override
    public final void actionPerformed(final ActionEvent ev) {
        try {
            // A null action command throws here, and the outer catch logs it. Matching ignores
            // case and surrounding whitespace.
            final String command = ev.getActionCommand().toLowerCase().trim();
            MessageBuilder.of("005_Context", "M3_2_1_CurveTolerancesPanel: " + command).
                    setRetries(-3).setSync(false).send();
            // Stop any table editing
            curveTable.stopEditingSafely();
            // Set choice and display relevant curves
            if ("select_well".equalsIgnoreCase(command)) {
                refreshCurvesForWell();
                return;
            }
            // Display selected curve versions
            if ("display_curves".equalsIgnoreCase(command)) {
                displaySelectedCurveVersions();
                // The panel is itself registered for this key, so other listeners and possibly
                // this panel get the display notice.
                InfoCoordinator.dispatch("500_Display_Common_Curves",
                        Boolean.TRUE,
                        this,
                        0,
                        true,
                        false);
                return;
            }
            // Apply curves
            if ("apply_curves".equalsIgnoreCase(command)) {
                // A failing setApplied is logged here, and the inner catch keeps it apart from
                // failures in the earlier steps.
                try {
                    setApplied(true);
                } catch (Exception ex) {
                    AppLog.logException("ysT(V<XvJ\":Pf\\4T)?s|Y{YEy^@)JZ[Ey$$-Jg}l 9lD\\r5G",
                            ex);
                }
            }
        } catch (Exception ex) {
            AppLog.logException("93sGu[w6iAYo&{SsH^3<x;xd9}_HiF2;/B%(\\w5_[.Af",
                    ex);
        }
    }

    /**
     * Updates tolerances panel by selecting well
     */
    private void refreshCurvesForWell() {
        try {
            // Get well from combo
            Object selected = wellCombo.getSelectedItem();
            // A null selection (empty combo) or any non-well item takes the else branch, which
            // clears both the table and the version panel.
            if (selected instanceof MergedWell) {
                final MergedWell w = (MergedWell)selected;
                // Add all curves for selected well
                final List curves = w.getCurves();
                final List inputs = new ArrayList();
                if (curves != null) {
                    for (final Object o : curves) {
                        // A non-WellCurve element throws here, and the catch leaves the model as
                        // it was before the refresh.
                        final WellCurve c = (WellCurve)o;
                        // Only each curve's "{Input}" version is kept, and only when it is a
                        // LasCurve, which also drops null. Example: three curves whose input
                        // versions are LasCurve, null and another CurveVersion type give a one-row
                        // table.
                        final CurveVersion cv = c.getCurve(
                                "{Input}");
                        if (cv instanceof LasCurve) {
                            inputs.add(cv);
                        }
                    }
                }
                // Use input versions only
                curveModel.setCurves(inputs);
                curveTable.revalidate();
                curveTable.repaint();
                // Pass selected curves to version panel
                final List r = curveModel.getSelectedCurves();
                versionPanel.onCurvesChanged(r);
            } else {
                curveModel.setCurves(null);
                versionPanel.onCurvesChanged(null);
            }
            // Display selected curve versions
            displaySelectedCurveVersions();
        } catch (Exception ex) {
            AppLog.logException("qkL N4PnBy2H^T,L!7ktQsQ=qV8!kq|T>Gs(aCc)tfyGiKL?",
                    ex);
        }
    }

    /**
     * Displays curve versions designated by selections (if any)
     */
    private void displaySelectedCurveVersions() {
        try {
            // Get any selected curve versions
            final List curves = curveModel.getSelectedCurves();
            // A null or empty selection only clears the version panel; no load task starts. This
            // also keeps a null value out of the ConcurrentHashMap, which rejects nulls.
            if ((curves == null)
                    || curves.isEmpty()) {
                versionPanel.onCurvesChanged(curves);
                return;
            }
            // Initialize panel map
            if (versionsByPanel == null) {
                versionsByPanel = new ConcurrentHashMap();
            } else if (!versionsByPanel.isEmpty()) {
                versionsByPanel.clear();
            }
            versionsByPanel.put(versionPanel,
                    curves);
            // Load actual data for selected curves
            final CurveLoadTask task = new CurveLoadTask(curves,
                    versionsByPanel);
            // Task name is built but not used
            new StringBuilder("M3_2_1_CurveTolerancesPanel.displaySelectedCurveVersions@")
                    .append(System.currentTimeMillis());
            // The load runs as a tracked background task, and the yield then gives other work a
            // chance to run.
            TaskRunner.executeTracked(task);
            TaskRunner.yieldOccasionally(1.0);
        } catch (Exception ex) {
            AppLog.logException("!z[/]C_}Q)AWmc;[0Fz$`#`L!eG0z!,cMV#7pRr8$u)BuMe{m}RA8,?EN",
                    ex);
        }
    }

    /**
     * Receives and processes change data from info coordinator
     *
     * @param key indicates notification type
     * @param value encapsulated data, or null if none
     */
    @Override
    public final void accept(final Object key,
            final Object value) {
        MessageBuilder.of("005_Context", "M3_2_1_CurveTolerancesPanel: " + key).
                setRetries(-3).setSync(false).send();
        // The base class handles the key first; this panel's own handling then runs off the
        // calling thread through TaskRunner.
        super.accept(key, value);
        try {
            // Respond to changes in merged wells
            if ("102_Loaded_Merged_Wells".equals(key)
                    || "302_Data_Merged_Wells".equals(key)) {
                // The order matters: the combo is refilled from the project's merged wells, the
                // first entry is selected, and only then does the refresh read the combo
                // selection.
                TaskRunner.runSafely(new TaskChain(
                        new ComboUpdater(wellCombo,
                        Project.getInstance().getMergedWells()),
                        new ComboIndexTask(wellCombo, 0),
                        () -> refreshCurvesForWell()),
                        "coordinateInfo:Wells",
                        false,
                        true);
                return;
            }
            if ("103_Loaded_Included_Curves".equals(key)
                    || "303_Data_Included_Curves".equals(key)
                    || "500_Display_Common_Curves".equals(key)) {
                // Curve changes keep the current well and only rebuild its table.
                TaskRunner.runSafely(() -> refreshCurvesForWell(),
                        "coordinateInfo:Curves",
                        false,
                        true);
                return;
            }
            // Respond to project being ready
            if ("999_Project_Ready".equals(key)) {
                TaskRunner.runSafely(() -> refreshCurvesForWell(),
                        "coordinateInfo:Project",
                        false,
                        true);
            }
        } catch (Exception ex) {
            AppLog.logException("WQ2e4y6T(_w.D:q2f|QZ7Y7#W<}fcJKuU[a/VHff9V%",
                    ex);
        }
    }

    /**
     * Performs response to table cell change
     *
     * @param ev triggering table event
     */
    @Override
    public final void tableChanged(final TableModelEvent ev) {
        try {
            // Only single-cell updates go further. Events covering all columns (-1), the header
            // row (-1), several rows (e.g. rows 0 to 4), inserts or deletes are ignored.
            if ((ev == null)
                    || (ev.getColumn() < 0)
                    || (ev.getFirstRow() < 0)
                    || (ev.getFirstRow() != ev.getLastRow())
                    || (ev.getType() != TableModelEvent.UPDATE)) {
                return;
            }
            // Column 2 changes which curves are selected, so only the version viewer is updated
            // and the project is not marked changed.
            if (ev.getColumn() == 2) {
                // Update versions panel
                final List curves = curveModel.getSelectedCurves();
                versionPanel.onCurvesChanged(curves);
                return;
            }
            // Column 3 edits change a tolerance, which marks the project dirty and clears the
            // applied state until apply is pressed again.
            if (ev.getColumn() == 3) {
                Project.getInstance().markChanged();
                setApplied(false);
            }
        } catch (Exception ex) {
            AppLog.logException("~xJ6jO1ya<+6V\"\"Bv7\\oL",
                    ex);
        }
    }
}
