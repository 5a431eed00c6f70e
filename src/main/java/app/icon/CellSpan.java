package app.icon;

final class CellSpan
{
   final int[] origin, span;

   /**
    * Sets up a cell row/column span.
    * 
    * @param   column  The span column.
    * @param   row  The span row.
    * @param   columns  The number of columns to span. May not be 0, negative is allowed for a flipped column layout.
    * @param   rows  The number of rows to span. May not be 0, negative is allowed for a flipped row layout.
    */
   private CellSpan(int column, int row, int columns, int rows)
   {
      super();

      origin = new int[] {
         0, 0
      };
         
      span = new int[] {
         1, 1
      };
      
      setBounds(column, row, columns, rows);
   }
   
   private void setBounds(int column, int row, int columns, int rows)
   {
      // Check ranges
      assert columns!=0 && rows!=0;
      
      // For a positive span this checks that the last cell is non-negative. For a negative span it
      // checks only the given column or row.
      assert (column+Math.max(0, columns-1))>=0 && (row+Math.max(0, rows-1))>=0;
      
      // Flip columns if negative
      if (columns<0)
      {
         // A negative count is flipped so the origin becomes the lowest index. For example, column
         // 5 with columns -3 becomes column 3 spanning 3, which covers cells 3..5.
         column += 1+columns;
         columns = -columns;
      }
      // Flip rows if negative
      if (rows<0)
      {
         row += 1+rows;
         rows = -rows;
      }
      // Set parameters
      origin[0] = column;
      origin[1] = row;
      span[0] = columns;
      span[1] = rows;
   }
   
   private CellSpan(CellSpan original)
   {
      super();

      assert original!=null;
      
      origin = new int[] {
         0, 0
      };
         
      span = new int[] {
         1, 1
      };
      
      // The copy gets its own arrays. Its spans are already positive, so no flipping happens here.
      setBounds(original.origin[0], original.origin[1], original.span[0], original.span[1]);
   }

   CellSpan(int column, int row, int columns, int rows, byte marker)
   {
      // creates the span with the given position and size
      this(column, row, columns, rows);
   }

   CellSpan(CellSpan original, byte marker)
   {
      this(original);
   }

   /**
    * Returns the first cell index of the span along an axis (0 = column, 1 = row).
    */
   static int start(CellSpan cell, int axis)
   {
      assert axis==0 || axis==1;
      return cell.origin[axis];
   }

   /**
    * Returns the last cell index of the span along an axis (0 = column, 1 = row).
    */
   static int end(CellSpan cell, int axis)
   {
      assert axis==0 || axis==1;
      // For example, origin 3 with span 3 gives last index 5.
      return cell.origin[axis]+cell.span[axis]-1;
   }
}
