/*
 * Shows the prepared analysis run and lets the user start or cancel it. Coordinator messages drive
 * the panel through accept. A prepared-run message fills in the run name, the well grid, the
 * intervals table, the constraints summary, the thumbnail and the notes. Later project or
 * configuration messages mark that run outdated, and start, stop or finish messages clear the
 * prepared flag. Button clicks reach actionPerformed, which creates and launches a ModelRun from
 * the stored RunResults. Most Swing updates are queued onto the event thread, and the flags are
 * volatile because both the callbacks and the event thread read them.
 */
package app.config;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableRowSorter;

import app.chart.TimelineView;
import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.coordinator.MessageBuilder;
import app.coordinator.PairCallback;
import app.cuda.ModelRun;
import app.cuda.TaskChain;
import app.curve.CoefficientModel;
import app.curve.M3Optimization;
import app.curve.MergedWell;
import app.curve.RunResults;
import app.curve2.AppLog;
import app.curve2.TaskRunner;
import app.ini.IniFile;
import app.layout.TableLayout;
import app.table.editor.CellRenderer;
import app.table.editor.IntegerRenderer;
import app.ui.table.IntervalTableModel;
import app.ui.table.NotesTableModel;

/**
 * Panel for starting and reviewing the analysis run.
 * <p>
 * Displays the run name, wells, intervals, constraints, thumbnail, notes, and action buttons in a grid. Hosts the start and cancel buttons.
 */
public final class RunStartPanel extends BasePanel implements PairCallback, ActionListener {
    // ----------
    // Data
    // ----------
    private volatile boolean         runPrepared      = false;                  // Whether a run has been prepared
    /**
     * Set only while a run is prepared and a project or configuration message arrives after it, or
     * by the project-ready message. While true, getComponent points nowhere.
     */
    private volatile boolean         projectReady     = false;                  // Whether the prepared run became outdated

    /**
     * Written only by setActive. Both the start button and the cannot-start label stay off while
     * this is false.
     */
    private volatile boolean         active           = false;                  // Whether the start controls are active
    /**
     * Replaced by each prepared-run message, and set to null when that message carries no
     * RunResults or the project-ready message arrives. Start needs a non-null value with usable
     * data.
     */
    private volatile RunResults      resultSet        = null;                   // The data (from outside)
    /**
     * Replaced on each accepted start. A still-running instance blocks a new start and makes
     * getComponent return null.
     */
    private volatile ModelRun        analysisRun      = null;                   // The analysis run (inside)

    // ----------
    // GUI
    // ----------
    // Controls
    private          JLabel          runNameLabel     = null;                   // The run name label
    /**
     * Holds the HTML well grid built by rebuildWellsHtml.
     */
    private          JEditorPane     wellsPane        = null;                   // The wells pane

    /**
     * Its source is the current resultSet, or null when none is prepared.
     */
    private          IntervalTableModel resultsModel  = null;                   // The interval table model
    private          JTable          intervalsTable   = null;                   // The interval table view

    /**
     * Holds the summary HTML from RunResults.buildSummaryHtml, or empty text when no run is
     * prepared.
     */
    private          JEditorPane     constraintsPane  = null;                   // The constraints pane

    /**
     * Filled from the prepared run's optimizations and emptied when the run is cleared.
     */
    private          TimelineView    thumbnail        = null;                   // The optimizations timeline view

    /**
     * Filled from the pre-notes message. getComponent uses its severities to choose what the user
     * should look at next.
     */
    private          NotesTableModel notesModel       = null;                   // The notes table model
    private          JTable          notesTable       = null;                   // The notes table view
    /**
     * Kept as a field so getComponent can return it when notes exist but none has severity 3 or
     * lower.
     */
    private          JScrollPane     notesScroll      = null;                   // The notes table enclosing scroller

