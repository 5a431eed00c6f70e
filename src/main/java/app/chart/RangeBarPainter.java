package app.chart;

import app.coordinator.DisplayConstants;
import app.coordinator.MainApp;
import app.curve.CurveVersion;
import app.curve.Project;
import app.curve2.LasUtils;
import app.ini.IniFile;
import app.memory.MathUtil;
import app.model.InequalityConstraint;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * RangeBarPainter - Visualization panel for a pair of limit values of a curve.
 * <p>
 * The panel marks:
 * - The start and end values with vertical lines
 * - The ranges collected from the plot area as filled bands in the background
 * - Labels for the curve name, the limit names, the limit values and the scale ends
 * <p>
 * Labels are placed so that they do not overlap each other where possible.
 * @see InequalityConstraint
 * @see GraphPanel
 */
public final class RangeBarPainter extends GraphPanel {
    /** Cached color transformations for range visualization */
    private static final Map colorCache2 = new HashMap();
    /** Fill color handed to the plot area */
    private Color fillColor;

    /** Numerical start value of the range */
    private double startValue;
    /** Numerical end value of the range */
    private double endValue;
    /** Formatted label for the start value */
    private String startLabel;
    /** Formatted label for the end value */
    private String endLabel;
    /** Name of the first (lower/auxiliary) limit */
    private String firstLabel;
    /** Name of the second (upper/notes) limit */
    private String secondLabel;
    /** Cached text labels for rendering */
    private String[] labelTexts;
    /** Cached width measurements for labels */
    private int[] labelWidths;
    /** Ranges collected from the plot area, drawn in the background */
    private List ranges;

    /**
     * Creates a new RangeBarPainter.
     * @param color Not used; the fill color stays null
     */
    public RangeBarPainter(Color color) {
        // NaN marks "no value yet". paintChildren draws a marker only when MathUtil.isValid
        // accepts the value.
        this.startValue = Double.NaN;
        this.endValue = Double.NaN;
        this.startLabel = null;
        this.endLabel = null;
        this.firstLabel = null;
        this.secondLabel = null;
        this.labelTexts = null;
        this.labelWidths = null;
        this.ranges = null;
        // fillColor is never assigned elsewhere in this class, so createPlot always passes null.
        this.fillColor = null;
    }

    /**
     * Updates the data displayed by this range bar based on an inequality constraint.
     * <p>
     * Sets the start/end values from the provided constraint; a value and its label
     * are only replaced when the value changed beyond the tolerance.
     * @param constraint The constraint containing the limit values and labels
     */
    public final void updateData(InequalityConstraint constraint) {
        // A null constraint keeps the current values, but the thresholds are still pushed to the
        // plot area below.
        if (constraint != null) {
            // The value and its formatted label are replaced only when the value moved beyond the
            // tolerance. Small differences keep the existing label text.
            if (!MathUtil.nearlyEquals(constraint.lowerValue, this.startValue, GraphPanel.ULP_TOLERANCE)) {
                this.startValue = constraint.lowerValue;
                this.startLabel = LasUtils.formatNumberWith(this.startValue, false, false);
            }
            if (!MathUtil.nearlyEquals(constraint.upperValue, this.endValue, GraphPanel.ULP_TOLERANCE)) {
                this.endValue = constraint.upperValue;
                this.endLabel = LasUtils.formatNumberWith(this.endValue, false, false);
            }
            // A non-empty auxiliary name takes precedence over the lower name; notes name over
            // upper name likewise.
            this.firstLabel = MathUtil.isNotEmpty(constraint.auxiliaryName) ? constraint.auxiliaryName : constraint.lowerName;
            this.secondLabel = MathUtil.isNotEmpty(constraint.notesName) ? constraint.notesName : constraint.upperName;
        }
        ((ThresholdCrossingSeries) this.plotArea).setThresholds(this.startValue, this.endValue);
    }

    /**
     * Called when all series are cleared from display.
     * Resets the internal data series in the plot area.
     */
    @Override
    protected final void onSeriesCleared() {
        ((ThresholdCrossingSeries) this.plotArea).assignSources((CurveVersion) null, (CurveVersion) null, (CurveVersion) null, (CurveVersion) null);
    }

