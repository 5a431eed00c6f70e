/*
 * Swing panel that lists the optimizations of a run on the left and, for the one selected, a table
 * of its tested values with a histogram column. Coordinator messages drive it: run-ready messages
 * replace the result set and reload the list, while selection messages and list clicks set the
 * selected item and its info. Update messages refresh the table only when they concern that
 * selection. The fields resultSet, selectedItem and selectedInfo are shared between accept and the
 * tasks it posts to the Swing event thread, and refreshTable reads them there.
 */
package app.config;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import app.cuda.TaskChain;
import app.icon.MarkupTableCellRenderer;
import app.curve.CoefficientModel;
import app.curve.CommonCurve;
import app.curve.M3Optimization;
import app.curve.RunResults;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.curve2.ScaleType;
import app.coordinator.InfoCoordinator;
import app.coordinator.MessageBuilder;
import app.coordinator.PairCallback;
import app.model.LabelStyle;
import app.model.ParameterBlock;
import app.model.ScanSettings;
import app.model.TrackStyle;
import app.table.editor.CellRenderer;
import app.table.editor.HistogramRenderer;
import app.ui.table.LiveResultTable;

/**
 * Panel listing optimization results and a table of the values tested for the selected one.
 */
public final class TestedValuesPanel extends BasePanel implements PairCallback, ListSelectionListener {
  /**
   * Volatile so that values written in accept are seen by the tasks accept queues with invokeLater
   * and by valueChanged on the event thread.
   */
  private volatile RunResults resultSet = null;
  private volatile M3Optimization selectedItem = null;
  /**
   * Its mode is compared with ParameterBlock.size in accept to decide whether a live update
   * belongs to the selected optimization.
   */
  private volatile ScanSettings selectedInfo = null;
  private JList itemList = null;
  private JLabel titleLabel = null;
  private HistogramRenderer statsModel = null;
  private LiveResultTable tableModel = null;
  private JTable table = null;

  /** Constructs panel with header and parameter table. */
  public TestedValuesPanel() {
    super("g3_Grp_Analyze ... t33_Tab_TestedValues");
    final TestedValuesPanel self = this;
    setLayout(new BorderLayout(8, 8));
    self.setBorder(new EmptyBorder(8, 8, 8, 8));
    JPanel pnlItems, pnlMain;
    (pnlItems = new JPanel()).setLayout(new BorderLayout(8, 8));
    pnlItems.setBorder(BorderFactory.createEmptyBorder(64, 4, 48, 16));
    self.itemList = new JList();
    pnlItems.add(BorderLayout.CENTER, new JScrollPane(self.itemList));
    (pnlMain = new JPanel()).setLayout(new BorderLayout(8, 8));
    self.titleLabel = new JLabel(" ");
    self.tableModel = new LiveResultTable();
    self.table = new JTable(self.tableModel);
    pnlMain.add(BorderLayout.NORTH, self.titleLabel);
    pnlMain.add(BorderLayout.CENTER, new JScrollPane(self.table));
    self.add(BorderLayout.WEST, pnlItems);
    self.add(BorderLayout.CENTER, pnlMain);
    self.titleLabel.setHorizontalAlignment(JLabel.CENTER);
    self.titleLabel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
    // configure item list
    final ItemListRenderer rnd;
    (rnd = new ItemListRenderer(self)).setPreferredSize(null);
    self.itemList.setCellRenderer(rnd);
    self.itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    self.itemList.addListSelectionListener(self);
    // configure table
    final JTableHeader tHdr;
    tHdr = self.table.getTableHeader();
    // The header renderer is replaced first so that the JLabel check below centres it and gives it
    // 36 pixels of height, the same 36 that refreshTable subtracts from the viewport height.
    tHdr.setDefaultRenderer(new CellRenderer());
    final TableCellRenderer crn;
    if ((crn = tHdr.getDefaultRenderer()) instanceof JLabel) {
      ((JLabel) crn).setHorizontalAlignment(JLabel.CENTER);
      ((JLabel) crn).setPreferredSize(new Dimension(64, 36));
    }
    self.statsModel = new HistogramRenderer();
    // Columns of type CommonCurve show the curve as HTML on a log scale instead of its toString
    // text.
    final MarkupTableCellRenderer hr = new MarkupTableCellRenderer(f -> {
      return LasUtils.formatCurveHtml((CommonCurve)f, ScaleType.LOG_SCALE);
    });
    hr.setHorizontalAlignment(JLabel.CENTER);
    // TrackStyle columns are drawn by statsModel, whose data refreshTable replaces on every
    // refresh.
    self.table.setDefaultRenderer(TrackStyle.class, self.statsModel);
    self.table.setDefaultRenderer(CommonCurve.class, hr);
    // Only a starting value; refreshTable recomputes the height from the viewport size once an
    // item is selected.
    self.table.setRowHeight(100);
    setHelpText(translateSimple("t33_MiniHelp"));
    // Registered only after every component exists, because accept touches statsModel, tableModel
    // and itemList as soon as a message arrives.
    InfoCoordinator.register("325_Data_Run_Prepared", self);
    InfoCoordinator.register("504_Update_Optimization_Individual", self);
    InfoCoordinator.register("506_Select_Result_Optimization", self);
    InfoCoordinator.register("507_Active_Result_Optimization", self);
    InfoCoordinator.register("999_Project_Ready", self);
  }

  // reload visible information

