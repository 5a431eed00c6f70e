/*
 * Shows one optimization of a run as a Swing table, with a row-curve column followed by one plot
 * cell per mineral. setRun chooses the optimization on the event thread and caches its coefficient
 * model, included row and column indices, settings matrix and cached parameter blocks. It also
 * sets the shared x range from the blocks' first scalars. Row and column counts come from the
 * first cached block. getValueAt refills the single shared PlotState for each plot cell, and its
 * PointMapper then reads each block's parameter at that cell's point index.
 */
package app.ui.table;

import java.awt.Color;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.function.Function;

import javax.swing.SwingUtilities;

import app.coordinator.InfoCoordinator;
import app.coordinator.ModulusKeys;
import app.coordinator.PairCallback;
import app.curve.CoefficientModel;
import app.curve.CommonCurve;
import app.curve.M3Optimization;
import app.curve.Project;
import app.curve.RunResults;
import app.curve2.AppLog;
import app.model.ParameterBlock;
import app.model.PlotRange;
import app.model.ScanSettings;

/**
 * Table model over the cells of one optimization of a run.
 *
 * <p>Column 0 holds the row curves; every other cell returns the shared {@code PlotState}, filled for
 * the requested cell.</p>
 */
public final class RunTable extends BaseTableModel
   implements ModulusKeys,
              PairCallback {

   /**
    * The one instance returned for every plot cell; a renderer has to use it before the next
    * getValueAt call overwrites it.
    */
   private PlotState dataState;
   private RunResults dataRun;
   private int runIndex;
   private ScanSettings seriesData;
   private CoefficientModel resultData;
   private int rowCount;
   private int columnCount;
   private int[] rowIndices;
   private int[] columnIndices;
   private List items;
   private ParameterBlock selected;

   /**
    * default constructor.
    */
   public RunTable() {

      super();

      this.dataState = null;
      this.dataRun = null;
      this.runIndex = -1;
      this.seriesData = null;
      this.resultData = null;
      this.rowCount = -1;
      this.columnCount = -1;
      this.rowIndices = null;
      this.columnIndices = null;
      this.items = null;
      this.selected = null;

      // NaN ranges and a point index of -1 mark "no data"; with -1 the PointMapper gives NaN as
      // its second value.
      this.dataState = new PlotState();
      this.dataState.startIndex = 0;
      this.dataState.endIndex = 1;
      this.dataState.color = null;
      this.dataState.threshold = Double.NaN;
      this.dataState.xRange[0] = Double.NaN;
      this.dataState.xRange[1] = Double.NaN;
      this.dataState.yRange[0] = Double.NaN;
      this.dataState.yRange[1] = Double.NaN;
      this.dataState.pointIndex = -1;

      // The coordinator passes notices to accept(); only this key triggers a reload of the current
      // run.
      InfoCoordinator.register("329_Data_Run_Finished", this);

   }

   /**
    * Shows the results of the {@code index}-th optimization of {@code run}.
    *
    * @param run   The run, may be null.
    * @param index Index of the shown optimization within {@code run}; values outside its optimization
    *              count blank the table.
    */
   public final void setRun( final RunResults run, final int index ) {

      // Deferred to the event dispatch thread, so the fields change on the same thread that
      // queries the model, whichever thread calls setRun.
      SwingUtilities.invokeLater(() -> {
         this.dataRun = run;
         this.runIndex = index;

         // Indices outside the run's optimizations blank the table: with 3 optimizations, index 3
         // or -1 takes the else branch.
         if((this.dataRun != null) && (this.runIndex >= 0) && (this.runIndex < this.dataRun.countOptimizations())) {

            final M3Optimization optimization = (M3Optimization) this.dataRun.getOptimizations().get(this.runIndex);
            this.seriesData = this.dataRun.getOptimizationInfo(optimization);
            this.resultData = optimization.getCoefficientModel();
            this.rowIndices = this.resultData.getIncludedRowIndices();
            this.columnIndices = this.resultData.getIncludedColumnIndices();
            // A null index array counts as zero rows or columns.
            this.rowCount = (this.rowIndices == null) ? 0 : this.rowIndices.length;
            this.columnCount = (this.columnIndices == null) ? 0 : this.columnIndices.length;
            this.items = this.dataRun.getCachedList(optimization, false);
            // Cleared so getSelected picks the first block of the new list.
            this.selected = null;

            if((this.items == null) || this.items.isEmpty()) {
               this.dataState.threshold = Double.NaN;
               this.dataState.xRange[0] = Double.NaN;
               this.dataState.xRange[1] = Double.NaN;

               this.dataState.yRange[0] = Double.NaN;
               this.dataState.yRange[1] = Double.NaN;

               this.dataState.pointIndex = -1;
            } else {
               // The x range spans the first scalar of every block: scalars 0.2, 0.5 and 0.9 give
               // [0.2, 0.9]. Threshold and y range are set per cell in getValueAt.
               final DoubleSummaryStatistics summ = this.items.stream()
                  .mapToDouble(entry -> ((ParameterBlock) entry).scalars[0])
                  .summaryStatistics();

               this.dataState.xRange[0] = summ.getMin();
               this.dataState.xRange[1] = summ.getMax();
            }
         } else {
            this.seriesData = null;
            this.resultData = null;
            this.rowIndices = null;
            this.columnIndices = null;
            this.rowCount = 0;
            this.columnCount = 0;
            this.items = null;
            this.selected = null;

            this.dataState.threshold = Double.NaN;
            this.dataState.xRange[0] = Double.NaN;
            this.dataState.xRange[1] = Double.NaN;

            this.dataState.yRange[0] = Double.NaN;
            this.dataState.yRange[1] = Double.NaN;

            this.dataState.pointIndex = -1;
         }

         // A structure change is needed because the column count and names depend on the new
         // selection.
         this.fireTableStructureChanged();
      });

   }

   @Override
   public final void accept(final Object key,
                            final Object data) {

      try {
         // Re-applies the stored run and index, so the optimization count, model and cached blocks
         // are read again.
         if("329_Data_Run_Finished".equals(key)) {
            this.setRun(this.dataRun, this.runIndex);
         }
      }
      catch(final Exception ex) {
         // The failure is logged and printed, then swallowed, so the notifier continues.
         AppLog.logException("2,*jaPQX|u$h+,!UDOoE{%sU>;\"#M-39f. >>p._", ex);
         ex.printStackTrace();
         return;
      }

   }

   /**
    * Data of one cell; one instance is reused for all cells.
    */
   private static final class PlotState
      extends PlotRange {

      /**
       * Flat index into a block's parameters array for the cell being drawn.
       */
      public int pointIndex;

      /**
       * Default constructor.
       */
      private PlotState() {

         this.pointIndex = -1;
         // The mapper keeps a reference to this state, so it always reads the current point index.
         this.formatter = new PointMapper(this);

      }

   }

   /**
    * Maps a parameter block to its first scalar and its parameter at the owner's point index.
    */
   private final static class PointMapper implements Function {

      private PlotState owner;
      /**
       * Reused for every call, so a caller must read or copy the pair before the next apply.
       */
      private final double[] values;

      PointMapper( final PlotState theOwner ) {

         this.owner = theOwner;
         this.values = new double[2];

      }

      @Override
      public final Object apply( final Object data ) {

         final ParameterBlock block = (ParameterBlock) data;
         final PointMapper mapper = this;

         mapper.values[0] = block.scalars[0];

         // A point index outside the block's parameters gives NaN instead of an out-of-range read.
         if((0 <= mapper.owner.pointIndex) && (mapper.owner.pointIndex < block.parameters.length)) {
            mapper.values[1] = block.parameters[mapper.owner.pointIndex];
         } else {
            mapper.values[1] = Double.NaN;
         }

         return mapper.values;
      }

   }

   /**
    * Picks the first cached block lazily and drops the selection when the list is empty or
    * missing.
    */
   private ParameterBlock getSelected() {

      if((this.items == null) || this.items.isEmpty()) {
         this.selected = null;
      } else if(this.selected == null) {
         this.selected = (ParameterBlock) this.items.get(0);
      }

      return this.selected;
   }

   @Override
   public final int getRowCount() {

      final ParameterBlock sel = this.getSelected();
      if(sel == null) {
         return 0;
      }

      // Parameters are laid out row by row, one value per mineral: 12 parameters and 3 minerals
      // give 4 rows.
      return sel.parameters.length / sel.minerals.length;
   }

   @Override
   public final int getColumnCount() {

      final ParameterBlock sel = this.getSelected();
      if(sel == null) {
         return 0;
      }

      // One leading curve column plus one column per mineral.
      return 1 + sel.minerals.length;
   }

   @Override
   public final Class getColumnClass( final int column ) {

      if(column == 0) {
         return CommonCurve.class;
      }

      return PlotRange.class;
   }

   @Override
   public final String getColumnName( final int column ) {

      if(column == 0) {
         // ... vertical header
         return "";
      }

      // Plot columns start at 1, so they are shifted to index the included column indices.
      final int col = column - 1;

      if(this.resultData != null
         && this.columnIndices != null
         && this.columnIndices.length > col
         && this.columnIndices[col] >= 0) {
         return this.resultData.getColumnSubstance(this.columnIndices[col]);
      }

      return "";
   }

   @Override
   public final boolean isCellEditable( final int row, final int column ) {

      return false;
   }

   @Override
   public final Object getValueAt( final int row, final int column ) {

      try {
         // Bounds are checked against the counts derived from the selected block.
         if(this.resultData == null || (row < 0) || (row >= this.getRowCount()) || (column < 0) || (column >= this.getColumnCount())) {
            return null;
         }

         if(column == 0) {
            // If the project has no curve of that name, the bare name is shown instead.
            final String name = this.resultData.getRowCurveName(this.rowIndices[row]);
            final CommonCurve curve = Project.getInstance()
               .getCommonCurve(name, false);
            if(curve == null) {
               return name;
            }

            return curve;
         }

         // The threshold comes from the settings matrix at the same row and plot column and is
         // drawn light gray.
         if((this.seriesData != null) && (this.seriesData.matrix != null)) {
            this.dataState.color = Color.lightGray;
            this.dataState.threshold = this.seriesData.matrix[row][column - 1];
         } else {
            this.dataState.color = null;
            this.dataState.threshold = Double.NaN;
         }

         this.dataState.yRange[0] = this.resultData.getMinimum(this.rowIndices[row], this.columnIndices[column - 1]);
         this.dataState.yRange[1] = this.resultData.getMaximum(this.rowIndices[row], this.columnIndices[column - 1]);
         // Row-major position in the parameters array: with 3 minerals (4 columns), row 2 and
         // column 1 give 2*3+0 = 6.
         this.dataState.pointIndex = (row * (this.getColumnCount() - 1)) + (column - 1);
         // The cell draws every cached block through the PointMapper at this point index.
         this.dataState.items = this.items;
         return this.dataState;
      }
      catch(final Exception ex) {
         // Any failure leaves the cell empty.
         AppLog.logException(".(&f]LMTxq d'(|Q@KkAw!oQ:Ns$f_Xuyi+[", ex);
            return null;
      }

   }

}
