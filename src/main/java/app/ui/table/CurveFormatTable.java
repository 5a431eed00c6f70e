/*
 * Presents a list of row objects as a six-column curve format table, turning each row into a
 * Series through a mapper function. By default the mapper resolves a common curve from a common
 * curve, well curve or curve version. Reads take color, visible and highlighted flags and lower
 * and upper limits from the mapped Series; writes push edits back into it and mark the project
 * changed. Until setRows supplies a list the table has no rows.
 */
package app.ui.table;

import java.awt.Color;
import java.util.List;
import java.util.function.Function;

import app.chart.Series;
import app.curve.CommonCurve;
import app.curve.CurveVersion;
import app.curve.Project;
import app.curve.WellCurve;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.ini.IniFile;

public final class CurveFormatTable extends BaseTableModel {

   // view table conversion from curves, well curves or curve versions to series.
   private Function mapper;

   // view table rows
   private List rows;

   /**
    * Two-slot scratch buffer reused by setValueAt to build the lower and upper limit pair passed
    * to the series.
    */
   private double[] limits;

   public CurveFormatTable( final Function theMapper ) {

      super();

      this.mapper = null;
      this.rows = null;

      this.limits = null;

      // A null argument selects the default mapper below; any other function is used as given.
      Function shmapper = theMapper;
      if(shmapper == null) {
         shmapper = ( object ) -> {
            if(object instanceof CommonCurve) {
               return (CommonCurve) object;
            } else if(object instanceof WellCurve) {
               return ((WellCurve) object).resolveCommonCurve(true);
            } else if((object instanceof CurveVersion) && (((CurveVersion) object).getWellCurve() != null)) {
               return ((CurveVersion) object).getWellCurve().resolveCommonCurve(true);
            }

            return null;
         };
      }

      this.mapper = shmapper;

      this.limits = new double[2];

      // Headers are translated here once, so they follow the language active at construction.
      this.columnNames = new String[6];
      this.columnNames[0] = LasUtils.translate("dlg_CrvFmt_TblCol_Curve");
      this.columnNames[1] = LasUtils.translate("dlg_CrvFmt_TblCol_Color");
      this.columnNames[2] = LasUtils.translate("dlg_CrvFmt_TblCol_IsLog");
      this.columnNames[3] = LasUtils.translate("dlg_CrvFmt_TblCol_Reverse");
      this.columnNames[4] = LasUtils.translate("dlg_CrvFmt_TblCol_LowerLimit");
      this.columnNames[5] = LasUtils.translate("dlg_CrvFmt_TblCol_UpperLimit");

   }

   /**
    * Compares by identity: passing the same list instance again returns false and fires no event,
    * even if its contents changed.
    */
   public final boolean setRows( final List model ) {

      boolean changed = false;

      if(model != this.rows) {
         this.rows = model;
         this.fireTableDataChanged();
         changed = true;
      }

      return changed;
   }

   /**
    * Out-of-range rows give null; the mapper result is cast to Series, so a mapper returning
    * another type throws ClassCastException.
    */
   private Series getItemAt( final int row ) {

      if((row >= 0) && (row < this.getRowCount())) {
         final Object data = this.rows.get(row);

         return (Series) this.mapper.apply(data);
      }

      return null;
   }

   @Override
   public final int getColumnCount() {

      return 6;
   }

   @Override
   public final Class getColumnClass( final int column ) {

      // Column 0 holds the series itself, 1 its color, 2 and 3 flags, 4 and 5 the limits; any
      // other index reports String.
      if(column == 0) {
         return Series.class;
      } else if(column == 1) {
         return Color.class;
      } else if((column == 2) || (column == 3)) {
         return Boolean.class;
      } else if((column == 4) || (column == 5)) {
         return Double.class;
      }

      return String.class;
   }

   @Override
   public final int getRowCount() {

      // No list set yet counts as an empty table.
      if(this.rows == null) {
         return 0;
      }

      return this.rows.size();
   }

