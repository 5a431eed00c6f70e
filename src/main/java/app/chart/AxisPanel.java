package app.chart;

import app.config.CurvesListener;
import app.config.PassthroughPanel;
import app.coordinator.DisplayConstants;
import app.coordinator.MainApp;
import app.curve.CurveVersion;
import app.curve.MergedWell;
import app.curve.Project;
import app.curve.Well;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.icon.RangeSlider;
import app.ini.IniFile;
import app.layout.TableLayout;
import app.memory.MathUtil;
import app.model.WellCurveRef;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class AxisPanel extends PassthroughPanel
  implements CurvesListener, Cloneable, ChangeListener
{
  //Painting state
  private long lastRepaintTime = -1L;  // Timestamp of last repaint triggered by zoom slider change.

  private Set                        highlighted = null;    // Set of curve types to highlight with marker labels (or null).
  private List                       series      = null;    // List of curves assigned to this axis panel.
  private ChartPanel                 rangeListener = null;  // Listener notified when zoom range changes (or null).
  private List                       valueListeners = null; // List of marker listeners (or null).
  private List                       boundsListeners = null; // List of bounds listeners (or null).

  //Swing variables
  private TableLayout                layout = null;         // Table layout holding the zoom slider.
  private RangeSlider                zoomSlider = null;     // Slider panel to select the range of the cursor panels.
  private boolean                    markerVisible = true;  // Indicates if the zoom and pan marker is visible.
  private int[]                      markerXs = null;       // Array of x-values for the drawing of the marker polygon.
  private int[]                      markerYs = null;       // Array of y-values for the drawing of the marker polygon.

  //Range variables (used to set the zoomSlider)
  private double[]                   dataRange = null;      // Range of the data (infinite if there is no data).
  private double[]                   selectedRange = null;  // Selected range.
  private double[]                   fullRange = null;      // Full range of the slider; superset of the view range.
  private double[]                   viewRange = null;      // Zoom and pan range; subset of the full range.

  private Font                       labelFont = null;      // Font for the marker labels.
  private List                       labelBounds = null;    // Vertical extents {top, bottom} of the drawn marker labels.

  /**
   * Constructs an empty axis panel; use set methods to apply data, ranges, and options.
   */
  public AxisPanel()
  {
    super();

    layout = new TableLayout(this, new Insets(2, 2, 2, 2)); //left, top, right, bottom
    layout.addRow(34);
    layout.addRow(1.0);
    layout.addRow(14);
    layout.addColumn(0.08);
    layout.addColumn(12);
    layout.addColumn(24);
    layout.addColumn(72);
    layout.addColumn(0.92);
    layout.setGap(1, 0);

    // The slider is placed in the stretching middle row. Tick and marker positions are measured
    // from its y and height.
    zoomSlider = new RangeSlider(1, 0.0F, 20000.0F);
    layout.addComponent(zoomSlider, 2, 1, 1, 1, -4, -4);
    zoomSlider.setOpaque(false);
    zoomSlider.addChangeListener(this);
    zoomSlider.setDelay(1);
    addMouseWheelListener(zoomSlider);

    dataRange = new double[2];
    selectedRange = new double[] { Double.NaN, Double.NaN };
    fullRange = new double[2];
    viewRange = new double[2];
    markerVisible = true;
  }

  /**
   * Returns the zoom slider.
   */
  public final RangeSlider getZoomSlider()
  {
    return zoomSlider;
  }


  /**
   * Sets the listener notified when the current zoom range changes.
   */
  public final void setRangeListener(ChartPanel rangeListener)
  {
    this.rangeListener = rangeListener;
  }


  /**
   * Assigns the value listeners (markers) list.
   */
  public final void setValueListeners(List valueListeners)
  {
    this.valueListeners = valueListeners;
  }


  /**
   * Assigns the bounds listeners list.
   */
  public final void setBoundsListeners(List bounds)
  {
    boundsListeners = bounds;
  }


  /**
   * Fills the provided array with the current zoom/pan range values from the slider (creating a new array if it is null or too short).
   */
  public final double[] getViewRange(double viewRange[])
  {
    if (viewRange == null || viewRange.length < 2)
    {
      viewRange = new double[2];
    }

    viewRange[0] = zoomSlider.getLowerValue();
    viewRange[1] = zoomSlider.getUpperValue();
    return viewRange;
  }


  /**
   * Sets the selected range (updates the zoom slider if it is a new range).
   */
  public final void setSelectedRange(double lower, double upper)
  {
    boolean bChange = false;
    double  value;
    int     index;


    // COMPARE
    // - Accept finite values that are new or differ from the current ones.
    for (index=0; index < 2; index++)
    {
      // Non-finite bounds are ignored, so NaN leaves that side unchanged. The tolerance keeps
      // rounding noise from resetting the slider and firing changes.
      value = (index == 0) ? lower
                           : upper;
      if (LasUtils.isFiniteValue(value) && (! LasUtils.isFiniteValue(selectedRange[index]) ||  //If not previously set OR...
                                            Math.abs(value - selectedRange[index]) >  //if a new range...
                                            ULP_TOLERANCE))
      {
        selectedRange[index] = value;
        bChange = true;
      }
    }

    // DISPLAY RANGE
    // - Register the range in the zoomSlider.
    if (bChange)
    {
      recomputeRanges();
      zoomSlider.setRange(fullRange[0], fullRange[1]);
      zoomSlider.setValues((float)viewRange[0], (float)viewRange[1]);  //will fire a change
      this.revalidate();
      this.repaint();
    }
  }


  /**
   * Sets the currently selected range and the current zoom/pan range.
   */
  public final void setRanges(double selRange[], double zoomRange[])
  {
    boolean bChange = false;
    double value;
    int index;

    // SELECTED RANGE
    // - If values provided, compare with currently assigned values.
    // - If any changes, reset.
    if (selRange != null && selRange.length >= 2)
    {
      // A null array or one shorter than two entries leaves that range as it is. New view values
      // are still clamped to the full range by recomputeRanges.
      for (index = 0; index < 2; index++)
      {
        value = selRange[index];
        if (LasUtils.isFiniteValue(value) && (! LasUtils.isFiniteValue(selectedRange[index])
            || Math.abs(value - selectedRange[index]) > ULP_TOLERANCE))
        {
          selectedRange[index] = value;
          bChange = true;
        }
      }
    }

    // ZOOM RANGE
    // - If values provided, compare with currently assigned values.
    // - If any changes, reset.
    if (zoomRange != null && zoomRange.length >= 2)
    {
      for (index = 0; index < 2; index++)
      {
        value = zoomRange[index];
        if (LasUtils.isFiniteValue(value) && (! LasUtils.isFiniteValue(viewRange[index])
            || Math.abs(value - viewRange[index]) > ULP_TOLERANCE))
        {
          viewRange[index] = value;
          bChange = true;
        }
      }
    }

    // UPDATE
    if (bChange)
    {
      recomputeRanges();
      zoomSlider.setRange(fullRange[0], fullRange[1]);
      zoomSlider.setValues((float)viewRange[0], (float)viewRange[1]);  //will fire a stateChanged
      this.revalidate();
      this.repaint();
    }
  }


  /**
   * Finds and updates the data, fullRange, and viewRange arrays.
   * Returns true if there is a change, otherwise false.
   */
  private boolean recomputeRanges()
  {
    CurveVersion curveVersion = null;
    double[]     range        = null;
    double       value        = 0;
    int          index        = 0;
    boolean      bChange      = false;
    boolean      bViewMin     = false;  //true if the view should be at its full range minimum.
    boolean      bViewMax     = false;  //true if the view should be at its full range maximum.
    boolean      bSelect      = false;  //true if the full range should be the selected range

    // With a null or empty series nothing is recomputed, and the method returns false.
    if (series != null && !series.isEmpty())
    {
      // DATA RANGE
      dataRange[0] = Double.POSITIVE_INFINITY;
      dataRange[1] = Double.NEGATIVE_INFINITY;
      // The data range is the union of the curves' x ranges. Null curves and ranges that are short
      // or not finite are skipped. Example: [100,200] and [150,300] give [100,300]. If no curve
      // contributes, the bounds stay infinite and no other range is touched.
      for (index = 0; index < series.size(); index++)
      {
        curveVersion = (CurveVersion)series.get(index);
        if (curveVersion != null && (range = curveVersion.getXRange()) != null
            && range.length > 1 && LasUtils.allFinite(range))
        {
          dataRange[0] = Math.min(dataRange[0], range[0]);
          dataRange[1] = Math.max(dataRange[1], range[1]);
        }
      }

      if (LasUtils.allFinite(dataRange))  //only if had data
      {
        // BOUNDS
        // - Check if view range is at a minimum or maximum limit.
        if (!LasUtils.isFiniteValue(viewRange[0]) || viewRange[0] <= fullRange[0] + ULP_TOLERANCE)
        {
          bViewMin = true;
        }
        if (!LasUtils.isFiniteValue(viewRange[1]) || viewRange[1] >= fullRange[1] - ULP_TOLERANCE)
        {
          bViewMax = true;
        }

        // SELECTED RANGE
        // - Check if the selected range is valid and lies within the data range.
        if (LasUtils.allFinite(selectedRange) && selectedRange[0] <= selectedRange[1])
        {
          // The selected range becomes the full range only if it lies inside the data range,
          // within tolerance. Example: with data [100,300], a selection of [120,250] gives full
          // [120,250], but [50,250] falls back to [100,300].
          if (dataRange[0] - ULP_TOLERANCE <= selectedRange[0] &&
              dataRange[1] + ULP_TOLERANCE >= selectedRange[1])
          {
            bSelect = true;
          }
        }

        // FULL RANGE
        for (index = 0; index < 2; index++)
        {
          //Selected range, else data range.
          value = (bSelect) ? selectedRange[index] : dataRange[index];
          if (!LasUtils.isFiniteValue(fullRange[index]) || Math.abs(fullRange[index] - value) > ULP_TOLERANCE)
          {
            fullRange[index] = value;
            bChange = true;
          }
        }

        // DISPLAY RANGE
        // - Adjust the display value if not a valid number or outside of the range.
        if (!LasUtils.isFiniteValue(viewRange[0]) || viewRange[0] < fullRange[0])
        {
          viewRange[0] = fullRange[0];
          bChange = true;
        }
        if (!LasUtils.isFiniteValue(viewRange[1]) || viewRange[1] > fullRange[1])
        {
          viewRange[1] = fullRange[1];
          bChange = true;
        }
        //Reset if empty range
        if (viewRange[1] < viewRange[0] + ULP_TOLERANCE)
        {
          viewRange[0] = fullRange[0];
          viewRange[1] = fullRange[1];
          bChange = true;
        }

        // VIEW LIMITS
        // - Keep the view at the limits if it was there.
        if (bViewMin)
        {
          viewRange[0] = fullRange[0];
        }
        if (bViewMax)
        {
          viewRange[1] = fullRange[1];
        }
      }  //end if finite range
    }  //end if series

    return bChange;
  }


  /**
   * Returns the well of the first series that has one.
   */
  private Well findFirstSeries()
  {
    // Returns null when there is no series or no curve has a well.
    Well mergedWell = null;

    if (series != null)
    {
      for (int index = 0;  index < series.size(); index++)
      {
        mergedWell = ((CurveVersion)series.get(index)).getAxis();
        if (mergedWell != null)
        {
          break;
        }
      }
    }

    return mergedWell;
  }


  /**
   * Sets the visibility of the left range marker.
   */
  public final void setMarkerVisible(boolean visible)
  {
    if (visible != markerVisible)
    {
      markerVisible = visible;
      repaint();
    }
  }


  /**
   * Paints the range markers, the marker labels, the tick values and the title.
   */
  @Override
  public final void paintComponent(Graphics g)
  {
    try
    {
      super.paintComponent(g);
      Color color = g.getColor();

      if (markerXs == null)
      {
        markerXs = new int[5];
      }
      if (markerYs == null)
      {
        markerYs = new int[5];
      }

      // DRAW ZOOM/PAN RANGE MARKER (LEFT)
      // - Only when a range listener has been provided.
      {  //block
        // The left marker fans from the full slider height at the panel edge to the pixels of the
        // selected values, left of the slider centre. It is computed every time but drawn only
        // when visible and a range listener is set.
        int markerUpperY = zoomSlider.getY();
        int markerLowerY = zoomSlider.getY() + zoomSlider.getHeight() - 1;
        int zoomUpperY = zoomSlider.getY() + zoomSlider.getLowerPixel();
        int zoomLowerY = zoomSlider.getY() + zoomSlider.getUpperPixel() - 1;
        int zoomEndX = zoomSlider.getX() + zoomSlider.getWidth() / 2 - 4;

        markerXs[0] = 0;
        markerYs[0] = markerUpperY;
        markerXs[1] = zoomEndX + 1;
        markerYs[1] = zoomUpperY;
        markerXs[2] = zoomEndX + 1;
        markerYs[2] = zoomLowerY;
        markerXs[3] = 0;
        markerYs[3] = markerLowerY;
        markerXs[4] = 0;
        markerYs[4] = markerUpperY;
        if (markerVisible && rangeListener != null)
        {
        g.setColor(DisplayConstants.GRAY_LIGHT);
        // Only the first four points are passed; the polygon closes itself, so the fifth point is
        // never read.
        g.fillPolygon(markerXs, markerYs, 4);
        g.setColor(Color.gray);
        g.drawLine(0, markerUpperY, zoomEndX, zoomUpperY);
        g.drawLine(0, markerLowerY, zoomEndX, zoomLowerY);
        }
      }  //end block, draw zoom/pan range marker
      {  //block
        // The right marker mirrors the left one from the slider centre to the panel's right edge
        // and is always drawn.
        int zoomUpperY = zoomSlider.getY() + zoomSlider.getLowerPixel();
        int zoomLowerY = zoomSlider.getY() + zoomSlider.getUpperPixel() - 1;
        int zoomBeginX = zoomSlider.getX() + zoomSlider.getWidth() / 2;
        int markerUpperY = zoomSlider.getY();
        int markerLowerY = zoomSlider.getY() + zoomSlider.getHeight() - 1;
        int markerEndX   = getWidth() - 1;

        // DRAW ZOOM/PAN RANGE MARKER (RIGHT)
        markerXs[0] = zoomBeginX;
        markerYs[0] = zoomUpperY;
        markerXs[1] = markerEndX + 1;
        markerYs[1] = markerUpperY;
        markerXs[2] = markerEndX + 1;
        markerYs[2] = markerLowerY;
        markerXs[3] = zoomBeginX;
        markerYs[3] = zoomLowerY;
        markerXs[4] = zoomBeginX;
        markerYs[4] = zoomUpperY;
        g.setColor(DisplayConstants.GRAY_LIGHT);
        g.fillPolygon(markerXs, markerYs, 4);
        g.setColor(Color.gray);
        g.drawLine(zoomBeginX, zoomUpperY, markerEndX, markerUpperY);
        g.drawLine(zoomBeginX, zoomLowerY, markerEndX, markerLowerY);
        g.setColor(color);
      }  //end block, draw zoom/pan range marker

      if (series != null && !series.isEmpty() && g instanceof Graphics2D)
      {
        Graphics2D g2d = (Graphics2D)g;
        // The text antialiasing hint is saved here and restored after the title so that later
        // painting on this graphics is unaffected.
        Object oldRenderingHint = g2d.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING); //cache existing
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        try
        {
          recomputeRanges();
          if (series != null && !series.isEmpty() && LasUtils.allFinite(fullRange))  //only if had data
          {
            // Listeners are fed from the slider on every paint. Because slider changes trigger a
            // repaint, dragging the slider reaches the chart and marker panels this way.
            viewRange[0] = zoomSlider.getLowerValue();
            viewRange[1] = zoomSlider.getUpperValue();

            // EVENT - fire to the listeners.
            if (rangeListener != null)
            {
              rangeListener.setValues(viewRange);
            }
            if (valueListeners != null && !valueListeners.isEmpty())
            {
              for (int index = 0; index < valueListeners.size(); index++)
              {
                ((GraphPanel)valueListeners.get(index)).setRange(viewRange);
              }
            }
            if (boundsListeners != null && !boundsListeners.isEmpty())
            {
              for (int index = 0; index < boundsListeners.size(); index++)
              {
                ((GraphPanel)boundsListeners.get(index)).setRange(viewRange);
              }
            }

            // INITIALIZE
            // - Compute the tick scale based on the range and slider height.
            int         rightX        = getWidth() - 2;
            int         topHeight     = zoomSlider.getY();
            int         imageHeight   = zoomSlider.getHeight();
            double      rangeSize     = Math.abs(viewRange[1] - viewRange[0]);
            // Example: a 400 pixel slider showing [1000,1200] gives 2 pixels per unit, so depth
            // 1050 lands 100 pixels below the slider top.
            double      pixelsPerUnit = imageHeight / rangeSize;
            double      tickSpacing   = MathUtil.niceStep(rangeSize);
            FontMetrics fontMetrics   = g2d.getFontMetrics();
            int         tickAscent    = fontMetrics.getAscent() / 2;
            int         tickY         = 0;

            // DRAW MARKER LABELS
            Well mergedWell = null;
            if (!Project.getInstance().getMarkers().isEmpty() && (mergedWell = findFirstSeries()) != null)
            {
              List        markers   = null;
              Font        fontSaved = null;

              // The label extents are rebuilt on every paint so that tick values are tested only
              // against labels drawn now.
              if (labelBounds != null && !labelBounds.isEmpty())
              {
                labelBounds.clear();
              }

              if ((markers = mergedWell.getMarkers()) != null && !markers.isEmpty())
              {
                // FONT TO DRAW MARKER VALUES
                fontSaved = g2d.getFont();
                // The label font is derived again only when the frame's font offset changes. The
                // base size is 9 points plus that offset.
                if (labelFont == null || labelFont.getSize() != 9 + MainApp.getInstance().getMainFrame().getFontOffset())
                {
                  labelFont = fontSaved.deriveFont(9.0F + MainApp.getInstance().getMainFrame().getFontOffset());
                }
                FontMetrics labelMetrics = g2d.getFontMetrics(labelFont);
                int labelAscent = labelMetrics.getAscent() / 2;
                g2d.setFont(labelFont);
                g2d.setColor(Color.gray);

                // - Draw each shown marker that lies within the displayed range and remember its extent.
                for (int index = 0; index < markers.size(); index++)
                {
                  WellCurveRef descriptor = (WellCurveRef)markers.get(index);
                  if (descriptor != null && descriptor.type != null)
                  {
                    // A marker is labelled if its type is set for display or belongs to the
                    // highlighted set collected from the project layout.
                    if ((descriptor.type.isDisplay()) ||
                        (highlighted != null && highlighted.contains(descriptor.type)))
                    {
                      double rangeMarker = descriptor.start;

                      // IS VISIBLE
                      if (viewRange[0] <= rangeMarker && rangeMarker <= viewRange[1])
                      {
                        tickY = topHeight + (int)MathUtil.round((rangeMarker - viewRange[0]) * pixelsPerUnit);

                        // DRAW MARKER
                        int labelWidth = labelMetrics.stringWidth(descriptor.name);
                        g2d.drawString(descriptor.name, rightX - labelWidth + 1, tickY + tickAscent);  //+1 so that 1 over from border
                        if (labelBounds == null)
                        {
                          labelBounds = Collections.synchronizedList(new ArrayList<>());
                        }
                        labelBounds.add(new int[] { tickY - labelAscent, tickY + labelAscent });
                      }  //end if in display range
                    }  //end if should draw label
                  }  //end if descriptor assigned
                }

                g2d.setFont(fontSaved);
              }  //end if markers assigned
            }  //end draw markers

            // DRAW TICK VALUES
            // - Skip if the interval is not finite or too small.
            // - Skip values that overlap a marker label or lie outside the slider.
            if (IniFile.isFinite(tickSpacing) && tickSpacing > 0.5)
            {
              // The first tick is the smallest multiple of the spacing at or above the view
              // minimum. Example: spacing 50 and view [1010,1200] start at 1050. The loop runs one
              // step past the view maximum; ticks beyond the slider are dropped by the bounds test
              // below.
              double tickValue = tickSpacing * Math.ceil(viewRange[0] / tickSpacing);
              while (tickValue <= viewRange[1] + tickSpacing)
              {
                String tickValueString = DisplayConstants.ONE_DECIMAL_FORMAT.format(tickValue);
                boolean bOverlap = false;

                tickY = topHeight + (int)MathUtil.round((tickValue - viewRange[0]) * pixelsPerUnit);
                if (labelBounds != null && !labelBounds.isEmpty())
                {
                  for (int index = 0; index < labelBounds.size(); index++)
                  {
                    // A tick is skipped when its half-ascent band touches the vertical band of any
                    // marker label drawn in this paint.
                    if (tickY - tickAscent <= ((int[])labelBounds.get(index))[1] && tickY + tickAscent >= ((int[])labelBounds.get(index))[0])
                    {
                      bOverlap = true;
                      break;
                    }
                  }
                }
                if (! bOverlap &&
                    topHeight <= tickY && tickY + tickAscent < topHeight + imageHeight)
                {
                  g2d.setColor(Color.black);
                  g2d.drawString(tickValueString, rightX - fontMetrics.stringWidth(tickValueString) + 1, tickY + tickAscent);  //+1 so that 1 over from border
                }

                //Update the tick value for the next iteration.
                tickValue += tickSpacing;
              }
            }  //end if tick spacing
          }  //end if valid range
        }
        catch (Exception exception)
        {
          AppLog.logException("F@{~ E0xq*Ezf; aJzl<B6@)\":UNs", exception);
        }


        // TITLE
        drawTitle(g2d);


        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, oldRenderingHint); //restore
      }
    }
    catch (Exception exception)
    {
      AppLog.logException("93nqr8#kd|8mY.rT=m_/5)E&Ku)<!>2f", exception);
    }
  }


  /**
   * Draws the name of the first series' well centered at the top, wrapping it over several lines if it is wider than the panel.
   */
  private void drawTitle(Graphics2D g2d)
  {
    Well well = findFirstSeries();
    // For a merged well the display name is used instead of the name.
    String title = (well instanceof MergedWell) ? ((MergedWell)well).getDisplayName()
                                                : (well != null) ? well.getName() : null;
    if (LasUtils.hasText(title))
    {
      FontMetrics fontMetrics = g2d.getFontMetrics();
      int ascent = fontMetrics.getAscent();
      int maxAdvance = fontMetrics.getMaxAdvance();
      int titleWidth = fontMetrics.stringWidth(title);
      // Keeping one maximum character advance free means a line breaks once its width reaches the
      // panel width minus the widest glyph. Example: with a 100 pixel panel and an advance of 10,
      // a line breaks at 90 or more.
      int lineLimit = getWidth() - maxAdvance;
      if (titleWidth > getWidth())
      {
        int lineY = ascent;
        int lineStart = 0;
        int lineEnd = 0;
        int lineWidth = 0;
        for (int index = 0; index < title.length(); index++)
        {
          lineEnd++;
          if ((lineWidth += fontMetrics.charWidth(title.charAt(index))) >= lineLimit)
          {
            g2d.drawString(title.substring(lineStart, lineEnd), 0, lineY);
            lineStart = lineEnd;
            lineY += ascent;
            lineWidth = 0;
          }
        }
        if (lineEnd > lineStart)
        {
          g2d.drawString(title.substring(lineStart, lineEnd), 0, lineY);
        }
        return;
      }
      // Only a title that fits is centred; a wrapped title is drawn left-aligned, one ascent lower
      // per line.
      g2d.drawString(title, (getWidth() - titleWidth) / 2, ascent);
    }
  }


  /**
   * Creates a shallow clone of this axis panel.
   * @return the cloned axis panel, or null if the clone is not an axis panel.
   */
  public final AxisPanel copyView() throws CloneNotSupportedException
  {
    Object testObject = super.clone();
    AxisPanel testClass = null;
    if (testObject instanceof AxisPanel)
    {
      testClass = (AxisPanel)testObject;
    }
    return testClass;
  }


  /**
   * Repaints the slider part of the panel when the zoom/pan slider changes.
   */
  @Override
  public final void stateChanged(ChangeEvent changeEvent)
  {
    long repaintTime = 0;  //milliseconds


    repaintTime = System.currentTimeMillis();
    try
    {
      // Only the area from the slider top down is repainted, within 10 milliseconds.
      int y = zoomSlider.getY();  //only need to repaint the part including the slider
      repaint(10L, 0, y,
              getWidth(), getHeight() - y);
    }
    catch (Exception e)
    {
      AppLog.logException("qkGJKp[D=UpF2fK-uo^9`R}}>r3Xk?", e);
    }
    finally { lastRepaintTime = repaintTime; }
  }


  /**
   * Assigns the curves shown by this panel and updates the ranges, the listeners and the highlighted types.
   * @param curves the list of curve versions
   */
  @Override
  public final void onCurvesChanged(List curves)
  {
    series = curves;
    if (series != null)
    {
      series.size();
    }

    // The ranges must be recomputed before the slider gets its new limits and values, because
    // setValues fires a change that repaints from these arrays.
    recomputeRanges();
    zoomSlider.setRange(fullRange[0], fullRange[1]);
    zoomSlider.setValues((float)viewRange[0], (float)viewRange[1]);  //will fire a stateChanged

    // EVENT
    if (rangeListener != null)
    {
      rangeListener.setValues(viewRange);
    }
    if (valueListeners != null && !valueListeners.isEmpty())
    {
      for (int index = 0; index < valueListeners.size(); index++)
      {
        ((GraphPanel)valueListeners.get(index)).setRange(viewRange);
      }
    }
    if (boundsListeners != null && !boundsListeners.isEmpty())
    {
      for (int index = 0; index < boundsListeners.size(); index++)
      {
        ((GraphPanel)boundsListeners.get(index)).setRange(viewRange);
      }
    }

    // The previous highlighted set is passed in together with the project layout.
    highlighted = IniFile.collectParts(Project.getInstance().getLayout(), highlighted);

    this.revalidate();
    this.repaint();
  }


  /**
   * Makes and returns a clone of this axis panel.
   */
  @Override
  public final Object clone() throws CloneNotSupportedException
  {
    return copyView();
  }

}
