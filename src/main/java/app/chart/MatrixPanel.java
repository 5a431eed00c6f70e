package app.chart;

import app.coordinator.DisplayConstants;
import app.coordinator.ModulusKeys;
import app.curve.CoefficientModel;
import app.curve.CurveData;
import app.memory.MathUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public final class MatrixPanel extends JComponent
{
  private boolean active = false;
  private int valueOffset = 0;  //Offset of the first cell within the values array.
  private double[] rowWeights = null;
  private double[] values = null;
  private double[][] cellValues = null;
  private CurveData valueFunction = null;
  private double[] thresholds = null;
  private double[][] secondaryValues = null;
  private CurveData secondaryFunction = null;
  private CurveData overlayFunction = null;
  private CoefficientModel grid = null;  //Grid of the cells to draw


  /** Sets the curve data providing the main values; the grid is taken from its data source. */
  public final MatrixPanel setValueFunction(CurveData primary)
  {
    // Clearing the arrays here makes cellValue fall through to the function, and the grid is taken
    // from that function.
    values = null;
    cellValues = null;
    valueFunction = primary;
    grid = (valueFunction == null) ? null
                                   : valueFunction.getDataSource();
    updateSize();
    repaint();
    return this;
  }


  /** Sets the main data values as a 1D array of values and the grid they belong to. */
  public final MatrixPanel setValues(double[] values, int offset, CoefficientModel grid)
  {
    // A negative offset is clamped to 0.
    valueOffset = Math.max(0, offset);
    this.values = values;
    cellValues = null;
    valueFunction = null;
    this.grid = grid;
    updateSize();
    repaint();
    return this;
  }


  /** Sets the array of values to use for cell coloring thresholds. */
  public final MatrixPanel setThresholds(double[] thresholds)
  {
    this.thresholds = thresholds;
    repaint();
    return this;
  }


  /** Sets the secondary curve to use for threshold coloring of the cells. */
  public final MatrixPanel setSecondaryFunction(CurveData secondary)
  {
    secondaryFunction = secondary;
    repaint();
    return this;
  }


  /** Sets the curve providing the reference value drawn in each cell. */
  public final MatrixPanel setOverlayFunction(CurveData overlay)
  {
    overlayFunction = overlay;
    repaint();
    return this;
  }


  /** Sets the per-column weights applied to the threshold fraction. */
  public final MatrixPanel setRowWeights(double[] weights)
  {
    rowWeights = weights;
    repaint();
    return this;
  }


  /**
   * Updates the minimum, preferred and maximum sizes of the panel based on the data grid.
   */
  private void updateSize()
  {
    int rows = (grid == null) ? 0
                              : grid.countIncludedRows();
    int columns = (grid == null) ? 0
                                 : grid.countIncludedColumns();
    Dimension d = null;
    // Sizes per cell are 4 by 8 minimum, 16 by 32 preferred and 24 by 64 maximum, plus 3 pixels.
    // Example: 5 columns and 2 rows prefer 83 by 67.
    if ((d = sizeIfChanged(3 + 4 * columns, 3 + 8 * rows, getMinimumSize())) != null)
    {
      setMinimumSize(d);
    }

    if ((d = sizeIfChanged(3 + 16 * columns, 3 + 32 * rows, getPreferredSize())) != null)
    {
      setPreferredSize(d);
    }

    if ((d = sizeIfChanged(3 + 24 * columns, 3 + 64 * rows, getMaximumSize())) != null)
    {
      setMaximumSize(d);
    }
  }


  /** Returns a new size if both values are positive and differ from the given size, otherwise null. */
  private static Dimension sizeIfChanged(int w, int h, Dimension d)
  {
    Dimension size = null;
    // The size is returned only when it differs from the current one, so unchanged sizes are not
    // set again.
    if (w > 0 && h > 0 && (d == null || d.width != w || d.height != h))
    {
      size = new Dimension(w, h);
    }
    return size;
  }


  /**
   * Paints the grid as filled cells.  Each cell spans the range of the data for the cell, the bar shows the value
   * relative to the midpoint (or overlay value), and the cell background reflects the threshold deviation.
   */
  @Override
  public final void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    if ((values == null && valueFunction == null) || grid == null || grid.countIncludedRows() <= 0 || grid.countIncludedColumns() <= 0)
    {
      return;
    }

    Color color = g.getColor();

    int[] includedRows = grid.getIncludedRowIndices();
    int[] includedCols = grid.getIncludedColumnIndices();
    int rows = includedRows.length;
    int columns = includedCols.length;

    int h   = getHeight();
    int w   = getWidth();
    // Cells are capped at 24 by 64 pixels, the maximum size per cell. Example: a height of 200
    // with 3 rows gives min(196/3, 64) = 64.
    int y0  = Math.min((h - 4) / rows, 64);     //cell height
    int x0  = Math.min((w - 4) / columns, 24);  //cell width

    // The leftover space is split in half to centre the block. In the example, 200-4-192 = 4 gives
    // originY 2.
    h -= (4 + rows * y0);
    w -= (4 + columns * x0);

    // - Center the cells in the panel.
    int originY = h / 2;
    int originX = w / 2;
    int row = 0;
    int column = 0;
    int destX = 0;
    int destY = 0;
    double value = 0d;
    double valueMaximum = 0d;
    double valueMinimum = 0;

    // - Draw only if the cells are large enough.
    if (y0 >= 8 && x0 >= 4)
    {
      // Cells smaller than the minimum size of 4 by 8 pixels are not drawn at all.
      g.setColor(Color.lightGray);
      g.fillRect(originX, originY, columns * x0 + 3, rows * y0 + 3);
      g.setColor(Color.gray);
      g.drawRect(originX, originY, columns * x0 + 2, rows * y0 + 2);

      // FILL CELLS
      for (int i = 0; i < rows; i++)
      {
        row = includedRows[i];
        destY = originY + 2 + i * y0;
        for (int j = 0; j < columns; j++)
        {
          column = includedCols[j];
          destX = originX + 3 + j * x0;

          valueMinimum = grid.getMinimum(row, column);
          valueMaximum = grid.getMaximum(row, column);
          value = cellValue(i, j, includedRows, includedCols, values, null, valueFunction);

          if (MathUtil.allFinite(valueMinimum, valueMaximum, value))
          {
            double valueRange = Math.abs(valueMaximum - valueMinimum);
            // Cells whose minimum and maximum are within tolerance are skipped, which keeps
            // valueToPixel from dividing by a near-zero range.
            if (valueRange > ModulusKeys.ULP_TOLERANCE)
            {
              // BACKGROUND COLOR
              // - Based on the deviation of the threshold from the value, as a weighted fraction of the row tolerance.
              Color cellColor = null;
              if (thresholds != null || secondaryFunction != null)
              {
                // When a thresholds array is set, it is read instead of the secondary function,
                // and it uses the same valueOffset as the main values.
                double threshold = cellValue(i, j, includedRows, includedCols, thresholds, null, secondaryFunction);
                double tolerance = grid.getRowTolerance(row);
                // A missing weight, or one past the array's end, counts as 1.
                double weight = (rowWeights != null && rowWeights.length > j) ? rowWeights[j]
                                                                              : 1d;

                if (MathUtil.allFinite(value, threshold, tolerance, weight) && !(tolerance <= ModulusKeys.ULP_TOLERANCE))
                {
                  double err = Math.abs(threshold - value);
                  // The error is scaled by the row tolerance and by the weight for the included
                  // column position. Example: tolerance 0.5, error 0.6 and weight 1 give 1.2,
                  // which is orange. Above 2 is red and above 0.25 is yellow. Any smaller error is
                  // white, and an exact match is pale gray.
                  double e = (err / tolerance) * weight;
                  if (e > 2.0d)
                  {
                    cellColor = DisplayConstants.RED_TINT;
                  }
                  else if (e > 1.0d)
                  {
                    cellColor = DisplayConstants.ORANGE_TINT;
                  }
                  else if (e > 0.25d)
                  {
                    cellColor = DisplayConstants.YELLOW_TINT;
                  }
                  else cellColor = (err > 0.0d) ? Color.white
                                                : DisplayConstants.GRAY_PALE;
                }
                else cellColor = Color.white;
              }
              else cellColor = Color.white;
              g.setColor(cellColor);
              g.fillRect(destX, destY, x0 - 2, y0 - 1);

              // DRAW MAIN VALUE
              // - Draw a bar between the value and the midpoint (or overlay value), and a line at the midpoint.
              int valuePixel = valueToPixel(value, valueMinimum, valueMaximum, y0, destY);

              // The bar starts at the overlay value when it is finite, otherwise at the middle of
              // the cell's range.
              double posMidpoint  = (valueMaximum + valueMinimum) / 2.0d;
              double overlayValue;
              if (overlayFunction != null && MathUtil.isFinite(overlayValue = overlayFunction.getValue(row, column)))
              {
                posMidpoint = overlayValue;
              }
              int neutralPixel = valueToPixel(posMidpoint, valueMinimum, valueMaximum, y0, destY);
              double label = cellValue(i, j, includedRows, includedCols, thresholds, null, secondaryFunction);
              MathUtil.isFinite(label);
              if (neutralPixel >= 0)
              {
                int barY = Math.min(neutralPixel, valuePixel);
                int barHeight = Math.abs(neutralPixel - valuePixel);
                // A larger pixel means a lower value, so magenta marks values at or below the
                // neutral line and red marks values above it.
                if (valuePixel >= neutralPixel)
                {
                  g.setColor(Color.magenta);
                }
                else g.setColor(Color.red);
                g.fillRect(destX, barY, x0 - 2, barHeight);

                // LINE
                g.setColor(Color.blue);
                g.drawLine(destX, neutralPixel - 1, destX + x0 - 3, neutralPixel - 1);
              }
            }  //end if value range
          }  //end if finite values
        }  //end for col
      }  //end for row
    }  //end if cell size
    g.setColor(color);
  }



  /**
   * Returns the value of a cell from the value array (with offset), the 2D array, or the function using the included row and column indices.
   */
  private double cellValue(int rowIndex, int columnIndex, int[] rows, int[] columns, double[] values, double[][] cellValues, CurveData function)
  {
    double value = Double.NaN;


    if (rowIndex >= 0 && columnIndex >= 0)
    {
      // A values array takes precedence over cell values, which take precedence over the function.
      // The function alone is given the grid's row and column indices.
      if (values != null)
      {
        // The array index counts positions in the included rows and columns, not grid indices, and
        // starts at valueOffset. Example: offset 2 with 3 included columns puts cell (1,2) at
        // 2+3+2=7. An index outside the array gives NaN, and that cell is left undrawn.
        int index = valueOffset + (rowIndex * columns.length) + columnIndex;
        if (index >= 0 && index < values.length)
        {
          value = values[index];
        }
      }
      else if (cellValues != null)
      {
        if (cellValues != null && cellValues.length > rowIndex && cellValues[rowIndex].length > columnIndex)
        {
          value = cellValues[rowIndex][columnIndex];
        }
      }
      else if (function != null)
      {
        value = function.getValue(rows[rowIndex], columns[columnIndex]);
      }
    }

    return value;
  }


  /**
   * Converts a value to a pixel Y coordinate within a cell; the value's fraction of the range is clipped to 0..1,
   * inverted so larger values are higher, and mapped to the cell height offset by the top coordinate.
   */
  private static int valueToPixel(double value, double valueMinimum, double valueMaximum, int height, int topY)
  {
    double valueRange = Math.abs(valueMaximum - valueMinimum);
    value = (value - valueMinimum);
    value /= valueRange;              //Get as a fraction of the valueRange.
    value = Math.max(0.0d, value);
    value = Math.min(value, 1.0d);    //Clip to range 0.0d to 1.0d.
    value = (1.0d - value);           //Invert so value pixel increases upwards.


    // Example: range 0 to 10, value 7.5 and height 32 give fraction 0.75, inverted 0.25, and
    // round(0.25*31) = 8 pixels below topY. Values outside the range land on the cell's top or
    // bottom edge.
    int pixelY = (int)Math.round(value * (height - 1));
    pixelY = Math.max(0, pixelY);
    pixelY = Math.min(pixelY, height - 1);
    pixelY = (topY + pixelY);
    return pixelY;
  }
}
