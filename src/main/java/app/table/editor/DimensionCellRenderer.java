package app.table.editor;

import app.model.Size;
import app.coordinator.DisplayConstants;
import app.curve.CoefficientModel;
import app.ui.table.DataTableModel;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * <p>
 *   Table cell renderer for a rectangular array of dimensions.</p>
 **/
public final class DimensionCellRenderer
  extends CellRendererBase
{
  // instance attributes:

  private String rowsLabel = null, colsLabel = null;

  // constructors:

  public DimensionCellRenderer()
  {
  }

  /**
   * <p>
   *   Prepare the cell renderer.</p>
   *
   * @param table
   *   The table containing the cell being renderered.</p>
   * @param value
   *   The value of the cell.</p>
   * @param isSelected
   *   True if the cell is highlighted because of row selection.</p>
   * @param hasFocus
   *   True if the cell is highlighted because it has focus.</p>
   * @param row
   *   The row containing the cell.</p>
   * @param column
   *   The column containing the cell.</p>
   *
   * @return
   *   This renderer.</p>
   **/
  @Override
  public final Component getTableCellRendererComponent(
    final JTable table,
    final Object value,
    final boolean isSelected,
    final boolean hasFocus,
    final int row,
    final int column)
  {
    // Builds the text once, then colors the background by validity: a cell is valid only if the
    // size passes all three error checks below.
    String s = null;

    this.focused = hasFocus;

    boolean valid = true;

    // size value?
    if (value instanceof Size)
    {
      Size size = (Size)value;

      int h, w;
      // h is size.width minus 1 and w is size.height minus 1. For example, width 5 and height 3
      // give h 4 and w 2, which is valid: both are between 2 and 20, and h is not below w.
      h = size.width - 1;
      w = size.height - 1;

      // all these are errors:
      // 1) too few values in either direction:
      boolean small = ((h < 2) || (w < 2));
      // 2) too many values in either direction:
      boolean large = ((h > 20) || (w > 20));
      // 3) underdetermined:
      boolean ratio = (h < w);

      // A null table is allowed; without a model no matrix is consulted and the size alone
      // decides.
      TableModel m = table != null
        ? table.getModel()
        : null;

      // matrix:
      CoefficientModel cm = null;
      // -> a matrix, if present, decides about the underdetermination:
      if (m != null && (m instanceof DataTableModel)
        && (cm = (((DataTableModel)m).getMatrix())) != null)
      {
        // With a matrix, the included free rows plus one replace h in the underdetermination test;
        // small and large still come from the size.
        ratio = (cm.countIncludedFreeRows() + 1 < w);
      }

      valid = !small && !large && !ratio;

      s = renderedText(table, value, isSelected,
        hasFocus, row, column);
    }
    else
    {
      // Anything but a Size shows blank text with the error background.
      valid = false;
      s = " ";
    }

    this.setText(s.toString());
    
    // background by validity:
    if (valid)
    {
      if (isSelected)
      {
        this.setBackground(DisplayConstants.BLUE_TINT);
      }
      else
      {
        this.setBackground(DisplayConstants.LAVENDER);
      }
    }
    else
    {
      // Invalid cells get one color whether selected or not.
      this.setBackground(DisplayConstants.VIOLET_PALE);
    }

    return this;
  }

  /**
   * <p>
   *   Prepare the key that identifies the rendered state of the data.</p>
   *
   * @param table
   *   The table containing the cell being renderered.</p>
   * @param value
   *   The value of the cell.</p>
   * @param col
   *   The column containing the cell.</p>
   *
   * @return
   *   A string internalization to minimize work needed to compute state.</p>
   **/
  @Override
  protected final String stateKey(final JTable table, final Object value, final int col)
  {
    if (!(value instanceof Size))
    {
      return null;
    }

    Size size;

    // The builder is reused across calls and cleared rather than reallocated; the returned key is
    // a separate string.
    if (stateKeyBuilder == null)
    {
      stateKeyBuilder = new StringBuilder();
    }
    else if (stateKeyBuilder.length() > 0)
    {
      stateKeyBuilder.delete(0, stateKeyBuilder.length());
    }

    int h, w;
    size = (Size)value;

    // Same values as in the renderer with the names the other way round: w here is size.width
    // minus 1 and h is size.height minus 1, so w < h below matches h < w there.
    w = size.width - 1;
    h = size.height - 1;
    // c:  free rows, taken from the matrix if present
    int c;
    // c defaults to w and is replaced by the matrix's free-row count, not the included count used
    // in the ratio test.
    c = w;
    TableModel m = table != null
      ? table.getModel()
      : null;
    CoefficientModel cm = null;
    
    if (m != null && (m instanceof DataTableModel)
      && (cm = (((DataTableModel)m).getMatrix())) != null)
    {
      c = cm.countFreeRows();
    }

    // all these are errors:
    // 1) too few values in either direction:
    boolean small = ((w < 2) || (h < 2));
    // 2) too many values in either direction:
    boolean large = ((w > 20) || (h > 20));
    // 3) underdetermined:
    boolean ratio = (w < h);
    m = table != null
      ? table.getModel()
      : null;
    cm = null;
    // -> a matrix, if present, decides about the underdetermination:
    if (m != null && (m instanceof DataTableModel)
      && (cm = (((DataTableModel)m).getMatrix())) != null)
    {
      ratio = (cm.countIncludedFreeRows() + 1 < h);
    }

    // error code:
    int e = (small ? 1 : 0) + (large ? 2 : 0) + (ratio ? 4 : 0);

    // get width of column:
    int cw = 0;
    TableColumn tc;
    if (table != null)
    {
      tc = table.getColumnModel().getColumn(col);
      if (tc != null)
      {
        cw = tc.getWidth();
      }
    }
    
    // The key holds every input that changes cellHtml output. e sums 1 for small, 2 for large and
    // 4 for underdetermined, so too few values that are also underdetermined give 5. The column
    // width sets the sizes, and the matrix counts set the shown numbers.
    stateKeyBuilder.append(w).append("_").append(c).append("_").append(h)
    .append("_").append(e).append("_").append(cw)
    .append("_").append(cm != null
      ? cm.countIncludedFreeRows() + "_" + cm.countIncludedColumns()
      : "");

    return stateKeyBuilder.toString();
  }

  /**
   * <p>
   *   Prepare the formatted text that depicts the data.</p>
   *
   * @param table
   *   The table containing the cell being renderered.</p>
   * @param value
   *   The value of the cell.</p>
   * @param col
   *   The column containing the cell.</p>
   *
   * @return
   *   The formatted text, or null if the value is not a size.</p>
   **/
  @Override
  protected final String cellHtml(
    final JTable table,
    final Object value,
    final int col)
  {
    if (!(value instanceof Size))
    {
      return null;
    }

    Size size;
    size = (Size)value;

    int h, w;
    String txtKey = null;

    // Same derivation as in the renderer: h from size.width, w from size.height.
    h = size.width - 1;
    w = size.height - 1;
    
    // all these are errors:
    // 1) too few values in either direction:
    boolean small = ((h < 2) || (w < 2));
    // 2) too many values in either direction:
    boolean large = ((h > 20) || (w > 20));
    // 3) underdetermined:
    boolean ratio = (h < w);
    TableModel m = table != null
      ? table.getModel()
      : null;
    CoefficientModel cm = null;
    // -> a matrix, if present, decides about the underdetermination
    //    and supplies the shown counts:
    if (m != null && (m instanceof DataTableModel)
      && (cm = (((DataTableModel)m).getMatrix())) != null)
    {
      ratio = (cm.countIncludedFreeRows() + 1 < w);
      if (ratio)
      {
        // When underdetermined, the shown row count becomes the included free rows plus one; the
        // column count always comes from the matrix when one is present.
        h = cm.countIncludedFreeRows() + 1;
      }
      w = cm.countIncludedColumns();
    }

    boolean valid = !small && !large && !ratio;

    // Only the first applicable error is reported, in the order small, large, underdetermined.
    final String errMsg = small
      ? translate("t20_Val_Rndr_Size_ErrSmall")
      : large
      ? translate("t20_Val_Rndr_Size_ErrLarge")
      : ratio
      ? translate("t20_Val_Rndr_Size_ErrUnderDet")
      : "";

    int iw, ih;
    // Defaults apply without a table; otherwise both come from the column width, so a width of 120
    // gives ih 116 and iw 84.
    iw = 16;
    ih = 48;
    TableColumn tc;
    if (table != null)
    {
      tc = table.getColumnModel().getColumn(col);
      if (tc != null)
      {
        ih = tc.getWidth() - 4;
        iw = tc.getWidth() - 16 - 4 - 16;
      }
    }
    txtKey = valid
      ? "t20_Form_Rndr_Size_Valid"
      : "t20_Form_Rndr_Size_Error";

    // Icon tags are built once per renderer instance and reused for every cell.
    if (rowsLabel == null)
    {
      rowsLabel = iconTag("t20_Icon_Rndr_Size_NumRows");
    }
    if (colsLabel == null)
    {
      colsLabel = iconTag("t20_Icon_Rndr_Size_NumCols");
    }

    return formatHtml(txtKey, "" + iw, "" + ih,
      "" + h, rowsLabel,
      "" + w, colsLabel,
      errMsg
    );
  }

}
