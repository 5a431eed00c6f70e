/*
 * Base panel that plots up to three series per sample row as polylines, in dark green, red and
 * blue, over a background. Subclasses provide scaleValue, which turns a raw value into axis units.
 * paint and paintBackground then map axis units to pixels as (maxValue - scaled) times pixels per
 * unit, so maxValue sits at the top. setValueRange, setSamples and setBand only store state, and
 * the next paint uses it. cachedBounds is a Rectangle shared by paint, paintBackground and
 * subclasses, and its origin is reset to 0,0 so drawing uses the panel's own coordinates.
 */
package app.chart;

import app.coordinator.DisplayConstants;
import app.coordinator.MainApp;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.memory.MathUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

import javax.swing.JPanel;

public abstract class SampleGraphPanel extends JPanel
{
	protected Rectangle cachedBounds = null;
	private BasicStroke stroke = null;
	protected double maxValue = 1.0d;
	protected double minValue = 0.0d;
	/**
	 * Band limits are in raw units, and NaN in either one gives a plain white background.
	 */
	private double bandLow = Double.NaN;
	private double bandHigh = Double.NaN;
	protected int sampleCount = 0;
	/**
	 * Held as given. Each row is one sample, and paint reads its entries 0 to 2 as the three
	 * series.
	 */
	private double[][] samples = null;

	public SampleGraphPanel(double maxValue , double minValue)
	{
		// Non-finite arguments keep the defaults of 1 and 0. setValueRange likewise keeps the
		// previous value.
		if (LasUtils.isFiniteValue(maxValue))
			this.maxValue = maxValue;
		if (LasUtils.isFiniteValue(minValue))
			this.minValue = minValue;
		this.bandLow = Double.NaN;
		this.bandHigh = Double.NaN;
	}

	public final void setValueRange(double maxValue , double minValue)
	{
		if (LasUtils.isFiniteValue(maxValue))
			this.maxValue = maxValue;
		if (LasUtils.isFiniteValue(minValue))
			this.minValue = minValue;
	}

	public final void setSamples(int sampleCount , double[][] samples)
	{
		this.sampleCount = sampleCount;
		this.samples = samples;
	}

	public final void setBand(double bandLow , double bandHigh)
	{
		this.bandLow = bandLow;
		this.bandHigh = bandHigh;
	}

	protected abstract double scaleValue(double value);

	@Override
	public void paint(Graphics g)
	{
		Color color = g.getColor();
		try
		{
			this.paintBackground(g);
			Graphics g2 = g;
			this.cachedBounds = this.getBounds(this.cachedBounds);
			this.cachedBounds.x = 0;
			this.cachedBounds.y = 0;
			Rectangle bounds = this.cachedBounds;
			// Horizontal pixel step between samples. The floor of 1 avoids dividing by zero for
			// counts 0 or 1. Example: width 102 and 11 samples give 100 / 10 = 10 px.
			double horWidth = (bounds.width - 2) / 
				Math.max(1.0d , this.sampleCount - 1);
			// Pixels per axis unit. Example: height 102 and range 0 to 2 give 50 px per unit.
			double verWidth = (bounds.height - 2) / (this.maxValue - this.minValue);
			// 要求是二维数组
			if (this.samples != null
				&& this.samples.length > 1
				&& this.sampleCount > 1)
			{
				double y1 = 0;
				double x1 = 0;
				Stroke oStroke = null;
				if (g2 instanceof Graphics2D)
				{
					Graphics2D g2d = (Graphics2D)g2;
					oStroke = g2d.getStroke();
					// 不小于0.01像素
					double dMaxWidth = Math.max(0.01 , 
						(1.0 + MainApp.getInstance().getMainFrame().getFontOffset() * 0.2));
					// The cached stroke is reused unless the wanted width differs by more than
					// 10%. Example: wanted 1.4 with cached 1.3 differs by 0.1, which is within
					// 0.14, so it is kept.
					if (this.stroke == null
						|| Math.abs((dMaxWidth - this.stroke.getLineWidth())) > 
						(dMaxWidth * 0.1))
						this.stroke = new BasicStroke((float)dMaxWidth);
					g2d.setStroke(this.stroke);
				}
				Color[] oldColors = new Color[] {
					Color.green.darker() , Color.red , Color.blue
				};
				// 绘制全部曲线
				for (int cv = 0 ; cv < oldColors.length ; cv++)
				{
					boolean firstPoint = true;
					x1 = 0;
					y1 = 0;
					g2.setColor(oldColors[cv]);
					for (int i = 0 ; i < 
						Math.min(this.samples.length , this.sampleCount); i++)
					{
						double[] sampleData = this.samples[i];
						// Skipped rows do not reset firstPoint, so the line joins the neighbouring
						// drawn points across the gap.
						if (!LasUtils.allFinite(sampleData))
							continue;
						// Offset of 1 keeps the first point off the left border.
						double x2 = 1 +
							bounds.x + horWidth * i;
						// Example: range 0 to 2 at 50 px per unit with a scaled value of 0.5 gives
						// y = 50 × 1.5 = 75.
						double y2 = bounds.y + verWidth * 
							(this.maxValue - this.scaleValue(sampleData[cv]));
						if (firstPoint)
							firstPoint = false;
						else
							g2.drawLine((int)Math.round(x1) , (int)Math.round(y1) , 
								(int)Math.round(x2) , (int)Math.round(y2));
						x1 = x2;
						y1 = y2;
					}
				}
				if (g2 instanceof Graphics2D)
					((Graphics2D)g2).setStroke(oStroke);
			}
		}
		catch (Exception ex) 
		{ AppLog.logException("C=&E*kUuXKaqDye:~`Iyk;A5p" , ex); }
		// Restored even when drawing failed, because the catch above only logs.
		g.setColor(color);
	}

