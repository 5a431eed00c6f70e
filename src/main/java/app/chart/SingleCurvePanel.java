/*
 * Draws one well's curves in a vertical depth track. A range slider picks the visible depth
 * window, and a header row lists each curve with its color and value-range labels. onCurvesChanged
 * takes a new curve list, recomputes the combined depth range and passes it to the slider, the
 * series view and the depth-range table model. Each paint then reads the visible window back from
 * the slider. The track shades two kinds of intervals: the well's selected depth ranges, edited
 * through the buttons, the table dialog and updateSelection, and the sample-filter ranges, which
 * are rebuilt only when needsRefresh is set. Mouse motion over the series view sets the hover
 * depth, value and curve that drawTrack labels, and motion over the header highlights the curve
 * row under the pointer.
 */
package app.chart;

import app.cache.loader.LasCache;
import app.config.CurvesListener;
import app.config.FormatEditorDialog;
import app.config.MultiEnabledUpdateTask;
import app.config.MultiToggleUpdateTask;
import app.config.TablesStopEditingTask;
import app.coordinator.DisplayConstants;
import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.coordinator.MessageBuilder;
import app.coordinator.PairCallback;
import app.cuda.TaskChain;
import app.curve.CurveVersion;
import app.curve.FaciesRule;
import app.curve.LasCurve;
import app.curve.MergedWell;
import app.curve.Project;
import app.curve.Well;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.curve2.TaskRunner;
import app.curve2.ValueComparator;
import app.icon.RangeSlider;
import app.ini.IniFile;
import app.layout.TableLayout;
import app.memory.MathUtil;
import app.model.WellCurveRef;
import app.ui.table.RangeSelectionModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableRowSorter;