    /**
     * Called when the displayed series are changed.
     * <p>
     * Updates the highlighted index and forwards curve versions to the plot area.
     * @param curves Variable number of CurveVersion objects to display
     */
    @Override
    protected final void onSeriesChanged(CurveVersion... curves) {
        // The highlighted parts are refreshed from the project layout before the sources are
        // forwarded.
        this.highlighted = IniFile.collectParts(Project.getInstance().getLayout(), this.highlighted);
        // The plot area always receives four source slots, taken from positions 0 to 3 of the
        // arguments.
        CurveVersion first = (CurveVersion) this.argumentAt(0, curves);
        CurveVersion second = (CurveVersion) this.argumentAt(1, curves);
        CurveVersion third = (CurveVersion) this.argumentAt(2, curves);
        CurveVersion fourth = (CurveVersion) this.argumentAt(3, curves);
        ((ThresholdCrossingSeries) this.plotArea).assignSources(first, second, third, fourth);
    }

    /**
     * Forwards the value to the plot area's source selection.
     * @param index Index of the source to select
     */
    public final void setPadding(int index) {
        ((ThresholdCrossingSeries) this.plotArea).selectSource(index);
    }

    /**
     * Sets the color for the bar display.
     * @param color New color to use
     */
    public final void setBarColor(Color color) {
        ((ThresholdCrossingSeries) this.plotArea).setLineColor(color);
    }

    /**
     * Recollects the ranges drawn in the background from the plot area.
     * @param text Not used
     */
    public final void refreshRanges(String text) {
        // The previous list is handed back in, and the returned list replaces it.
        this.ranges = ((ThresholdCrossingSeries) this.plotArea).collectCrossings(this.ranges);
    }

    /**
     * Calculates the starting position for a text label.
     * <p>
     * A label near the middle is centered; otherwise it is placed beside its position,
     * and it is always kept inside the available width.
     * @param position X position being evaluated
     * @param textWidth Width of the text label
     * @param totalWidth Total available width
     * @return The calculated starting position for the text
     */
    private static int computeOffset(int position, int textWidth, int totalWidth) {
        int middle = totalWidth / 2;
        int start;
        // A label whose position is within its own width of the middle is centered. Example:
        // totalWidth 200 and textWidth 40 give middle 100, so position 120 starts at 80.
        if (Math.abs(position - middle) < textWidth - 2) {
            start = middle - textWidth / 2;
        } else if (position < middle) {
            // Left of the middle, the text starts 2 px before the marker. Example: position 30
            // starts at 28.
            start = position - 2;
        } else {
            // Right of the middle, the text ends 2 px after the marker. Example: position 170
            // starts at 170 - 40 + 2 = 132.
            start = position - textWidth + 2;
        }
        // This clamps the start to [0, totalWidth - textWidth]. Text wider than totalWidth starts
        // at 0.
        return Math.max(0, Math.min(start, totalWidth - textWidth));
    }

