/*
 * Swing base panel that places a subclass-supplied track plot in the middle row of a three-row
 * table and paints depth ticks, well marker lines, mouse readouts and range labels around it.
 * setSeries and setRange push the shared two-element range into the plot and repaint. Mouse moves
 * over the plot update the cursor and hover fields, and the next paintPlots call reads them.
 * Painting draws the background first, then the plot ticks and readouts, then the labels, and only
 * when at least one series is set. paintChildren hides the plot itself while the series list is
 * empty.
 */
package app.chart;

import app.coordinator.DisplayConstants;
import app.coordinator.MainApp;
import app.coordinator.ModulusKeys;
import app.curve.CurveVersion;
import app.curve.Project;
import app.curve.Well;
import app.curve2.AppLog;
import app.curve2.LasUtils;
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
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.swing.JPanel;

public abstract class GraphPanel extends JPanel implements ModulusKeys , 
		MouseListener , MouseMotionListener
{
	/**
	 * Static, so every panel shares it; filled lazily in paintSeriesLabels so each base color's
	 * darker() is computed once.
	 */
	private static Map colorCache = 
		new HashMap(); // 颜色到其加深颜色的映射
	/**
	 * Marker types in this set are drawn even when their type is not set to display; null means no
	 * extra types.
	 */
	protected Set highlighted = null;
	protected List series = null;
	protected Font labelFont = null;
	private Font valueFont = null;
	private String[] labels = null;
	private TableLayout layout = null;
	protected TrackPanel plotArea = null;
	/**
	 * Two-element value range shared with plotArea. Index 0 maps to the plot's top edge and index
	 * 1 to its bottom edge; it starts as {0, 0}.
	 */
	protected double[] range = null;

	// 当前的鼠标移动条件
	private boolean mouseInside = false;
	/**
	 * Value under the mouse's y position, from pixelToValue; it is drawn only while the mouse is
	 * inside the plot.
	 */
	private double cursorValue = -1;
	private CurveVersion hoveredSeries = null;
	/**
	 * NaN means no series point is highlighted, which suppresses the footer readout.
	 */
	private double hoverValue = Double.NaN;
	private int hoverX = -1;

	public GraphPanel()
	{
		// 创建表格布局	
		this.layout = new TableLayout(
			this , // 父容器
			new Insets(2 , 2 , 2 , 2));
		// A 34 px header row holds the well names and range labels, the stretching row holds the
		// plot, and a 14 px footer holds the hover value.
		this.layout.addRow(28 + 6);
		this.layout.addRow(1.0);
		this.layout.addRow(14);
		this.layout.addColumn(1.0);
		this.layout.setGap(1 , 0);
		// 建立绘图区
		this.plotArea = this.createPlot(0.15 , 0.15);
		this.layout.addComponent(
			this.plotArea ,
			0 , 1 ,
			1 , 1 ,
			-4 , -4);
		// Listeners are attached to the plot, not this panel, so event coordinates are in plot
		// space; mouseEntered and mouseExited check for the plot component.
		this.plotArea.addMouseListener(this);
		this.plotArea.addMouseMotionListener(this);
		// 显示区域
		this.range = new double[2];
	}

	protected abstract TrackPanel createPlot(double left , double right);

	protected abstract void onSeriesCleared();

	protected abstract void onSeriesChanged(CurveVersion... series);

	public final void clearSeries()
	{
		if (this.series != null
			&& !this.series.isEmpty())
			this.series.clear();
		// Called even when the list is null or already empty.
		this.onSeriesCleared();
	}

	/**
	 * Null entries are dropped from the stored list, but onSeriesChanged receives the raw array
	 * including the nulls; the current range is then pushed to the plot.
	 */
	public final void setSeries(CurveVersion... series)
	{
		// 容器可自初始化
		if (this.series == null)
			this.series = Collections.synchronizedList(
				new ArrayList(3));
		this.series.clear();
		for (int i = 0 ; i < series.length ; i++)
		{
			if (series[i] != null)
				this.series.add(series[i]);
		}
		this.onSeriesChanged(series);
		this.plotArea.setRange(this.range);
		this.plotArea.repaint();
		this.revalidate();
		this.repaint();
	}

	/**
	 * Rejects input holding non-finite values or fewer than two elements. Each bound is replaced
	 * on its own when the stored bound is non-finite or differs by more than ULP_TOLERANCE, and
	 * the plot repaints only on a change. For example, {100, 200} followed by {100, 250} replaces
	 * only index 1 and returns true.
	 */
	public final boolean setRange(double[] newBounds)
	{
		boolean newRange = false;
		if (LasUtils.allFinite(newBounds)
			&& newBounds.length > 1)
		{
			if (!LasUtils.isFiniteValue(this.range[0])
				|| Math.abs(this.range[0] - 
				newBounds[0]) > ULP_TOLERANCE)
			{
				newRange = true;
				this.range[0] = newBounds[0];
			}
			if (!LasUtils.isFiniteValue(this.range[1])
				|| Math.abs(this.range[1] - 
				newBounds[1]) > ULP_TOLERANCE)
			{
				newRange = true;
				this.range[1] = newBounds[1];
			}
		}
		if (newRange)
		{
			this.plotArea.setRange(this.range);
			this.plotArea.repaint();
			this.repaint();
		}
		return newRange;
	}

	/**
	 * Returning a series with more than one point makes paintSeriesLabels draw a second, darker
	 * name line.
	 */
	protected CurveVersion getReferenceSeries() { return null; }

	/**
	 * Colour of the first series, or light gray when there is none.
	 */
	private Color getSeriesColor()
	{
		if (this.series == null
			|| this.series.isEmpty())
			return Color.lightGray;
		return this.plotArea.getColor2(
			(CurveVersion)this.series.get(0));
	}

	@Override
	public void paintComponent(Graphics g)
	{
		// Outer catch logs any painting failure so one bad frame does not propagate out of the
		// Swing paint call.
		try
		{
			// 必须首先绘制自身
			super.paintComponent(g);
			this.paintBackground(g);
			if (this.series == null
				|| this.series.isEmpty()
				|| !(g instanceof Graphics2D))
				return;
			this.plotArea.prepare();
			Graphics2D g2d = (Graphics2D)g;
			// The text antialiasing hint is saved here and restored after the labels.
			Object textAntialiasing = g2d
				.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			try
			{
				// Separate try, so the labels are still drawn when tick or marker painting fails.
				this.paintPlots(g2d);
			}
			catch (Exception ex) 
			{
				AppLog.logException("QK470b#No&Z&qF+lU&wGMAK4-E`Y~" , ex);
			}
			this.paintSeriesLabels((Graphics2D)g);
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				textAntialiasing);
		}
		catch (Exception ex) 
		{ AppLog.logException("2,twpCc/Pf;fR'kM6fX(.\">~Dn\"5y7+_" , ex); }
	}

	// 绘制刻度线、标记线以及鼠标所指的数值
	private void paintPlots(Graphics2D g2d)
	{
		if (this.series == null
			|| this.series.isEmpty()
			|| !LasUtils.allFinite(this.range))
			return;
		int left = this.plotArea.getX();
		int right = this.plotArea.getX() + this.plotArea.getWidth() - 1;
		double[] range = this.range;
		boolean showHover = this.mouseInside;
		Color color = g2d.getColor();
		Font font = g2d.getFont();
		// Re-derived whenever the frame's font offset changes; the size is 10 plus that offset.
		if (this.valueFont == null
			|| this.valueFont.getSize() != 10 + 
			MainApp.getInstance().getMainFrame().getFontOffset())
			this.valueFont = font.deriveFont(
				10.0f + MainApp.getInstance().getMainFrame().getFontOffset());
		g2d.setFont(this.valueFont);
		double verSpacing = Math.abs(range[1] - range[0]);
		// Pixels per value unit: a range of 1000..1100 on a 500 px plot gives dU = 5.
		double dU = this.plotArea.getHeight() / verSpacing;
		double tickUnit = MathUtil.niceStep(verSpacing);
		// Minor ticks split each major step into ten.
		double tickInc = tickUnit / 10.0;
		FontMetrics fm = g2d.getFontMetrics();
		// 字符高度的一半
		int fontOpposite = fm.getAscent() / 2;
		int top = this.plotArea.getY();
		int bottom = this.plotArea.getY() + this.plotArea.getHeight();
		int tableHeight = this.plotArea.getHeight();
		if (showHover && LasUtils.isFiniteValue(this.hoverValue))
		{
			String strText = IniFile.trimOrDefault(
				LasUtils.formatNumberWith(
					this.hoverValue , 
					false ,
					false) , "");
			Color hoverColor = this.plotArea.getColor2(this.hoveredSeries);
			int width = fm.stringWidth(strText);
			// 居中对齐, 不超出绘图区
			int x = Math.min(Math.max(
				left , left + this.hoverX - width / 2)
				, right - width);
			g2d.setColor(hoverColor);
			g2d.drawString(strText , x , bottom + 2 * fontOpposite);
		}
		// 取第一个带井信息的曲线
		Well well = null;
		if (this.series != null)
		{
			for (int i = 0 ; i < this.series.size() ; i++)
			{
				CurveVersion curve = (CurveVersion)this.series.get(i);
				if (curve == null)
					continue;
				well = curve.getAxis();
				if (well != null)
					break;
			}
		}
		List refs;
		// Marker lines are drawn only when the project has markers and the well has some, and only
		// for depths inside the range.
		if (well != null
			&& !Project.getInstance().getMarkers().isEmpty()
			&& (refs = well.getMarkers()) != null
			&& !refs.isEmpty())
		{
			g2d.setColor(Color.gray);
			for (int i = 0 ; i < refs.size() ; i++)
			{
				WellCurveRef ref = (WellCurveRef)refs.get(i);
				if (ref != null
					&& ref.type != null
					&& (ref.type.isDisplay()
					|| this.highlighted != null && this.highlighted.contains(ref.type)))
				{
					double depth = ref.start;
					if (range[0] <= depth && depth <= range[1])
					{
						// Maps a value to y: at range 1000..1100 with dU 5, a depth of 1020 lands
						// 100 px below top.
						int iY = top + (int)MathUtil.round((depth - range[0]) * dU);
						g2d.drawLine(left , iY , right , iY);
					}
				}
			}
		}
		if (IniFile.isFinite(tickUnit) && tickUnit > 0.5)
		{
			// Starts at the first multiple of tickUnit at or above range[0] and runs one step past
			// range[1]. Minor ticks sit above each major tick, so that extra step covers the last
			// partial interval. Ticks are drawn only when tickUnit is finite and above 0.5.
			for (double depth = tickUnit * Math.ceil(range[0] / tickUnit) ;
				depth <= range[1] + tickUnit ;
				depth += tickUnit)
			{
				DisplayConstants.DECIMAL_FORMAT.format(depth);
				int iY = top + (int)MathUtil.round((depth - range[0]) * dU);
				g2d.setColor(Color.lightGray);
				if (top <= iY && iY <= top + tableHeight)
					g2d.drawLine(left , iY , right , iY);
				g2d.setColor(Color.lightGray);
				// 小刻度线, 中间一条较长
				for (int iCount = 1 ; iCount <= 9 ; iCount++)
				{
					int iY2 = top + (int)MathUtil.round(
						(depth - iCount * tickInc - range[0]) * dU);
					if (top <= iY2 && iY2 < top + tableHeight)
					{
						int length = iCount == 5 ? 10 : 4;
						g2d.drawLine(left , iY2 , left + length , iY2);
						g2d.drawLine(right - length , iY2 , right , iY2);
					}
				}
			}
		}
		// The cursor value is drawn on a white box at the left edge, centered on the cursor y, and
		// skipped when it would cross the bottom.
		if (showHover && LasUtils.isFiniteValue(this.cursorValue))
		{
			// 显示鼠标所在位置的深度
			String strText = IniFile.trimOrDefault(
				DisplayConstants.DECIMAL_FORMAT.format(this.cursorValue) , "");
			int width = fm.stringWidth(strText);
			int iY = top + (int)MathUtil.round((this.cursorValue - range[0]) * dU);
			if (top <= iY && iY + fontOpposite < bottom)
			{
				g2d.setColor(Color.white);
				g2d.fillRect(left , iY - fontOpposite , width , 2 * fontOpposite);
				g2d.setColor(Color.black);
				g2d.drawString(strText , left , iY + fontOpposite);
			}
		}
		// Restores the caller's colour and font so later painting is unaffected.
		g2d.setColor(color);
		g2d.setFont(font);
	}

	/**
	 * Paints a white fill and a gray border over the plot bounds even when there is no series.
	 */
	protected void paintBackground(Graphics g)
	{
		Color gc = g.getColor();
		g.setColor(Color.white);
		g.fillRect(
			this.plotArea.getX() ,
			this.plotArea.getY() ,
			this.plotArea.getWidth() ,
			this.plotArea.getHeight());
		g.setColor(Color.gray);
		g.drawRect(
			this.plotArea.getX() ,
			this.plotArea.getY() ,
			this.plotArea.getWidth() - 1 ,
			this.plotArea.getHeight() - 1);
		g.setColor(gc);
	}

	protected void paintSeriesLabels(Graphics2D g2d)
	{
		// 无数据不显示
		if (this.series == null
			|| this.series.isEmpty())
			return;
		Font font = g2d.getFont();
		if (this.labelFont == null
			|| this.labelFont.getSize() != 10 + 
			MainApp.getInstance().getMainFrame().getFontOffset())
			this.labelFont = font.deriveFont(
				10.0f + MainApp.getInstance().getMainFrame().getFontOffset());
		g2d.setFont(this.labelFont);
		FontMetrics fm = g2d.getFontMetrics();
		Color color = g2d.getColor();
		Color plotColor = g2d.getColor();
		Stroke polyLine = g2d.getStroke();
		CurveVersion ref = this.getReferenceSeries();
		// When a multi-point reference series exists, the first series' name moves up to one
		// ascent and the reference name takes the second line.
		boolean diffLabels = ref != null 
			&& ref.getPointCount() > 1;
		// 显示井名
		String wellName = this.series != null 
			&& !this.series.isEmpty()
			? ((CurveVersion)this.series.get(0)).
				getWellCurve().getName() : null;
		if (LasUtils.hasText(wellName))
		{
			g2d.setColor(this.getSeriesColor());
			// 居中对齐
			int textX = (this.getWidth() - 
				fm.stringWidth(IniFile.trimOrDefault(wellName , ""))) / 2;
			g2d.drawString(wellName ,
				textX , (diffLabels ? 1 : 2) * fm.getAscent());
		}
		// 显示范围
		String[] texts = null;
		if (this.series != null
			&& !this.series.isEmpty())
		{
			CurveVersion first = (CurveVersion)this.series.get(0);
			// At least two labels are required. For a reversed plot they are swapped into the
			// reusable labels array so the left text still matches the top-left end.
			String[] plotLabels = this.plotArea.getLabels(first);
			// 这里要求存在两个标签
			if (plotLabels != null
				&& plotLabels.length >= 2)
			{
				if (this.plotArea.isReversed(first))
				{
					// 显示反向标签(逆序)
					if (this.labels == null
						|| this.labels.length < 2)
						this.labels = new String[2];
					this.labels[0] = plotLabels[1];
					this.labels[1] = plotLabels[0];
					texts = this.labels;
				}
				else
					texts = plotLabels;
			}
		}
		if (texts != null)
		{
			g2d.setColor(this.getSeriesColor());
			int[] widths = new int[texts.length];
			for (int si = 0 ; si < texts.length ; si++)
			{
				widths[si] = fm.stringWidth(IniFile.trimOrDefault(texts[si] , ""));
			}
			// With a plot width of 200, startX is 30. The left label starts 30 px in from the
			// plot's left edge and the right label ends 30 px in from its right edge, each pushed
			// outward by min(4, half its width). Both baselines sit just above the plot.
			int startX = (int)MathUtil.round(
				0.15 * this.plotArea.getWidth());
			int endX = (int)MathUtil.round(
				0.15 * this.plotArea.getWidth());
			int minSuffixOffset = Math.min(
				4, widths[0] / 2);
			g2d.drawString(
				IniFile.trimOrDefault(texts[0] , "")
				, this.plotArea.getX() + startX - minSuffixOffset
				, this.plotArea.getY() - fm.getDescent() / 2);
			minSuffixOffset = Math.min(
				4, widths[1] / 2);
			// 右对齐
			g2d.drawString(
				IniFile.trimOrDefault(texts[1] , "")
				, this.plotArea.getX() + this.plotArea.getWidth()
					+ minSuffixOffset - endX - widths[1]
				, this.plotArea.getY() - fm.getDescent() / 2);
		}
		// 参考曲线的名称用加深的颜色显示
		if (diffLabels)
		{
			// The reference name uses the darker shade of its plot colour, taken from the shared
			// cache.
			plotColor = (Color)colorCache.computeIfAbsent(
				this.plotArea.getColor2(ref) ,
				(Function<Color , Color>)baseColor -> baseColor.darker());
			String wellName2 = ref.getWellCurve().getName();
			if (LasUtils.hasText(wellName2))
			{
				g2d.setColor(plotColor);
				// 居中对齐
				int textX = (this.getWidth() - 
					fm.stringWidth(IniFile.trimOrDefault(wellName2 , ""))) / 2;
				g2d.drawString(wellName2 ,
					textX , 2 * fm.getAscent());
			}
		}
		// 恢复工作线笔
		g2d.setStroke(polyLine);
		g2d.setColor(color);
		g2d.setFont(font);
	}

	// 没有数据就不需要绘制子组件
	@Override
	public void paintChildren(Graphics g)
	{
		if (this.series != null
			&& !this.series.isEmpty())
			super.paintChildren(g);
	}

	/**
	 * Bounds-checked varargs access that returns null for a null array, a negative index or an
	 * index past the end.
	 */
	protected static Object argumentAt(int index, Object... arguments)
	{
		if (arguments != null
			&& index >= 0
			&& index < arguments.length)
			return arguments[index];
		return null;
	}

	@Override
	public void mouseClicked(MouseEvent e) {}

	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {}

	@Override
	public void mouseEntered(MouseEvent me)
	{
		try
		{
			// Only events from the plot component toggle the inside flag that paintPlots uses to
			// show readouts.
			if (me != null
				&& this.plotArea.equals(me.getComponent()))
				this.mouseInside = true;
		}
		catch (Exception ex) 
		{ AppLog.logException("& hkd7W#DZ/ZFz_A*1ma'fm%xj?l S" , ex); }
	}

	@Override
	public void mouseExited(MouseEvent me)
	{
		try
		{
			if (me != null
				&& this.plotArea.equals(me.getComponent()))
				this.mouseInside = false;
		}
		catch (Exception ex) 
		{ AppLog.logException("d^GJCu6a#9m9%Y> hoL@eELm_XJ]2" , ex); }
	}

	@Override
	public void mouseDragged(MouseEvent me)
	{
		this.updateHover(me);
	}

	@Override
	public void mouseMoved(MouseEvent me)
	{
		this.updateHover(me);
	}

	/**
	 * Converts the mouse y to a value, then interpolates each series at that value and maps the
	 * result to x. The series with the smallest horizontal distance wins, and on a tie the earlier
	 * one is kept because the test is strict. For example, with the mouse at x 100 and series at
	 * 90 and 130, the first is chosen with dx 10. hoveredSeries keeps its old value when no series
	 * exists, but hoverValue is NaN then.
	 */
	private void updateHover(MouseEvent me)
	{
		try
		{
			if (me == null
				|| !(me.getComponent() instanceof TrackPanel))
				return;
			TrackPanel tp = 
				(TrackPanel)me.getComponent();
			this.cursorValue = tp.pixelToValue(me.getY());
			// 默认无高亮
			this.hoverValue = Double.NaN;
			CurveVersion highlight = null;
			// 取得水平方向最接近鼠标的曲线点
			if (this.series != null
				&& !this.series.isEmpty())
			{
				// Starts above any possible in-plot distance, so the first non-null series always
				// becomes the candidate.
				int minDistance = 
					tp.getWidth() + 1000;
				for (int i = 0 ;
					i < this.series.size() ; i++)
				{
					CurveVersion curve = (CurveVersion)this.series.get(i);
					if (curve == null)
						continue;
					double value = curve.interpolateY(this.cursorValue);
					int x = tp.valueToPixel(curve , value);
					int dx = Math.abs(me.getX() - x);
					if (dx < minDistance)
					{
						minDistance = dx;
						highlight = curve;
						this.hoverValue = value;
						this.hoverX = x;
					}
				}
				if (highlight != null)
					this.hoveredSeries = highlight;
			}
			// Repaints on every move so the readouts follow the mouse.
			this.repaint();
		}
		catch (Exception ex) 
		{ AppLog.logException("'!ile8X$E[0[G{`B+-M\"xHh>th.mCy )|0T" , ex); }
	}

}