public final class SingleCurvePanel
   extends FormatEditorDialog
   implements PairCallback, CurvesListener, ActionListener, MouseListener, MouseMotionListener, ChangeListener
{
   /**
    * Text drawn centered at the top in place of the track, but only while no curves are set.
    */
   private String title = null;
   private boolean titleVisible = false;

   /**
    * Time in milliseconds of the latest slider change, written in stateChanged's finally block; -1
    * until the first change.
    */
   private long lastStateChange = -1;

   private boolean showWellNames;
   private boolean useDataSelector;
   private boolean showDepthLabels;

   private boolean showFormatButton;
   private boolean showDepthButtons;

   /**
    * Raw list of CurveVersion items in header order. Header row i shows element i, both in
    * drawCurveLabels and in the header hit test in updateHover. onCurvesChanged replaces it as a
    * whole.
    */
   private List curves = null;

   /**
    * needsRefresh marks inputRanges as stale, and refreshing stops rebuildInputRanges from
    * starting while a rebuild is already running. needsRefresh is cleared only after a rebuild
    * that found an active include filter.
    */
   private boolean needsRefresh = false;
   private boolean refreshing = false;

   /**
    * Sorted and merged {top, bottom} depth intervals where the sample filter's input series
    * matches. It stays null until a rebuild finds at least one run.
    */
   private List inputRanges = null;

   /**
    * Pixel height of one curve row in the header; updatePanelHeight resets it to 15 plus the main
    * frame's font offset.
    */
   private int rowHeight = 15;

   private Font labelFont = null;
   /**
    * Maps a curve's display color to the twice-darkened color used for its label text.
    * drawCurveLabels fills it, and the hover value label reads it.
    */
   private Map colorCache = null;

   /**
    * Ascent of the well-name line, or 0 when no name is drawn. Curve rows and the header hit test
    * both start below it.
    */
   private int headerHeight = 0;

   /**
    * Reused as the target of getClipBounds, so no new rectangle is allocated on each hover-label
    * paint.
    */
   private Rectangle clipRect = new Rectangle(0, 0, 1, 1);

   private TableLayout layout = null;

   private RangeSlider depthSlider = null;
   private JButton formatButton = null;
   private JButton depthsButton = null;
   private JButton selectAllButton = null;
   private JButton selectNoneButton = null;
   StatisticsSeries curveView = null;

   /**
    * Reused vertex buffers for the shaded wedge that joins the slider thumb to the track edges.
    */
   private int[] polyX = null;
   private int[] polyY = null;

   /**
    * dataRange is the union of all curves' depth bounds, and visibleRange is the window shown
    * inside it. Both start as {0, 0}, which paint treats as "not yet computed" because the span is
    * under 0.001.
    */
   private double[] dataRange = null;
   private double[] visibleRange = null;

   private Font smallFont = null;
   /**
    * Pixel spans {top, bottom} of the marker labels drawn in the latest drawTrack pass; a tick
    * label that overlaps any of them is skipped.
    */
   private List labelBounds = null;

   /**
    * True while the pointer is inside the series view. The hover depth and value labels are drawn
    * only then.
    */
   private boolean mouseOverView = false;

   /**
    * hoverDepth is the depth under the pointer. hoverCurve and hoverValue are the curve nearest
    * the pointer horizontally and its value at that depth, and hoverX is that value's pixel column
    * inside the view; updateHover sets all four.
    */
   private double hoverDepth = -1;
   private CurveVersion hoverCurve = null;
   private double hoverValue = Double.NaN;
   private int hoverX = -1;

   /**
    * The model holds the well's selected depth ranges and the drag state. The table, scroll pane,
    * label and panel are built on the first select_depths command and reused after that.
    */
   private RangeSelectionModel tableModel = null;
   private JTable editTable = null;
   private JScrollPane tableScroll = null;
   private JLabel headerLabel2 = null;
   private JPanel tablePanel = null;

   public SingleCurvePanel(boolean showWellNames, boolean useDataSelector, boolean showDepthLabels,
      boolean showFormatButton, boolean showDepthButtons)
   {
      super();

      // The constructor arguments are ignored; the display options are fixed here.
      this.showWellNames = true;
      this.useDataSelector = true;
      this.showDepthLabels = true;

      this.showFormatButton = false;
      this.showDepthButtons = true;

      this.setBorder(new LineBorder(Color.gray));

      // Three rows: a header sized later by updatePanelHeight, a flexible body, and a fixed 20 px
      // bottom row where drawTrack puts the hover value label. The third column widens to 72 px
      // when depth labels are shown.
      this.layout = new TableLayout(this, new Insets(2, 2, 2, 2));
      this.layout.addRow(10);
      this.layout.addRow(1.0);
      this.layout.addRow(20);

      this.layout.addColumn(24);
      this.layout.addColumn(24);
      this.layout.addColumn(this.showDepthLabels ? 72 : 48);
      this.layout.addColumn(1.0);
      this.layout.setGap(1, 0);

      Dimension buttonSize = new Dimension(16, 16);

      this.formatButton = this.createButton("t15_Btn_CrvDisp_Format", "format_curves", buttonSize);
      this.depthsButton = this.createButton("t15_Btn_CrvDisp_Depths", "select_depths", buttonSize);
      this.selectAllButton = this.createButton("t15_Btn_CrvDisp_SelAll", "select_deps_all", buttonSize);
      this.selectNoneButton = this.createButton("t15_Btn_CrvDisp_SelNone", "select_deps_none", buttonSize);
      this.curveView = new StatisticsSeries(0.15, 0.15);
      this.depthSlider = new YAxisModel(this, 1, 0.0F, 100000.0F);

      // Counts button positions, so each button that is shown takes the next slot.
      int r = 0;

      if (this.showFormatButton)
      {
         this.layout.addComponent(this.formatButton, r++, 0, 1, 2, -2, -2, 10, -65536);
      }

      this.layout.addComponent(this.depthSlider, 0, 1, 1, 1, -4, -4);

      if (this.showDepthButtons)
      {
         this.layout.addComponent(this.depthsButton, r++, 0, 1, 2, -2, -2, 10, -65536);

         this.layout.addComponent(this.selectAllButton, r++, 0, 1, 2, -2, -2, 10, -65536);

         this.layout.addComponent(this.selectNoneButton, r, 0, 1, 2, -2, -2, 10, -65536);
      }

      this.layout.addComponent(this.curveView, 3, 1, 1, 1, -4, -4);

      this.depthSlider.setOpaque(false);
      this.depthSlider.setDelay(2);

      this.depthSlider.addChangeListener(this);

      // The format and depths buttons start disabled. onCurvesChanged enables format once there
      // are curves, and depths once a well is found and the panel is editable.
      this.formatButton.setEnabled(false);
      this.depthsButton.setEnabled(false);

      // Both the series view and the panel itself report to this object, and updateHover tells
      // them apart by event source. View events set hover data, and panel events over the header
      // pick the highlighted curve. Wheel events on either one scroll the slider.
      this.curveView.addMouseListener(this);
      this.curveView.addMouseMotionListener(this);
      this.curveView.addMouseWheelListener(this.depthSlider);

      this.addMouseWheelListener(this.depthSlider);
      this.addMouseListener(this);
      this.addMouseMotionListener(this);

      if (this.showDepthButtons)
      {
         // The table model exists only when depth buttons are shown, and later uses are guarded by
         // showDepthButtons or a null check.
         this.tableModel = new RangeSelectionModel(null, this.curveView);
      }

      this.dataRange = new double[2];
      this.visibleRange = new double[2];

      // Starting with needsRefresh set makes the first track paint with an active filter build the
      // filter ranges.
      this.needsRefresh = this.useDataSelector;
      this.refreshing = false;

      if (this.useDataSelector)
      {
         // Registering for these two selector events routes them to accept, which rebuilds the
         // filter ranges.
         InfoCoordinator.register("105_Loaded_Selector_Facies", this);
         InfoCoordinator.register("305_Data_Selector_Facies", this);
      }
   }

   @Override
   protected final void onEditableChanged()
   {
      // Queued on the event thread as one chain in this order: editing in the depth table is
      // stopped first, then the model's editable state is toggled, then the three depth buttons
      // are enabled or disabled to match.
      SwingUtilities
         .invokeLater(new TaskChain(new TablesStopEditingTask(this.editTable),
            new MultiToggleUpdateTask(this.isEditable(), this.tableModel),
            new MultiEnabledUpdateTask(this.isEditable(), this.depthsButton, this.selectAllButton, this.selectNoneButton)));
   }

   @Override
   protected final boolean refreshBorder()
   {
      return false;
   }

   /**
    * Adds or removes the depth span y..y2, normalizes the stored ranges and repaints everything.
    * Each model call sits left of the ||, so it always runs even after changed is true. The result
    * is true if any of the calls reported a change, and false when there is no table model.
    */
   public final boolean updateSelection(double y, double y2, boolean add)
   {
      if (this.tableModel != null)
      {
         boolean changed = false;

         if (add)
         {
            changed = (this.tableModel.addRange(y, y2) || changed);
         }
         else
         {
            changed = (this.tableModel.removeRange(y, y2) || changed);
         }

         changed = (this.tableModel.normalizeRanges() || changed);

         this.repaintAll();

         return changed;
      }

      return false;
   }

   public final void setTitle(String title)
   {
      this.title = title;
   }

   public final void refreshViews()
   {
      if (this.tableModel != null)
      {
         this.tableModel.fireTableStructureChanged();
      }

      this.curveView.repaint();

      this.repaint();
   }

   /**
    * Recomputes dataRange from the curves and keeps visibleRange inside it. Returns true and sets
    * needsRefresh when a clamp or an edge change altered either range.
    */
   private boolean updateDataBounds()
   {
      boolean changed = false;

      if ((this.curves != null) && (!this.curves.isEmpty()))
      {
         // Starting at +infinity and -infinity lets the first usable curve set both edges. Curves
         // with null, short or non-finite bounds are skipped, and if none qualify the bounds stay
         // infinite and nothing changes.
         double[] bounds = new double[] { Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY };

         CurveVersion c = null;
         double[] curveBounds;

         for (int i = 0; i < this.curves.size(); i++)
         {
            if (((c = (CurveVersion)this.curves.get(i)) != null) && ((curveBounds = c.getXBounds()) != null)
               && (curveBounds.length > 1) && (LasUtils.allFinite(curveBounds)))
            {
               bounds[0] = Math.min(bounds[0], curveBounds[0]);
               bounds[1] = Math.max(bounds[1], curveBounds[1]);
            }
         }

         if (LasUtils.allFinite(bounds))
         {
            // These flags are taken before dataRange moves and record whether the window touched
            // the old data edges, so the window follows the data when it grows. Example: data
            // {1000, 2000}, visible {1000, 1500}, new bounds {900, 2100} gives data {900, 2100}
            // and visible {900, 1500}. From the initial {0, 0}, both flags are true, so the first
            // curves show their full range.
            final boolean atMin = (!LasUtils.isFiniteValue(this.visibleRange[0]))
               || (this.visibleRange[0] <= (this.dataRange[0] + ULP_TOLERANCE));
            final boolean atMax = (!LasUtils.isFiniteValue(this.visibleRange[1]))
               || (this.visibleRange[1] >= (this.dataRange[1] - ULP_TOLERANCE));

            // An edge is replaced only when it is non-finite or differs from the new bound by more
            // than ULP_TOLERANCE, so tiny float drift does not count as a change.
            for (int i = 0; i < 2; i++)
            {
               if ((!LasUtils.isFiniteValue(this.dataRange[i]))
                  || (Math.abs(this.dataRange[i] - bounds[i]) > ULP_TOLERANCE))
               {
                  this.dataRange[i] = bounds[i];

                  changed = true;
               }
            }

            // The window is clamped one edge at a time: a missing edge takes the data edge, and an
            // edge outside the data is pulled back in.
            if (!LasUtils.isFiniteValue(this.visibleRange[0]))
            {
               this.visibleRange[0] = this.dataRange[0];

               changed = true;
            }

            if (this.visibleRange[0] < this.dataRange[0])
            {
               this.visibleRange[0] = this.dataRange[0];

               changed = true;
            }

            if (!LasUtils.isFiniteValue(this.visibleRange[1]))
            {
               this.visibleRange[1] = this.dataRange[1];

               changed = true;
            }

            if (this.visibleRange[1] > this.dataRange[1])
            {
               this.visibleRange[1] = this.dataRange[1];

               changed = true;
            }

            // A window that is collapsed or inverted after clamping resets to the whole data
            // range.
            if (this.visibleRange[1] < (this.visibleRange[0] + ULP_TOLERANCE))
            {
               this.visibleRange[0] = this.dataRange[0];
               this.visibleRange[1] = this.dataRange[1];

               changed = true;
            }

            // Snapping to the data edges does not set changed by itself; only a data-edge change
            // or a clamp above does.
            if (atMin)
            {
               this.visibleRange[0] = this.dataRange[0];
            }

            if (atMax)
            {
               this.visibleRange[1] = this.dataRange[1];
            }
         }
      }

      if (changed)
      {
         this.needsRefresh = true;
      }

      return changed;
   }

   /**
    * Returns the well of the first curve, in list order, whose getAxis is non-null; it returns
    * null when the list is null, empty or has no such curve. The assignment in the loop condition
    * does the work, so the loop body is empty.
    */
   public final Well getSelectedCurve()
   {
      // Use the well of the first curve that has one...
      Well curve = null;

      if (this.curves != null)
      {
         for (int i = 0; (i < this.curves.size())
            && ((curve = ((CurveVersion)this.curves.get(i)).getAxis()) == null); i++)
         {
            ;
         }
      }

      return curve;
   }

   /**
    * A MergedWell is named by its display name and any other well by getName; null when no well is
    * found.
    */
   private String getCurveName()
   {
      Well selected = this.getSelectedCurve();
      String name = null;

      if (selected instanceof MergedWell)
      {
         MergedWell merged = (MergedWell)selected;

         String displayName = merged.getDisplayName();

         name = displayName;
      }
      else if (selected != null)
      {
         name = selected.getName();
      }

      return name;
   }

   @Override
   public final void paint(Graphics g)
   {
      // Runs before any children paint. The header height is fixed first, so layout reflects the
      // current curve count.
      this.updatePanelHeight();

      // A missing, non-finite or near-zero data span, such as the initial {0, 0}, triggers a
      // recompute. Its result is pushed to the slider, view and table model so the children paint
      // with real bounds.
      if ((this.dataRange == null)
         || (this.dataRange.length < 2)
         || (!MathUtil.isFiniteArray(this.dataRange))
         || (Math.abs(this.dataRange[1] - this.dataRange[0]) < 0.001))
      {
         if (this.updateDataBounds())
         {
            this.depthSlider.setRange(this.dataRange[0], this.dataRange[1]);
            this.depthSlider.setValues((float)this.visibleRange[0], (float)this.visibleRange[1]);
            this.curveView.setRange(this.visibleRange);

            if (this.showDepthButtons)
            {
               Well selected = this.getSelectedCurve();

               this.tableModel.setValueBounds(this.visibleRange[0], this.visibleRange[1]);
               this.tableModel.setRanges((selected == null) ? null : selected.getOrCreateDepthRanges());

               // The depths button is usable only with a well to edit and an editable panel.
               this.depthsButton.setEnabled((selected != null) && (this.isEditable()));
            }
         }
      }

      super.paint(g);
   }

   @Override
   @SuppressWarnings("unchecked")
   public final void paintComponent(Graphics g)
   {
      try
      {
         super.paintComponent(g);

         // With curves the track and labels are drawn. Without them, only the title is shown, and
         // paintChildren also hides the slider, buttons and view.
         if ((this.curves != null) && (!this.curves.isEmpty()) && (g instanceof Graphics2D))
         {
            // One-shot load if uninitialized...
            final List UNLOADED = (List)this.curves.stream()
               .filter((curve) -> (((CurveVersion)curve).getPointCount() <= 0 && curve instanceof LasCurve))
               .collect(Collectors.toList());

            if ((UNLOADED != null) && (!UNLOADED.isEmpty()))
            {
               // Load the missing curves in the background, then refresh...
               Runnable cacher = () -> {
                  LasCache.displayCurves(UNLOADED, false, this);

                  SwingUtilities.invokeLater(() ->
                  {
                     onCurvesChanged(this.curves);
                  });
               };

               new StringBuilder("M3ZoomCverListSinglePanel.paintComponent@").append(System.currentTimeMillis());

               TaskRunner.executeTracked(cacher);
            }

            final int sliderMinPixel = this.curveView.getY();
            final int sliderMaxPixel = this.curveView.getY();
            final int sliderHeight = this.curveView.getHeight();

            // The slider's thumb pixels are added to the series view's top edge; top and bottom
            // are the thumb ends and center is the slider's middle column.
            final int top = this.curveView.getY() + this.depthSlider.getLowerPixel();
            final int bottom = this.curveView.getY() + this.depthSlider.getUpperPixel() - 1;
            final int center = this.depthSlider.getX() + (this.depthSlider.getWidth() / 2);

            int centerX = center;
            int centerY1 = top;
            int centerY2 = bottom;

            int trackMinY = this.curveView.getY();
            int trackMaxY = this.curveView.getY() + this.curveView.getHeight() - 1;

            int sideX = this.curveView.getX() - 1;

            if (this.polyX == null)
            {
               this.polyX = new int[5];
            }

            if (this.polyY == null)
            {
               this.polyY = new int[5];
            }

            // The wedge runs from the thumb top to the track's top-left corner, down to the
            // bottom-left corner and back to the thumb bottom. It shows which slider span is
            // stretched across the track.
            this.polyX[0] = centerX;
            this.polyY[0] = centerY1;
            this.polyX[1] = sideX + 1;
            this.polyY[1] = trackMinY;
            this.polyX[2] = sideX + 1;
            this.polyY[2] = trackMaxY;
            this.polyX[3] = centerX;
            this.polyY[3] = centerY2;
            this.polyX[4] = centerX;
            this.polyY[4] = centerY1;

            Color col = g.getColor();

            // Order matters: white background first, then the wedge and its two edge lines, then
            // the frame lines above, below and to the right of the series view.
            g.setColor(Color.white);
            g.fillRect(this.curveView.getX(), this.curveView.getY(), this.curveView.getWidth(), this.curveView.getHeight());
            g.setColor(DisplayConstants.GRAY_LIGHT);
            g.fillPolygon(this.polyX, this.polyY, 4);
            g.setColor(Color.gray);
            g.drawLine(centerX, centerY1, sideX, trackMinY);
            g.drawLine(centerX, centerY2, sideX, trackMaxY);
            g.drawLine(this.curveView.getX() - 1, this.curveView.getY() - 1,
               this.curveView.getX() + this.curveView.getWidth(), this.curveView.getY() - 1);
            g.drawLine(this.curveView.getX() - 1, this.curveView.getY() + this.curveView.getHeight(),
               this.curveView.getX() + this.curveView.getWidth(), this.curveView.getY() + this.curveView.getHeight());
            g.drawLine(this.curveView.getX() + this.curveView.getWidth(), this.curveView.getY(),
               this.curveView.getX() + this.curveView.getWidth(), this.curveView.getY() + this.curveView.getHeight());
            g.setColor(col);

            this.curveView.prepare();

            final Graphics2D g2d = (Graphics2D)g;

            // The caller's text anti-alias hint is saved here and put back after the curve labels
            // are drawn.
            Object aa = g2d.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);

            // Turn on anti-aliasing for nicer renders...
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            try
            {
               // Bounds are refreshed on every paint, but the window is then read from the slider.
               // The slider position wins over the clamped visibleRange and is pushed on to the
               // view and the table model.
               this.updateDataBounds();

               if ((this.curves != null) && (!this.curves.isEmpty()) && LasUtils.allFinite(this.dataRange))
               {
                  this.visibleRange[0] = this.depthSlider.getLowerValue();
                  this.visibleRange[1] = this.depthSlider.getUpperValue();

                  this.curveView.setRange(this.visibleRange);

                  if (this.showDepthButtons)
                  {
                     this.tableModel.setValueBounds(this.visibleRange[0], this.visibleRange[1]);
                  }

                  // minX and maxX are the track's inclusive pixel columns, and left is the right
                  // edge for the depth labels, two pixels left of the track.
                  int minX = this.curveView.getX();
                  int maxX = this.curveView.getX() + this.curveView.getWidth() - 1;
                  int sepX = this.depthSlider.getX() + this.depthSlider.getWidth();
                  int left = this.curveView.getX() - 2;
                  int top2 = this.curveView.getY();
                  int height = this.curveView.getHeight();

                  this.drawTrack(this.visibleRange, minX, maxX, sepX, left, top2, height, true, this.mouseOverView, g2d);
               }
            }
            catch (Exception exx)
            {
               AppLog.logException("qkGJKpm/Ey._jYrci*0PO;oT6~OApvjt]Vn*#?", exx);
            }

            // Curve labels are drawn even if drawing the track threw, because that exception is
            // caught and logged above.
            this.drawCurveLabels(g2d);

            // Restore the previous anti-aliasing hint.
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, aa);
         }
         else if (MathUtil.hasText(this.title))
         {
            Font font = g.getFont();

            if (this.labelFont == null)
            {
               // Derived once at 10 pt the first time a title is drawn. drawCurveLabels re-derives
               // it at 10 pt plus the font offset whenever the sizes differ.
               this.labelFont = font.deriveFont(10f);
            }

            g.setFont(this.labelFont);

            FontMetrics metrics = g.getFontMetrics();
            Color c = g.getColor();
            // Centered horizontally but never closer than 2 px to the left edge, with the baseline
            // one ascent below a 2 px margin.
            int xText = Math.max(2, (this.getWidth() - metrics.stringWidth(this.title)) / 2);
            int yText = 2 + metrics.getMaxAscent();

            g.setColor(Color.black);

            g.drawString(this.title, xText, yText);

            g.setColor(c);
            g.setFont(font);
         }
      }
      catch (Exception pex)
      {
         AppLog.logException("F@{~ EBcyNb4?.G8>^d%$oD)jS$uEK?[<a,?R7THs", pex);
      }
   }

   private void drawTrack(double[] range, int minX, int maxX, int sepX, int left, int top, int height,
      boolean drawCurves, boolean hasFocus, Graphics2D g2d)
   {
      // Maps depth to pixels with pixPerUnit = height / span. Example: height 400 and range {1000,
      // 1200} give 2 px per unit, so depth 1050 lands 100 px below top.
      double dp = Math.abs(range[1] - range[0]);

      double inc = dp;

      double pixPerUnit = ((double)height) / inc;
      // Major tick step from MathUtil.tickStep; minor ticks fall at a tenth of it.
      double tInc = MathUtil.tickStep(dp);
      double hiInc = tInc / 10d;

      FontMetrics metrics = g2d.getFontMetrics();

      // Half the ascent is added to a baseline so the text sits vertically centered on its tick or
      // marker line.
      int yOffs = metrics.getAscent() / 2;
      int yText = top;

      // The vertical band of the hover depth label, kept clear of tick and marker labels; -1 when
      // there is no hover depth.
      int yLblUpper = -1;
      int yLblLower = -1;

      if ((hasFocus) && (LasUtils.isFiniteValue(this.hoverValue)))
      {
         String sVal = LasUtils.formatNumberWith(this.hoverValue, false, false);
         Color col = this.curveView.getColor2(this.hoverCurve);

         // Uses the cached label color when this curve's color was seen in drawCurveLabels,
         // otherwise darkens it once.
         if ((this.colorCache != null) && (this.colorCache.containsKey(col)))
         {
            col = (Color)this.colorCache.get(col);
         }
         else
         {
            col = col.darker();
         }

         int sWidth = metrics.stringWidth(sVal);
         // hoverX is relative to the view, so it is offset by minX, centered on the text, then
         // kept inside the track. Example: minX 100, maxX 300, hoverX 5, text width 30 give
         // max(100, 90) = 100, then min(100, 270) = 100.
         int lblX = Math.max(minX, minX + (this.hoverX - (sWidth / 2)));

         lblX = Math.min(lblX, maxX - sWidth);

         g2d.setColor(col);

         this.clipRect = g2d.getClipBounds(this.clipRect);

         // The baseline sits two half-ascents below the track bottom, in the bottom row, but never
         // below the current clip.
         g2d.drawString(sVal, lblX, Math.min(yText + height + (2 * yOffs), this.clipRect.y + this.clipRect.height));
      }

      Well selected = this.getSelectedCurve();

      if ((this.showDepthButtons) && (selected != null))
      {
         // Only ranges that overlap the window are filled, and their pixel ends are clamped to the
         // track.
         List trimRanges = selected.getOrCreateDepthRanges();

         int[] yActual = new int[2];
         double[] v;

         if ((trimRanges != null) && (!trimRanges.isEmpty()))
         {
            for (int i = 0; i < trimRanges.size(); i++)
            {
               v = (double[])trimRanges.get(i);

               if ((LasUtils.allFinite(v)) && (v[0] <= range[1]) && (v[1] >= range[0]))
               {
                  yActual[0] = Math.max(top, yText + (int)MathUtil.round((v[0] - range[0]) * pixPerUnit));
                  yActual[1] = Math.min(yText + height, yText + (int)MathUtil.round((v[1] - range[0]) * pixPerUnit));

                  g2d.setColor(DisplayConstants.LAVENDER);

                  g2d.fillRect(minX, yActual[0], (maxX - minX) + 1, (yActual[1] - yActual[0]) + 1);
               }
            }
         }

         // Show the range being dragged...
         if ((this.tableModel != null) && (this.tableModel.isDragging()))
         {
            v = this.tableModel.getDragBounds();

            if ((v != null) && (v.length > 1) && (LasUtils.allFinite(v)))
            {
               Color dragColor = DisplayConstants.LAVENDER;

               if (this.tableModel.isRemoving())
               {
                  dragColor = DisplayConstants.CREAM;
               }
               else if (this.tableModel.isAdding())
               {
                  dragColor = DisplayConstants.LIME_PALE;
               }

               g2d.setColor(dragColor);

               g2d.fillRect(minX, (int)MathUtil.round((top + v[0])), (maxX - minX) + 1,
                  (int)MathUtil.round((((v[1] - v[0]) + 1))));
            }
         }
      }

      // Check if data selector is active, indicate values used/skipped...
      FaciesRule ruler;

      // Filter ranges are shaded only for an include rule that has a curve and at least one value.
      // ruler is assigned only once the earlier conditions pass.
      if ((this.useDataSelector) && (selected != null)
         && ((ruler = Project.getInstance().getSampleFilter()).isInclude()) && (ruler.getCurve() != null)
         && (ruler.getValueCount() > 0))
      {
         // The rebuild is lazy: it happens on the first paint after needsRefresh is set, unless a
         // rebuild is already in progress.
         if ((this.needsRefresh) && (!this.refreshing))
         {
            this.rebuildInputRanges();
         }

         if ((this.inputRanges != null) && (!this.inputRanges.isEmpty()))
         {
            int[] yActual = new int[2];
            double[] v;

            for (int i = 0; i < this.inputRanges.size(); i++)
            {
               v = (double[])this.inputRanges.get(i);

               if ((LasUtils.allFinite(v)) && (v[0] <= range[1]) && (v[1] >= range[0]))
               {
                  // Each interval is cut to the window before converting, so its ends map inside
                  // the track.
                  double t = Math.max(v[0], range[0]);
                  double b = Math.min(v[1], range[1]);

                  yActual[0] = Math.max(top, yText + (int)MathUtil.round(((t - range[0]) * pixPerUnit)));
                  yActual[1] = Math.min(yText + height, yText + (int)MathUtil.round(((b - range[0]) * pixPerUnit)));

                  g2d.setColor(DisplayConstants.ROSE_PALE);

                  g2d.fillRect(minX, yActual[0], (maxX - minX) + 1, (yActual[1] - yActual[0]) + 1);
               }
            }
         }
      }

      if ((hasFocus) && (LasUtils.isFiniteValue(this.hoverDepth)))
      {
         // Depth under the pointer with one decimal, right-aligned at left. It is drawn only if
         // its baseline stays inside the track.
         String test = DisplayConstants.ONE_DECIMAL_FORMAT.format(this.hoverDepth);
         int finalY = yText + (int)MathUtil.round((this.hoverDepth - range[0]) * pixPerUnit);

         if ((top <= finalY) && ((finalY + yOffs) < (top + height)))
         {
            g2d.setColor(Color.black);

            g2d.drawString(test, left - metrics.stringWidth(test) + 1, finalY + yOffs);
         }

         // The exclusion band is recorded even when the label is not drawn. It is shrunk by 3 px
         // at each end, so labels that only touch it still appear.
         yLblUpper = (finalY - yOffs) + 3;
         yLblLower = (finalY + yOffs) - 3;
      }

      if ((this.showDepthLabels) && (!Project.getInstance().getMarkers().isEmpty()))
      {
         if ((this.labelBounds != null) && (!this.labelBounds.isEmpty()))
         {
            // Old spans are dropped each pass so marker positions from a previous window do not
            // block tick labels.
            this.labelBounds.clear();
         }

         List ds = (selected == null) ? null : selected.getMarkers();

         if ((ds != null) && (!ds.isEmpty()))
         {
            Font oldFont = g2d.getFont();

            // The small marker font is rebuilt only when its size no longer equals 9 plus the
            // current font offset.
            if ((this.smallFont == null) || (this.smallFont.getSize() != (9 + MainApp.getInstance().getMainFrame()
               .getFontOffset())))
            {
               this.smallFont = oldFont.deriveFont(9.0F + MainApp.getInstance().getMainFrame().getFontOffset());
            }

            FontMetrics markerMetrics = g2d.getFontMetrics(this.smallFont);

            int markerOffs = markerMetrics.getAscent() / 2;
            g2d.setFont(this.smallFont);
            g2d.setColor(Color.gray);

            WellCurveRef m;
            double x;
            int yMarker;
            int xText;

            for (int i = 0; i < ds.size(); i++)
            {
               m = (WellCurveRef)ds.get(i);

               // Only markers whose type is displayed and whose start depth lies in the window get
               // a line.
               if ((m != null) && (m.type != null) && (m.type.isDisplay()))
               {
                  x = m.start;

                  if ((range[0] <= x) && (x <= range[1]))
                  {
                     yMarker = top + (int)MathUtil.round(((x - range[0]) * pixPerUnit));

                     g2d.drawLine(minX, yMarker, maxX, yMarker);

                     if (this.labelBounds == null)
                     {
                        this.labelBounds = Collections.synchronizedList(new ArrayList());
                     }

                     // The line is always drawn, but the name only outside the hover band. Only
                     // names that are drawn add a span to labelBounds.
                     if ((((yMarker + markerOffs) < yLblUpper) || ((yMarker - markerOffs) > yLblLower)))
                     {
                        this.labelBounds.add(new int[] { yMarker - markerOffs, yMarker + markerOffs });

                        xText = markerMetrics.stringWidth(m.name);

                        g2d.drawString(m.name, left - xText + 1, yMarker + yOffs);
                     }
                  }
               }
            }

            g2d.setFont(oldFont);
         }
      }

      // Ticks are drawn only for a finite step above 0.5.
      if ((IniFile.isFinite(tInc)) && (tInc > 0.5))
      {
         // Starts at the first multiple of tInc at or above the window top and runs one step past
         // the bottom. Each major draws the nine minors above it, so the extra step fills the last
         // interval. Example: range {1003, 1047} and step 10 give majors 1010 to 1050, and 1050
         // supplies minors 1041 to 1049.
         double curVal = (Math.ceil((range[0] / tInc)) * tInc);
         String test;
         int yMajor;
         int yPrev;
         int yPrev2;

         Color test2;

         test2 = Color.lightGray;

         int lblLower;
         int lblUpper;

         while (curVal <= (range[1] + tInc))
         {
            test = DisplayConstants.ONE_DECIMAL_FORMAT.format(curVal);

            yPrev = yText + (int)MathUtil.round((curVal - range[0]) * pixPerUnit);
            yPrev2 = yPrev;

            lblUpper = yPrev - yOffs;
            lblLower = yPrev + yOffs;

            g2d.setColor(test2);

            if ((top <= yPrev) && (yPrev <= (top + height)))
            {
               g2d.drawLine(minX, yPrev, maxX, yPrev);
            }

            boolean skip = false;

            g2d.setColor(test2);

            // Minor ticks are short marks at both edges, 4 px long, except the middle (fifth) one,
            // which is 10 px.
            for (int k = 1; k <= 9; k++)
            {
               yPrev2 = yText + (int)MathUtil.round(((curVal - (hiInc * k)) - range[0]) * pixPerUnit);

               if ((top <= yPrev2) && (yPrev2 < (top + height)))
               {
                  yMajor = 4;

                  if (k == 5)
                  {
                     yMajor = 10;
                  }
                  g2d.drawLine(minX, yPrev2, minX + yMajor, yPrev2);
                  g2d.drawLine(maxX - yMajor, yPrev2, maxX, yPrev2);
               }
            }

            // A tick label overlapping any marker label span drawn this pass is suppressed.
            if (this.labelBounds != null)
            {
               for (int i = 0; i < this.labelBounds.size(); i++)
               {
                  if (((yPrev - yOffs) <= ((int[])this.labelBounds.get(i))[1])
                     && ((yPrev + yOffs) >= ((int[])this.labelBounds.get(i))[0]))
                  {
                     skip = true;
                     break;
                  }
               }
            }

            // The label must also fit inside the track and lie wholly above or below the hover
            // band. With no band (-1), any label at or below the top edge passes.
            if ((!skip) && (top <= yPrev) && ((yPrev + yOffs) < (top + height))
               && ((lblLower < yLblUpper) || (lblUpper > yLblLower)))
            {
               g2d.setColor(Color.black);

               g2d.drawString(test, left - metrics.stringWidth(test) + 1, yPrev + yOffs);
            }

            curVal += tInc;
         }
      }
   }

   /**
    * Draws the well name at the top, then one row per curve that has data. Each row gets a colored
    * line with the curve name centered over the track, plus value-range labels just below it.
    */
   private void drawCurveLabels(Graphics2D g2d)
   {
      if ((this.curves != null) && (!this.curves.isEmpty()))
      {
         Font oldFont = g2d.getFont();

         if ((this.labelFont == null) || (this.labelFont.getSize() != (10 + MainApp.getInstance().getMainFrame()
            .getFontOffset())))
         {
            this.labelFont = oldFont.deriveFont(10.0F + MainApp.getInstance().getMainFrame().getFontOffset());
         }

         g2d.setFont(this.labelFont);

         FontMetrics fontMetrics = g2d.getFontMetrics();
         Color oc = g2d.getColor();
         Color tc = g2d.getColor();
         Stroke os = g2d.getStroke();
         // The well name appears only when well names are shown; it then sets headerHeight, which
         // pushes the curve rows down.
         String wellName = (this.showWellNames) ? this.getCurveName() : null;
         int wellWidth = (LasUtils.isEmpty(wellName) ? 0 : fontMetrics.stringWidth(wellName));

         this.headerHeight = (LasUtils.isEmpty(wellName) ? 0 : fontMetrics.getAscent());

         CurveVersion curve = null;
         int xLbl = this.depthSlider.getX() + this.depthSlider.getWidth();
         int xLbl2 = this.curveView.getX() + this.curveView.getWidth();

         int ah = fontMetrics.getAscent();
         int hgt = fontMetrics.getAscent() + fontMetrics.getDescent();
         int yOffs = 10;

         int[] labelWidths = new int[4];

         if (LasUtils.hasText(wellName))
         {
            int x = Math.max(0, (this.getWidth() - wellWidth) / 2);
            int y = this.headerHeight;

            g2d.setColor(Color.black);

            g2d.drawString(wellName, x, y);
         }

         // One extra pixel separates the rows from the well name when there is one.
         int yRem = (this.headerHeight > 0) ? 1 : 0;

         for (int i = 0; i < this.curves.size(); i++)
         {
            if (((curve = (CurveVersion)this.curves.get(i)) != null) && (curve.hasData()))
            {
               Color c2 = null;
               // Row baseline: headerHeight + gap + rowHeight * i + 10. Example: headerHeight 12,
               // gap 1, rowHeight 15 give 23 for the first row and 38 for the second.
               int y = this.headerHeight + yRem + (this.rowHeight * i) + yOffs;

               if (this.colorCache == null)
               {
                  this.colorCache = new Hashtable();
               }

               // The twice-darkened text color is computed once per distinct curve color and then
               // reused from the cache.
               if (!this.colorCache.containsKey(this.curveView.getColor2(curve)))
               {
                  c2 = this.curveView.getColor2(curve).darker().darker();

                  this.colorCache.put(this.curveView.getColor2(curve), c2);
               }
               else
               {
                  c2 = (Color)this.colorCache.get(this.curveView.getColor2(curve));
               }

               // With well names shown, the label is the well curve's name when it has fewer than
               // two children, else getCurvePlusName. Without well names, it is the curve's
               // display name.
               String label = (this.showWellNames) ? ((curve.getWellCurve().countChildrenCount() < 2)
                  ? curve.getWellCurve().getName()
                  : curve.getCurvePlusName()) : curve.getDisplayName();

               // Draw curve label in track...
               if ((label != null) && (label.length() > 0))
               {
                  int w = fontMetrics.stringWidth(label);
                  int x = this.curveView.getX() + (this.curveView.getWidth() / 2) - (w / 2);
                  int h = y;

                  // For the curve highlighted from the header, white rectangles clear the strips
                  // and the label box before redrawing, giving it a plain backdrop.
                  if (curve == this.curveView.getSelected())
                  {
                     g2d.setColor(Color.white);

                     // Erase line, format leads here...
                     g2d.fillRect(xLbl, h - 2, x - (xLbl + 2), 5);

                     g2d.fillRect(x - 1, h - (3 + (ah / 2)), w + 2, hgt + 2);

                     // Erase line, format trails here...
                     g2d.fillRect(x + w + 2, h - 2, xLbl2 - (x + w + 2), 5);
                  }

                  // The line runs from the slider's right edge to 2 px before the label, and again
                  // from 2 px after the label to the track's right edge.
                  g2d.setColor(this.curveView.getColor2(curve));
                  g2d.drawLine(xLbl, h, x - 2, h);
                  g2d.drawLine(x + w + 2, h, xLbl2, h);

                  g2d.setColor(c2);
                  g2d.drawString(label, x, h + (ah / 2) - 3);
               }

               // The first two labels from getLabels go to the left and right ends. For a reversed
               // curve, label 1 goes on the left and label 0 on the right.
               String[] lbls = this.curveView.getLabels(curve);

               if (lbls != null)
               {
                  g2d.setColor(c2);

                  for (int j = 0; j < lbls.length; j++)
                  {
                     labelWidths[j] = fontMetrics.stringWidth(lbls[j]);
                  }

                  // Both labels are inset 15 % of the view width from their edge, then moved
                  // outward by at most 4 px. Example: width 200 places the left label near x + 30
                  // and the right one right-aligned near x + 170.
                  int r1Offset = (int)MathUtil.round(0.15 * this.curveView.getWidth());
                  int r2Offset = (int)MathUtil.round(0.15 * this.curveView.getWidth());

                  int r1Index = (curve.isReversed()) ? 1 : 0;
                  int r1Offs = Math.min(4, labelWidths[r1Index] / 2);

                  g2d.drawString(lbls[r1Index], this.curveView.getX() + r1Offset - r1Offs, y + ah - 1);

                  int r2Index = (!curve.isReversed()) ? 1 : 0;
                  int r2Offs = Math.min(4, labelWidths[r2Index] / 2);

                  g2d.drawString(lbls[r2Index],
                     this.curveView.getX() + this.curveView.getWidth() + r2Offs - r2Offset - labelWidths[r2Index], y
                        + ah - 1);
               }
            }
         }

         g2d.setStroke(os);
         g2d.setColor(oc);
         g2d.setFont(oldFont);
      }
   }

   @Override
   public final void paintChildren(Graphics g)
   {
      // Without curves the slider, buttons and series view are not painted, leaving only the
      // title.
      if ((this.curves != null) && (!this.curves.isEmpty()))
      {
         super.paintChildren(g);
      }
   }

   /**
    * Sets the header row height from the curve count. Example: font offset 0, three curves and
    * well names shown give 15 * 3 - 3 + 20 = 62 px. Layout and repaint run only when the height
    * differs, so repeated paints with the same count cause no relayout.
    */
   private void updatePanelHeight()
   {
      if (this.layout != null)
      {
         int n = (this.curves == null) ? 0 : this.curves.size();

         this.rowHeight = 15 + MainApp.getInstance().getMainFrame().getFontOffset();

         int h = (this.rowHeight * n) - 3 + (this.showWellNames ? 20 : 0);

         if (this.layout.getRowHeight(0) != h)
         {
            this.layout.setRowValue(0, h);

            this.revalidate();
            this.repaint();
         }
      }
   }

   private void repaintHeader()
   {
      // Repaints only the header row, for example after the highlighted curve changes.
      this.repaint(0, 0, this.getWidth(), this.layout.getRowHeight(0));
   }

   public final void repaintAll()
   {
      // An immediate repaint of the whole panel plus delayed repaints of the panel and its parent.
      // The panel must already have a parent.
      this.revalidate();
      this.repaint(0, 0, this.getWidth(), this.getHeight());
      this.repaint(100);
      this.getParent().repaint(250);
   }

   /**
    * Rebuilds the sample-filter intervals for the current well from the rule's input series, then
    * sorts them and merges overlaps. Any exception is logged, and refreshing is reset in finally
    * so later rebuilds are not blocked.
    */
   private void rebuildInputRanges()
   {
      if ((this.needsRefresh) && (!this.refreshing))
      {
         try
         {
            this.refreshing = true;

            Well selected = this.getSelectedCurve();
            FaciesRule ruler = Project.getInstance().getSampleFilter();

            if ((selected != null) && (ruler.isInclude()) && (ruler.getCurve() != null) && (ruler.getValueCount() > 0))
            {
               if ((this.inputRanges != null) && (!this.inputRanges.isEmpty()))
               {
                  this.inputRanges.clear();
               }

               CurveVersion in = null;

               if ((ruler.isInclude()) && (ruler.getCurve() != null) && (ruler.getValueCount() > 0))
               {
                  in = ruler.getCurve().getSeries(selected, "{Input}");

                  if ((in != null) && (in.hasData()))
                  {
                     // addRanges appends to the cleared list, or creates one when inputRanges is
                     // still null.
                     this.inputRanges = addRanges(this.inputRanges, in, ruler, false);
                  }
               }

               if ((this.inputRanges != null) && (!this.inputRanges.isEmpty()))
               {
                  if (this.inputRanges.size() > 1)
                  {
                     // The list is sorted with ValueComparator(0) before merging, because the
                     // merge below only compares neighbours.
                     Collections.sort(this.inputRanges, new ValueComparator(0));
                  }

                  double[] v1, v0;

                  // Merge overlapping or touching ranges...
                  for (int i = this.inputRanges.size() - 1; i > 0; i--)
                  {
                     v1 = (double[])this.inputRanges.get(i);
                     v0 = (double[])this.inputRanges.get((i - 1));

                     if ((v1[1] >= (v0[0] - ULP_TOLERANCE)) && (v1[0] <= (v0[1] + ULP_TOLERANCE)))
                     {
                        v0[1] = Math.max(v0[1], v1[1]);

                        this.inputRanges.remove(i);
                     }
                  }
               }

               // Cleared only when the filter was active, so an inactive filter leaves the flag
               // set for a later rebuild.
               this.needsRefresh = false;
            }

            this.repaint();
         }
         catch (Exception ex)
         {
            AppLog.logException("\"{WZ[!}?U*>ozi#sy:@`_K dF/d`{Szls54Qn%s'.vo(C<O", ex);
         }
         finally
         {
            this.refreshing = false;
         }
      }
   }

   /**
    * Scans the well curve from start to stop depth by its step and turns each run of samples the
    * rule accepts into one {top, bottom} interval, padded by a quarter step at each end. Example:
    * step 0.5 with 100.0, 100.5 and 101.0 accepted but 101.5 rejected gives {99.875, 101.125}. The
    * result is the given list, a new one when it was null, or null when nothing matched.
    */
   private static List addRanges(List targetList, CurveVersion curve, FaciesRule ruler, boolean invertRuler)
   {
      double v, v0 = Double.NaN, v1 = Double.NaN;

      if ((curve != null) && (curve.hasData()) && (curve.getWellCurve() != null) && (ruler != null) && (ruler.isInclude()))
      {
         double slc = curve.getWellCurve().getStartDepth();
         double sp = curve.getWellCurve().getStopDepth();
         double m = curve.getWellCurve().getDepthStep();

         // ULP_TOLERANCE lets the stop depth itself be sampled despite floating-point drift in
         // curZ.
         for (double curZ = slc; curZ < (sp + ULP_TOLERANCE); curZ += m)
         {
            v = curve.interpolateY(curZ);

            if (ruler.containsValue(v))
            {
               if (LasUtils.isFiniteValue(v0))
               {
                  v1 = curZ + (m / 4d);
               }
               else
               {
                  v0 = curZ - (m / 4d);
                  v1 = curZ + (m / 4d);
               }
            }
            else
            {
               if ((LasUtils.isFiniteValue(v0)) && (LasUtils.isFiniteValue(v1)))
               {
                  if (targetList == null)
                  {
                     targetList = Collections.synchronizedList(new ArrayList());
                  }

                  targetList.add(new double[] { v0, v1 });
               }

               v0 = Double.NaN;
               v1 = Double.NaN;
            }
         }

         // A run still open at the stop depth is closed after the loop.
         if ((LasUtils.isFiniteValue(v0)) && (LasUtils.isFiniteValue(v1)))
         {
            if (targetList == null)
            {
               targetList = Collections.synchronizedList(new ArrayList());
            }

            targetList.add(new double[] { v0, v1 });
         }
      }

      return targetList;
   }

   @Override
   public final void actionPerformed(ActionEvent ev)
   {
      try
      {
         // The command is lowercased and a context message is sent without waiting before
         // dispatch. Each branch logs its own failures.
         String command = ev.getActionCommand().toLowerCase();

         MessageBuilder.of("005_Context", "M3ZoomCverListSinglePanel: " + command)
            .setRetries(-3).setSync(false).send();

         if ("format_curves".equalsIgnoreCase(command))
         {
            try
            {
               List curves = null;

               if ((this.curves != null) && (!this.curves.isEmpty())
                  && ((curves = this.curves) != null)
                  && (!curves.isEmpty()))
               {
                  this.showDialog(curves, (event) ->
                  {
                     this.revalidate();
                     this.repaint(0, 0, this.getWidth(), this.getHeight());
                     this.repaint(250);
                  });

                  this.repaintAll();
               }
            }
            catch (Exception exx)
            {
               AppLog.logException("+%`cd*'H^3Gx$r,|#CIihT)mO8^{FB]%AtLdz=X", exx);
            }
         }
         else if ("select_depths".equalsIgnoreCase(command))
         {
            try
            {
               Well selected = this.getSelectedCurve();

               if (selected != null)
               {
                  // The depth table UI is built once and reused. Its row sorter wraps the same
                  // table model, and its settings are registered under the dialog's key.
                  if (this.editTable == null)
                  {
                     this.headerLabel2 = styleLabel(new JLabel(), "t15_Lbl_CrvDisp_EditDepths", null, null);
                     this.editTable = new ChartTableModel(this, this.tableModel);
                     this.tableScroll = new JScrollPane(this.editTable);
                     this.tablePanel = new JPanel();

                     this.headerLabel2.setHorizontalAlignment(SwingConstants.CENTER);

                     this.editTable.setRowSorter(new TableRowSorter(this.tableModel));

                     MainApp.getSettings().registerTable(this.editTable, "Table", "SingleZoom_Select_Depths");

                     this.editTable.setCellSelectionEnabled(true);
                     this.editTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

                     this.tablePanel.setLayout(new BorderLayout());

                     this.tablePanel.add(BorderLayout.NORTH, this.headerLabel2);
                     this.tablePanel.add(BorderLayout.CENTER, this.tableScroll);
                  }

                  // The header names the well by its display name when it is a MergedWell, else by
                  // its preferred name.
                  String wellName = (selected instanceof MergedWell) ? ((MergedWell)selected).getDisplayName()
                     : selected.getPreferredName();

                  this.headerLabel2.setText(formatAlt("t15_Lbl_CrvDisp_EditWellDepths_text", wellName));

                  JDialog dlg = MainApp.getInstance().getMainFrame()
                     .showContentDialog("SingleZoom_Select_Depths", translateRaw("t15_Ttl_CrvDisp_Depths"),
                        this.tablePanel, true, true);

                  // Once showContentDialog returns, the edited ranges are normalized, the panel
                  // repaints and the dialog is disposed.
                  this.tableModel.normalizeRanges();

                  this.repaintAll();

                  dlg.dispose();
               }
            }
            catch (Exception exx)
            {
               AppLog.logException("\"{WZ[!}?U*>ozi#sy:@`_K dF/gz!y3lNn4 q%,tm&A:O", exx);
            }
         }
         else if ("select_deps_all".equalsIgnoreCase(command))
         {
            selectAllDepths(true);
         }
         else if ("select_deps_none".equalsIgnoreCase(command))
         {
            selectAllDepths(false);
         }
      }
      catch (Exception uhe)
      {
         AppLog.logException("oiEHInk-Cw,]hWpag(.NM9mR4|>zfocvY\\1Li40bu=", uhe);
      }
   }

   /**
    * Selects or clears the whole depth range of the current well, asking for confirmation first
    * when it is partly selected. On success it refreshes the views and marks the ancestors and the
    * project as changed.
    */
   private void selectAllDepths(boolean selecting)
   {
      Well selected = this.getSelectedCurve();

      if (selected == null)
      {
         return;
      }

      // Returns early when there is nothing to do: selecting needs a gap in the selection, and
      // clearing needs an overlapping range.
      if (!(selecting ? selected.hasDepthGap() : selected.overlapsDepthRange()))
      {
         return;
      }

      int confirm = JOptionPane.OK_OPTION;

      if (selected.isPartiallySelected())
      {
         String title = translateRaw(selecting ? "t15_Ttl_CrvDisp_SelAll_Confirm" : "t15_Ttl_CrvDisp_SelNone_Confirm");
         String curveName = this.getCurveName();
         String prompt = formatAlt(selecting ? "t15_Msg_CrvDisp_SelAll_Confirm" : "t15_Msg_CrvDisp_SelNone_Confirm",
            curveName);

         confirm = MainApp.getInstance().getMainFrame().showConfirmDialog(this, prompt, title,
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      }

      // JOptionPane's YES_OPTION and OK_OPTION share the value 0, so a Yes answer passes this
      // check.
      if (confirm == JOptionPane.OK_OPTION)
      {
         if (selecting)
         {
            selected.selectFullRange();
         }
         else
         {
            selected.clearDepthRanges();
         }

         this.refreshViews();

         this.markAncestorsUnapplied();

         Project.getInstance().markChanged();
      }
   }

   @Override
   public final void stateChanged(ChangeEvent ev)
   {
      long stamp = System.currentTimeMillis();

      try
      {
         int x = this.depthSlider.getX();
         int y = this.depthSlider.getY();

         // Repaints within 10 ms only the region from the slider's top-left corner to the panel's
         // bottom-right, which covers the wedge and the track.
         this.repaint(10, x, y, this.getWidth() - x, this.getHeight() - y);
      }
      catch (Exception ex)
      {
         AppLog.logException("[U145ZWx/cwITC\\MSsy:9%Y> hbQ,SEpp1e&K^)", ex);
      }
      finally
      {
         this.lastStateChange = stamp;
      }
   }

   @Override
   public final void onCurvesChanged(List curves)
   {
      // Order matters: the header height, then the data bounds, then the slider, then the series
      // view and the table model, all see the new list. needsRefresh is set last so the next paint
      // rebuilds the filter ranges.
      this.curves = curves;

      int n = (this.curves == null) ? 0 : this.curves.size();

      this.updatePanelHeight();

      this.updateDataBounds();

      this.depthSlider.setRange(this.dataRange[0], this.dataRange[1]);
      this.depthSlider.setValues((float)this.visibleRange[0], (float)this.visibleRange[1]);

      this.formatButton.setEnabled(n > 0);

      this.curveView.setSeries(this.curves);
      this.curveView.setRange(this.visibleRange);

      if (this.showDepthButtons)
      {
         Well selected = this.getSelectedCurve();

         this.tableModel.setValueBounds(this.visibleRange[0], this.visibleRange[1]);
         this.tableModel.setRanges((selected == null) ? null : selected.getOrCreateDepthRanges());

         this.depthsButton.setEnabled((selected != null) && (this.isEditable()));
      }

      this.needsRefresh = true;

      this.revalidate();
      this.repaint();
   }

   @Override
   public final void accept(Object eventId, Object source)
   {
      try
      {
         // Both selector events mark the filter ranges stale and rebuild them at once rather than
         // waiting for the next paint.
         if (("105_Loaded_Selector_Facies".equals(eventId))
            || ("305_Data_Selector_Facies".equals(eventId)))
         {
            this.needsRefresh = true;

            this.rebuildInputRanges();
         }
      }
      catch (Exception exx)
      {
         AppLog.logException("LF\"%&KHi Th:E4M>Ddj+*uJ/pYV=>hHNT\"I;YY,Iy", exx);
      }
   }

   /**
    * Clicks, presses and releases need no action here; hover tracking comes from the motion
    * methods.
    */
   @Override
   public final void mouseClicked(MouseEvent e)
   {
   }

   @Override
   public final void mousePressed(MouseEvent e)
   {
   }

   @Override
   public final void mouseReleased(MouseEvent e)
   {
   }

   @Override
   public final void mouseEntered(MouseEvent e)
   {
      try
      {
         // Only entering the series view turns on the hover labels.
         if ((e != null) && (this.curveView.equals(e.getComponent())))
         {
            this.mouseOverView = true;
         }
      }
      catch (Exception ex)
      {
         AppLog.logException("F@{~ EBcyNb4?.G8>^d%$oD)jSZ7+P07NB4h6Is", ex);
      }
   }

   @Override
   public final void mouseExited(MouseEvent e)
   {
      try
      {
         if (e == null)
         {
            return;
         }

         // Leaving the panel itself clears the highlighted curve and repaints the header, while
         // leaving the series view turns off the hover labels.
         if (!this.curveView.equals(e.getComponent()))
         {
            this.curveView.setSelected(null);

            this.repaintHeader();

            return;
         }

         this.mouseOverView = false;
      }
      catch (Exception ex)
      {
         AppLog.logException(",&ade+(I_4Hy%s-}$DJjiU*nP9@|p6u|>0)z.Y", ex);
      }
   }

   @Override
   public final void mouseDragged(MouseEvent e)
   {
      this.updateHover(e);
   }

   @Override
   public final void mouseMoved(MouseEvent e)
   {
      this.updateHover(e);
   }

   /**
    * Over the series view, this sets the hover depth and the curve whose value at that depth lies
    * closest to the pointer. Over the panel's header, it highlights the curve row under the
    * pointer.
    */
   private void updateHover(MouseEvent e)
   {
      try
      {
         if ((e != null) && (e.getComponent() instanceof StatisticsSeries))
         {
            StatisticsSeries view = (StatisticsSeries)e.getComponent();

            this.hoverDepth = view.pixelToValue(e.getY());
            this.hoverValue = Double.NaN;

            if ((this.curves != null) && (!this.curves.isEmpty()))
            {
               // Starting wider than the view lets the first curve with a usable pixel win. A
               // strict < keeps the earlier curve on ties.
               int dx = view.getWidth() + 1000;
               int x;

               double v = Double.NaN;
               CurveVersion c = null;

               CurveVersion checkCurve;

               // Pick the curve closest to the mouse at this depth...
               for (int i = 0; i < this.curves.size(); i++)
               {
                  checkCurve = (CurveVersion)this.curves.get(i);
                  v = checkCurve.interpolateY(this.hoverDepth);

                  x = view.valueToPixel(checkCurve, v);

                  if (Math.abs(e.getX() - x) < dx)
                  {
                     c = checkCurve;
                     dx = Math.abs(e.getX() - x);
                     this.hoverValue = v;
                     this.hoverX = x;
                  }
               }

               // hoverCurve keeps its previous value when no curve qualified, while hoverValue is
               // already reset to NaN.
               if (c != null)
               {
                  this.hoverCurve = c;
               }
            }

            // Repaints a 120 px strip around the slider, where the depth labels are, and a 13 px
            // strip below it, where the value label is.
            this.repaint(this.depthSlider.getX() - 48, this.depthSlider.getY(), 120, this.depthSlider.getHeight());
            this.repaint(0, this.depthSlider.getY() + this.depthSlider.getHeight(), this.getWidth(), 13);
         }
         else if ((e != null) && (e.getComponent() == this)
            && ((this.curves != null) && (!this.curves.isEmpty())) && (e.getY() < this.layout.getRowHeight(0)))
         {
            CurveVersion selectedCurve = null;
            // Row index comes from the offset below the well name. Example: headerHeight 12,
            // rowHeight 15 and y = 30 give (30 - 13) / 15 = 1, the second curve. Integer division
            // truncates toward zero, so y = 5 gives -8 / 15 = 0, the first curve.
            int selectedIdx = (e.getY() - (this.headerHeight + ((this.headerHeight > 0) ? 1 : 0))) / this.rowHeight;

            selectedCurve = ((selectedIdx >= 0) && (this.curves.size() > selectedIdx)) ? ((CurveVersion)this.curves
               .get(selectedIdx)) : null;

            this.curveView.setSelected(selectedCurve);

            this.curveView.repaint();

            this.repaintHeader();
         }
      }
      catch (Exception ex)
      {
         AppLog.logException(" yUXY~{=S(<mxg!qw8>^]I}bD-/O$zJj@vj0oE{\"+~2M", ex);
      }
   }
}
