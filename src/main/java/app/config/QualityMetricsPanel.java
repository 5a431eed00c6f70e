/*
 * Shows one table row per optimization of a prepared run, with the optimization in column 0 and
 * series renderers in columns 1 to 4, and keeps the row selection in step with coordinator
 * messages. The constructor builds the table, then registers accept for six message keys. accept
 * stores the prepared RunResults and switches the improving flag on and off as a run starts, is
 * cancelled or finishes. Every selection change, whether by the user or by code, goes through
 * valueChanged, which broadcasts 506 while the panel is showing. When an update arrives for the
 * optimization in the selected row during a run, accept picks the next qualifying row, selects it
 * on the event dispatch thread and broadcasts 507.
 */
package app.config;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import app.coordinator.InfoCoordinator;
import app.coordinator.MessageBuilder;
import app.coordinator.PairCallback;
import app.curve.M3Optimization;
import app.curve.RunResults;
import app.model.ScanSettings;
import app.table.editor.CellRenderer;
import app.table.editor.CompactSeriesRenderer;
import app.table.editor.SeriesRenderer;
import app.ui.table.MetricsTableModel;

/**
 * Table panel that displays quality metrics for each optimization of the prepared run.
 * <p>
 * Selecting a row broadcasts the selected optimization; updates from the run may move the selection.
 */
public final class QualityMetricsPanel extends BasePanel implements PairCallback, ListSelectionListener {
    // ----------
    // Data
    // ----------
    private volatile RunResults result       = null;     // The prepared run
    /**
     * Written by both accept and valueChanged; the 505 handler only moves the selection while this
     * is true.
     */
    private volatile boolean    improving   = false;    // Whether the run still improves the optims

    // ----------
    // GUI
    // ----------
    // Controls
    private          MetricsTableModel  metricsModel  = null;                   // The table model
    private          JTable             metricsTable  = null;                   // The table view
    /**
     * Each series column gets its own renderer instance, built with different arguments in the
     * constructor.
     */
    private          SeriesRenderer     rankRenderer  = null;                   // The renderer of column 1
    private          SeriesRenderer     valueRenderer = null;                   // The renderer of column 2
    private          SeriesRenderer     weightRenderer= null;                   // The renderer of column 3
    private          CompactSeriesRenderer detailRenderer= null;                   // The renderer of column 4


    // ----------
    // Construction
    // ----------

