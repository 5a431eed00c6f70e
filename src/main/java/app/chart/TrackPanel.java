/*
 * Draws a set of curve tracks across a panel split into a left margin, a main section and a right
 * margin, with each curve's values on the horizontal axis and the shared range on the vertical
 * axis. Subclasses supply each curve's values, colour, scale and orientation. paintComponent
 * prepares each curve's path, draws every section with the selected curve last, and calls
 * paintTrack to map curve space onto the section's pixels through reused transform and rectangle
 * fields. valueToPixel and pixelToValue convert between screen positions and values using the same
 * margin and range rules.
 */
package app.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.JPanel;

import app.coordinator.MainApp;
import app.coordinator.ModulusKeys;
import app.curve.CurveVersion;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.ini.IniFile;
import app.memory.MathUtil;

public abstract class TrackPanel extends JPanel implements ModulusKeys
{
	/**
	 * Fraction of the panel width used for the left margin; it only takes effect when strictly
	 * between 0.01 and 0.49, so the default -1 disables it.
	 */
	private double leftMarginRatio=-1;
	private double rightMarginRatio=-1;
	private CurveVersion selected = null;
	protected List<CurveVersion> tracks=null;
	/**
	 * Vertical value range as {start, end}; while either entry is NaN, nothing is painted and
	 * pixelToValue returns NaN.
	 */
	private double[] range = null;
	/**
	 * Maps curve space onto the current section's pixels; it is rebuilt for each painted track,
	 * and inverseTransform undoes it after drawing.
	 */
	private AffineTransform forwardTransform = null;
	private AffineTransform inverseTransform = null;
	private Rectangle plotBounds = null;
	private Rectangle trackBounds = null;
	/**
	 * Created on first use and then reset in place for each track, as is clipRect.
	 */
	private Rectangle2D rowRect = null;
	private Rectangle2D clipRect = null;
	public TrackPanel(double leftMarginRatio,double rightMarginRatio)
	{
		super();
		this.setOpaque(false);
		this.leftMarginRatio=leftMarginRatio;
		this.rightMarginRatio=rightMarginRatio;
		range=new double[]{Double.NaN,Double.NaN};
		plotBounds = new Rectangle(0,0,0,0);
		trackBounds = new Rectangle(0,0,0,0);
		forwardTransform = new AffineTransform();
		inverseTransform = new AffineTransform();
	}
	/**
	 * Copies the first two elements rather than keeping the caller's array; a null array or one
	 * with fewer than two entries resets the range to NaN.
	 */
	public final void setRange(double[] range)
	{
		if (range!=null &&
				range.length>1) {
			this.range[0]=range[0];
			this.range[1]=range[1];
		} else {
			this.range[0]=Double.NaN;
			this.range[1]=Double.NaN;
		}
	}
	public final void setSelected(CurveVersion selected)
	{
		this.selected = selected;
	}
	protected final CurveVersion getSelected()
	{
		return selected;
	}
	public abstract void prepare();
	
	
	protected abstract double[] computeValues(CurveVersion row,int type, double[] range) ;

	public abstract Color getColor2(CurveVersion row);
	public abstract double[] getScale(CurveVersion row);


	public abstract String[] getLabels(CurveVersion row);

	public abstract boolean isReversed(CurveVersion row);

	public abstract boolean isLogScale(CurveVersion row);

	
	private double[] computeSegment(CurveVersion row,int type, double[] range) 
	{ 
		if (row!=null) {
			return row.getScaledRange(type,getScale(row),null); }
		return null;
		}	

	/**
	 * Interpolates linearly so pixel 0 gives range[0] and pixel height-1 gives range[1]; for
	 * example, range {1000,2000} with height 101 maps pixel 50 to 1500.
	 */
	public final double pixelToValue(int pixel)
	{
		double ret = Double.NaN;
	
		if (LasUtils.allFinite(range) &&
				getHeight()>1) {
		ret=(range[1]-range[0])/(getHeight()-1)*pixel+range[0];
		}
		return ret;
	}

