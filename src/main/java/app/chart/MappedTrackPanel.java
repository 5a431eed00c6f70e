/*
 * Lets a supplied function override the per-row style of a statistics series: each query asks it
 * for a Series for the CurveVersion row, uses that Series if it is non-null, and otherwise falls
 * back to the superclass. getScale and getLabels both go through updateModel, which keeps one
 * ScaleCache per row.
 */
package app.chart;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import app.curve.CurveVersion;
import app.curve2.LasUtils;
import app.memory.MathUtil;

public final class MappedTrackPanel extends StatisticsSeries
{
	/**
	 * Maps a row to a Series; when null, every override defers to the superclass.
	 */
	private Function styleSource = null;
	/**
	 * One ScaleCache per row, created on first valid use and never removed.
	 */
	private Map modelCache = null;

	public MappedTrackPanel(double leftMarginRatio, double rightMarginRatio,Function styleSource)
	{
		super(leftMarginRatio,rightMarginRatio);
		this.styleSource = styleSource;
		modelCache = new HashMap();
	}

	public final Color getColor2(CurveVersion row)
	{
		if (styleSource!=null) {
		  Series series = (Series)styleSource.apply(row);
		  if (series!=null) {
		  	Color ret = series.getColor();
		  	if (ret!=null) return ret;
		  }
		} return super.getColor2(row);
	} 
	public final boolean isReversed(CurveVersion row)
	{
		if (styleSource!=null) {
		  Series series = (Series)styleSource.apply(row);
		  if (series!=null) {
		  	return series.isHighlighted();
		  }
		} return super.isReversed(row);
	} 

	public final boolean isLogScale(CurveVersion row)
	{
		if (styleSource!=null) {
		  Series series = (Series)styleSource.apply(row);
		  if (series!=null) {
		  	return series.isVisible();
		  }
		} return super.isLogScale(row);
	} 

	private ScaleCache updateModel(CurveVersion row)
	{
		if (row!=null &&
				styleSource!=null) {
		  Series series = (Series)styleSource.apply(row);
		  if (series==null) return null;

		  double[] values=series.getValues();
		  // Needs at least two values in a range MathUtil accepts; otherwise no cache entry is
		  // made and callers get the superclass scale.
		  if (values!=null && values.length>1 && MathUtil.isValidRange(values))
		  {
		  	modelCache.computeIfAbsent(row,(Function<CurveVersion,ScaleCache>)row2 -> new ScaleCache());
		  	ScaleCache model =(ScaleCache)modelCache.get(row);
				// refresh the cached range and its labels only when a value changed
				for (int i=0;i<2;i++) {
					// Only indices 0 and 1 are compared, so labels are reformatted only on real
					// change; e.g. cached 0 against new 0.00000005 keeps the old label.
					if (Math.abs(model.range[i]-values[i]) > 1e-07) {
						model.range[i]=values[i];
						model.labels[i]=LasUtils.formatNumberWith(model.range[i],true,false);
					}				
				} return model;
			}
		} return null;
	} 
	public final double[] getScale(CurveVersion row)
	{
		ScaleCache model = updateModel(row);
		// Returns the cached array itself, so a later update for the same row changes what earlier
		// callers hold.
		if (model!=null) { return model.range; }
		return super.getScale(row);
	}

	public final String[] getLabels(CurveVersion row) 
	{
		ScaleCache model = updateModel(row);
		if (model!=null) { return model.labels; }
		return super.getLabels(row);
	}	

}
