package app.chart;

import app.curve.CurveVersion;
import app.curve2.LasUtils;
import app.memory.MathUtil;
import java.util.Arrays;

/**
 * Abstract series that computes axis ranges and labels from its data sources,
 * preferring the primary source's bounds and falling back to the combined bounds
 * of all sources.
 */
public abstract class AutoRangeSeries extends TrackPanel {

    // Workspace
    private double[] vec2_a = null, vec2_after = null, vec2_bounds = null, vec2_tracks = null, vec2_rows = null;
    private boolean[] vec_flags = null;

    // Subclass state
    protected double[] vec2_overall = null, vec2_primary = null;
    protected String[] vec_labels = null;

    // Data sources
    private CurveVersion trackRef = null;

    // Optional extra track
    protected CurveVersion trackOverlay = null;

    /** Create a range series over the given visible window. */
    public AutoRangeSeries(double min, double max) {
        super(min, max);
        // Every array holds two slots, [0] lower and [1] upper, which the loops over i < 2 rely
        // on.
        vec2_a = new double[2];
        vec2_after = new double[2];
        vec2_tracks = new double[2];
        vec2_rows = new double[2];
        vec2_bounds = new double[2];
        vec_flags = new boolean[2];
        vec2_overall = new double[2];
        vec2_primary = new double[2];
        vec_labels = new String[2];
    }

    /** Configure all data sources used for combined range calculation. */
    protected final void setSources(CurveVersion... series) {
        // Arrays.asList gives a fixed-size view backed by the argument array. prepare() runs
        // immediately, so ranges follow the new sources.
        tracks = Arrays.asList(series);
        prepare();
    }

    /** Set the primary track whose bounds and direction take precedence. */
    protected final void setPrimarySource(CurveVersion track) {
        trackRef = track;
        prepare();
    }

    /** Set an optional extra track. */
    protected final void setExtraSource(CurveVersion series) {
        // Unlike the other setters, this does not call prepare(), and prepare() here never reads
        // the extra track.
        trackOverlay = series;
    }

    /** Return the configured extra track, if any. */
    protected final CurveVersion getExtraSource() {
        return trackOverlay;
    }

    @Override
    public void prepare() {
        // Compute auto bounds
        boolean hasBounds;
        hasBounds = false;
        // If the primary track gives no bounds and there are no sources, vec2_bounds keeps the
        // values from the previous call.
        if (trackRef != null) {
            double[] bounds;
            if (MathUtil.isValidArray((bounds = trackRef.getWellBounds()))) {
                hasBounds = true;
                vec2_bounds[0] = bounds[0];
                vec2_bounds[1] = bounds[1];
            } else {
                // Tried only when the primary track's well bounds are invalid. The returned array
                // replaces the workspace field.
                vec2_after = trackRef.computeAxisLabels(vec2_after);
                if (MathUtil.isValidArray(vec2_after)) {
                    hasBounds = true;
                    vec2_bounds[0] = vec2_after[0];
                    vec2_bounds[1] = vec2_after[1];
                }
            }
        }
        // Compute visible region ranges
        if (!hasBounds && tracks != null && !tracks.isEmpty()) {
            // Scan for bounds first
            double[] scale = null;
            // Stops at the first track whose well bounds are all finite. If none qualifies, scale
            // is left holding the bounds of the last non-null track scanned, which may be partly
            // finite or null.
            for (int i = 0; i < tracks.size() && !LasUtils.allFinite(scale); i++) {
                CurveVersion cv;
                if ((cv = tracks.get(i)) != null) {
                    scale = cv.getWellBounds();
                }
            }
            // Reset ranges
            vec2_tracks[0] = Double.POSITIVE_INFINITY;
            vec2_tracks[1] = Double.NEGATIVE_INFINITY;
            // Calculate overall bounds
            for (int i = 0; i < tracks.size(); i++) {
                CurveVersion cv;
                double[] bounds;
                if ((cv = tracks.get(i)) != null && (bounds = cv.getWellBounds()) != null) {
                    for (int q = 0; q < bounds.length; q++) {
                        if (LasUtils.isFiniteValue(bounds[q])) {
                            vec2_tracks[0] = Math.min(vec2_tracks[0], bounds[q]);
                            vec2_tracks[1] = Math.max(vec2_tracks[1], bounds[q]);
                        }
                    }
                }
            }
            // Reset ranges
            vec2_rows[0] = Double.POSITIVE_INFINITY;
            vec2_rows[1] = Double.NEGATIVE_INFINITY;
            // Calculate overall axis bounds
            for (int i = 0; i < tracks.size(); i++) {
                CurveVersion cv;
                double[] bounds;
                if ((cv = tracks.get(i)) != null && (bounds = cv.computeAxisLabels(vec2_a)) != null) {
                    for (int q = 0; q < bounds.length; q++) {
                        if (LasUtils.isFiniteValue(bounds[q])) {
                            vec2_rows[0] = Math.min(vec2_rows[0], bounds[q]);
                            vec2_rows[1] = Math.max(vec2_rows[1], bounds[q]);
                        }
                    }
                }
            }
            // Reset ranges
            vec2_overall[0] = Double.POSITIVE_INFINITY;
            vec2_overall[1] = Double.NEGATIVE_INFINITY;
            // Calculate overall value bounds
            for (int i = 0; i < tracks.size(); i++) {
                CurveVersion cv;
                double[] bounds;
                if ((cv = tracks.get(i)) != null && (bounds = cv.getYRange()) != null) {
                    for (int q = 0; q < bounds.length; q++) {
                        if (LasUtils.isFiniteValue(bounds[q])) {
                            vec2_overall[0] = Math.min(vec2_overall[0], bounds[q]);
                            vec2_overall[1] = Math.max(vec2_overall[1], bounds[q]);
                        }
                    }
                }
            }
            // Check if scale is a valid range
            if (LasUtils.allFinite(scale)) {
                // Use the scale
                vec2_bounds[0] = scale[0];
                vec2_bounds[1] = scale[1];
            }
            else {
                // Fall back to the combined bounds
                vec2_bounds[0] = (scale == null ? Double.NaN : scale[0]);
                vec2_bounds[1] = (scale == null ? Double.NaN : scale[1]);
                // Validate numbers
                for (int i = 0; i < 2; i++) {
                    if (!LasUtils.isFiniteValue(vec2_bounds[i])) {
                        vec2_bounds[i] = vec2_tracks[i];
                    }
                    if (!LasUtils.isFiniteValue(vec2_bounds[i])) {
                        vec2_bounds[i] = vec2_rows[i];
                    }
                    if (!LasUtils.isFiniteValue(vec2_bounds[i])) {
                        vec2_bounds[i] = vec2_overall[i];
                    }
                }
            }
        }
        // Validate ranges
        for (int i = 0; i < 2; i++) {
            if (LasUtils.isFiniteValue(vec2_bounds[i])) {
                // The bound and its label are replaced only when the change exceeds ULP_TOLERANCE,
                // so tiny drift keeps the existing value and text. An empty label is rebuilt
                // without changing the value.
                if (!LasUtils.isFiniteValue(vec2_primary[i]) || Math.abs(vec2_primary[i] - vec2_bounds[i]) > ULP_TOLERANCE) {
                    vec2_primary[i] = vec2_bounds[i];
                    vec_labels[i] = LasUtils.formatNumberWith(vec2_primary[i], false, false);
                }
                else if (LasUtils.isEmpty(vec_labels[i])) {
                    vec_labels[i] = LasUtils.formatNumberWith(vec2_primary[i], false, false);
                }
            }
            else {
                // A bound that is not finite clears both the value and its label, and
                // computeValues then returns an undefined range.
                vec2_primary[i] = Double.NaN;
                vec_labels[i] = "";
            }
        }
    }

