/*
 * A panel that wraps small icon buttons into rows, or into columns when the orientation is
 * VERTICAL, so many buttons fit in limited space. Whenever the panel is resized, componentResized
 * measures the children's preferred sizes against the current size and stores the wrapped extent
 * in layoutSize. It then queues run on the event thread. run pins the minimum, preferred and
 * maximum sizes to layoutSize and revalidates, which may in turn trigger another resize.
 */
package app.ui;

import app.icon.ScaledImageIcon;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The ToolBarPanel is a smart subclass of JPanel with a special LayoutManager
 * which allows adding toolbar-buttons (e. g. JButton components with a small
 * icon only) in a column or row autonomously. The obvious advantage of the
 * ToolBarPanel is to compact a larger amount of icon-buttons within a small
 * position.
 */
public final class ToolBarPanel extends JPanel
implements ComponentListener, Runnable
{
  private int orientation = SwingConstants.HORIZONTAL;
  /**
   * A negative value disables the per-button size cap computed in layoutRows and layoutColumns,
   * and the limit on the number of wrapped rows.
   */
  private int maxLines = -1;
  /**
   * Re-entry guard, so a resize caused during layout does not start a second layout pass.
   */
  private boolean resizing = false;
  private Dimension iconSize = null;
  private Dimension currentSize = null;
  /**
   * Created lazily on the first resize that has children; run does nothing while it is null.
   */
  private Dimension layoutSize = null;

  /**
   * Standard constructor.
   */
  public ToolBarPanel()
  {
    this(SwingConstants.HORIZONTAL, null);
  }

  /**
   * Constructor for toolbar.
   * 
   * @param iconSize
   *          The required icon size
   */
  public ToolBarPanel(final Dimension iconSize)
  {
    this(SwingConstants.HORIZONTAL, iconSize);
  }

  /**
   * Constructor specifying the area orientation (HORIZONTAL or VERTICAL).
   * 
   * @param area
   *          The orientation
   */
  public ToolBarPanel(final int area)
  {
    this(area, null);
  }

  /**
   * Constructor for toolbar.
   * 
   * @param area
   *          The area (specifying the orientation)
   * @param iconSize
   *          The required icon size
   */
  private ToolBarPanel(final int area, final Dimension iconSize)
  {
    this(area, iconSize, 0);
  }

  private ToolBarPanel(final int area,
                       final Dimension size,
                       final int maxLines)
  {
    this.orientation = area;
    this.iconSize = size;
    // Falls back to 24 x 24 icons when no size is given.
    if (iconSize == null)
    {
      iconSize = new Dimension(24, 24);
    }
    this.currentSize = new Dimension(0, 0);
    setOpaque(false);
    addComponentListener(this);
    // Zero gaps keep the buttons packed edge to edge, which the width and height sums in the
    // layout methods also assume.
    FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
    setLayout(layout);
    layout.setHgap(0);
    layout.setVgap(0);
  }

  /**
   * Adds the component, then compacts buttons: a 1-pixel margin, no text when an icon is present,
   * and ScaledImageIcon icons resized to iconSize.
   */
  public final void addCompact(final JComponent component)
  {
    super.add(component);
    if (component instanceof AbstractButton)
    {
      AbstractButton button = (AbstractButton) component;
      if (button != null)
      {
        button.setMargin(new Insets(1, 1, 1, 1));
        if (button.getIcon() != null)
        {
          // icon-only button
          button.setText(null);
          if (button.getIcon() instanceof ScaledImageIcon)
          {
            ((ScaledImageIcon) button.getIcon()).setSize(this.iconSize);
          }
        }
      }
    }
  }

  private void layoutColumns(final Component[] component)
  {
    boolean requiresLineWrap = false;
    int maxWidthCurrentColumn = 0;
    int maxWidthPrevColumns = 0;
    int maxHeightAll = 0;
    int currentColumnHeight = 0;

    Dimension size = new Dimension(0, 0);
    // In column mode the panel height is the length available for each column.
    int areaWidth = this.currentSize.height;
    int colRestrictionHeight = 0;

    int avgButtonHeight = 0;
    int maxPossibleComponentHeight = 0;

    if (maxLines >= 0)
    {
      // we can check to "restrict" the height for current
      // component to allow a maximum of columns
      for (int i = 0; i < component.length; i++)
      {
        maxHeightAll += component[i].getPreferredSize().height;
      }

      // Two-thirds of the mean preferred height is reserved per column when the cap is derived.
      // With maxLines 1, a height of 100 and four 30-pixel buttons, this gives 20, a cap of 2 * 80
      // / 4 = 40, and no shrinking.
      avgButtonHeight = (int) (2 * (maxHeightAll / component.length)) / 3;

      maxPossibleComponentHeight = (maxLines + 1) * (areaWidth - avgButtonHeight);
      colRestrictionHeight = maxPossibleComponentHeight / component.length;
    }
    for (int i = 0; i < component.length; i++)
    {
      size = component[i].getPreferredSize();
      int buttonHeight = size.height;
      if ((colRestrictionHeight > 0) && (buttonHeight > colRestrictionHeight))
      {
        // fixing the button height to ensure we
        // get a column layout...
        buttonHeight = colRestrictionHeight;
        size.height = buttonHeight;
        if (component[i] instanceof JComponent)
        {
          ((JComponent) component[i]).setPreferredSize(size);
        }
        else
        {
          component[i].setSize(size);
        }
      }

      // Adds this button's height to the running column height; passing the panel height starts a
      // new column headed by this button.
      requiresLineWrap = ((currentColumnHeight += buttonHeight) > areaWidth);
      if (requiresLineWrap)
      {
        maxWidthPrevColumns += maxWidthCurrentColumn;

        currentColumnHeight = size.height;
        maxWidthCurrentColumn = size.width;
      }
      else
      {
        maxWidthCurrentColumn = Math.max(maxWidthCurrentColumn, size.width);
      }
    }
    // The result keeps the panel height and widens the panel to the sum of all column widths.
    this.layoutSize.width = maxWidthPrevColumns + maxWidthCurrentColumn;
    this.layoutSize.height = areaWidth;
  }

  /**
   * Row counterpart of layoutColumns. It wraps when the cumulative width passes the panel width
   * and sums each row's tallest button. For example, a width of 100 and five buttons of 30 x 24
   * place three buttons on the first row (90 wide). The fourth wraps, so the height is 24 + 24 =
   * 48.
   */
  private void layoutRows(final Component[] component)
  {
    boolean requiresLineWrap = false;
    int maxWidthAll = 0;
    int maxWidthCurrentRow = 0;
    int maxHeightCurrentRow = 0;
    int maxHeightAll = 0;
    int lineCount = 0;

    Dimension size = new Dimension(0, 0);
    int areaWidth = this.currentSize.width;
    int maxPossibleComponentWidth = 0;
    int avgButtonWidth = 0;
    if (maxLines >= 0)
    {
      for (int i = 0; i < component.length; i++)
      {
        maxWidthAll += component[i].getPreferredSize().width;
      }
      // Same cap rule as for columns, applied to widths and the panel width.
      avgButtonWidth = (int) (2 * (maxWidthAll / component.length)) / 3;

      maxPossibleComponentWidth = (maxLines + 1) * (areaWidth - avgButtonWidth);

      maxPossibleComponentWidth = maxPossibleComponentWidth / (component.length);
    }

    for (int j = 0; j < component.length; j++)
    {
      size = component[j].getPreferredSize();
      int buttonWidth = size.width;
      if ((maxPossibleComponentWidth > 0) && (buttonWidth > maxPossibleComponentWidth))
      {
        buttonWidth = maxPossibleComponentWidth;

        size.width = buttonWidth;
        if (component[j] instanceof JComponent)
        {
          ((JComponent) component[j]).setPreferredSize(size);
        }
        else
        {
          component[j].setSize(size);
        }
      }
      else
      { // reset the preferred sizes
        // Buttons under the cap get their preferred size cleared, so a width forced by an earlier,
        // narrower layout is undone.
        if (component[j] instanceof JComponent)
        {
          ((JComponent) component[j]).setPreferredSize(null);
          size = component[j].getPreferredSize();
          buttonWidth = size.width;
        }
      }

      requiresLineWrap = ((maxWidthCurrentRow += buttonWidth) > areaWidth);

      if (requiresLineWrap)
      {
        maxHeightAll += maxHeightCurrentRow;
        maxHeightCurrentRow = 0;
        lineCount++;
        // When the maxLines limit is active, wrapping past it stops measuring, and the remaining
        // buttons add no height.
        if ((maxLines >= 0) && (lineCount > maxLines))
        {
          break;
        }
        // The wrapping button opens the new row, so its width and height seed the row totals.
        maxWidthCurrentRow = size.width;
        maxHeightCurrentRow = size.height;
      }
      else
      {
        maxHeightCurrentRow = Math.max(maxHeightCurrentRow, size.height);
      }
    } // end for(j)

    // The last row is still open after the loop, so its height is added here.
    maxHeightAll += maxHeightCurrentRow;
    this.layoutSize.width = areaWidth;
    this.layoutSize.height = maxHeightAll;
  }

  @Override
  public final void componentHidden(final ComponentEvent e)
  {
  }

  @Override
  public final void componentMoved(final ComponentEvent e)
  {
  }

  @Override
  public final void componentShown(final ComponentEvent e)
  {
  }

  /**
   * General fix for the event cascade layout<->resized.
   */
  @Override
  public final void componentResized(final ComponentEvent e)
  {
    try
    {
      // While a layout is in progress, the nested event only queues run and skips recalculation.
      if (this.resizing == false)
      {
        try
        {
          this.resizing = true;
          if (getParent() != null)
          {
            Component[] component = null;
            // Reuses the currentSize object, so both layout methods read the size just measured.
            this.currentSize = getSize(this.currentSize);
            component = getComponents();
            if ((component != null) && (component.length > 0))
            {
              if (this.layoutSize == null)
              {
                this.layoutSize = new Dimension(0, 0);
              }
              if (this.orientation == SwingConstants.VERTICAL)
              {
                layoutColumns(component);
              }
              else
              {
                layoutRows(component);
              }
            }
          }
        }
        finally
        {
          this.resizing = false;
        }
      }
      // apply the computed size later on the event thread
      SwingUtilities.invokeLater(this);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Applies the computed layout size; run via SwingUtilities.invokeLater.
   */
  @Override
  public final void run()
  {
    try
    {
      if (this.layoutSize == null)
      {
        // no layout computed yet
        return;
      }
      // Sizes are reapplied only when the computed extent differs from the actual size. This stops
      // the resize-revalidate cycle once the two agree.
      if (!this.layoutSize.equals(getSize(this.currentSize)))
      {
        setMinimumSize(this.layoutSize);
        setPreferredSize(this.layoutSize);
        setMaximumSize(this.layoutSize);
        getParent().repaint();
        revalidate();
        repaint();
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
}
