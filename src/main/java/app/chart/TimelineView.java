/*
 * Paints one vertical track per item that has layout cells, on a shared vertical scale spanning
 * the smallest and largest finite mean value of the project's markers. setItems replaces and sorts
 * the items. paintComponent works in two passes: the first measures name widths and overlap
 * offsets, and the second draws cells and optional names. accept only triggers a repaint.
 */
package app.chart;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

import app.coordinator.PairCallback;
import app.curve.M3Optimization;
import app.curve.Marker;
import app.curve.OptimizationLayout;
import app.curve.Project;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.memory.MathUtil;
import app.model.LayoutCell;

public final class TimelineView extends JComponent implements PairCallback
{
	private boolean enabled = false;
	
	/**
	 * Layout read from the project at construction; painting is skipped while it is null.
	 */
	private OptimizationLayout source = null;

	/**
	 * Owned list refilled by setItems; the caller's list is copied, not kept.
	 */
	private List items = null;

	
	public TimelineView(boolean enabled)
	{
		super();
		this.enabled=enabled;
		setOpaque(false);
		final OptimizationLayout layout = Project.getInstance().getLayout();
		if (layout != this.source)
		{
			this.source = layout;
			this.repaint();
		}
		items = new ArrayList();
	}

	public final void setItems(final List items)
	{
		this.items.clear();
		if (items != null && !items.isEmpty()) this.items.addAll(items);
		// Elements must be mutually Comparable, otherwise Collections.sort throws
		// ClassCastException.
		if (this.items.size() > 0) Collections.sort(this.items);
		this.repaint();
	}

