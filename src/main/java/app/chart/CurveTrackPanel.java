package app.chart;

import app.curve.CurveVersion;

/**
 * Depth track of one curve that draws its result, input, compare and calibration versions in fixed colors.
 */
public final class CurveTrackPanel extends GraphPanel {

    @Override
    protected final TrackPanel createPlot(double left, double right) {
        // The casts of plotArea below expect this type.
        return new ColorCodedSeries(left, right);
    }

    @Override
    protected final void onSeriesCleared() {
        ((ColorCodedSeries) plotArea).assignSources(null, null, null, null);
    }

    @Override
    protected final void onSeriesChanged(CurveVersion... series) {
        ((ColorCodedSeries) plotArea).assignSources((CurveVersion) argumentAt(0, series), (CurveVersion) argumentAt(1, series),
                (CurveVersion) argumentAt(2, series), (CurveVersion) argumentAt(3, series));
    }

    /** Draws the version of the given source (0 input, 1 compare, 2 result) on top. */
    public final void setHighlight(int source) {
        ((ColorCodedSeries) plotArea).selectSource(source);
    }
}