  private void refreshTable() {
    final M3Optimization item;
    List values = null;
    // With no selection, values stays null, so the histogram below is cleared instead of keeping
    // old data.
    if ((item = selectedItem) != null) {
      values = resultSet == null ? null : resultSet.getCachedList(item, false);
      tableModel.setResult(item);
      final int heightDefault;
      // Fits all rows into the viewport less the header, clamped to 50..108 pixels. Example:
      // viewport 400 high with 5 rows gives (400-36)/5 = 72; with 20 rows 364/20 = 18 becomes 50.
      // Heights under 100 count as 100, and zero rows count as one.
      heightDefault = Math.min(Math.max(50, (Math.max(100, table.getParent().getHeight()) - 36) / Math.max(tableModel.getRowCount(), 1)), 108);
      table.setRowHeight(heightDefault);
    }
    statsModel.setData(values);
    statsModel.resetFlags(null);
  }

  @Override
  public final void valueChanged(final ListSelectionEvent e) {
    try {
      final M3Optimization item;
      item = (M3Optimization) itemList.getSelectedValue();
      itemList.getSelectedIndex();
      if (item != null) {
        titleLabel.setOpaque(item.getColor() != null);
        titleLabel.setBackground(item.getColor());
        titleLabel.setText(item.getName());
        titleLabel.setHorizontalAlignment(JLabel.CENTER);
        // Also reprocesses the same item when the histogram is empty, as after a run reload
        // cleared everything.
        if (!item.equals(selectedItem) || !statsModel.hasData()) {
          // selectedItem is set before the broadcast so that when the 506 message comes back to
          // accept, the equality check there ignores it instead of selecting again.
          selectedItem = item;
          selectedInfo = resultSet == null ? null : resultSet.getOptimizationInfo(selectedItem);
          if (isShowing()) {
            // Sent synchronously with no retries, and only while the panel is visible, so hidden
            // panels do not push selections to others.
            MessageBuilder.of("506_Select_Result_Optimization", selectedItem).setBody(this).setRetries(0).setSync(true).send();
          }
          refreshTable();
        }
        final JTableHeader tHdr;
        final TableCellRenderer crn;
        tHdr = table.getTableHeader();
        if ((crn = tHdr.getDefaultRenderer()) instanceof CellRenderer) {
          final CellRenderer rnd;
          rnd = (CellRenderer) crn;
          final CoefficientModel coeff;
          // Passes each coefficient column's text and fill, in column order, to the header
          // renderer.
          if ((coeff = item.getCoefficientModel()) != null) {
            for (int i = 0; i < coeff.getColumnCount(); i++) {
              LabelStyle hfs;
              hfs = coeff.getColumn(i);
              rnd.setStyle(hfs.text, hfs.fill);
            }
          }
        }
      }
    }
    catch (Exception ignored) {
    }
  }

  @Override
  public final void accept(final Object src, final Object info) {
    super.accept(src, info);
    try {
      // Both messages replace the run. A null info also clears resultSet, because casting null
      // succeeds.
      if ("325_Data_Run_Prepared".equals(src) || "999_Project_Ready".equals(src)) {
        // accept run data updates
        if (info != null && !(info instanceof RunResults)) {
          resultSet = null;
        }
        else {
          resultSet = (RunResults) info;
        }
        // Clearing the selection makes the next list click count as a change in valueChanged.
        selectedItem = null;
        selectedInfo = null;
        SwingUtilities.invokeLater(() -> {
          // The lambda reads the resultSet field when it runs on the event thread, so a later
          // message may already have replaced it.
          tableModel.setDataRun(resultSet);
          if (resultSet != null && resultSet.countOptimizations() > 0) {
            itemList.setListData(resultSet.getOptimizations().toArray(new M3Optimization[0]));
          }
          else {
            itemList.setListData(new M3Optimization[0]);
          }
        });
      }
      else if ("504_Update_Optimization_Individual".equals(src)) {
        // update live info as results are generated
        if (!statsModel.hasData()) {
          // An empty histogram means nothing has been shown yet, so any update is worth a refresh.
          SwingUtilities.invokeLater(() -> refreshTable());
        }
        else if (info instanceof M3Optimization && info.equals(selectedItem)) {
          SwingUtilities.invokeLater(() -> refreshTable());
        }
        else if (info instanceof ParameterBlock && selectedInfo != null && ((ParameterBlock) info).size == selectedInfo.mode) {
          SwingUtilities.invokeLater(() -> refreshTable());
        }
        else if (!(info instanceof Collection) || ((Collection) info).isEmpty() || selectedInfo == null) {
          return;
        }
        else {
          final Object first;
          // Only the first element of a non-empty collection is checked against the mode.
          if ((first = ((Collection) info).iterator().next()) instanceof ParameterBlock && ((ParameterBlock) first).size == selectedInfo.mode) {
            SwingUtilities.invokeLater(() -> refreshTable());
          }
          return;
        }
      }
      else if ("506_Select_Result_Optimization".equals(src) || "507_Active_Result_Optimization".equals(src)) {
        // accept object selections
        if (info instanceof M3Optimization && !info.equals(selectedItem)) {
          // Skipped when info equals the current selection, which also covers the echo of this
          // panel's own 506 message.
          selectedItem = (M3Optimization) info;
          selectedInfo = resultSet == null ? null : resultSet.getOptimizationInfo(selectedItem);
          final M3Optimization target = selectedItem;
          // Selects the item in the list first, then refreshes the table, both in one event-thread
          // task.
          SwingUtilities.invokeLater(new TaskChain(new SelectItemTask(itemList, target, true, null), () -> refreshTable()));
        }
        return;
      }
    }
    catch (Exception ex) {
      // Any failure in message handling is logged together with the message key instead of being
      // passed on to the coordinator.
      AppLog.logException("oiJkLmNlMD3481*,KhK7kP2zw^_*iouCj\\zzMj=", ex, src);
    }
  }
}
