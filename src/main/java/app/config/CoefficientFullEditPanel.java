/*
 * Lets the user pick a coefficient model and edit it in one grid, then publish the project's
 * models. Selecting a model calls showModel, which loads it into the shared DataTableModel shown
 * by the grid, or shows the empty model when there is none. It also fills the matrix list and the
 * scale table. Selecting a matrix calls showSheet, which passes that matrix's label to the data
 * model, the coefficient editor and the renderer, so the grid shows its coefficients. Buttons
 * reach actionPerformed by action command, table changes reach tableChanged, and coordinator
 * messages reach accept, which defers its work to the event thread.
 */
package app.config;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;

import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.curve.CoefficientModel;
import app.curve.CurveData;
import app.curve.Project;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.cuda.TaskChain;
import app.table.editor.CoeffCellEditor;
import app.table.editor.CoeffCellRenderer;
import app.table.editor.CurveRowEditor;
import app.table.editor.CurveRowRenderer;
import app.table.editor.DimensionCellEditor;
import app.table.editor.DimensionCellRenderer;
import app.table.editor.SubstanceCellEditor;
import app.table.editor.SubstanceCellRenderer;
import app.ui.ToolBarPanel;
import app.ui.table.DataTableModel;
import app.ui.table.EmptyTableModel;
import app.ui.table.MatrixListTableModel;
import app.ui.table.ModelListTableModel;
import app.ui.table.ScaleTableModel;

/**
 * The t20 tab: the project's coefficient models. The model list (add, rename,
 * remove), the grid of the selected model (its size, one curve row per curve,
 * one mineral column per mineral and the bounds of each cell, edited with the
 * table.editor editors), the model's coefficient matrices from runs (shown in
 * the grid) and the row scale factors. Apply hands the models on (309).
 */
public final class CoefficientFullEditPanel extends BasePanel implements ActionListener {

  private final JTable modelTable, matrixTable, scaleTable;
  private final WellTableModel gridTable;    // size, curve rows, mineral columns and cell bounds
  private final ModelListTableModel modelListModel;
  private final MatrixListTableModel matrixModel;
  private final ScaleTableModel scaleModel;
  /**
   * One data model is reused for every selected model and reloaded by showModel instead of being
   * replaced.
   */
  private final DataTableModel dataModel;
  private final EmptyTableModel emptyModel;
  /**
   * Shared with GridCellEditor, which uses it for the bounds cells, and switched by showSheet to
   * the selected matrix.
   */
  private final CoeffCellEditor coeffEditor;
  private final CoeffCellRenderer coeffRenderer;
  private final JButton btnModelAdd, btnModelRemove, btnFit, btnScale;