    private          JPanel          buttonPanel      = null;                   // The button row panel
    /**
     * Shown only while active and the prepared data has no usable data.
     */
    private          JLabel          cannotStartLabel = null;                   // The "cannot start" label
    /**
     * Starts hidden, and refreshControls hides it again on every call. Its action only triggers a
     * refresh.
     */
    private          JCheckBox       confirmBox       = null;                   // The confirm start check box
    private          JButton         startButton      = null;                   // The start button
    /**
     * Owned by the caller. This panel sets its command, adds itself as listener and controls its
     * enabled state.
     */
    private          JButton         cancelButton     = null;                   // The cancel button (passed in)


    // ----------
    // Construction
    // ----------

    /**
     * Creates the run-start panel, builds all UI controls, and registers pair-data callbacks.
     *
     * @param embeddedButton the button used to cancel the run
     */
    public RunStartPanel(JButton embeddedButton) {
        // Passes a tab path and a number to BasePanel. Their meaning is defined there.
        super("g3_Grp_Analyze ... t30b_Tab_StartAnalysis", 31);
        // Minus one in both coordinates means no notes row is picked. getComponent stores the row
        // of a note needing attention in x.
        clickPoint = new Point(-1, -1);

        // Create and configure the layout manager
        final TableLayout layout;
        // The grid has 14 rows and 3 columns with 8-pixel insets. The trailing row comments list
        // what each row holds.
        layout = new TableLayout(this, new Insets(8, 8, 8, 8));
        layout.addRow(  24                         );   //  0: Run name
        layout.addRow(  22                         );   //  1: Wells label
        layout.addRow(  0.3                        );   //  2: List of wells
        layout.addRow(   8                         );   //  3: Spacing
        layout.addRow(   2                         );   //  4: Spacing
        layout.addRow(   8                         );   //  5: Padding row
        layout.addRow(  22                         );   //  6: Intervals header
        layout.addRow(  26                         );   //  7: Intervals table
        layout.addRow(  0.2                        );   //  8: Intervals table
        layout.addRow(   8                         );   //  9: Padding row
        layout.addRow(  22                         );   // 10: Notes header
        layout.addRow(  0.5                        );   // 11: Notes table
        layout.addRow(   8                         );   // 12: Padding row
        layout.addRow(  32                         );   // 13: Button row
        // Columns A, B and C take 0.6, 0.2 and 0.2. The constraints and thumbnail sit in B and C
        // beside the wells list.
        layout.addColumn(0.6);                                        // Left
        layout.addColumn(0.2);                                        // Center
        layout.addColumn(0.2);                                        // Right
        layout.setGap(2, 16);

        // Build all controls (including reused buttons)
        runNameLabel     = new JLabel(" ");
        wellsPane        = new JEditorPane();
        resultsModel     = new IntervalTableModel();
        intervalsTable   = new JTable(resultsModel);
        constraintsPane  = new JEditorPane();
        thumbnail        = new TimelineView(true);
        notesModel       = new NotesTableModel();
        notesTable       = new JTable(notesModel);
        // Starts disabled. refreshControls enables it only when the panel is active and the
        // prepared data can be run.
        startButton      = (JButton) styleButton(new JButton(), "t30b_Btn_Start", null, null);
        cancelButton     = embeddedButton;

        final JLabel      wellsLabel         = styleLabel(new JLabel(), "t30b_Lbl_Wells", null, null);
        final JScrollPane wellsScroll        = new JScrollPane(wellsPane);
        final JLabel      intervalsLabel     = styleLabel(new JLabel(), "t30b_Lbl_Intervals", null, null);
        final JScrollPane intervalsScroll    = new JScrollPane(intervalsTable);
        final JLabel      constraintsLabel   = styleLabel(new JLabel(), "t30b_Lbl_Constraints", null, null);
        final JScrollPane constraintsScroll  = new JScrollPane(constraintsPane);
        final JLabel      thumbnailLabel     = styleLabel(new JLabel(), "t30b_Lbl_IntervalThumb", null, null);
        final JLabel      notesLabel         = styleLabel(new JLabel(), "t30b_Lbl_Notes", null, null);

                          notesScroll        = new JScrollPane(notesTable);

                          // Holds the confirm box, the cannot-start label and the start button in
                          // that order, all in grid row 13.
                          buttonPanel        = new JPanel();
                          cannotStartLabel   = styleLabel(new JLabel(), "t30b_Lbl_CannotStart", new Dimension(20, 20), Color.WHITE);
                          confirmBox         = (JCheckBox) styleButton(new JCheckBox(), "t30b_Chk_ConfirmStart", new Dimension(22, 22), Color.WHITE);
        buttonPanel.add(confirmBox);
        buttonPanel.add(cannotStartLabel);
        buttonPanel.add(startButton);

        // Arrange all controls in the layout
        layout.addComponent(runNameLabel    ,  0,  0, 1, 1, -2, -4);                      // [0A]
        layout.addComponent(wellsLabel      ,  0,  1, 1, 1, -2, -4);                      // [1A]
        layout.addComponent(wellsScroll     ,  0,  2, 1, 3, -4, -4);                      // [2A..4A]

        layout.addComponent(intervalsLabel  ,  0,  6, 1, 1, -2, -4);                      // [6A]
        // The intervals table spans all three columns over rows 7 and 8.
        layout.addComponent(intervalsScroll ,  0,  7, 3, 2, -4, -4);                      // [7A..8C]

        layout.addComponent(constraintsLabel,  1,  0, 1, 1, -2, -4);                      // [0B]
        // Constraints fill column B from row 1 through 6. The thumbnail matches this in column C.
        layout.addComponent(constraintsScroll, 1,  1, 1, 6, -4, -4);                      // [1B..6B]

        layout.addComponent(thumbnailLabel  ,  2,  0, 1, 1, -2, -4);                      // [0C]
        layout.addComponent(thumbnail       ,  2,  1, 1, 6, -4, -4);                      // [1C..6C]

        layout.addComponent(notesLabel      ,  0, 10, 3, 1, -2, -4);                      // [10A..10C]
        layout.addComponent(notesScroll     ,  0, 11, 3, 1, -4, -4);                      // [11A..11C]

        layout.addComponent(buttonPanel     ,  0, 13, 3, 1, -2, -4);                      // [13A..13C]

        // Configure controls
        constraintsLabel.setHorizontalAlignment(JLabel.CENTER);
        thumbnailLabel  .setHorizontalAlignment(JLabel.CENTER);

        wellsPane.setContentType("text/html");                                            // The default is plain text
        wellsPane.setEditable(false);                                                     // Ignore clicks
        // Without this client property, HTML content would not use the component's font and
        // colour.
        wellsPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);  // Use the label font and color