	/**
	 * Returns -1 when the curve has no data, its main range or the value is not finite, a
	 * log-scale value is not above ULP_TOLERANCE, or the chosen segment has zero width.
	 */
	public final int valueToPixel(CurveVersion row,double value)
	{
		int pixel = -1;
		if (row!=null &&
				row.hasData() &&
				LasUtils.allFinite(computeValues(row,1,null)) &&
				LasUtils.isFiniteValue(value) &&
				(!isLogScale(row) || value>ULP_TOLERANCE)
				) {
		  boolean reversed = isReversed(row);
			int type = 1;
			double[] range=computeValues(row,type,null);
			// Uses the same margin rule as paintComponent; for example, width 500 with ratio 0.1
			// gives a 50-pixel margin.
			int leftMargin = 0.01<leftMarginRatio && leftMarginRatio <0.49? (int)MathUtil.round(getWidth()* leftMarginRatio):0;
			int rightMargin = 0.01<rightMarginRatio && rightMarginRatio <0.49?(int)MathUtil.round(getWidth()* rightMarginRatio ):0;
			int plotWidth = getWidth()-(leftMargin+rightMargin);
			
			double[] segment = null;
			int typeWidth = plotWidth;
			int typeX0 = leftMargin;
			// A value outside the main range goes into the margin on its side, and a reversed
			// curve swaps which side that is. With 50-pixel margins, width 500 and main segment
			// {0,100}, value 25 maps to 50+round(400*25/100)=150, or to 450-100=350 when reversed.
			if ((!reversed && value<range[0])||
		      (reversed && value>range[1])){
				segment = computeSegment(row,reversed?2:0,null);
				typeWidth = leftMargin;
				typeX0=0;
		  } else if ((!reversed &&value>range[1]) ||
		  (reversed && value<range[0])){
				segment = computeSegment(row,reversed?0:2,null);
				typeWidth = rightMargin;
				typeX0=leftMargin+plotWidth;
			} else {
				segment = computeSegment(row,1,null);
			}
			if (LasUtils.allFinite(segment))
			{
				double value2 = value;
				// The value is compared with the range as raw data, but on a log scale it is
				// mapped in log10 form.
				if (isLogScale(row)) value2 = Math.log10(value2);
				double value3=segment[1]-segment[0];
		if (value3>ULP_TOLERANCE) {
		if (reversed)
		{
				pixel = typeX0+typeWidth-(int)MathUtil.round((typeWidth*(value2-segment[0])/value3));
		} else {
			pixel = typeX0+(int)MathUtil.round((typeWidth*(value2-segment[0])/value3));
		} } }
		} 
		return pixel;
	}
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		try {
		if (tracks!=null &&
				!tracks.isEmpty() &&
			LasUtils.allFinite(range) &&
		  g instanceof Graphics2D)
		{
			// One start time bounds both the path preparation and the drawing loops; once 2000 ms
			// have passed, the remaining curves are skipped.
			long t10 = System.currentTimeMillis();
			for (int i=0;i<tracks.size();i++) {
			  CurveVersion row = (CurveVersion)tracks.get(i);
			  if (row!=null &&
			  		row.hasData()) {
				  row.getPath(true);
			  }
			  if (System.currentTimeMillis()-t10>2000) break;
			}
			Graphics2D g2=(Graphics2D)g;
			Color color0=g2.getColor();
			Stroke stroke0=g2.getStroke();
			Shape clip0 = g2.getClip();
			plotBounds.width=getWidth();plotBounds.height=getHeight();
			trackBounds.y=plotBounds.y;trackBounds.height=plotBounds.height;
			int leftMargin = 0.01<leftMarginRatio && leftMarginRatio <0.49?(int)MathUtil.round(plotBounds.width* leftMarginRatio):0;
			int rightMargin = 0.01<rightMarginRatio && rightMarginRatio <0.49?(int)MathUtil.round(plotBounds.width* rightMarginRatio):0;
			if (leftMargin>0) {
				g2.setColor(Color.lightGray);
				g2.drawLine(plotBounds.x+leftMargin,plotBounds.y,plotBounds.x+leftMargin,plotBounds.y+plotBounds.height);
			}
			if (rightMargin>0) {
				g2.setColor(Color.lightGray);
				g2.drawLine(plotBounds.x+plotBounds.width-rightMargin,plotBounds.y,plotBounds.x+plotBounds.width-rightMargin,plotBounds.y+plotBounds.height);
			}

			// main section first, then the left and right margins; the selected curve is drawn last
			for (int typeIndex2 = 0;typeIndex2<3;typeIndex2++) {
			// Maps loop steps 0, 1, 2 to sections 1, 0, 2; a margin section is skipped when its
			// width rounds to zero.
			int typeIndex = typeIndex2<2?(1-typeIndex2):typeIndex2;
			if (typeIndex!=0 || leftMargin>0)
			{
				if (typeIndex!=2 || rightMargin>0) {
			int selectedIndex=-1;

			for (int i=0;i<tracks.size();i++) {
				CurveVersion row = (CurveVersion)tracks.get(i);
				if (row!=null &&
						row.hasData() &&
						row!=this.selected) {
				paintTrack(g2,row,typeIndex,leftMargin,rightMargin);
				if (System.currentTimeMillis()-t10>2000) {
					if (row!=null) row.getDisplayName();
					break;
				}
				} else if (row==this.selected) {selectedIndex=i;}
			} if (this.selected!=null && selectedIndex>=0) {
				paintTrack(g2,this.selected,typeIndex,leftMargin,rightMargin);
			} 
				}}}

			// paintTrack leaves the transform balanced but changes the clip, stroke and colour, so
			// these are restored here.
			g2.setClip(clip0);
			g2.setStroke(stroke0);
			g2.setColor(color0);
		} 
		} catch (Exception e) {AppLog.logException("lfRn%uh*@t@,`E'o@2ag[wX}H[nSpd:", e); }
	} 
	/**
	 * Draws one curve into one logical section. A reversed curve reads its values from the
	 * opposite margin segment, so segmentType is 2-logicalType.
	 */
	private void paintTrack(Graphics2D graphics, CurveVersion row, int logicalType, int leftMargin, int rightMargin)
	{
	  boolean reversed = isReversed(row);
		int segmentType = reversed ? (2 - logicalType): logicalType;
		if (segmentType < 0 || segmentType > 2) {return;}
		double[] rowRange=computeValues(row,segmentType,null);
		if (!LasUtils.allFinite(rowRange)) return;
	// A segment of zero width would give a degenerate transform, so it is skipped.
	if (Math.abs(rowRange[1]-rowRange[0])<ULP_TOLERANCE)return;
		if (logicalType == 0) { this.trackBounds.x = this.plotBounds.x; this.trackBounds.width = leftMargin; }
		else if (logicalType == 1) { this.trackBounds.x = this.plotBounds.x + leftMargin; this.trackBounds.width = this.plotBounds.width - (leftMargin + rightMargin); }
		else if (logicalType == 2) { this.trackBounds.x = this.plotBounds.x + this.plotBounds.width - rightMargin; this.trackBounds.width = rightMargin; }
		double lineScale = row.getLineScale();

		if (segmentType != 1)
		{
			double ratio = logicalType == 0 ? this.leftMarginRatio : this.rightMarginRatio;
			
			double[] range;
			if (0.01 < ratio && ratio < 0.49 &&
					LasUtils.allFinite(range=computeValues(row,1,null)))
			{
					double range2=Math.abs(range[1]-range[0]);
				// For example, ratio 0.1 with a main range of 200 widens a left segment {90,100}
				// to {80,100}.
				double maxRange = ratio * range2;
				double currentRange = Math.abs(rowRange[1]-rowRange[0]);
				// widen a margin segment that is narrower than its share of the main range
				if (maxRange > currentRange)
				{
					double amt = maxRange;
					
					if (segmentType == 0) {
						rowRange[0]=rowRange[1]-amt;
					} else {
						rowRange[1]=rowRange[0]+amt;
					}
				}
				// This cap scales with the section's pixel width, so it only binds when that width
				// is small.
				double RHmaxRange = ratio * range2 * trackBounds.width;
				
				if (segmentType == 0) {
					if (rowRange[0] < rowRange[1] - RHmaxRange) { 
						rowRange[0]=rowRange[1] - RHmaxRange;
						}       
				} else if (segmentType == 2 && rowRange[1] >rowRange[0] + RHmaxRange) {
					rowRange[1]=rowRange[0] + RHmaxRange;
				}
			}
		}


		if (isLogScale(row)) {
			// Values are clamped to ULP_TOLERANCE before log10, so zero or negative bounds stay
			// finite.
			rowRange[0] = Math.log10(Math.max(ULP_TOLERANCE, rowRange[0]));
			rowRange[1] = Math.log10(Math.max(ULP_TOLERANCE, rowRange[1]));
		}

if (LasUtils.allFinite(rowRange)) { 

		graphics.setColor(this.getColor2(row));

		double xMin = rowRange[0];
		double yMin = lineScale * this.range[0];
		double width=rowRange[1]-rowRange[0];
		double height=lineScale * (this.range[1] - this.range[0]);

		// Curve units per pixel. Margin rectangles are widened by one pixel on their outer side:
		// leftward for segment 0 and rightward for segment 2.
		double pixelResolution = Math.max((rowRange[1]-rowRange[0])/Math.max(1,trackBounds.width),ULP_TOLERANCE);
		if (segmentType == 0) {
			xMin -= pixelResolution;
			width += pixelResolution;
		}
		else if (segmentType ==2) {
			width += pixelResolution;
		}

		if (rowRect==null) {
			rowRect = new Rectangle2D.Double(xMin,yMin,width,height);
		} else {
			rowRect.setRect(xMin,yMin,width,height);
		}
		double clipX = rowRect.getX();
		double clipY = rowRect.getY();
		double clipWidth = rowRect.getWidth();
		double clipHeight = rowRect.getHeight();
		// Each margin clip gives up a ULP_TOLERANCE sliver on the side that meets the main
		// section, while the main clip grows by the same amount on both sides.
		if (segmentType == 0) {
			clipWidth -= ULP_TOLERANCE;
		} else if (segmentType == 2) {
			clipX += ULP_TOLERANCE;
		} else {
			clipX -= ULP_TOLERANCE;
			clipWidth += 2 * ULP_TOLERANCE;
		}
		if (clipRect==null) {
			clipRect = new Rectangle2D.Double(clipX,clipY,clipWidth,clipHeight);
		} else {
			clipRect.setRect(clipX,clipY,clipWidth,clipHeight);
		}

		IniFile.computeRectTransform(forwardTransform, inverseTransform, this.rowRect, this.trackBounds, reversed, false);

		double scale = IniFile.getScale(forwardTransform);
		double unscaledThickness = 1 / scale;
		int vscrollbarPos = MainApp.getInstance().getMainFrame().getFontOffset();
		
		// Line width scales with the frame's font offset: offset 3 gives 1+0.667*3, about 3.0
		// pixels, while offset -2 gives 1-0.2=0.8, and the factor never drops below 0.01.
		double sf = vscrollbarPos > 0 ?0.667:0.1;
		double sf2 = Math.max(0.01, 1+sf*vscrollbarPos);
		// 1/scale is one pixel in curve units, so the stroke width stays constant on screen after
		// the transform is applied.
		double unscaledThickness2 = unscaledThickness*sf2;
		
		// reuse the cached stroke unless its width is more than 10% off
		Stroke stroke=row.getStroke(segmentType);
		if (stroke == null) {
			 stroke = new BasicStroke((float)unscaledThickness2); 
			row.setStroke(segmentType,stroke);
		} else {
			if (stroke instanceof BasicStroke) {
				BasicStroke stroke2=(BasicStroke)stroke;
				double thickness = stroke2.getLineWidth();
				if (Math.abs(unscaledThickness2-thickness) > unscaledThickness2*0.1) {
					 stroke = new BasicStroke((float)unscaledThickness2); 
					row.setStroke(segmentType,stroke);
				}
			}
		}
		
		graphics.setStroke(stroke);
		Path2D path = row.getPath(false);
		if (path!=null && path.getCurrentPoint()!=null) {
			// The clip is set after transforming, so clipRect is read in curve units. Applying
			// inverseTransform afterwards returns the graphics to pixel space for the next track.
			graphics.transform(forwardTransform);
			graphics.setClip(clipRect);
			graphics.draw(path);
			graphics.transform(inverseTransform);
		}
		}
	}
	
}
