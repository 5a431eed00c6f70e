package app.table.editor;

import app.model.LabelStyle;
import app.coordinator.DisplayConstants;
import app.curve2.LasUtils;
import app.memory.MathUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * <p>
 *   Table cell renderer for rendering data check box,
 *   substance name and color swatch.</p>
 **/
public final class SubstanceCellRenderer
  extends CellRendererBase
{
  // constructors:

  public SubstanceCellRenderer()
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
    String s = null;

    this.focused = hasFocus;

    int r = 0;
    boolean valid = true, included = true, ir = false;

    // substance value?
    if (value instanceof LabelStyle)
    {
      LabelStyle ls = null;

      ls = (LabelStyle)value;
      // Valid needs text, a fill color and italic unset; unlike cellHtml, a missing fill counts as
      // invalid here.
      valid = LasUtils.hasText(ls.text)
        && ls.fill != null;
      ir = LasUtils.hasText(ls.text);
      valid = valid && !ls.italic;
      
      // drawBorder marks inclusion; an excluded row is light gray whatever its validity or
      // selection.
      included = ls.drawBorder;

      s = renderedText(table, value, isSelected,
        hasFocus, row, column);
      // visible takes precedence over bold when both are set.
      r = ls.visible
        ? -1  // solid rock
        : (ls.bold
        ? 1  // fluid --> water
        : 0);  // fluid --> oil and other fluids
    }
    else
    {
      // Non-LabelStyle values show blank text and still reach the invalid shading below, because
      // included stays true.
      valid = false;
      s = " ";
    }

    this.setText(s.toString());
    
    // override color theme if not included:
    if (included)
    {
      // From here on the table is read for selection state, so it must not be null on this path.
      if (valid)
      {
        // Each kind uses three shades: cell selected, its row or column selected, or neither.
        if (r == -1)
        {
          if (table.isCellSelected(row, column))
          {
            this.setBackground(DisplayConstants.GREEN_TINT);
          }
          else
          {
            if (table.isRowSelected(row)
              || table.isColumnSelected(column))
            {
              this.setBackground(DisplayConstants.LIME_PALE);
            }
            else
            {
              this.setBackground(DisplayConstants.GREEN_WHITE);
            }
          }
        }
        else if (r == 1)
        {
          if (table.isCellSelected(row, column))
          {
            this.setBackground(Color.cyan);
          }
          else
          {
            if (table.isRowSelected(row)
              || table.isColumnSelected(column))
            {
              this.setBackground(DisplayConstants.CYAN_TINT);
            }
            else
            {
              this.setBackground(DisplayConstants.AQUA_PALE);
            }
          }
        }
        else
        {
          if (table.isCellSelected(row, column))
          {
            this.setBackground(DisplayConstants.BLUE_TINT);
          }
          else
          {
            if (table.isRowSelected(row)
              || table.isColumnSelected(column))
            {
              this.setBackground(DisplayConstants.LAVENDER);
            }
            else
            {
              this.setBackground(DisplayConstants.BLUE_WHITE);
            }
          }
        }
      }
      else
      {
        // Invalid rows use one shade set regardless of substance kind.
        if (table.isCellSelected(row, column))
        {
          this.setBackground(DisplayConstants.MAGENTA_BRIGHT);
        }
        else
        {
          if (table.isRowSelected(row)
            || table.isColumnSelected(column))
          {
            this.setBackground(DisplayConstants.ROSE_TINT);
          }
          else
          {
            this.setBackground(DisplayConstants.BLUSH);
          }
        }
      }
    }
    else
    {
      setBackground(Color.lightGray);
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
    if (!(value instanceof LabelStyle))
    {
      return null;
    }

    LabelStyle ls;
    ls = (LabelStyle)value;

    // The builder is reused across calls and cleared rather than reallocated.
    if (stateKeyBuilder == null)
    {
      stateKeyBuilder = new StringBuilder();
    }
    else if (stateKeyBuilder.length() > 0)
    {
      stateKeyBuilder.delete(0, stateKeyBuilder.length());
    }

    int w;
    w = 0;
    // get width of column:
    TableColumn tc;
    if (table != null)
    {
      tc = table.getColumnModel().getColumn(col);
      if (tc != null)
      {
        w = tc.getWidth();
      }
    }
    
    // One letter per flag, the fill's RGB or -1 when there is no fill, and the column width, so
    // any change that alters the cell text or layout changes the key.
    stateKeyBuilder.append(ls.text).append("_")
      .append(ls.drawBorder ? "F" : "G").append("_")
      .append(ls.visible ? "H" : "I").append("_")
      .append(ls.bold ? "J" : "K").append("_")
      .append(ls.italic ? "L" : "M").append("_")
      .append(ls.fill != null ? ls.fill.getRGB() : -1)
      .append("_").append(w);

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
   *   The formatted text, or null if the value is not a substance.</p>
   **/
  @Override
  protected final String cellHtml(
    final JTable table,
    final Object value,
    final int col)
  {
    if (!(value instanceof LabelStyle))
    {
      return null;
    }

    LabelStyle ls;
    ls = (LabelStyle)value;

    boolean empty = !LasUtils.hasText(ls.text);
    // Validity here ignores the fill; a missing fill is drawn green below instead.
    boolean valid = LasUtils.hasText(ls.text);
    valid = valid && !ls.italic;

    if (htmlBuilder == null)
    {
      htmlBuilder = new StringBuilder();
    }
    else if (htmlBuilder.length() > 0)
    {
      htmlBuilder.delete(0, htmlBuilder.length());
    }

    int r = 0;

    // With text present the only invalid case is italic, which gets the same-as-row message.
    final String errMsg = empty
      ? translate("t20_Val_Rndr_Col_ErrEmpty")
      : valid
      ? ""
      : translate("t20_Val_Rndr_Col_ErrSameAsRow");

    // name:
    String name;
    // Empty text shows the italic empty message in place of a name; otherwise the text is shown
    // bold.
    name = LasUtils.isEmpty(ls.text)
      ? "<i>" + translate("t20_Val_Rndr_Col_ErrEmpty")
        + "</i>"
      : "<b>" + ls.text + "</b>";

    // color, green if none:
    Color clr = ls.fill != null
      ? ls.fill
      : Color.green;
    final String clrHex = MathUtil.colorToHex(clr);

    // state:
    String state;
    // visible takes precedence over bold, matching the background choice in the renderer.
    r = ls.visible
      ? -1  // solid
      : (ls.bold
      ? 1  // fluid --> water
      : 0);  // fluid --> oil
    state = r == -1
      ? translate("t20_Val_Rndr_Col_Solid")
      : (r == 1
      ? translate("t20_Val_Rndr_Col_Water")
      : translate("t20_Val_Rndr_Col_Oil"));

    int w, h;
    // Defaults apply without a table; otherwise both come from the column width, so a width of 100
    // gives h 96 and w 64.
    w = 16;
    h = 48;
    TableColumn tc;
    if (table != null)
    {
      tc = table.getColumnModel().getColumn(col);
      if (tc != null)
      {
        h = tc.getWidth() - 4;
        w = tc.getWidth() - 16 - 4 - 16;
      }
    }

    // Emptiness is checked before validity, and drawBorder picks between the included and excluded
    // forms only for valid rows.
    final String txtKey = !empty
      ? (valid
      ? (ls.drawBorder
      ? "t20_Form_Rndr_Col_Valid"
      : "t20_Form_Rndr_Col_Exclude")
      : "t20_Form_Rndr_Col_SameAsRow")
      : "t20_Form_Rndr_Col_Empty";
    
    return formatHtml(txtKey, "" + w, "" + h, name, clrHex, state, errMsg);
  }

}