   @Override
   public final boolean isCellEditable( final int row, final int column ) {

      if(!this.isEnabled()) {
         return false;
      }

      // The curve column stays read-only; every other column is editable for any row while the
      // model is enabled.
      if(column == 0) {
         return false;
      }

      this.getItemAt(row);

      return true;
   }

   @Override
   public final Object getValueAt( final int row, final int column ) {

      try {
         if((this.rows == null) || (row < 0) || (row >= this.rows.size()) || (column < 0) || (column >= this.getColumnCount())) {
            return null;
         }

         // Column 0 returns the mapped series, which may be null for rows the mapper cannot
         // resolve.
         if(column == 0) {
            return this.getItemAt(row);
         }

         final Series item = this.getItemAt(row);
         if(item == null) {
            return null;
         }

         if(column == 1) {
            return item.getColor();
         } else if(column == 2) {
            if(item.isVisible()) {
               return Boolean.TRUE;
            }

            return Boolean.FALSE;
         } else if(column == 3) {
            if(item.isHighlighted()) {
               return Boolean.TRUE;
            }

            return Boolean.FALSE;
         } else if((column == 4) || (column == 5)) {
            // Index 0 of the values array is the lower limit and index 1 the upper; a missing
            // array reads as NaN.
            final double[] values = item.getValues();
            final double limit;
            if(column == 4) {
               limit = (values == null) ? Double.NaN : values[0];
            } else {
               limit = (values == null) ? Double.NaN : values[1];
            }

            // Only values LasUtils.isFiniteValue accepts are returned; the rest yield null,
            // leaving the cell empty.
            if(LasUtils.isFiniteValue(limit)) {
               return limit;
            }

            return null;
         }

         return null;
      }
      catch(final Exception ex) {
         AppLog.logException("~xvJ\":PE\\'#>e,bkZ<%9^nQJC`dTuL", ex);
         return null;
      }

   }

   @Override
   public final void setValueAt( final Object value, final int row, final int column ) {

      try {
         // Out-of-range rows and the curve column are ignored without marking the project changed.
         if((this.rows == null) || (row < 0) || (row >= this.rows.size())) {
            return;
         } else if(column == 0) {
            return;
         }

         final Series item = this.getItemAt(row);
         if(item == null) {
            return;
         }

         if(column == 1) {
            // Values that are neither null nor a Color are ignored, though the project is still
            // marked changed below.
            if((value == null) || (value instanceof Color)) {
               item.setColor((Color) value);
            }
         } else if(column == 2) {
            item.setVisible(IniFile.toBoolean(value));
         } else if(column == 3) {
            item.setHighlighted(IniFile.toBoolean(value));
         } else if((column == 4) || (column == 5)) {
            // Seeds the buffer with the current limits so the bound not being edited keeps its
            // value, e.g. values {0.2, 150} edited in column 5 to 200 give {0.2, 200}.
            final double[] values = item.getValues();
            if(values != null) {
               this.limits[0] = values[0];
               this.limits[1] = values[1];
            } else {
               this.limits[0] = Double.NaN;
               this.limits[1] = Double.NaN;
            }

            // A non-numeric value leaves both current limits in the buffer unchanged.
            if(value instanceof Number) {
               if(column == 4)
                  this.limits[0] = ((Number) value).doubleValue();
               else {
                  this.limits[1] = ((Number) value).doubleValue();
               }
            }

            item.isInRange(this.limits);
            // Columns 3 to 5 of the row are repainted after the limit pair is handed to the
            // series.
            this.fireTableCellUpdated(row, 3);
            this.fireTableCellUpdated(row, 4);
            this.fireTableCellUpdated(row, 5);
         }

         // Reached by every handled edit of a resolved row, including ones whose value was
         // ignored.
         Project.getInstance().markChanged();
      }
      catch(final Exception ex) {
         AppLog.logException("& }Q)AWLc.*El3iraC,&euXQJgk[|S", ex);
      }

   }

}
