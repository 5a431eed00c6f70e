/*
 * Linear axis mapping: each value is clamped into minValue to maxValue, and non-finite values go
 * to maxValue.
 */
package app.chart;

import app.curve2.LasUtils;

public class LinearScalePanel extends 
	SampleGraphPanel
{

	public LinearScalePanel(double maxValue , double minValue)
	{
		super(maxValue , minValue);
	}

	@Override
	protected final double scaleValue(double value)
	{
		if (!LasUtils.isFiniteValue(value))
			// 非有限值按最大值处理
			value = this.maxValue;
		else
		{
			// Example: with range 0 to 1, 1.7 becomes 1.0 and -0.3 becomes 0.0.
			value = Math.max(this.minValue , value);
			value = Math.min(this.maxValue , value);
		}
		return value;
	}

}
