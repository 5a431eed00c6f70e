/*
 * Range slider from 0 to 100000 whose snap range is the owner curveView's getStatRange result.
 */
package app.chart;

import app.icon.RangeSlider;

final class YAxisModel extends 
	RangeSlider
{

	private SingleCurvePanel owner = null;

	YAxisModel(SingleCurvePanel owner , int orientation , 
		float rangeMin , float rangeMax)
	{
		super(1 , 0.0f , 
			100000.0f);
		this.owner = owner;
	}

	@Override
	protected final double[] getSnapRange()
	{
		return this.owner.curveView.getStatRange();
	}

}