    /**
     * Paints the background of the range bar plot.
     * <p>
     * Fills the background with white and draws the collected ranges as bands;
     * ranges with a clear sign in their third value get a signed tint.
     * @param graphics Graphics context for drawing
     */
    @Override
    protected final void paintBackground(Graphics graphics) {
        Color oldColor = graphics.getColor();
        graphics.setColor(Color.white);
        graphics.fillRect(((ThresholdCrossingSeries) this.plotArea).getX(), ((ThresholdCrossingSeries) this.plotArea).getY(), ((ThresholdCrossingSeries) this.plotArea).getWidth(), ((ThresholdCrossingSeries) this.plotArea).getHeight());
        Graphics g = graphics;
        RangeBarPainter painter = this;
        if (this.ranges != null && !painter.ranges.isEmpty()) {
            Color savedColor = g.getColor();
            int top = ((ThresholdCrossingSeries) painter.plotArea).getY();
            int left = ((ThresholdCrossingSeries) painter.plotArea).getX();
            int width = ((ThresholdCrossingSeries) painter.plotArea).getWidth();
            int height = ((ThresholdCrossingSeries) painter.plotArea).getHeight();
            // Scale is pixels per value unit. Example: height 400 over a range of 0..2000 gives
            // 0.2.
            double scale = (double) height / Math.abs(painter.range[1] - painter.range[0]);
            g.setColor(DisplayConstants.RED_TINT);
            Iterator iterator = painter.ranges.iterator();

            // This loop runs once; the break follows the restore of the saved color.
            while (true) {
                while (iterator.hasNext()) {
                    double[] segment;
                    // Segments are stored as [start, end, optional third value]. Only segments
                    // overlapping the visible range[0]..range[1] are painted.
                    if ((segment = (double[]) iterator.next())[0] < painter.range[1] && painter.range[0] < segment[1]) {
                        // Only a third value beyond ±0.5 picks a signed tint: palette[1] for
                        // negative and palette[2] for positive. All other segments use RED_TINT.
                        if (segment.length > 2 && MathUtil.isValid(segment[2]) && Math.abs(segment[2]) > 0.5) {
                            Color segmentColor = segment[2] < 0.0 ? ThresholdCrossingSeries.palette[1] : ThresholdCrossingSeries.palette[2];
                            // The tinted color is computed once per source color and kept in a
                            // static map shared by all instances.
                            g.setColor((Color) colorCache2.computeIfAbsent(segmentColor,
                                    (Function<Color, Color>) color -> MathUtil.tintColor(color)));
                        } else {
                            g.setColor(DisplayConstants.RED_TINT);
                        }

                        // Both ends are clamped to the plot area. Example: top 10, range starting
                        // at 1000, scale 0.4 and a segment of 1500..1600 give rows 210..250,
                        // filled as 41 rows inclusive.
                        int segmentTop = Math.max(top, top + (int) Math.round((segment[0] - painter.range[0]) * scale));
                        int segmentBottom = Math.min(top + height, top + (int) Math.round((segment[1] - painter.range[0]) * scale));
                        // A segment that collapses to one row is drawn as a line so that thin
                        // ranges stay visible.
                        if (segmentTop == segmentBottom) {
                            g.drawLine(left, segmentTop, left + width - 1, segmentTop);
                        } else {
                            g.fillRect(left, segmentTop, width, segmentBottom - segmentTop + 1);
                        }
                    }
                }

                g.setColor(savedColor);
                break;
            }
        }

        graphics.setColor(Color.gray);
        // Width and height minus 1 keep the border inside the plot area.
        graphics.drawRect(((ThresholdCrossingSeries) this.plotArea).getX(), ((ThresholdCrossingSeries) this.plotArea).getY(), ((ThresholdCrossingSeries) this.plotArea).getWidth() - 1, ((ThresholdCrossingSeries) this.plotArea).getHeight() - 1);
        graphics.setColor(oldColor);
    }