	public final void paintComponent(Graphics g)
	{
		super.paintComponent(g);
    
		if (source!=null &&
			g instanceof Graphics2D &&
			items.size()>0) {
		List markers = Project.getInstance().getMarkers();
		double minValue = Double.POSITIVE_INFINITY;
		double maxValue=Double.NEGATIVE_INFINITY;
		if (markers!=null) {
			Iterator iter = markers.iterator();
			while (iter.hasNext()) {
				Marker marker = (Marker)iter.next();
				double value = marker.getMeanValue();
				if (LasUtils.isFiniteValue(value)) {
					minValue=Math.min(minValue,value);
					maxValue=Math.max(maxValue,value);
				}
			}
		}
		// Needs two distinct finite marker means; with one value or none, valueRange would be
		// zero, so nothing is drawn.
		if (!LasUtils.isFiniteValue(minValue) ||
				!LasUtils.isFiniteValue(maxValue) ||
				minValue>=maxValue) return;
	double valueRange = maxValue-minValue;		
	Graphics2D g2 = (Graphics2D)g;
	Color color0 = g2.getColor();
	Paint paint0 = g2.getPaint();
	FontMetrics fm = g2.getFontMetrics();
	int layoutTrackCount = 0;
	int nameWidth = 0;
	int labelWidth = 0;
	// per item: name width and extra width for overlapping cells
	int []widths[] = new int[items.size()][2];

	for (int i=0;i<items.size();i++) {
		widths[i][0]=0; widths[i][1]=0;
	  M3Optimization item = (M3Optimization)items.get(i);
	  if (item.getLayoutCellCount()>0) {
	  	widths[i][0]=fm.stringWidth(item.getName());
		  LayoutCell lastCell = null;
		  Collection cells =item.getLayoutCells();
				Iterator iter = cells.iterator();
				while (iter.hasNext()) {
					LayoutCell layoutCell = (LayoutCell)iter.next();
					// Each cell whose interval overlaps the previous cell's adds 6 pixels of
					// sideways stagger; e.g. three cells, each overlapping its predecessor, give
					// 12 extra pixels.
					if (lastCell!=null &&
							lastCell.interval!=null &&
							lastCell.interval!=null &&
							layoutCell!=null &&
							layoutCell.interval!=null) {
						boolean show= layoutCell.interval.overlaps(lastCell.interval);
						if (show) {
							widths[i][1]+=6;
						}
					}
					lastCell = layoutCell;
				}		  
			  layoutTrackCount+=1;
			  nameWidth=Math.max(nameWidth,widths[i][0]);
			  labelWidth+=widths[i][1];
	  }
		}
	if (layoutTrackCount<=0) return;
	int width=getWidth();
	int height = getHeight();
		int outerNarrow = 1; int interTrack = 1; int outerShort = 1; 
		// Gaps grow with size; e.g. a width of 200 gives outer margins of 4 and gaps of 2.
		if (width>240)
		{
			outerNarrow = 8; interTrack = 6;
		}
		else if (width>120)
		{
			outerNarrow = 4; interTrack = 2;
		}
		else if (width>60)
		{
			outerNarrow = 2; interTrack = 1;
		}
		if (height>240)
		{
			outerShort = 8;
		}
		else if (height>120)
		{
			outerShort = 4;
		}
		else if (height>60)
		{
			outerShort = 2;
		}
		// Example: width 300, 3 tracks, no overlap gives 300-(16+12)=272 and 90 per track; with
		// names up to 40 wide, trackWidth is 48 and xMargin is 8+(272-144)/2=72.
		int activeWidth = width - (2 * outerNarrow + (layoutTrackCount - 1) * interTrack + labelWidth);
		int activeTrackWidth = activeWidth / layoutTrackCount;
		int trackWidth = Math.min(activeTrackWidth,nameWidth+8);
		int xMargin = outerNarrow + (activeWidth - trackWidth * layoutTrackCount)/2;
if (trackWidth<8 || height<48) return;
		boolean showLabels = false;
		// Names need room for one text line plus 64 pixels beyond the margins, and at least one
		// track wide enough for its name.
		if (height>2*outerShort+fm.getAscent()+fm.getDescent()+64) {
		for (int i=0;i<items.size() && !showLabels; i++)
		{
		  M3Optimization item = (M3Optimization)items.get(i);
		  if (item.getLayoutCellCount()>0 &&
		  		trackWidth + widths[i][1]>=widths[i][0]) {
		  	showLabels=true;
		  }
		}}
		// Saved so the hint can be restored after drawing.
		Object antialiasing = g2.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
		if (showLabels) {
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}
	
	int yMargin = outerShort;
		if (showLabels)
		{
			yMargin += fm.getAscent()+fm.getDescent();
		}
		int yBottomMargin = height - outerShort;
		int slotHeight = yBottomMargin - yMargin;
		
		int nextTrackX = xMargin;
		int textSize = fm.getAscent();

		for (int markerIndex=0;markerIndex<items.size();markerIndex++) {
			M3Optimization item = (M3Optimization)items.get(markerIndex);
			if (item.getLayoutCellCount()>0)
			{
			int trackX = nextTrackX;
			// A track is the common width plus its own stagger, so it pushes later tracks right.
			int trackLength = trackWidth+widths[markerIndex][1];
			int x=trackX;
			int labelOffset2=0;

		  LayoutCell lastCell = null;
		  Collection cells =item.getLayoutCells();
				Iterator iter = cells.iterator();
				while (iter.hasNext()) {
				LayoutCell layoutCell = (LayoutCell)iter.next();
					if (lastCell!=null &&
							lastCell.interval!=null &&
							lastCell.interval!=null &&
							layoutCell!=null &&
							layoutCell.interval!=null) {
						boolean show= layoutCell.interval.overlaps(lastCell.interval);
						if (show) {
							labelOffset2+=6;
						}
					}
					lastCell = layoutCell;
					
					// Cells with incomplete intervals still advance the stagger but draw nothing.
					if (layoutCell.interval != null && layoutCell.interval.shallowMarker!=null && layoutCell.interval.deepMarker!=null)
					{
						// Cyan marks a cell excluded at the cell, interval or facies level;
						// included cells take the item's colour.
						Color color = Color.cyan;
						if (layoutCell!=null && 
								layoutCell.include &&
								layoutCell.interval!=null && 
								layoutCell.interval.included &&
								layoutCell.facies!=null &&
								layoutCell.facies.isInclude()) {
							color = item.getColor();
						} g2.setPaint(color);
						
						double value1 = Math.min(layoutCell.interval.shallowMarker.getMeanValue(),layoutCell.interval.deepMarker.getMeanValue());
						double value2 = Math.max(layoutCell.interval.shallowMarker.getMeanValue(),layoutCell.interval.deepMarker.getMeanValue());
						// Linear mapping puts the smallest marker mean at yMargin; e.g. slotHeight
						// 100, range 0 to 50, value 10 gives yMargin+20; y2 is a height, not a
						// coordinate.
						int y1 = (int)MathUtil.round(yMargin+slotHeight*(value1-minValue)/valueRange);
						int y2 = (int)MathUtil.round(slotHeight*(value2-value1)/valueRange);
						g2.fillRect(x+labelOffset2,y1,trackWidth,y2);
						g2.setPaint(color.darker().darker());
						g2.drawRect(x+labelOffset2,y1,trackWidth,y2);
					}
				}
				if (showLabels && trackLength>=widths[markerIndex][0] && widths[markerIndex][0]>0) {
					g2.setPaint(Color.black);
					int xOffset3 = (trackLength-fm.stringWidth(item.getName()))/2;
					// Centres the name over the whole track on the top text line.
					if (xOffset3>=0) g2.drawString(item.getName(),x+xOffset3,outerShort+textSize);
				} nextTrackX+=trackLength+interTrack;
			}}
			
			if (showLabels) {
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,antialiasing);
		}
			// Restores the colour and paint so the Graphics is left as it was received.
			g2.setColor(color0);
			g2.setPaint(paint0);
	} }

	/**
	 * Source and info are ignored; an exception from repaint is logged instead of propagating to
	 * the caller.
	 */
	public final void accept(final Object source, final Object info)
	{
		try {
		repaint();
		}
		catch (Exception e) {AppLog.logException("KE66*{Phg`6K R[Bo?iRO67aAGMzB4RR%Bx", e); }
	}
}