    /**
     * Creates the metrics panel, builds the table UI and registers pair-data callbacks.
     */
    public QualityMetricsPanel() {
        super("g3_Grp_Analyze ... t32_Tab_QualityMetrics");

        // Create and configure the layout manager
        this.setLayout(new BorderLayout());
        this.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        // Build all controls
        metricsModel        = new MetricsTableModel();
        metricsTable        = new JTable(metricsModel);
        this.add(BorderLayout.CENTER, new JScrollPane(metricsTable));
        final TableCellRenderer headerRenderer;
        headerRenderer      = metricsTable.getTableHeader().getDefaultRenderer();
        // Centering applies only when the look and feel's header renderer is a JLabel; otherwise
        // headers keep their default alignment.
        if (headerRenderer instanceof JLabel) {
            ((JLabel)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }
        metricsTable.setRowHeight(160);
        metricsTable.setIntercellSpacing(new Dimension(16, 16));
        metricsTable.setShowVerticalLines(false);
        // Replace default renderers
        final TableColumnModel  columnModel = metricsTable.getColumnModel();
        // Column 0 holds the optimization object itself, shown centered; valueChanged and accept
        // read it back from this column.
        final CellRenderer      optimRenderer= new CellRenderer();
                                optimRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        this.rankRenderer                   = new SeriesRenderer(10.0, 0.0);
        this.valueRenderer                  = new SeriesRenderer(20.0, 0.0);
        this.weightRenderer                 = new SeriesRenderer( 5.0, 0.0);
        this.detailRenderer                 = new CompactSeriesRenderer(10.0, 0.0);
        // The model must expose at least five columns, otherwise getColumn throws while the panel
        // is being built.
        columnModel.getColumn(0).setCellRenderer(  optimRenderer);
        columnModel.getColumn(1).setCellRenderer(this.rankRenderer);
        columnModel.getColumn(2).setCellRenderer(this.valueRenderer);
        columnModel.getColumn(3).setCellRenderer(this.weightRenderer);
        columnModel.getColumn(4).setCellRenderer(this.detailRenderer);
        // Listen to selection changes and handle them
        metricsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Single selection keeps getSelectedRow meaningful, since valueChanged and accept each
        // read only one selected row.
        metricsTable.getSelectionModel().addListSelectionListener(this);

        // Configure the the panel
        setHelpText(translateSimple("t32_MiniHelp"));

        // Register message receivers
        InfoCoordinator.register("325_Data_Run_Prepared"          , this);
        // Registration happens after the table, model and renderers exist, so no callback can
        // reach accept while the controls are still null.
        InfoCoordinator.register("327_Data_Run_Started"           , this);
        InfoCoordinator.register("328_Data_Run_Cancelled"         , this);
        InfoCoordinator.register("329_Data_Run_Finished"          , this);
        InfoCoordinator.register("505_Update_Optimization_Done"   , this);
        InfoCoordinator.register("506_Select_Result_Optimization" , this);
    }   // New QualityMetrics


    // ----------
    // ListSelectionListener
    // ----------

    /** {@inheritDoc} Sends a selection event when a row holding an optimization is selected. */
    @Override
    public final void valueChanged(ListSelectionEvent evt) {
        // Any exception during the lookup is swallowed, so a selection change never propagates an
        // error; with no selection, getSelectedRow returns -1.
        try {
            final int        row1   = metricsTable.getSelectedRow();
            // The view row is converted to a model row before column 0 is read; no sorter is
            // installed, so both indices coincide here.
            final int        row2   = metricsTable.convertRowIndexToModel(row1);
            final Object     value  = metricsModel.getValueAt(row2, 0);
            if (value instanceof M3Optimization) {
                if (result != null) {
                    final M3Optimization      optim = (M3Optimization)value;
                    final ScanSettings   info  = result.getOptimizationInfo(optim);
                    if (info != null) {
                        // Re-evaluated on every selection, e.g. startTime 500 and endTime 0 gives
                        // true; selecting a row whose endTime is not below its startTime switches
                        // off the auto-advance in the 505 handler, and rows without info leave the
                        // flag unchanged.
                        improving = info.endTime < info.startTime;
                    }
                }
                // A hidden panel broadcasts nothing, even for selections made by code. When it is
                // showing, the message goes out synchronously with this panel as its body.
                if        (isShowing()) {
                    MessageBuilder.of("506_Select_Result_Optimization", value).setBody(this).setRetries(0).setSync(true).send();
                }
            }
        } catch (Exception e) {
            // Just ignore
        }
    }   // valueChanged


    // ----------
    // PairCallback
    // ----------

    /**
     * {@inheritDoc}
     * <p>Processes messages from the info coordinator, tracking the prepared run and the selected optimization.
     */
    @Override
    public final void accept(Object key, Object value) {
        // Each branch sits inside one try, so a failing message is swallowed rather than reaching
        // the coordinator.
        try {
            // Note: Does not call super
            if        ("325_Data_Run_Prepared".equals(key)) {
                // A value that is not a RunResults clears the run, which disables the 506 and 505
                // branches because both require a result.
                result = value instanceof RunResults ? (RunResults)value : null;
            } else if ("327_Data_Run_Started".equals(key)) {
                improving = true;

                // Select the first optimization
                SwingUtilities.invokeLater(() -> {
                    // Selecting row 0 fires valueChanged, which may reset improving from that
                    // row's times; setting it to true again afterwards keeps the new run in
                    // auto-advance mode.
                    metricsTable.setRowSelectionInterval(0, 0);
                    improving = true;
                });
            } else if ("328_Data_Run_Cancelled".equals(key) ||
                       "329_Data_Run_Finished" .equals(key)) {
                // Stops the 505 handler from moving the selection once the run has ended.
                improving = false;
            } else if ("506_Select_Result_Optimization".equals(key)) {
                if        (value     instanceof M3Optimization && result != null) {
                    final M3Optimization      optim   = (M3Optimization)value;
                    final int        row1    = metricsTable.getSelectedRow();
                    final int        row2    = metricsTable.convertRowIndexToModel(row1);
                    final Object     value2  = metricsModel.getValueAt(row2, 0);
                    // Only an optimization other than the one in the selected row moves the
                    // selection, so a 506 for the row already selected changes nothing and fires
                    // no further selection events.
                    if        (value2 instanceof M3Optimization && !optim.equals((M3Optimization)value2)) {
                        final List<M3Optimization>list    = result      .getOptimizations();
                        // The list index is used as a model row, so the model must list
                        // optimizations in the same order as getOptimizations; an optimization
                        // that is absent gives -1.
                        final int        index   = list        .indexOf      (optim);
                        final int        row3    = metricsTable.convertRowIndexToView (index);
                        // Skips the move when the target is absent (-1) or is already the selected
                        // row.
                        if        (row3  >= 0    && row3 != row1) {
                            // Scrolling and selecting run on the event dispatch thread; the
                            // resulting selection then passes through valueChanged.
                            SwingUtilities.invokeLater(() -> {
                                metricsTable.scrollRectToVisible (metricsTable.getCellRect(row3, 0, false));
                                metricsTable.setRowSelectionInterval(row3, row3);
                            });
                        }
                    }
                }
            } else if ("505_Update_Optimization_Done".equals(key)) {
                // Acts only during a run with a known result, and only when the updated
                // optimization is the one in the selected row.
                if (improving && value instanceof M3Optimization && result != null) {
                    final M3Optimization      optim   = (M3Optimization)value;
                    final int        row1    = metricsTable.getSelectedRow();
                    final int        row2    = metricsTable.convertRowIndexToModel(row1);
                    final Object     value2  = metricsModel.getValueAt(row2, 0);
                    if        (value2 instanceof M3Optimization && optim.equals((M3Optimization)value2)) {               // The selected optimization was updated
                        int              nextIndex;
                        M3Optimization            nextOptim;
                        final int        rows    = metricsModel.getRowCount();
                                         nextIndex   = -1;
                                         nextOptim   = null;
                        boolean          done    = false;
                        // Scans model rows top to bottom; the scan stops at the first qualifying
                        // row with a non-empty cached list, otherwise it remembers the first
                        // qualifying row seen.
                        for (int i1 = 0; !done && i1 < rows; i1++) {
                            // Evaluate candidates closer to the top first
                            final int        i2  = i1;
                            final Object     value3;
                            if        (i2 >= 0 && i2 < rows &&
                                       (value3  = metricsModel.getValueAt(i2, 0)) instanceof M3Optimization) {
                                final M3Optimization  candidate   = (M3Optimization)value3;
                                final ScanSettings       info        = result.getOptimizationInfo(candidate);
                                final List<?> weighted;
                                // A candidate qualifies when it has info, its endTime is below its
                                // startTime and its startTime exceeds 100; the currently selected
                                // row is not excluded from the scan.
                                if        (info  != null && info.endTime < info.startTime && 100 < info.startTime) {
                                    // Prefer the topmost such result with a non-empty cached list
                                    // Otherwise take the topmost such result
                                    final RunResults         box     = result;
                                    final M3Optimization optim1 = candidate;
                                    // getCachedList is called with false, and only its emptiness
                                    // decides whether this candidate ends the scan.
                                    weighted  = box.getCachedList(optim1, false);
                                    if        (weighted != null && !weighted.isEmpty()) {
                                        nextIndex = i2;
                                        nextOptim = candidate;
                                        done      = true;
                                    } else {
                                        // Keeps only the first fallback; e.g. if rows 1 and 2
                                        // qualify, row 1 with an empty list and row 2 with a
                                        // non-empty one, nextIndex ends as 2, but if row 2's list
                                        // were empty too it stays 1.
                                        if        (nextIndex  < 0 ) {
                                            nextIndex = i2;
                                            nextOptim = candidate;
                                        }
                                    }
                                }
                            }
                        }   // Evaluate candidates closer to the top first
                        final int        row3;
                        // When no row qualifies, nextIndex stays -1 and nothing is selected or
                        // sent.
                        if        (nextIndex >= 0 && nextIndex < rows &&
                                   (row3  = metricsTable.convertRowIndexToView  (nextIndex)) >= 0) {
                            final int        row3final = row3;
                            SwingUtilities.invokeLater(() -> {
                                metricsTable.scrollRectToVisible (metricsTable.getCellRect(row3final, 0, false));
                                metricsTable.setRowSelectionInterval(row3final, row3final);
                            });
                            // Sent synchronously right away, before the posted selection runs, so
                            // receivers learn the active optimization before valueChanged
                            // announces the new row through 506.
                            MessageBuilder.of("507_Active_Result_Optimization", nextOptim).setBody(this).setRetries(0).setSync(true).send();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Just ignore
        }
    }   // accept
}   // QualityMetricsPanel
