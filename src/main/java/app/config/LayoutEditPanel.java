package app.config;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;

import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.coordinator.PairCallback;
import app.curve.CoefficientModel;
import app.curve.FaciesRule;
import app.curve.M3Optimization;
import app.curve.Marker;
import app.curve.OptimizationLayout;
import app.curve.Project;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.cuda.TaskChain;
import app.model.LayoutCell;
import app.model.MarkerInterval;
import app.model.Outcome;
import app.table.editor.ColorCellRenderer;
import app.table.editor.OptimizationRowEditor;
import app.ui.table.BaseTableModel;
import app.ui.table.LegendTableModel;

//=======================================================================
// LayoutEditPanel Class
//=======================================================================
/**
 * A panel to display and edit the M3 coefficient model layout 
 * (LayoutEditPanel). 
 * <p>This panel has two table views, one to show a legend index for the
 * optimizations/models, and the other to show the grid of the layout.
 */
public final class LayoutEditPanel 
  extends    BasePanel
  implements PairCallback, ActionListener, 
             ListSelectionListener, TableColumnModelListener {

  private JTable gridTable;                  // intervals x facies grid
  private LayoutGridModel gridModel;
  private JTable legendTable;                // optimizations, their model and color
  private LegendTableModel legendModel;
  private JButton btnRowLess, btnRowMore, btnColumnLess, btnColumnMore, btnModelAdd, btnOptDelete;
  private JComboBox cbTrace;                 // coefficient model names for the legend
  private OptimizationRowEditor cbeditor;    // optimization editor of the grid cells
  /**
   * Legend row indices index into this list; it is refetched whenever a layout is loaded or
   * posted.
   */
  private List optimizationList;             // the layout's optimizations, in legend order

  public LayoutEditPanel() {
    super("g2_Grp_SetupAnalysis ... t22_Tab_Layout", 22);
    clickPoint = new Point(-1, -1);
    setLayout(new BorderLayout());
    setBorder(new EmptyBorder(4, 4, 4, 4));
    // Cached so the delete action can map selected legend rows to optimizations.
    optimizationList = Project.getInstance().getLayout().getOptimizations();

    legendModel = new LegendTableModel();
    legendTable = new JTable(legendModel);
    cbTrace = new JComboBox();
    // Legend column 1 is edited with a combo box holding the sorted coefficient model names from
    // refreshModelList.
    legendTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(cbTrace));
    legendTable.setDefaultRenderer(Color.class, new ColorCellRenderer());
    legendTable.getSelectionModel().addListSelectionListener(this);
    legendModel.addTableModelListener(this);

    gridModel = new LayoutGridModel();
    gridTable = new JTable(gridModel);
    // No header: grid row 0 and column 0 act as the facies and interval labels.
    gridTable.setTableHeader(null);
    gridTable.setCellSelectionEnabled(true);
    cbeditor = new OptimizationRowEditor();
    gridTable.setDefaultEditor(Object.class, cbeditor);
    gridTable.getSelectionModel().addListSelectionListener(this);
    gridTable.getColumnModel().addColumnModelListener(this);
    gridModel.addTableModelListener(this);

    btnModelAdd = createButton("t22_Btn_AddOptimization", "mlep_model_add", null);
    btnOptDelete = createButton("t22_Btn_DeleteOptimization", "mlep_model_delete", null);
    btnRowLess = createButton("t22_Btn_RowUp", "mlep_row_up", null);
    btnRowMore = createButton("t22_Btn_RowDown", "mlep_row_down", null);
    btnColumnLess = createButton("t22_Btn_ColumnLeft", "mlep_col_left", null);
    btnColumnMore = createButton("t22_Btn_ColumnRight", "mlep_col_right", null);
    actionButton = createButton("t22_Btn_Apply", "mlep_apply", null);
    final JPanel legendPanel = new JPanel(new BorderLayout()), legendButtons = new JPanel();
    legendButtons.add(btnModelAdd);
    legendButtons.add(btnOptDelete);
    legendPanel.add(new JScrollPane(legendTable), BorderLayout.CENTER);
    legendPanel.add(legendButtons, BorderLayout.SOUTH);
    final JPanel gridPanel = new JPanel(new BorderLayout()), gridButtons = new JPanel();
    gridButtons.add(btnRowLess);
    gridButtons.add(btnRowMore);
    gridButtons.add(btnColumnLess);
    gridButtons.add(btnColumnMore);
    gridPanel.add(new JScrollPane(gridTable), BorderLayout.CENTER);
    gridPanel.add(gridButtons, BorderLayout.SOUTH);
    final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, legendPanel, gridPanel);
    split.setDividerLocation(300);
    MainApp.getSettings().registerComponent(split, "Split", "Optimization_Layout");
    final JPanel applyPanel = new JPanel();
    applyPanel.add(actionButton);
    add(split, BorderLayout.CENTER);
    add(applyPanel, BorderLayout.SOUTH);
    updateButtonStates();
    setHelpText(translateSimple("t22_MiniHelp"));
    InfoCoordinator.register("108_Loaded_Coefficient_Models", this);
    InfoCoordinator.register("110_Loaded_Optimization_Layout", this);
    InfoCoordinator.register("309_Data_Coefficient_Models", this);
    InfoCoordinator.register("311_Data_Optimization_Layout", this);
  }

  /**
   * The layout grid: row 0 names the facies and column 0 the intervals; every other
   * cell holds the optimization that uses that interval/facies cell (null if none).
   */
  private static final class LayoutGridModel extends BaseTableModel {
    /**
     * Grid indices are one past list indices because of the label row and column: cell (2,3) is
     * interval 1 with facies 2. row and col must both be at least 1.
     */
    private static LayoutCell cellAt(OptimizationLayout layout, int row, int col) {
      return new LayoutCell((MarkerInterval) layout.getIntervals().get(row - 1), (FaciesRule) layout.getFacies().get(col - 1), true);
    }

    @Override
    public int getRowCount() {
      // One extra row for the facies labels, so an empty layout still has one row.
      return Project.getInstance().getLayout().getIntervalCount() + 1;
    }

    @Override
    public int getColumnCount() {
      return Project.getInstance().getLayout().getFaciesCount() + 1;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
      // The label row and column are never editable.
      return isEnabled() && row > 0 && col > 0;
    }

    @Override
    public Object getValueAt(int row, int col) {
      final OptimizationLayout layout = Project.getInstance().getLayout();
      if (row == 0) {
        return col == 0 ? "" : ((FaciesRule) layout.getFacies().get(col - 1)).getName();
      }
      // compareWith gives the optimization that owns this cell, or null when no optimization uses
      // it.
      return col == 0 ? ((MarkerInterval) layout.getIntervals().get(row - 1)).name : layout.compareWith(cellAt(layout, row, col));
    }

    /** Moves the cell to the optimization named by the editor's Outcome (message = name, success = include). */
    @Override
    public void setValueAt(Object value, int row, int col) {
      // Values other than an Outcome are ignored. The cell is removed from its current owner
      // before being added to the new one, so each cell belongs to at most one optimization. An
      // unknown name leaves the cell unassigned.
      if (value instanceof Outcome) {
        final OptimizationLayout layout = Project.getInstance().getLayout();
        final LayoutCell cell = cellAt(layout, row, col);
        final M3Optimization old = layout.compareWith(cell), opt = layout.findOptimizationByName(((Outcome) value).message);
        if (old != null) {
          old.removeLayoutCell(cell);
        }
        cell.include = ((Outcome) value).success;
        if (opt != null) {
          opt.addLayoutCell(cell);
        }
        fireTableCellUpdated(row, col);
      }
    }
  }

  /**
   * amt is a signed offset. Neither the source row nor the target row may be the label row 0.
   * Moves that would run past either end are ignored.
   */
  private void moveRow(int amt) {
    int seli, selj, a, b;
    Object obj1;
    seli = gridTable.getSelectedRow();               //selection indices
    selj = gridTable.getSelectedColumn();
    if ((seli > 0) && (amt != 0)) {
      if ((1 <= (seli+amt)) && ((seli+amt) < gridTable.getRowCount())) {
        // cancel editing
        if (gridTable.getEditingRow() >= 0) {
          // The editor is dropped before the lists are reordered so an open edit cannot be written
          // to the row that moves under it.
          gridTable.removeEditor();
        }
        a = seli+amt;
        b = seli;
        // For seli=3 and amt=-1, interval index 2 is moved to index 1, and the selection follows
        // it to grid row 2.
        obj1 = Project.getInstance().getLayout().getIntervals().remove(b - 1);
        Project.getInstance().getLayout().getIntervals().add(a - 1, obj1);
        gridModel.fireTableDataChanged();
        gridTable.changeSelection(a, selj, false, false);
      }
    }
  }  //moveRow

  /**
   * Same as moveRow but reorders the facies list; label column 0 can be neither source nor target.
   */
  private void moveColumn(int amt) {
    int a, b, seli, selj;
    Object obj1;
    seli = gridTable.getSelectedRow();               //selection indices
    selj = gridTable.getSelectedColumn();
    if ((selj > 0) && (amt != 0)) {
      if ((1 <= (selj+amt)) && ((selj+amt) < gridTable.getColumnCount())) {
        // cancel editing
        if (gridTable.getEditingRow() >= 0) {
          gridTable.removeEditor();
        }
        a = selj + amt;
        b = selj;
        obj1 = Project.getInstance().getLayout().getFacies().remove(b - 1);
        Project.getInstance().getLayout().getFacies().add(a - 1, obj1);
        gridModel.fireTableDataChanged();
        gridTable.changeSelection(seli, a, false, false);
      }
    }
  }  //moveColumn

  /**
   * Stops editing in both tables and updates the editable state of the
   * table models and the buttons.
   */
  @Override
  protected final void onEditableChanged() { 
    // Queued on the event thread. Editing in both tables stops before the models and buttons
    // change state.
    SwingUtilities.invokeLater(
      new TaskChain(
        new TablesStopEditingTask(gridTable), 
        new TablesStopEditingTask(legendTable),
        new MultiToggleUpdateTask(isEditable(), gridModel),
        new MultiToggleUpdateTask(isEditable(), legendModel),
        new MultiEnabledUpdateTask(isEditable(), 
          btnRowLess, btnRowMore, btnColumnLess, 
          btnColumnMore, btnModelAdd, btnOptDelete))
    );
  }

  /**
   * Enables the optimization delete button from the legend selection and
   * sets the enabled state of the row and column move buttons.
   */
  private void updateButtonStates() {
    int seli, selj;
    boolean vis;
    Object sel;
    // Delete needs an editable panel and at least one selected legend row.
    btnOptDelete.setEnabled(isEditable() && (legendTable.getSelectedRowCount() > 0));
    sel = null;
    vis = isEditable();
    seli = gridTable.getSelectedRow();               //selection indices     
    selj = gridTable.getSelectedColumn();
    // Both directions are enabled for any non-label selection; moves past an edge are ignored in
    // moveRow and moveColumn.
    btnColumnLess.setEnabled(vis && (selj > 0));
    btnColumnMore.setEnabled(vis && (selj > 0));
    btnRowLess.setEnabled(vis && (seli > 0));
    btnRowMore.setEnabled(vis && (seli > 0));
  }

  /**
   * Rebuilds the sorted list of coefficient model names from the project
   * and passes it to the combo box.
   */
  private void refreshModelList() {
    List<CoefficientModel> modelList;
    ArrayList<String> nameList = new ArrayList<>();
    modelList = Project.getInstance().getCoeffModels();
    if ((modelList != null) && (!modelList.isEmpty())) {
      for (int i=0; i < modelList.size(); i++) {
        nameList.add( modelList.get(i).getName() );
      }
      Collections.sort(nameList);
    }
    // The combo box is filled later on the event thread. An empty or null model list gives an
    // empty combo box.
    SwingUtilities.invokeLater(new ComboUpdater(cbTrace, nameList));      
  }

  /**
   * Adds a default interval and facies rule to the layout if it has none.
   * If the layout then contains only one interval and one facies rule,
   * and no optimization uses that layout cell yet, the cell is added to
   * the first optimization.
   * @return true if the layout cell was added to an optimization; false otherwise
   */
  private boolean ensureDefaultLayout() {
    MarkerInterval itvl;
    OptimizationLayout layer;
    LayoutCell cell;
    FaciesRule facies;
    M3Optimization opt;
    boolean hasItvl, hasModel, retval, hasFacies;
    Marker top, bot;
    retval = false;
    hasItvl = false;
    hasFacies = false;
    hasModel = false;
    try {
      layer = Project.getInstance().getLayout();
      if (layer == null) {
        return (false);
      }
      // A default interval is only created when both the "{Top}" and "{Bottom}" markers exist.
      if (layer.getIntervalCount() <= 0) {
        top = Project.getInstance().findMarker("{Top}", false);
        bot = Project.getInstance().findMarker("{Bottom}", false);
        if ((top != null) && (bot != null)) {
          itvl = new MarkerInterval("{Top}-{Bottom}", top, bot);
          layer.addInterval(itvl);
          hasItvl = true;
        }
      }
      // The default facies matches everything and is included, so the single cell covers all data.
      if (layer.getFaciesCount() <= 0) {
        facies = new FaciesRule();
        facies.setMatchesAll(true);
        facies.setInclude(true);
        layer.addFacies(facies);
        hasFacies = true;
      } 

      // check if there is a matching pair of interval/facies layout cells,
      // and if so, check if there is an optimization model using that cell
      if ((layer.getIntervalCount() == 1) && (layer.getFaciesCount() == 1) &&
          (layer.getOptimizationCount() > 0)) {
        
        cell = new LayoutCell((MarkerInterval) layer.getIntervals().get(0), (FaciesRule) layer.getFacies().get(0), true);

        // add the cell to the first optimization if no optimization uses it
        opt = layer.compareWith(cell);
        if (opt == null) {
          opt = (M3Optimization) layer.getOptimizations().get(0);
          opt.addLayoutCell(cell);
          retval = true;
          hasModel = true;
        }
      }

      // update the grid if needed
      if (hasFacies) {
        gridModel.fireTableStructureChanged();
        Project.getInstance().markChanged();
      } else if (hasItvl || hasModel) {
        gridModel.fireTableDataChanged();
        Project.getInstance().markChanged();
      }

    } catch (Exception ex) {
      AppLog.logError("M3_2_2_LayoutEditPanel.makeDefaultLayout", ex);
    }
    if (retval) {
      Project.getInstance().markChanged();
    }
    return (retval);
  } //ensureDefaultLayout

  //=====================================================================
  // Public Methods
  //=====================================================================
  /**
   * Returns null, since this panel has no second component.
   */
  @Override
  public final JComponent getComponent2() {
    return (null);
  }

  /**
   * Returns the component from the superclass' getComponent() method.
   */
  @Override
  public final JComponent getComponent() {
    return (super.getComponent());
  }

  /**
   * Action handler for the buttons in the button panel. 
   * @param ae Object containing action command for the event.
   */
  @Override
  public final void actionPerformed(ActionEvent ae) {
    M3Optimization opt;
    String name;
    String cmd;
    int i;
    List<Object> optList;
    LayoutEditPanel lep;
    int[] indices;
    try {
      // Commands are compared in lower case.
      cmd = ae.getActionCommand().toLowerCase();
      if ( "mlep_apply".equals(cmd) ) {
        // post the coefficient models and the layout
        lep = this;
        try {
          InfoCoordinator.postWithPriority("309_Data_Coefficient_Models",
                            Project.getInstance().getCoeffModels(), -1, false);
          InfoCoordinator.postWithPriority("311_Data_Optimization_Layout",
                            Project.getInstance().getLayout(), -1, false);
          // Marked applied only when both posts completed without an exception.
          lep.setApplied(true);
        } catch (Exception ex) {
          AppLog.logError("M3_2_2_LayoutEditPanel.applyLayout", ex);
        }
      } else if ( "mlep_model_add".equals(cmd) ) {
        lep = this;
        try {
          OptimizationLayout layout;
          layout = Project.getInstance().getLayout();
          if (layout == null) {
            return;
          }
          name = JOptionPane.showInputDialog(lep, 
                   "Enter a name for the new optimization", "New Optimization", 
                   JOptionPane.PLAIN_MESSAGE);
          // A cancelled dialog or a name that uniqueName turns empty adds nothing.
          if (!LasUtils.isEmpty(name)) {
            name = layout.uniqueName(name);
            if (!LasUtils.isEmpty(name)) {
              opt = new M3Optimization(name);
              opt.setColor(layout.nextColor());
              layout.addOptimization(opt);
              legendModel.fireTableDataChanged();
            }
          }
        } catch (Exception ex) {
          AppLog.logError("M3_2_2_LayoutEditPanel.addNewOptimization", ex);
        }
      } else if ( "mlep_model_delete".equals(cmd) ) {
        lep = this;
        try {
          indices = legendTable.getSelectedRows();
          if ((indices != null) && (indices.length > 0)) {
            optList = new ArrayList<>();
            for (i=0; i < indices.length; i++) {
              // Indices past the legend rows are skipped, and an optimization selected twice is
              // listed once.
              if ((indices[i] >= 0) && (indices[i] < legendModel.getRowCount())) {
                opt = (M3Optimization)optimizationList.get(indices[i]);
              } else {
                opt = null;
              }
              if ((opt != null) && (!optList.contains(opt))) {
                optList.add(opt);
              }
            }
            
            if (!optList.isEmpty()) {
              name = "Are you sure you want to delete the selected optimization" + 
                     ((optList.size() == 1) ? "?" : "s?");
              
              if (MainApp.getInstance().getMainFrame().showConfirmDialog(
                  lep, name, "Confirm Optimization Delete", 
                  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) ==
                  JOptionPane.OK_OPTION) {  
                Project.getInstance().getLayout().removeOptimizations(optList);
                legendModel.fireTableDataChanged();
                // Both tables refresh, since the grid cells of the deleted optimizations are shown
                // again.
                gridModel.fireTableDataChanged();
              }
            }
          }
        } catch (Exception ex) {
          AppLog.logError("M3_2_2_LayoutEditPanel.deleteSelectedOptimizations", ex);
        }
      } else if ( "mlep_col_left".equals(cmd) ) {
        moveColumn(-1);
      } else if ( "mlep_col_right".equals(cmd) ) {
        moveColumn(1);
      } else if ( "mlep_row_up".equals(cmd) ) {
        moveRow(-1);
      } else if ( "mlep_row_down".equals(cmd) ) {
        moveRow(1);
      } 
    } catch (Exception ex) {
      AppLog.logError("M3_2_2_LayoutEditPanel.actionPerformed", ex);
    }
  }
  
  /**
   * Automatically stops the table cell editor.
   * @param ce component event
   */
  @Override
  public final void componentHidden(ComponentEvent ce) { 
    try {
      if (gridTable.isEditing() && gridTable.getCellEditor() != null) {
        gridTable.getCellEditor().stopCellEditing();      
      }
      if (gridTable.isEditing() && gridTable.getCellEditor() != null) {
        gridTable.getCellEditor().stopCellEditing();      
      }
      super.componentHidden(ce);    
    } catch (Exception ex) {
      AppLog.logError("M3_2_2_LayoutEditPanel.componentHidden", ex);
    }
  }

  /**
   * Listener method for list selection change events.
   * @param lse ListSelectionEvent object
   */
  @Override
  public final void valueChanged(ListSelectionEvent lse) { 
    try {
      updateButtonStates();
      legendTable.repaint();
      gridTable.repaint(); 
    } catch (Exception ex) {
      AppLog.logError("M3_2_2_LayoutEditPanel.valueChanged(LSE)", ex);
    }
  }
  
  /**
   * Coordinator calls this method when other objects have a key-value
   * transaction for the local panel.
   * Implements PairCallback interface.
   * @param key  The DataRequest topic being sent
   * @param data The data object associated with this key
   */
  @Override
  public final void accept(Object key, Object data) {
    // The superclass handles the message first; this panel's refresh follows.
    super.accept(key, data);
    try {
      if ( "110_Loaded_Optimization_Layout".equals(key) || "311_Data_Optimization_Layout".equals(key) ) {
        // The cached list is refetched because a loaded or posted layout may replace the list
        // object.
        optimizationList = Project.getInstance().getLayout().getOptimizations();
        // only restructure the grid once the table is valid
        if (gridTable.isValid()) {
          gridModel.fireTableStructureChanged();
        }
        legendModel.fireTableDataChanged();
        // The cell editor's choices follow the new optimization list.
        cbeditor.refreshOptimizationList();
      } else if ( "108_Loaded_Coefficient_Models".equals(key) ||
                  "309_Data_Coefficient_Models".equals(key)  ) {
        // refresh the layout of the optimization model table
        legendModel.fireTableDataChanged();
        refreshModelList();  //refresh the model name list
        // check for default layout
        if (ensureDefaultLayout() && "309_Data_Coefficient_Models".equals(key)) {
          InfoCoordinator.postWithPriority("311_Data_Optimization_Layout",
                            Project.getInstance().getLayout(), -1, false);
        }
      }
    } catch (Exception ex) {
      AppLog.logError("M3_2_2_LayoutEditPanel.coordinateInfo", ex);
    }
  } //accept

  /**
   * Implemented to satisfy the TableColumnModelListener interface. 
   * Not implemented for this panel. 
   * @param tce TableColumnEvent object
   */
  @Override
  public final void columnAdded(TableColumnModelEvent tce) { }

  /**
   * Implemented to satisfy the TableColumnModelListener interface. 
   * Not implemented for this panel. 
   * @param tce TableColumnEvent object
   */
  @Override
  public final void columnRemoved(TableColumnModelEvent tce) { } 
  
  /**
   * Implemented to satisfy the TableColumnModelListener interface. 
   * Not implemented for this panel. 
   * @param tce TableColumnEvent object
   */
  @Override
  public final void columnMoved(TableColumnModelEvent tce) { }

  /**
   * Implemented to satisfy the TableColumnModelListener interface. 
   * Not implemented for this implementation. 
   * @param ce ChangeEvent object
   */
  @Override
  public final void columnMarginChanged(ChangeEvent ce) { } 
  
  /**
   * Implemented to satisfy the TableColumnModelListener interface. For this 
   * implementation the view handler is used to enable/disable several
   * buttons on the button panel. 
   * @param lse ListSelectionEvent object
   */
  @Override
  public final void columnSelectionChanged(ListSelectionEvent lse) { 
    try {
      updateButtonStates();
      legendTable.repaint();
      gridTable.repaint();
    } catch (Exception ex) {
      AppLog.logError("M3_2_2_LayoutEditPanel.columnSelectionChanged", ex);
    }
  }
  
  /**
   * Called when the table model is changed.
   */
  @Override
  public final void tableChanged(TableModelEvent te) {
    try {
      if ((te != null) && ((Object)gridModel).equals(te.getSource())) {
        // HEADER_ROW marks a structure change; scrolling waits until the table has been rebuilt.
        if (te.getFirstRow() == TableModelEvent.HEADER_ROW) {
          // scroll the grid table later for header row events
          SwingUtilities.invokeLater(new TableRowScrollTask(gridTable, 200));
        }
      }
      // refresh the optimization list
      cbeditor.refreshOptimizationList();
      // if change is from the grid model, refresh the model list
      if (((Object)gridModel).equals(te.getSource())) {
        refreshModelList();
      }
      super.tableChanged(te);
      // Every model event, from either table, marks the project as changed.
      Project.getInstance().markChanged();
      if ((te!= null) && ((Object)gridModel).equals(te.getSource())) {
        gridTable.repaint();
        // An edit in the grid body changes which cells an optimization owns, so the legend is
        // refreshed.
        if ((te.getFirstRow() > 0) && (te.getColumn() > 0)) {
          legendModel.fireTableDataChanged();
        } 
      }
    } catch (Exception ex) {
      AppLog.logError("M3_2_2_LayoutEditPanel.tableChanged", ex);
    } 
  } //tableChanged

    
}  //LayoutEditPanel Class