    /**
     * Paints series labels including limit values and names.
     * <p>
     * The label display includes:
     * - Curve name at the top
     * - Limit names on left/right
     * - Limit values at the positions of their markers
     * - Scale end values where there is room for them
     * Labels are positioned to avoid overlap where possible.
     * @param g2 Graphics context for drawing
     */
    @Override
    protected final void paintSeriesLabels(Graphics2D g2) {
        if (this.series != null && !this.series.isEmpty()) {
            CurveVersion curve = (CurveVersion) this.series.get(0);
            Font oldFont = g2.getFont();
            Color oldColor = g2.getColor();
            Stroke oldStroke = g2.getStroke();
            // The font is rebuilt only when its size differs from 10 plus the main frame's font
            // offset.
            if (this.labelFont == null || this.labelFont.getSize() != 10 + MainApp.getInstance().getMainFrame().getFontOffset()) {
                this.labelFont = oldFont.deriveFont(10.0f + MainApp.getInstance().getMainFrame().getFontOffset());
            }

            g2.setFont(this.labelFont);
            FontMetrics metrics = g2.getFontMetrics();
            Object oldHint = g2.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // There are seven slots: 0 is the curve name, 1/2 the limit names, 3/4 the limit
            // values and 5/6 the scale ends. The arrays are reused across paints.
            if (this.labelTexts == null || this.labelTexts.length < 7) {
                this.labelTexts = new String[7];
            }

            if (this.labelWidths == null || this.labelWidths.length < 7) {
                this.labelWidths = new int[7];
            }

            // When the curve is reversed, every left/right pair swaps, so odd slots always belong
            // to the left side.
            boolean reversed = ((ThresholdCrossingSeries) this.plotArea).isReversed(curve);
            String[] scaleLabels = ((ThresholdCrossingSeries) this.plotArea).getLabels(curve);
            this.labelTexts[0] = MathUtil.nullToEmpty(curve.getWellCurve().getName());
            this.labelTexts[1] = MathUtil.nullToEmpty(reversed ? this.secondLabel : this.firstLabel);
            this.labelTexts[2] = MathUtil.nullToEmpty(reversed ? this.firstLabel : this.secondLabel);
            this.labelTexts[3] = MathUtil.nullToEmpty(reversed ? this.endLabel : this.startLabel);
            this.labelTexts[4] = MathUtil.nullToEmpty(reversed ? this.startLabel : this.endLabel);
            this.labelTexts[5] = MathUtil.nullToEmpty(reversed ? scaleLabels[1] : scaleLabels[0]);
            this.labelTexts[6] = MathUtil.nullToEmpty(reversed ? scaleLabels[0] : scaleLabels[1]);

            for (int i = 0; i < this.labelTexts.length; ++i) {
                this.labelWidths[i] = metrics.stringWidth(this.labelTexts[i]);
            }

            double[] scale = ((ThresholdCrossingSeries) this.plotArea).getScale(curve);
            double leftValue = reversed ? this.endValue : this.startValue;
            double rightValue = reversed ? this.startValue : this.endValue;
            double scaleLeft = reversed ? scale[1] : scale[0];
            double scaleRight = reversed ? scale[0] : scale[1];
            Color textColor = ((ThresholdCrossingSeries) this.plotArea).getLineColor();
            Color leftColor = reversed ? ThresholdCrossingSeries.getAltColor() : ThresholdCrossingSeries.getAccentColor();
            Color rightColor = reversed ? ThresholdCrossingSeries.getAccentColor() : ThresholdCrossingSeries.getAltColor();
            // The margin is 15% of the plot width, the same fraction given to the plot area in
            // createPlot. Example: width 300 gives 45 px.
            int leftMargin = (int) MathUtil.round(0.15 * (double) ((ThresholdCrossingSeries) this.plotArea).getWidth());
            int rightMargin = (int) MathUtil.round(0.15 * (double) ((ThresholdCrossingSeries) this.plotArea).getWidth());
            int width = this.getWidth();
            // The value labels sit just above the plot area, raised by half the descent.
            int baseline = ((ThresholdCrossingSeries) this.plotArea).getY() - metrics.getDescent() / 2;
            int top = 0;
            if (LasUtils.hasText(this.labelTexts[0])) {
                g2.setColor(textColor);
                g2.drawString(this.labelTexts[0], (width - this.labelWidths[0]) / 2, top + metrics.getAscent());
            }

            int nameLine = top + metrics.getAscent();
            // A limit name equal to the curve name, ignoring case, is not drawn a second time.
            if (LasUtils.hasText(this.labelTexts[1]) && !this.labelTexts[1].equalsIgnoreCase(this.labelTexts[0])) {
                g2.setColor(leftColor);
                g2.drawString(this.labelTexts[1], 4, nameLine + metrics.getAscent());
            }

            if (LasUtils.hasText(this.labelTexts[2]) && !this.labelTexts[2].equalsIgnoreCase(this.labelTexts[0])) {
                g2.setColor(rightColor);
                g2.drawString(this.labelTexts[2], width - (4 + this.labelWidths[2]), nameLine + metrics.getAscent());
            }

            metrics.getAscent();
            // These defaults apply when no value label is drawn. The scale end labels may then use
            // almost the whole width.
            int leftEdge = width / 2 - 1;
            int rightEdge = width / 2 + 1;
            int leftX = ((ThresholdCrossingSeries) this.plotArea).valueToPixel(curve, leftValue);
            int rightX = ((ThresholdCrossingSeries) this.plotArea).valueToPixel(curve, rightValue);
            // Both markers are inside the width and both have label text, so both labels are drawn
            // and kept apart.
            if (leftX >= 0 && leftX < width && MathUtil.isNotEmpty(this.labelTexts[3]) && rightX >= 0 && rightX < width && MathUtil.isNotEmpty(this.labelTexts[4])) {
                // The labels are ordered by pixel so that "first" is always the leftmost one.
                // Colors, texts and widths follow the same swap.
                boolean swapped = rightX < leftX;
                Color firstColor = swapped ? rightColor : leftColor;
                Color secondColor = swapped ? leftColor : rightColor;
                int firstX = swapped ? rightX : leftX;
                int secondX = swapped ? leftX : rightX;
                String firstText = swapped ? this.labelTexts[4] : this.labelTexts[3];
                String secondText = swapped ? this.labelTexts[3] : this.labelTexts[4];
                int firstWidth = swapped ? this.labelWidths[4] : this.labelWidths[3];
                int secondWidth = swapped ? this.labelWidths[3] : this.labelWidths[4];
                int firstPos = computeOffset(firstX, firstWidth, width);
                int secondPos = computeOffset(secondX, secondWidth, width);
                int overlap;
                // The two value labels overlap when the left one ends past the start of the right
                // one. Example: firstPos 100 with width 40 and secondPos 120 give an overlap of
                // 20.
                if ((overlap = firstPos + firstWidth - secondPos) > 0) {
                    // Move the labels apart, first towards the side with more free space
                    int spaceLeft = firstPos;
                    int spaceRight = width - (secondPos + secondWidth);
                    int difference = Math.abs(spaceLeft - spaceRight);
                    int remaining = overlap;
                    if (spaceRight > spaceLeft) {
                        secondPos += Math.min(difference, overlap);
                        remaining -= Math.min(difference, overlap);
                    } else if (spaceLeft > spaceRight) {
                        firstPos -= Math.min(difference, overlap);
                        remaining -= Math.min(difference, overlap);
                    }

                    // Any remaining overlap is split between both labels, with the odd pixel going
                    // to the right one. For example, 7 moves first left by 3 and second right by
                    // 4.
                    if (remaining > 0) {
                        int shiftLeft = remaining / 2;
                        int shiftRight = remaining - shiftLeft;
                        firstPos -= shiftLeft;
                        secondPos += shiftRight;
                    }
                }

                g2.setColor(firstColor);
                g2.drawString(firstText, firstPos, baseline);
                g2.setColor(secondColor);
                g2.drawString(secondText, secondPos, baseline);
                // The edges record the span taken by value labels so that the scale labels avoid
                // it.
                leftEdge = firstPos;
                rightEdge = secondPos + secondWidth;
            } else if (leftX >= 0 && leftX < width && MathUtil.isNotEmpty(this.labelTexts[3])) {
                int position = computeOffset(leftX, this.labelWidths[3], width);
                g2.setColor(leftColor);
                g2.drawString(this.labelTexts[3], position, baseline);
                leftEdge = position;
                rightEdge = position + this.labelWidths[3];
            } else if (rightX >= 0 && rightX < width && MathUtil.isNotEmpty(this.labelTexts[4])) {
                int position = computeOffset(rightX, this.labelWidths[4], width);
                g2.setColor(rightColor);
                g2.drawString(this.labelTexts[4], position, baseline);
                leftEdge = position;
                rightEdge = position + this.labelWidths[4];
            }

            // The left scale label is drawn only when it fits left of the value labels with a 2 px
            // gap. It must also differ from the left value and from its text.
            if (leftEdge > this.labelWidths[5] + 2 && !MathUtil.nearlyEquals(leftValue, scaleLeft, GraphPanel.ULP_TOLERANCE) && !this.labelTexts[5].equalsIgnoreCase(this.labelTexts[3])) {
                // The label is centered on the left margin but never crosses leftEdge - 2.
                int position = Math.max(0, Math.min(leftMargin - this.labelWidths[5] / 2, leftEdge - (this.labelWidths[5] + 2)));
                g2.setColor(textColor);
                g2.drawString(this.labelTexts[5], position, baseline);
            }

            if (rightEdge < width - (this.labelWidths[6] + 2) && !MathUtil.nearlyEquals(rightValue, scaleRight, GraphPanel.ULP_TOLERANCE) && !this.labelTexts[6].equalsIgnoreCase(this.labelTexts[4])) {
                // This mirrors the left case: centered on the right margin, never before rightEdge
                // + 2, and never past the panel edge.
                int position = Math.min(width - (this.labelWidths[6] + 2), Math.max(width - rightMargin - this.labelWidths[6] / 2, rightEdge + 2));
                g2.setColor(textColor);
                g2.drawString(this.labelTexts[6], position, baseline);
            }

            // The state is restored because the Graphics2D is shared with the rest of the
            // painting.
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, oldHint);
            g2.setStroke(oldStroke);
            g2.setColor(oldColor);
            g2.setFont(oldFont);
        }
    }

    /**
     * Paints child components including start/end value indicators.
     * <p>
     * After the parent's paintChildren is called, this method adds
     * vertical lines at the start and end value positions in their colors.
     * @param graphics Graphics context for drawing
     */
    @Override
    public final void paintChildren(Graphics graphics) {
        // The markers are drawn after the children so that they lie on top of the plotted series.
        super.paintChildren(graphics);
        Graphics g = graphics;
        RangeBarPainter painter = this;
        if (this.series != null && !painter.series.isEmpty()) {
            Color oldColor = g.getColor();
            if (MathUtil.isValid(painter.startValue)) {
                int startX;
                // valueToPixel is relative to the plot area. It is checked against the plot width
                // before offsetting by the plot X.
                if ((startX = ((ThresholdCrossingSeries) painter.plotArea).valueToPixel((CurveVersion) painter.series.get(0), painter.startValue)) >= 0 && startX < ((ThresholdCrossingSeries) painter.plotArea).getWidth()) {
                    startX += ((ThresholdCrossingSeries) painter.plotArea).getX();
                    int lineTop = ((ThresholdCrossingSeries) painter.plotArea).getY() + 1;
                    // The line spans the inside of the border. Example: y 20 and height 100 give
                    // rows 21..118, with the border on 20 and 119.
                    int lineBottom = lineTop + ((ThresholdCrossingSeries) painter.plotArea).getHeight() - 2 - 1;
                    // The start uses the accent color and the end the alt color, matching the
                    // label colors when not reversed.
                    g.setColor(ThresholdCrossingSeries.getAccentColor());
                    g.drawLine(startX, lineTop, startX, lineBottom);
                }
            }

            if (MathUtil.isValid(painter.endValue)) {
                int endX;
                if ((endX = ((ThresholdCrossingSeries) painter.plotArea).valueToPixel((CurveVersion) painter.series.get(0), painter.endValue)) >= 0 && endX < ((ThresholdCrossingSeries) painter.plotArea).getWidth()) {
                    endX += ((ThresholdCrossingSeries) painter.plotArea).getX();
                    int lineTop = ((ThresholdCrossingSeries) painter.plotArea).getY() + 1;
                    int lineBottom = lineTop + ((ThresholdCrossingSeries) painter.plotArea).getHeight() - 2 - 1;
                    g.setColor(ThresholdCrossingSeries.getAltColor());
                    g.drawLine(endX, lineTop, endX, lineBottom);
                }
            }

            g.setColor(oldColor);
        }
    }

    /**
     * Creates the plot area widget for the range bar.
     * <p>
     * Constructs a threshold crossing series with 0.15 margins and the fill color.
     * @param rangeStart Not used
     * @param rangeEnd Not used
     * @return A new ThresholdCrossingSeries instance
     */
    @Override
    protected final TrackPanel createPlot(double rangeStart, double rangeEnd) {
        // The 0.15 margins match the label margins computed in paintSeriesLabels.
        return new ThresholdCrossingSeries(0.15, 0.15, this.fillColor);
    }
}