  public CoefficientFullEditPanel() {
    super("g2_Grp_SetupAnalysis ... t20_Tab_CoefficientModels", 20);
    setLayout(new BorderLayout());
    setBorder(new EmptyBorder(4, 4, 4, 4));

    modelListModel = new ModelListTableModel(Project.getInstance().getCoeffModels());
    modelTable = new JTable(modelListModel);
    modelTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Every selection change shows the model again; showModel turns a null model into the empty
    // grid.
    modelTable.getSelectionModel().addListSelectionListener(e -> showModel(modelListModel.getModel(selectedModelRow(modelTable))));
    matrixModel = new MatrixListTableModel();
    matrixTable = new JTable(matrixModel);
    matrixTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    matrixTable.getSelectionModel().addListSelectionListener(e -> showSheet(selectedModelRow(matrixTable)));
    scaleModel = new ScaleTableModel();
    scaleTable = new JTable(scaleModel);

    dataModel = new DataTableModel();
    emptyModel = new EmptyTableModel();
    // The grid starts on the empty model until a model is selected; its header is removed because
    // row 0 and column 0 carry the size, mineral and curve headings themselves.
    gridTable = new WellTableModel(this, emptyModel);
    gridTable.setTableHeader(null);
    gridTable.setCellSelectionEnabled(true);
    gridTable.setRowHeight(72);
    coeffEditor = new CoeffCellEditor();
    coeffRenderer = new CoeffCellRenderer();
    final DimensionCellRenderer sizeRenderer = new DimensionCellRenderer();
    final SubstanceCellRenderer columnRenderer = new SubstanceCellRenderer();
    final CurveRowRenderer rowRenderer = new CurveRowRenderer();
    // Picks the renderer by position: (0,0) size, (0,3) mineral column, (2,0) curve row, (2,3)
    // coefficient bounds.
    gridTable.setDefaultRenderer(Object.class, (t, v, s, f, r, c) -> (r == 0 ? (c == 0 ? sizeRenderer : columnRenderer)
        : (c == 0 ? rowRenderer : coeffRenderer)).getTableCellRendererComponent(t, v, s, f, r, c));
    gridTable.setDefaultEditor(Object.class, new GridCellEditor());
    // The panel listens to these three models, so edits in them reach tableChanged; the scale
    // model is not listened to.
    modelListModel.addTableModelListener(this);
    matrixModel.addTableModelListener(this);
    dataModel.addTableModelListener(this);

    // The commands are compared in lower case in actionPerformed, which lower-cases the incoming
    // command.
    btnModelAdd = createButton("t20_Btn_AddModel", "mcfep_model_add", null);
    btnModelRemove = createButton("t20_Btn_RemoveModel", "mcfep_model_remove", null);
    btnFit = createButton("t20_Btn_FitBounds", "mcfep_fit", null);
    btnScale = createButton("t20_Btn_ScaleRows", "mcfep_scale", null);
    actionButton = createButton("t20_Btn_Apply", "mcfep_apply", null);
    final ToolBarPanel modelButtons = new ToolBarPanel();
    modelButtons.addCompact(btnModelAdd);
    modelButtons.addCompact(btnModelRemove);
    final JPanel modelPanel = new JPanel(new BorderLayout()), scalePanel = new JPanel(new BorderLayout());
    modelPanel.add(new JScrollPane(modelTable), BorderLayout.CENTER);
    modelPanel.add(modelButtons, BorderLayout.SOUTH);
    scalePanel.add(new JScrollPane(scaleTable), BorderLayout.CENTER);
    scalePanel.add(btnScale, BorderLayout.SOUTH);
    final JPanel listPanel = new JPanel(new GridLayout(3, 1, 0, 4));
    listPanel.add(modelPanel);
    listPanel.add(new JScrollPane(matrixTable));
    listPanel.add(scalePanel);
    final JPanel gridPanel = new JPanel(new BorderLayout()), gridButtons = new JPanel();
    gridButtons.add(btnFit);
    gridPanel.add(new JScrollPane(gridTable), BorderLayout.CENTER);
    gridPanel.add(gridButtons, BorderLayout.SOUTH);
    final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listPanel, gridPanel);
    split.setDividerLocation(260);
    // Stores and restores the divider position under this key.
    MainApp.getSettings().registerComponent(split, "Split", "Coefficient_Models");
    final JPanel applyPanel = new JPanel();
    applyPanel.add(actionButton);
    add(split, BorderLayout.CENTER);
    add(applyPanel, BorderLayout.SOUTH);
    setHelpText(translateSimple("t20_MiniHelp"));
    InfoCoordinator.register("108_Loaded_Coefficient_Models", this);
    InfoCoordinator.register("329_Data_Run_Finished", this);
  }

  /** Edits each grid cell with the editor of its kind: the size, a mineral column, a curve row or a cell's bounds. */
  private final class GridCellEditor extends AbstractCellEditor implements TableCellEditor, CellEditorListener {
    /**
     * The order matters: the index in getTableCellEditorComponent is (row 0 ? 0 : 2) + (column 0 ?
     * 0 : 1).
     */
    private final TableCellEditor[] editors = { new DimensionCellEditor(), new SubstanceCellEditor(), new CurveRowEditor(), coeffEditor };
    private TableCellEditor current = editors[0];

    GridCellEditor() {
      for (TableCellEditor editor : editors) {
        // The table listens only to this wrapper, so each inner editor's stop or cancel is fired
        // again from here.
        editor.addCellEditorListener(this);
      }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      // With row 0 and column 4 the index is 0 + 1 = 1, the mineral editor; with row 3 and column
      // 0 it is 2 + 0 = 2, the curve row editor.
      current = editors[(row == 0 ? 0 : 2) + (column == 0 ? 0 : 1)];
      return current.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    @Override
    public Object getCellEditorValue() {
      // Delegates to the editor chosen by the last getTableCellEditorComponent call.
      return current.getCellEditorValue();
    }

    @Override
    public boolean stopCellEditing() {
      return current.stopCellEditing();
    }

    @Override
    public void cancelCellEditing() {
      current.cancelCellEditing();
    }

    @Override
    public void editingStopped(ChangeEvent e) {
      fireEditingStopped();
    }

    @Override
    public void editingCanceled(ChangeEvent e) {
      fireEditingCanceled();
    }
  }

  /** Shows the model in the grid, its matrices in the matrix list and its rows in the scale table. */
  private void showModel(CoefficientModel model) {
    // Ends any edit in progress before the grid's data is replaced under it.
    gridTable.stopEditingSafely();
    if (model != null) {
      // For a null model dataModel is not reloaded; the grid shows emptyModel instead.
      dataModel.setMatrix(model);
    }
    gridTable.setModel(model == null ? emptyModel : dataModel);
    matrixModel.setMatrices(model == null ? null : model.getCoefficientMatrices());
    scaleModel.setCurve(model);
    // The new matrix list has no selection, so the grid is shown without a matrix.
    showSheet(-1);
  }

  /** Shows the grid with the coefficients of the matrix at the row of the matrix list, or without (-1). */
  private void showSheet(int row) {
    // When the row gives no matrix, the name is null and is passed as null to the data model, the
    // editor and the renderer.
    final CurveData sheet = matrixModel.getMatrix(row);
    final String name = sheet == null ? null : sheet.getLabel();
    gridTable.stopEditingSafely();
    dataModel.setSheetName(name);
    coeffEditor.setCoeffMode(name);
    coeffRenderer.setVariant(name);
    // Redraws every cell so the whole grid takes the new variant.
    dataModel.fireTableDataChanged();
  }

  @Override
  protected final void onEditableChanged() {
    // Queued on the event thread. The tasks are listed so that editing ends before the models'
    // editability and the buttons' enabled state change.
    SwingUtilities.invokeLater(new TaskChain(new TableStopEditingTask(gridTable),
        new TablesStopEditingTask(modelTable, matrixTable, scaleTable),
        new MultiToggleUpdateTask(isEditable(), modelListModel, matrixModel, scaleModel, dataModel),
        new MultiEnabledUpdateTask(isEditable(), btnModelAdd, btnModelRemove, btnFit, btnScale)));
  }

  @Override
  public final void actionPerformed(ActionEvent ae) {
    try {
      final String cmd = ae.getActionCommand().toLowerCase();
      // May be null when no model is selected; remove, fit and scale then do nothing.
      final CoefficientModel model = modelListModel.getModel(selectedModelRow(modelTable));
      if ("mcfep_apply".equals(cmd)) {
        gridTable.stopEditingSafely();
        Project.getInstance().markChanged();
        // Publishes the whole list of models, not only the selected one, and then marks the panel
        // as applied.
        InfoCoordinator.postWithPriority("309_Data_Coefficient_Models", Project.getInstance().getCoeffModels(), -1, false);
        setApplied(true);
      } else if ("mcfep_model_add".equals(cmd)) {
        final String name = JOptionPane.showInputDialog(this, translateRaw("t20_Msg_NewModel"), translateRaw("t20_Ttl_NewModel"),
            JOptionPane.PLAIN_MESSAGE);
        // A new model starts 2 by 2 under the trimmed name. When the dialog is cancelled or the
        // project refuses the model, nothing changes.
        if (LasUtils.hasText(name) && Project.getInstance().addCoeffModel(new CoefficientModel(name.trim(), 2, 2))) {
          modelListModel.fireTableDataChanged();
          // Selecting the last row goes through the selection listener, which shows the model in
          // that row.
          modelTable.changeSelection(modelListModel.getRowCount() - 1, 0, false, false);
          setApplied(false);
        }
      } else if ("mcfep_model_remove".equals(cmd) && model != null && MainApp.getInstance().getMainFrame().showConfirmDialog(this,
          translateRaw("t20_Msg_RemoveModel"), translateRaw("t20_Ttl_RemoveModel"), JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
        Project.getInstance().removeCoeffModels(List.of(model));
        modelListModel.fireTableDataChanged();
        // Clears the grid explicitly, since the removed model may still be on screen.
        showModel(null);
        setApplied(false);
      } else if ("mcfep_fit".equals(cmd) && model != null) {
        // The selection is read before editing stops. Cases: row 0 with a column above 0 fits that
        // column; a row above 0 with column 0 fits that row; both above 0 fits one cell. Anything
        // else, such as (0,0) or no selection (-1), fits all rows.
        final int row = gridTable.getSelectedRow(), col = gridTable.getSelectedColumn();
        gridTable.stopEditingSafely();
        if (row == 0 && col > 0) {
          dataModel.applyToColumn(true, col);
        } else if (row > 0 && col == 0) {
          dataModel.applyToRow(true, row);
        } else if (row > 0 && col > 0) {
          dataModel.applyToCell(true, row, col);
        } else {
          dataModel.applyToAllRows(true);
        }
      } else if ("mcfep_scale".equals(cmd) && model != null) {
        // factors[i] is passed for row i of the model; the scale table and grid are then reloaded
        // from the changed model.
        final double[] factors = scaleModel.getFactors();
        for (int i = 0; i < model.getRowCount(); i++) {
          model.scaleRow(i, factors[i]);
        }
        scaleModel.setCurve(model);
        dataModel.fireTableDataChanged();
        setApplied(false);
      }
    } catch (Exception ex) {
      // Failures are only logged, so an action that fails halfway keeps the changes it had already
      // made.
      AppLog.logError("CoefficientFullEditPanel.actionPerformed", ex);
    }
  }

  /** Marks the edits unapplied (BasePanel); the scale table follows the grid's rows. */
  @Override
  public final void tableChanged(TableModelEvent e) {
    // A HEADER_ROW event from the data model means its structure changed, so the rows may differ
    // and the scale table is rebuilt from the data model's matrix.
    super.tableChanged(e);
    if (e.getSource() == dataModel && e.getFirstRow() == TableModelEvent.HEADER_ROW) {
      scaleModel.setCurve(dataModel.getMatrix());
    }
    // Repaints after every change, whatever its source.
    scaleTable.repaint();
  }

  @Override
  public final void accept(Object key, Object data) {
    super.accept(key, data);
    if ("108_Loaded_Coefficient_Models".equals(key) || "999_Project_Ready".equals(key)) {
      SwingUtilities.invokeLater(modelListModel::fireTableDataChanged);   // clears the selection, and so the grid
    } else if ("329_Data_Run_Finished".equals(key)) {
      SwingUtilities.invokeLater(() -> showModel(modelListModel.getModel(selectedModelRow(modelTable))));   // the run's matrix
    }
  }
}
