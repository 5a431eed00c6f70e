/*
 * Range slider from 0 to 20000 whose snap range is the owner leftPanel's getStatRange result.
 */
package app.chart;

import app.icon.RangeSlider;

final class XAxisModel extends 
	RangeSlider
{

	private CurveListPanel owner = null;

	XAxisModel(CurveListPanel owner , int orientation , 
		float rangeMin , float rangeMax)
	{
		super(1 , 0.0f , 20000.0f);
		this.owner = owner;
	}

	@Override
	protected final double[] getSnapRange()
	{
		return this.owner.leftPanel.getStatRange();
	}

}
