package app.chart;

import app.coordinator.DisplayConstants;
import app.curve.CurveVersion;
import java.awt.Color;

/**
 * Axis series that highlights lines using fixed per-series colors and falls back to
 * a neutral color for other tracks.
 */
public final class ColorCodedSeries extends AutoRangeSeries {

    public static Color[] palette = new Color[] { Color.red, Color.blue, DisplayConstants.GREEN_DARK, Color.magenta };
    private CurveVersion trackLow = null, trackHigh = null;
    private CurveVersion trackPrimary = null;

    /** Create a color-coded series over the requested X range. */
    public ColorCodedSeries(double min, double max) {
        super(min, max);
    }

    /** Assign the four curves that drive the color series. */
    public final void assignSources(CurveVersion trackP, CurveVersion track0, CurveVersion track1, CurveVersion trackE) {
        // Set the series
        this.trackPrimary = trackP;
        this.trackLow = track0;
        this.trackHigh = track1;
        this.trackOverlay = trackE;
        // Assign to the component
        setSources(trackOverlay, trackLow, trackHigh, trackPrimary);
        setPrimarySource(trackPrimary);
        setExtraSource(trackOverlay);
    }

    /** Activate one of the three color-coded series. */
    public final void selectSource(int index) {
        // Determine the series to activate
        CurveVersion trk = null;
        if (index == 0) {
            trk = trackLow;
        } else if (index == 1) {
            trk = trackHigh;
        } else if (index == 2) {
            trk = trackPrimary;
        }
        setSelected(trk);
    }

    @Override
    public final Color getColor2(CurveVersion t) {
        // Check for valid source
        if (t == null) {
            return Color.lightGray;
        }
        // Match the source to its color
        else if (t.equals(trackPrimary)) {
            return palette[1];
        }
        else if (t.equals(trackHigh)) {
            return palette[2];
        }
        else if (t.equals(trackLow)) {
            return palette[0];
        }
        else if (trackOverlay != null && trackOverlay.equals(t)) {
            return palette[3];
        }
        // Use default color
        else {
            return Color.gray;
        }
    }

}