        constraintsPane.setContentType("text/html");                                      // The default is plain text
        constraintsPane.setEditable(false);                                               // Ignore clicks
        constraintsPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);

        // Both tables draw M3Optimization cells with the same CellRenderer.
        intervalsTable.setDefaultRenderer(M3Optimization.class, new CellRenderer(false));
        // Sorting works on the view. Code that maps view rows to model rows must use the sorter's
        // conversion.
        intervalsTable.setRowSorter(new TableRowSorter<>(resultsModel));
        MainApp.getSettings().registerTable(intervalsTable, "Table", "Run_Start_Optims" );

        notesTable.setDefaultRenderer(Integer.class         , new IntegerRenderer());
        notesTable.setDefaultRenderer(M3Optimization.class  , new CellRenderer(false));
        notesTable.setDefaultRenderer(CoefficientModel.class, new CellRenderer(false));
        notesTable.setRowSelectionAllowed   (true);
        notesTable.setColumnSelectionAllowed(false);
        notesTable.setRowSorter(new TableRowSorter<>(notesModel));
        MainApp.getSettings().registerTable(notesTable, "Table", "Run_Start_Notes"  );

        // The three controls start hidden or disabled, since no run is prepared yet. Messages and
        // setActive change them later.
        cannotStartLabel.setVisible(false);
        confirmBox      .setVisible(false);
        // These lowercase commands are the strings actionPerformed compares against after
        // lowercasing.
        confirmBox      .setActionCommand("confirm");
        confirmBox      .addActionListener(this);
        startButton     .setEnabled(false);
        startButton     .setActionCommand("start");
        startButton     .addActionListener(this);
        cancelButton    .setEnabled(false);
        cancelButton    .setActionCommand("cancel");
        cancelButton    .addActionListener(this);

        // Configure the the panel
        setHelpText(formatMessage("t30b_MiniHelp", MainApp.getSupportEmail()));
        // Both flags start false, so getComponent returns nothing until a prepared-run message
        // arrives.
        runPrepared  = false;
        projectReady = false;

        // Register message receivers
        InfoCoordinator.register("102_Loaded_Merged_Wells"        , this);
        InfoCoordinator.register("103_Loaded_Included_Curves"     , this);
        InfoCoordinator.register("104_Loaded_Common_Curves"       , this);
        InfoCoordinator.register("105_Loaded_Selector_Facies"     , this);
        InfoCoordinator.register("106_Loaded_Markers"             , this);
        InfoCoordinator.register("107_Loaded_Configurations"      , this);
        InfoCoordinator.register("108_Loaded_Coefficient_Models"  , this);
        InfoCoordinator.register("109_Loaded_Coefficient_Versions", this);
        InfoCoordinator.register("110_Loaded_Optimization_Layout" , this);
        InfoCoordinator.register("302_Data_Merged_Wells"          , this);
        InfoCoordinator.register("303_Data_Included_Curves"       , this);
        InfoCoordinator.register("304_Data_Common_Curves"         , this);
        InfoCoordinator.register("305_Data_Selector_Facies"       , this);
        InfoCoordinator.register("306_Data_Markers"               , this);
        InfoCoordinator.register("307_Data_Selection_Ranges"      , this);
        InfoCoordinator.register("308_Data_Configurations"         , this);
        InfoCoordinator.register("309_Data_Coefficient_Models"    , this);
        InfoCoordinator.register("310_Data_Coefficient_Versions"  , this);
        InfoCoordinator.register("311_Data_Optimization_Layout"   , this);
        InfoCoordinator.register("400_Apply_Configurations"       , this);
        InfoCoordinator.register("401_Update_Configurations"      , this);
        // The run lifecycle keys 324 to 329 come after the data keys. This panel both posts and
        // receives 326, 327 and 328.
        InfoCoordinator.register("324_Data_Run_Pre_Notes"         , this);
        InfoCoordinator.register("325_Data_Run_Prepared"          , this);
        InfoCoordinator.register("326_Data_Run_Not_Started"       , this);
        InfoCoordinator.register("327_Data_Run_Started"           , this);
        InfoCoordinator.register("328_Data_Run_Cancelled"         , this);
        InfoCoordinator.register("329_Data_Run_Finished"          , this);
        // The project-ready message resets every displayed value of the prepared run.
        InfoCoordinator.register("999_Project_Ready"              , this);
    }   // New RunStart


    // ----------
    // Setters and getters
    // ----------

    /**
     * Sets whether the start controls are active and refreshes them.
     *
     * @param isActive whether the start controls are active
     */
    public final void setActive(boolean isActive) {
        // Stored before the refresh, so refreshControls reads the new value.
        active = isActive;
        // Queues the button and label updates on the event thread.
        refreshControls();
    }


    // ----------
    // General
    // ----------

    /** Updates the start button and the "cannot start" label based on the run state and the prepared data. */
    private void refreshControls() {
        // Computed but unused, because the box is hidden at the end of this method and isShowing
        // is then false.
        final boolean confirmed  // Whether the confirm box is checked
        = confirmBox.isShowing() ? confirmBox.isSelected() : false;
        // False while a run is still running, when there is no result set, or when the result set
        // reports no usable data. For example, a prepared set with usable data and no running run
        // gives true.
        final boolean valid      // Whether a start is possible
        = (analysisRun != null && analysisRun.isRunning()) || resultSet == null || !resultSet.hasUsableData() ? false : true;

        final boolean isStartOk            = active && valid;
        // Separates the missing-data case from the running case. A running run disables start
        // without showing the label.
        final boolean showPreventedMessage = active && resultSet != null && !resultSet.hasUsableData();
        // The updates run in order on the event thread, and notifyChange runs after the visible
        // state has changed.
        SwingUtilities.invokeLater(new TaskChain(
            new EnabledUpdateTask  (startButton     , isStartOk),
            new VisibilityUpdateTask(cannotStartLabel, showPreventedMessage),
            new VisibilityUpdateTask(confirmBox      , false),
            () -> notifyChange()));
    }   // refreshControls

    /**
     * Enables or disables the cancel button.
     *
     * @param isAllowed whether cancelling is allowed
     */
    public final void setCancelEnabled(boolean isAllowed) {
        // Queued on the event thread, so callers on any thread may call this.
        SwingUtilities.invokeLater(() -> {
            cancelButton.setEnabled(isAllowed);
            notifyChange();
        });
    }   // setCancelEnabled

    /** Rebuilds the wells HTML table, skipping excluded wells and wrapping rows after four cells. */
    private void rebuildWellsHtml() {
        // Stays empty when there are no wells. The pane then gets empty text instead of a table.
        final StringBuilder value = new StringBuilder("");
        if (resultSet != null && resultSet.getWells() != null && !resultSet.getWells().isEmpty()) {
            value.append("<html><body><table border=0 cellspacing=1 cellpadding=0 width=100%>\n");
            // One row holds a 96-character budget in 24-character cells, so four cells at most.
            final int            WIDTH    = 96;
            final int            CELLSIZE = 24;
            final List<MergedWell> list     = resultSet.getWells();
            // Wells contained in this set are left out of the grid.
            final Set<MergedWell>  skip     = resultSet.getWellSet();
            value.append("<tr>\n");
            int col   =  0;
            int width =  WIDTH;
            // cols counts free cells left in the current row, and width counts free characters.
            // col counts cells already used.
            int cols  =  WIDTH / CELLSIZE;
            for (MergedWell well : list) {  // Add a row of wells
                if (skip.contains(well)) continue;
                final String text  = IniFile.trimOrDefault(well.getDisplayName(), "");
                final int    len   = text.length();
                // Rounds up. For example, a 30-character name needs (30 + 23) / 24 = 2 cells, and
                // a 24-character name needs 1.
                final int    need  = (len + CELLSIZE - 1) / CELLSIZE;  // Cells spanned by the label
                // Blank names are skipped entirely, so they take no cell.
                if        (len <= 0      ) {                            // Do not add an empty cell
                                                 continue;               // Use the next well
                }
                // Wraps early only when the row already has cells and the label does not fit. The
                // first label of a row is placed even if it needs more than four cells, which
                // gives it a colspan above four.
                if        (col    > 0      &&                             // Only if the row has cells
                           ((len  > width )||                             // Only if label too long
                            (need > cols  ))) {                           // Only if cell too wide
                    // Pads the rest of the row with one empty cell spanning the free columns. For
                    // example, with 2 free cells this writes a colspan=2 blank cell.
                    if    (cols > 0        ) {                            // Only if not perfectly full
                        value.append("<td");
                        if (cols  > 1      ) {
                            value.append(" colspan=");
                            value.append(cols);
                        }
                        value.append("> </td>\n");
                    }
                    // Closes the row and resets all three counters for the next one.
                    value.append("</tr>\n<tr>");
                    width = WIDTH;
                    cols  = WIDTH / CELLSIZE;
                    col   = 0;
                }
                value.append("<td");
                if (need  > 1      ) {
                    value.append(" colspan=");
                    value.append(need);
                }
                value.append(">");
                value.append(text);
                value.append("</td>\n");
                // Example: after a 2-cell name, width is 48, cols is 2 and col is 2, so the loop
                // continues on the same row. A following 50-character name needs 3 cells, which is
                // more than 2, so the row is padded and wrapped first.
                width -= need * CELLSIZE;
                cols  -= need;
                col   += need;
                // Staying on the row needs room in both characters and cells, with fewer than four
                // cells used.
                if        (width  > 0      &&                             // Only if list not full yet
                          cols    > 0      &&                             // Only if not perfectly full
                          col     < WIDTH / CELLSIZE) {                   // Only if not too many cells
                    continue;
                }
                // No more wells fit here
                if    (cols > 0        ) {                                // Only if not perfectly full
                    value.append("<td");
                    if (cols  > 1      ) {
                        value.append(" colspan=");
                        value.append(cols);
                    }
                    value.append("> </td>\n");
                }
                // Always opens a fresh row. If no more wells follow, the code after the loop fills
                // it with one blank four-cell row.
                value.append("</tr>\n<tr>");
                width = WIDTH;
                cols  = WIDTH / CELLSIZE;
                col   = 0;
            }   // Add a row of wells
            // Closes the last open row. A fresh row gets one blank cell spanning all four columns.
            if    (cols > 0        ) {
                value.append("<td");
                if (cols  > 1      ) {
                    value.append(" colspan=");
                    value.append(cols);
                }
                value.append("> </td>\n");
            }
            value.append("</tr>\n");
            value.append("</table></body></html>\n");
        }
        final String htmlValue = value.toString();
        // Runs the text update through TaskRunner.runSafely with this panel passed to the task.
        TaskRunner.runSafely(new TextComponentTask(wellsPane, htmlValue, this), "M330b_ListWells", false, false);
    }   // rebuildWellsHtml


    // ----------
    // Interactions
    // ----------

    /**
     * Returns the component the user next should interact with.
     *
     * @return the most relevant interactive component, or {@code null}
     */
    @Override
    public final JComponent getComponent() {
        // Each empty branch is a blocking state that ends in the final null return. The checks run
        // in order: not shown, main frame locked, not editable, no prepared run or an outdated
        // one, and a run in progress.
        if        (!isShowing()                            ) {  // Not shown
        } else if (!MainApp.getInstance().getMainFrame().isUnlocked()) {  // Not ready
        } else if (!isEditable()) {
        } else if (!runPrepared || projectReady) {
        } else if (analysisRun != null && analysisRun.isRunning()) {  // Running
        } else if (notesModel.hasItemUpTo(1)) {
            return cancelButton;
        } else if (notesModel.hasItemUpTo(3)) {
            for (int i = 2; i <= 3; i++) {
                for (int i2 = 0; i2  < notesModel.getRowCount(); i2++) {
                    if (notesModel.getNoteAt(i2).severity <= i) {
                        clickPoint.x = i2;
                        clickPoint.y = -1;
                        return notesTable;
                    }
                }
            }
            // Reached only if no row passes the severity test in the loop, even though
            // hasItemUpTo(3) was true.
            return notesScroll;
        } else if (startButton  != null && startButton .isShowing() && startButton .isEnabled()) return startButton;
        else if   (cancelButton != null && cancelButton.isShowing() && cancelButton.isEnabled()) return cancelButton;
        return null;
    }   // getComponent


    // ----------
    // ActionListener
    // ----------

    /**
     * {@inheritDoc}
     * <p>
     * Responds to button presses, starting or cancelling the analysis run.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        try {
            // Lowercased so it matches the lowercase commands set in the constructor.
            final String action  = e.getActionCommand().toLowerCase();
            // Sends the action to the context channel without waiting before anything is handled.
            MessageBuilder.of("005_Context", "M3_3_0_b_RunStartPanel: " + action).setRetries(-3).setSync(false).send();
            if        ("start".equals(action)) {
                // A running run or unusable data makes start do nothing. This repeats the checks
                // refreshControls uses to enable the button, which covers clicks queued before the
                // button was disabled.
                if        (analysisRun != null && analysisRun.isRunning()) {
                    // Nothing
                } else if (resultSet   == null || !resultSet.hasUsableData()) {
                    // Nothing
                } else {
                    // The old run is dropped before the started message is posted. This panel also
                    // receives that message, and its handler clears runPrepared and projectReady.
                    analysisRun = null;
                    InfoCoordinator.postWithPriority("327_Data_Run_Started", resultSet, -1, true);
                    MainApp.getInstance().releaseMemory();
                    // The id is built from the current time in milliseconds, so two starts in the
                    // same millisecond get the same id.
                    final String runId  = "Run_" + System.currentTimeMillis();
                    analysisRun = new ModelRun(runId, resultSet);
                    // The run is tracked by TaskRunner, and the throttle call follows right after
                    // it.
                    TaskRunner.executeTracked(analysisRun);
                    TaskRunner.throttle(1.0, 1.0, 100);
                    // Switches to the quality-metrics tab only if the run is already running when
                    // checked here and the result set is not lenient.
                    if        (analysisRun.isRunning() && !resultSet.isLenient()) {
                        MainApp.getInstance().getMainFrame().showTab("g3_Grp_Analyze", "t32_Tab_QualityMetrics");
                    }
                }
            } else if ("cancel".equals(action)) {
                // Stops the run first, then posts a message based on whether it still reports
                // running. Still running posts cancelled, and stopped or missing posts not
                // started.
                if (analysisRun != null) analysisRun.stop(5L);
                if        (analysisRun != null && analysisRun.isRunning()) {
                    InfoCoordinator.postWithPriority("328_Data_Run_Cancelled", Boolean.TRUE, -1, true);
                } else {
                    InfoCoordinator.postWithPriority("326_Data_Run_Not_Started", Boolean.TRUE, -1, true);
                }
            } else if ("confirm".equals(action)) {
                // The confirm box only refreshes the controls, which hides it again.
                refreshControls();
            }
            // Called after every action, including unknown ones.
            notifyChange();
        } catch (Exception ex) {
            // Any exception, including one from a null action command, is logged and the action is
            // dropped.
            AppLog.logException("93s5umwByGk,8![G$s_4xZCdA-6*= #Wr0ZV)<f", ex);
        }
    }   // actionPerformed


    // ----------
    // PairCallback
    // ----------

    /**
     * {@inheritDoc}
     * <p>
     * Processes messages from the info coordinator, updating the prepared run, the notes, and the displayed data.
     */
    @Override
    public final void accept(Object key, Object value) {
        // Each received message is reported to the context channel and passed to BasePanel before
        // this class handles it.
        MessageBuilder.of("005_Context", "M3_3_0_b_RunStartPanel: " + key).setRetries(-3).setSync(false).send();
        super.accept(key, value);
        try {
            // Any change to loaded or selected project data, or to configurations, makes an
            // already prepared run outdated.
            if        ("102_Loaded_Merged_Wells"        .equals(key)    ||  // Project data or configuration changed
                       "103_Loaded_Included_Curves"     .equals(key)    ||
                       "104_Loaded_Common_Curves"       .equals(key)    ||
                       "105_Loaded_Selector_Facies"     .equals(key)    ||
                       "302_Data_Merged_Wells"          .equals(key)    ||
                       "106_Loaded_Markers"             .equals(key)    ||
                       "303_Data_Included_Curves"       .equals(key)    ||
                       "107_Loaded_Configurations"      .equals(key)    ||
                       "304_Data_Common_Curves"         .equals(key)    ||
                       "108_Loaded_Coefficient_Models"  .equals(key)    ||
                       "305_Data_Selector_Facies"       .equals(key)    ||
                       "109_Loaded_Coefficient_Versions".equals(key)    ||
                       "306_Data_Markers"               .equals(key)    ||
                       "110_Loaded_Optimization_Layout" .equals(key)    ||
                       "307_Data_Selection_Ranges"      .equals(key)    ||
                       "308_Data_Configurations"        .equals(key)    ||
                       "309_Data_Coefficient_Models"    .equals(key)    ||
                       "310_Data_Coefficient_Versions"  .equals(key)    ||
                       "311_Data_Optimization_Layout"   .equals(key)    ||
                       "400_Apply_Configurations"       .equals(key)    ||
                       "401_Update_Configurations"      .equals(key)) {
                // Only a prepared run is marked outdated. With no prepared run, these keys change
                // nothing here. The posted not-started message reaches this panel too, and once
                // delivered its branch clears both flags.
                if        (runPrepared) {                                 // A run has been prepared
                    projectReady = true;
                    InfoCoordinator.postWithPriority("326_Data_Run_Not_Started", Boolean.TRUE, -1, true);
                }
            } else if ("324_Data_Run_Pre_Notes".equals(key)) {
                // Any value other than a List clears the notes.
                if        (value instanceof List) {
                    notesModel.setItems((List)value);
                } else  {
                    notesModel.setItems(null);
                }
                // A new set of notes always unchecks the confirm box, so an earlier confirmation
                // does not carry over.
                setCheckBoxChecked(confirmBox, false);
            } else if ("325_Data_Run_Prepared".equals(key)) {
                // The run becomes current and up to date, whatever the value type.
                runPrepared  = true;
                projectReady = false;
                String runName;
                // A value that is not RunResults clears every display, but runPrepared stays true.
                if        (value instanceof RunResults) {
                    resultSet = (RunResults)value;
                    thumbnail.setItems(resultSet.getOptimizations());
                    resultsModel.setSource(resultSet);
                    // The label shows the run name formatted through the
                    // t30b_Lbl_GeneratingResults text.
                    runName = formatAlt("t30b_Lbl_GeneratingResults", resultSet.getRunName());
                } else {
                    resultSet = null;
                    runName = " ";
                    thumbnail.setItems(null);
                    resultsModel.setSource(null);
                }
                TaskRunner.runSafely(new LabelTextTask(runNameLabel, runName), "M330b_RunName", false, false);
                // Rebuilt from the resultSet just assigned. A null set gives an empty wells pane.
                rebuildWellsHtml();
                // Captured in a final local so the queued task uses this message's result set even
                // if a later message replaces the field first.
                final RunResults current = resultSet;
                SwingUtilities.invokeLater(new TextComponentTask(constraintsPane, current == null ? "" : current.buildSummaryHtml()));
            } else if ("326_Data_Run_Not_Started".equals(key) ||
                       "327_Data_Run_Started"    .equals(key) ||
                       "328_Data_Run_Cancelled"  .equals(key) ||
                       "329_Data_Run_Finished"   .equals(key)) {
                // Starting, cancelling, finishing or a not-started message all end the prepared
                // state. The same run must be prepared again before getComponent suggests
                // anything.
                runPrepared  = false;
                projectReady = false;
            } else if ("999_Project_Ready"       .equals(key)) {
                // Clears the run, its displays and the notes. projectReady stays true until the
                // next prepared-run message sets it back to false.
                runPrepared  = false;
                projectReady = true;
                String runName;
                runName = " ";
                resultSet = null;
                thumbnail.setItems(null);
                resultsModel.setSource(null);
                TaskRunner.runSafely(new LabelTextTask(runNameLabel, runName), "M330b_RunName", false, false);
                rebuildWellsHtml();
                notesModel.setItems(null);
                setCheckBoxChecked(confirmBox, false);
            }
            // The thumbnail is revalidated and repainted after every message, whether or not its
            // items changed.
            SwingUtilities.invokeLater(() -> {
                thumbnail .revalidate();
                thumbnail .repaint();
            });
            // Runs for every message, including keys with no branch here.
            notifyChange();
        } catch (Exception ex) {
            // Exceptions from any branch are logged here, and the rest of that message's handling
            // is skipped.
            AppLog.logException("smNoPHR|T\"Ffr[6\"^N:nS5}zab-lrxFm_}}PmA", ex);
        }
    }   // accept
}   // RunStartPanel