    /**
     * Compute the range of a region depending on the mode.
     * mode: 0 = below the primary range, 1 = the primary range, 2 = above the primary range
     */
    @Override
    protected final double[] computeValues(CurveVersion tv, int mode, double[] a) {
        // Start with an undefined range
        a = new double[2];
        // The passed buffer is ignored. Every call returns a new array, with NaN in both slots
        // when the mode has no region.
        a[0] = Double.NaN;
        a[1] = Double.NaN;
        // Calculate the ranges
        if (LasUtils.allFinite(vec2_primary)) {
            // Calculate the ranges
            if (mode == 1) {
                a[0] = vec2_primary[0];
                a[1] = vec2_primary[1];
            }
            else if (LasUtils.allFinite(vec2_overall)) {
                // Outside the border
                if (mode == 0 && vec2_overall[0] + ULP_TOLERANCE <= vec2_primary[0]) {
                    a[0] = vec2_overall[0];
                    a[1] = vec2_primary[0];
                }
                else if (mode == 2 && vec2_primary[1] + ULP_TOLERANCE <= vec2_overall[1]) {
                    a[0] = vec2_primary[1];
                    a[1] = vec2_overall[1];
                }
            }
        }
        // Return the computed value
        return a;
    }

    // ===== Legend/scale delegation =====
    @Override
    public final double[] getScale(CurveVersion t) {
        // Obtain the current range
        return vec2_primary;
    }

    /**
     * Like getScale, this returns the internal array, so callers see it change on the next
     * prepare().
     */
    @Override
    public final String[] getLabels(CurveVersion t) {
        // Obtain the current labels
        return vec_labels;
    }

    @Override
    public final boolean isReversed(CurveVersion t) {
        // Follow the primary source direction
        if (trackRef != null) {
            return trackRef.isReversed();
        }
        else if (tracks != null) {
            // Without a primary track, direction follows the last non-null source, while the
            // bounds scan in prepare() starts from the first.
            for (int i = tracks.size() - 1; i >= 0; i--) {
                CurveVersion cv;
                if ((cv = tracks.get(i)) != null) {
                    return cv.isReversed();
                }
            }
        }
        return false;
    }

    @Override
    public final boolean isLogScale(CurveVersion t) {
        // Obtain the current primary source scale
        if (trackRef != null) {
            return trackRef.isLogX();
        }
        else if (tracks != null) {
            for (int i = tracks.size() - 1; i >= 0; i--) {
                CurveVersion cv;
                if ((cv = tracks.get(i)) != null) {
                    return cv.isLogX();
                }
            }
        }
        return false;
    }

}
