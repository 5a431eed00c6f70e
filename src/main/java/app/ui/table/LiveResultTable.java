/*
 * Read-only table model that listens to coordinator events and shows one optimization of a run: a
 * leading name column, then one column per included column of the optimization's coefficient
 * model, and one row per included row. Run and optimization changes flow through refreshData,
 * which rebuilds the index arrays and counts, fires a structure change and re-evaluates the
 * refresh timer. Each data cell returns one shared TrackStyle filled with the matrix value, the
 * generation range and the cell's value range. While the run looks active, a Swing timer fires a
 * data change every 150 ms.
 */
package app.ui.table;

import java.util.Collection;

import app.coordinator.DisplayConstants;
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
import app.model.ScanSettings;
import app.model.TrackStyle;

/**
 * Table model over the cells of one optimization of a run that refreshes periodically while the
 * optimization runs.
 */
public final class LiveResultTable extends BaseTableModel
   implements ModulusKeys,
              PairCallback {

   /**
    * Current run.
    */
   private RunResults dataRun;

   /**
    * Shown optimization of the run.
    */
   private M3Optimization result;

   /**
    * Optimization info of the run for the shown optimization.
    */
   private ScanSettings seriesData;

   /**
    * Timer that refreshes the table during the optimization.
    */
   private javax.swing.Timer refreshTimer;

   /**
    * Coefficient model of the shown optimization.
    */
   private CoefficientModel resultData;
   /**
    * Set to -1 when no data is shown; getColumnCount turns that into zero columns.
    */
   private int rowCount;
   private int columnCount;
   /**
    * Map table rows and data columns to row and column indices of the coefficient model.
    */
   private int[] rowIndices;
   private int[] columnIndices;

   /**
    * Cell value, reused for every cell.
    */
   private TrackStyle cellValue;

   /**
    * default constructor.
    */
   public LiveResultTable() {

      super();

      this.dataRun = null;
      this.result = null;

      this.resultData = null;
      this.seriesData = null;
      this.refreshTimer = null;

      this.rowCount = -1;
      this.columnCount = -1;
      this.rowIndices = null;
      this.columnIndices = null;
      // One instance serves every cell, so a value from getValueAt is only valid until the next
      // call.
      this.cellValue = new TrackStyle();

      // Each registered key is handled in accept; keys not listed here never reach it.
      InfoCoordinator.register("325_Data_Run_Prepared", this);
      InfoCoordinator.register("506_Select_Result_Optimization", this);
      InfoCoordinator.register("999_Project_Ready", this);
      InfoCoordinator.register("501_Update_Optimization_Start", this);
      InfoCoordinator.register("504_Update_Optimization_Individual", this);
      InfoCoordinator.register("505_Update_Optimization_Done", this);
      InfoCoordinator.register("329_Data_Run_Finished", this);

   }

   private void updateRefreshTimer() {

      // Active means startTime above 2000 and either endTime before startTime or an end under 2000
      // ms ago; e.g. ended at T, the timer keeps running at T+1500 and stops at T+2500.
      final boolean ts = (this.dataRun != null && this.result != null && this.seriesData != null) && (this.seriesData.startTime > 2000l) && ((this.seriesData.endTime < this.seriesData.startTime) || ((System.currentTimeMillis() - 2000l) < this.seriesData.endTime));

      if(ts) {
         if(this.refreshTimer == null) {
            // Created lazily once and reused; coalescing merges ticks that pile up while the event
            // thread is busy.
            this.refreshTimer = new javax.swing.Timer(150, ( e ) -> LiveResultTable.this.fireTableDataChanged());
            this.refreshTimer.setCoalesce(true);
            this.refreshTimer.setRepeats(true);
         }

         if(!this.refreshTimer.isRunning()) {
            this.refreshTimer.start();
         }
      } else if(this.refreshTimer != null && this.refreshTimer.isRunning()) {
         this.refreshTimer.stop();
      }

   }

   /**
    * Sets the current run.
    *
    * @param value The run, may be null.
    */
   public final void setDataRun( final RunResults value ) {

      this.dataRun = value;
      this.refreshData();
   }

   /**
    * Sets the shown optimization.
    *
    * @param value The optimization, may be null.
    */
   public final void setResult( final M3Optimization value ) {

      this.result = value;
      this.refreshData();
   }

   private void refreshData() {

      // An optimization without a coefficient model is treated the same as no optimization.
      if((this.dataRun != null) && (this.result != null) && (this.result.getCoefficientModel() != null)) {
         this.seriesData = this.dataRun.getOptimizationInfo(this.result);

         this.resultData = this.result.getCoefficientModel();
         this.rowIndices = this.resultData.getIncludedRowIndices();
         this.columnIndices = this.resultData.getIncludedColumnIndices();

         this.rowCount = (this.rowIndices == null) ? 0 : this.rowIndices.length;
         this.columnCount = (this.columnIndices == null) ? 0 : this.columnIndices.length;
      } else {
         this.seriesData = null;
         this.resultData = null;
         this.rowIndices = null;
         this.columnIndices = null;

         this.rowCount = -1;
         this.columnCount = -1;
      }

      // Any missing piece or an empty row or column selection falls back to the no-data state, so
      // a model with zero included rows or columns shows nothing.
      if((this.seriesData == null) || (this.resultData == null) || (this.rowIndices == null) || (this.rowIndices.length <= 0) || (this.columnIndices == null) || (this.columnIndices.length <= 0) || (this.rowCount <= 0) || (this.columnCount <= 0)) {
         this.seriesData = null;
         this.resultData = null;
         this.rowIndices = null;
         this.columnIndices = null;

         this.rowCount = -1;
         this.columnCount = -1;
      }

      // Structure, not just data, changed because the column count and header names depend on the
      // new model.
      this.fireTableStructureChanged();
      this.updateRefreshTimer();

   }

   @Override
   public final void accept(final Object key, final Object data) {

      try {
         // A payload that is not a run clears the current run.
         if("325_Data_Run_Prepared".equals(key) || "999_Project_Ready".equals(key)) {
            this.setDataRun((data instanceof RunResults) ? (RunResults) data : null);
         } else if("506_Select_Result_Optimization".equals(key)) {
            // Unlike the run events, a non-optimization payload leaves the current selection
            // unchanged.
            if(data instanceof M3Optimization) {
               this.setResult((M3Optimization) data);
            }
         } else if("501_Update_Optimization_Start".equals(key) || "505_Update_Optimization_Done".equals(key)) {
            this.updateRefreshTimer();
         } else if("504_Update_Optimization_Individual".equals(key)) {
            // Refreshes when the update concerns the shown optimization or a parameter block whose
            // size matches the settings' mode.
            if((data instanceof M3Optimization && data.equals(this.result)) || (data instanceof ParameterBlock && seriesData != null && ((ParameterBlock) data).size == seriesData.mode)) {
               // ... signals a value update for the current result, so refresh the table.
               this.fireTableDataChanged();
            } else if((data instanceof Collection) && !((Collection) data).isEmpty() && (this.seriesData != null)) {
               // Only the first element of a collection decides whether the table refreshes.
               final Object entry = ((Collection) data).iterator().next();
               if(entry instanceof ParameterBlock && ((ParameterBlock) entry).size == this.seriesData.mode) {
                  this.fireTableDataChanged();
               }

            }
         } else if("329_Data_Run_Finished".equals(key)) {
            if(data instanceof RunResults) {
               this.setDataRun((RunResults) data);
            }

            // Called even when setDataRun already ran, so a payload that is not a run still
            // re-evaluates the timer.
            this.updateRefreshTimer();
         }
      }
      catch(final Exception ex) {
         AppLog.logException("pjhI@/04-&(Gd^3\"-M#YbQ3{x_`+jpvDk]{{Nk>", ex);
         return;
      }

   }

   @Override
   public final int getRowCount() {

      return this.rowCount;
   }

   @Override
   public final int getColumnCount() {

      // One extra column holds the row names.
      if(this.columnCount > 0) {
         return 1 + this.columnCount;
      }

      return 0;
   }

   @Override
   public final Class getColumnClass( final int column ) {

      if(column == 0) {
         return CommonCurve.class;
      }

      return TrackStyle.class;
   }

   @Override
   public final String getColumnName( final int column ) {

      if(column == 0) {
         // ... vertical header
         return "";
      }

      // Shifts past the name column to index columnIndices; headers outside it or with a negative
      // index are empty.
      final int col = column - 1;

      if(this.resultData != null && this.columnIndices != null && this.columnIndices.length > col && this.columnIndices[col] >= 0) {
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
         // With rowCount at -1 every row fails this check, so no data is read in the no-data
         // state.
         if((row < 0) || (row >= this.getRowCount()) || (column < 0) || (column >= this.getColumnCount())) {
            return null;
         }

         if(column == 0) {
            // If the project has no common curve of that name, the plain name string is returned
            // instead.
            final String name = this.resultData.getRowCurveName(this.rowIndices[row]);
            final CommonCurve curve = Project.getInstance().getCommonCurve(name, false);
            if(curve == null) {
               return name;
            }

            return curve;
         }

         // ... assign the data of an individual result
         this.cellValue.firstIndex = 0;
         this.cellValue.thirdIndex = 2;
         // Row-major position over the data columns; with four data columns, row 2 column 3 gives
         // 2*4+2 = 10.
         this.cellValue.secondIndex = (row * (this.getColumnCount() - 1)) + (column - 1);

         // The matrix is indexed by table row directly, not through rowIndices; cells outside it
         // get the defaults of a fresh TrackStyle.
         if((this.seriesData != null) && (this.seriesData.matrix != null) && (row >= 0) && (row < this.seriesData.matrix.length) && (0 <= column - 1) && (column - 1 < this.seriesData.matrix[row].length)) {
            this.cellValue.color = DisplayConstants.GREEN_DARK;
            this.cellValue.threshold = this.seriesData.matrix[row][column - 1];
         } else {
            final TrackStyle empty = new TrackStyle();
            this.cellValue.color = empty.color;
            this.cellValue.threshold = empty.threshold;
         }

         // ... generation range of the run
         this.cellValue.indices[0] = 1;
         // Generation range runs from 1 to the run's generation count.
         this.cellValue.indices[1] = this.dataRun.getGenerations();

         // ... value range of the cell
         this.cellValue.weights[0] = this.resultData.getMinimum(this.rowIndices[row], this.columnIndices[column - 1]);
         // Value range comes from the coefficient model at the mapped row and column indices.
         this.cellValue.weights[1] = this.resultData.getMaximum(this.rowIndices[row], this.columnIndices[column - 1]);

         // Returns the shared instance, overwritten on every call.
         return this.cellValue;

      }
      catch(final Exception ex) {
         AppLog.logException("XRP1(vw{tmo/LFzit5jAJ9zcw=M0)\"?C3T&", ex);
         return null;
      }

   }

}
