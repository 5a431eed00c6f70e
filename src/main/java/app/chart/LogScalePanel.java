/*
 * Plots samples on a base-10 log axis. minValue and maxValue are in decades, so raw values pass
 * through log10 before being clamped. paintBackground adds horizontal grid lines at quarter steps
 * of each decade over the inherited band fill, then redraws the border.
 */
package app.chart;

import app.curve2.LasUtils;
import app.memory.MathUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class LogScalePanel extends 
	SampleGraphPanel
{

	public LogScalePanel(double maxValue , double minValue)
	{
		super(maxValue , minValue);
	}

	@Override
	protected final void paintBackground(Graphics g)
	{
		super.paintBackground(g);
		g.setColor(Color.lightGray);
		this.cachedBounds = this.getBounds(this.cachedBounds);
		this.cachedBounds.x = 0;
		this.cachedBounds.y = 0;
		Rectangle bounds = this.cachedBounds;
		int verWidth = bounds.height - 2;
		double i = (double)verWidth /
			(this.maxValue - this.minValue);
		// 绘制几条线条标志几个数量级
		double decade = Math.pow(10.0d , (int)Math.round(
			Math.ceil(this.maxValue)));
		double start = Math.pow(10.0d , Math.floor(this.minValue));
		while (decade >= start)
		{
			double scale = decade / 4d;
			for (int i2 = 0 ; i2 <= 4 ; i2++)
			{
				double offset2 = this.scaleValue(i2 * scale);
				if (this.minValue > offset2
					|| this.maxValue < offset2)
					continue;
				double y2 = this.maxValue - offset2;
				g.drawLine(bounds.x ,
					bounds.y + (int)MathUtil.round(i * y2),
					bounds.x + bounds.width,
					bounds.y + (int)MathUtil.round(i * y2));
			}
			decade /= 10.0d;
		}
		g.setColor(Color.black);
		g.drawRect(bounds.x,bounds.y,
			bounds.width - 1, bounds.height - 1);
	}

	@Override
	protected final double scaleValue(double value)
	{
		if (!LasUtils.isFiniteValue(value))
			// 非有限值按最大值处理
			value = this.maxValue;
		else if (value < Double.MIN_VALUE)
			// 零及负值按最小值处理
			value = this.minValue;
		else // 正数取常用对数
		{
			// Example: 1000 gives 3, which a 0 to 2 range clamps to 2.
			value = Math.log(value) / Math.log(10.0d);
			value = Math.max(this.minValue , value);
			value = Math.min(this.maxValue , value);
		}
		return value;
	}

}