	/**
	 * Fills the background in three bands split at bandLow and bandHigh, or fills it white when
	 * either band limit is not finite, and then draws the black border.
	 */
	protected void paintBackground(Graphics g)
	{
		this.cachedBounds = this.getBounds(this.cachedBounds);
		this.cachedBounds.x = 0;
		this.cachedBounds.y = 0;
		Graphics g2 = g;
		Rectangle bounds = this.cachedBounds;
		{
			Color[] oldColors = new Color[] {
				DisplayConstants.LIME_PALE ,
				DisplayConstants.CREAM ,
				DisplayConstants.ROSE_PALE
			};
			// 有区间时分三段绘制背景
			if (LasUtils.isFiniteValue(this.bandLow)
				&& LasUtils.isFiniteValue(this.bandHigh))
			{
				int verWidth = bounds.height - 2;
				double i = (double)verWidth /
					(this.maxValue - this.minValue);
				int y11 = 0;
				int y21 = 0;
				y11 = (int)MathUtil.round(bounds.y + i *
					(this.maxValue - SampleGraphPanel.this.scaleValue(this.bandLow)));
				y21 = (int)MathUtil.round(bounds.y + i *
					(this.maxValue - SampleGraphPanel.this.scaleValue(this.bandHigh)));
				// When bandHigh plots above bandLow (smaller y), the two y values are swapped and
				// bDescent is set. The area above the band then gets ROSE_PALE and the area below
				// gets LIME_PALE; otherwise the two are reversed.
				boolean bDescent = false;
				if (y21 < y11)
				{
					bDescent = true;
					int temp = y11;
					y11 = y21;
					y21 = temp;
				}
				int y12 = 0;
				// 限制在边界之内
				y12 = Math.min(Math.max(
					bounds.y , y11) , bounds.y + bounds.height);
				y11 = y12;
				int y22 = Math.min(Math.max(
					y12 , y21) , bounds.y + bounds.height);
				int y4 = bounds.y + bounds.height;
				final int x2 = bounds.x;
				final int width2 = bounds.width;
				// Each fill is drawn only when its height is positive.
				if (y11 > bounds.y)
				{
					g2.setColor(oldColors[bDescent ? 2 : 0]);
					g2.fillRect(x2 , bounds.y ,
						width2 , y11 - bounds.y);
				}
				if (y22 > y12)
				{
					g2.setColor(oldColors[1]);
					g2.fillRect(x2 , y12 ,
						width2 , y22 - y12);
				}
				if (y4 > y22)
				{
					g2.setColor(oldColors[bDescent ? 0 : 2]);
					g2.fillRect(x2 , y22,
						width2 , y4 - y22);
				}
			}
			else
			{
				g2.setColor(Color.white);
				g2.fillRect(bounds.x , bounds.y ,
					bounds.width , bounds.height);
			}
		}
		// 画边界框
		{
			// Drawn after the fills so the border stays visible over them.
			g2.setColor(Color.black);
			g2.drawRect(bounds.x,bounds.y,
				bounds.width - 1, bounds.height - 1);
		}
	}
}
