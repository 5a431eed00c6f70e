package app.curve;

import app.coordinator.DisplayConstants;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.memory.MathUtil;
import markup.parse.XmlNode;
import com.cynolia.data.DoubleVector;
import com.cynolia.data.LockedList;
import com.cynolia.data.PodFile;
import com.cynolia.data.PodSource;

import java.awt.Color;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One version of a well curve, holding its data points and a cached drawing path.
 */

public class CurveVersion extends NamedObject {
    
    /** Temp file used to store points. */
    private static final AtomicReference<PodFile> tempPodFile;

    // static block
    static {
        tempPodFile = new AtomicReference< >();
    }


    /**
     * Allocate memory block for holding points.
     * 
     * @param capacity Approx. data point count.
     */
    private static PodSource allocateBlock(int capacity) {

        // accumulateAndGet with a null update acts as get-or-create: an open store is kept and a
        // temp file is made only when none is open.
        PodFile store = tempPodFile.accumulateAndGet(null, (PodFile old, PodFile upd) -> {
            try {
                // allocate file store if not open already
                return (old == null ? new PodFile(Files.createTempFile("m3_", ".cver.pods")) : old);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed create leaves the reference null, so the next allocation tries again.
                return null;
            }
        } );

        // 16 bytes per point
        return store.allocate(capacity * 16);
    }


    /** Release temp file store. */
    public static void closeTempPodFile() throws IOException {
        // getAndSet(null) hands the store to one caller only, so it is closed at most once; a
        // later allocation opens a fresh temp file.
        PodFile store = tempPodFile.getAndSet(null);
        if (store != null) {
            store.close();
        }
    }
    
    
    /** The Well curve instance this version is for. */
    protected WellCurve well = null;
    
    /** The version name, compared case-insensitively in equals(). */
    protected String versionName = null;
    
    /** The CurveVersion object can construct and cache this from individual pieces. */
    protected String fullName = null;

    /** The CurveVersion object can construct and cache this from individual pieces. */
    protected String curvePlusVersion = null;
    
    /** Reference to adapter between in-memory & disk store. */
    private LockedList lockedList = null;
    
    /** Points, backed by the locked list or by an ArrayList. */
    private List points = null;
    
    /** Contains two doubles min/max. */
    private double[] xRange = null;
    
    /** Contains two doubles min/max.  Updates on addPoint() but not sortPoints(). */
    private double[] yRange = null;

    /** Contains two doubles min/max of x for points with a valid y. */
    private double[] xBounds = null;
    
    /** Last determined min, max for axis scale. */
    private double[] lastValues = null;
    
    /** Previous min, max for axis scale for last build.  Detect changes for re-builds. */
    private double[] previousValues = null;
    
    /** Min, max labels as strings. */
    private String[] labels = null;
    
    /** Flags if [0]min, [1]max is valid (set in computeAxisLabels). */
    private boolean[] valid = null;
    
    /** Limit on number of data points.  -1 for no defined limit. */
    private int capacity = -1;
    
    private boolean locked = false;
    
    private boolean readOnly = false;
    
    /** Set when the path needs rebuilding. */
    private volatile boolean dirty = false;

    /** Cached JVM path.  May be re-constructed as needed. */
    private volatile Reference< Path2D > cachedPath = null;

    /** Save state of isLogX() at last path build, to detect a change. */
    private boolean lastLogState = false;
    
    /** Up to 3 cached strokes.  Use getStroke(int), setStroke(int). */
    private Stroke[] strokes = null;
    
    /** Current line scale for path, set when path is constructed. */
    private volatile double lineScale = 1.0;

    /** Version drawn in the same track whose values set the open axis ends (this one if null). */
    private CurveVersion reference = null;

    
    ///////////////////////// ALLOCATION 


    /** Construct a curve version w/ version name. */
    public CurveVersion(WellCurve well, String versionName) {
        super();
        this.well = well;
        this.versionName = versionName;
        this.dirty = false;
        // NaN marks no value yet, so the first computeAxisLabels always formats both labels.
        this.lastValues = new double[] { Double.NaN, Double.NaN };
        this.previousValues = new double[] { Double.NaN, Double.NaN };
        this.labels = new String[] { "", "" };
        this.valid = new boolean[] { false, false };
    }

    public final Well getAxis() {
        return (well == null ? null : well.getParent());
    }

    /** The well instance this curve is for (maybe null). */
    public final WellCurve getWellCurve() {
        return well;
    }

    /** Remove reference to a well object.  Be careful not to call this unless it is safe to lose the well ref! */
    public void detachWell() {
        this.well = null;
    }

    /** For deserializing, attempt to restore well ref, only if no ref is currently set. */
    protected final boolean attachWell(WellCurve well) {
        // Returns true only when a ref was actually set; an existing ref is never replaced.
        if (this.well == null && well != null) {
            this.well = well;
            return true;
        }
        return false;
    }

    /** Name that identifies this curve version. */
    public final String getVersionName() {
        return versionName;
    }
    
    /**
     * Gets version [Name].  
     */
    public String getFullName() {
        // Built once and cached while non-empty, e.g. well "GR" and version "RUN2" give "GR
        // (RUN2)"; a name read from XML is kept as is.
        if (LasUtils.isEmpty(fullName)) {
            fullName = (well == null ? "(invalid)" : well.getName()) + " (" + versionName + ")";
        }
        return fullName;
    }
    
    /***
     * Get formal [CurvePlus] name string for this version.
     */
    public final String getCurvePlusName() {
        if (LasUtils.isEmpty(curvePlusVersion)) {
            curvePlusVersion = (well == null ? "(invalid)" : well.getName()) + " (" + versionName + ")";
        }
        return curvePlusVersion;
    }

    /** 
     * Internal display name. If there is not more than one version for the curve, return the well name,
     * otherwise return CURVE_PLUS [Name].
     */
    public String getDisplayName() {
        // With fewer than two versions under the well curve only its name is shown, else the "GR
        // (RUN2)" form.
        return (well == null ? "(invalid)" : (well.countChildrenCount() < 2 ? well.getName() : getCurvePlusName()));
    }

    /** Full when the point count reaches [capacity] or the start depth reaches the stop depth. */
    public final boolean isFull() {
        // A capacity of -1 or 0 never makes the list full; a start depth within ULP_TOLERANCE of
        // the stop depth counts as full.
        return ((this.capacity > 0 && this.points != null && this.points.size() >= this.capacity)
            || (getAxis() != null && Double.isFinite(getAxis().getStartDepth()) && Double.isFinite(getAxis().getStopDepth())
                && getAxis().getStartDepth() + ULP_TOLERANCE > getAxis().getStopDepth()));
    }

    /** Reserve space in the store for adding data points. */
    public final void beginWrite() {
        // allocate enough store for the well curve's point count
        reserve(well.getParentIndex());

        // Only a store-backed list is locked; heap lists skip this, and every beginWrite needs a
        // matching endWrite.
        if (this.lockedList != null) {
            this.lockedList.lockRead();
        }
    }


    public final void endWrite() {
        if (this.lockedList != null) {
            this.lockedList.unlockRead();
        }
    }

    
    /** Flush and detach the store to release resources. */
    public final void releaseStore() {
        // Only a store-backed list is released; afterwards the point count is 0 and the next
        // reserve allocates a new block.
        if (this.lockedList != null) {
            this.lockedList.flush();
            this.lockedList = null;
            this.points = null;
        }
    }

    
    ////////////////////// STATS, RANGE FUNCTIONS


    /** Get current x bounds. */
    public final double[] getXRange() {
        return xRange;
    }
    
    /** Get current y bounds. */
    public final double[] getYRange() {
        return yRange;
    }

    /**  Get current VALID x bounds. */
    public double[] getXBounds() {
        return xBounds;
    }


    /** Tests if points, xRange, xBounds, yRange all are valid and have data. */
    public synchronized boolean hasData() {
        // Points alone are not enough: a curve without a valid y has no yRange and reports no
        // data.
        return (this.points != null && !this.points.isEmpty() && LasUtils.allFinite(this.xRange)
            && LasUtils.allFinite(this.xBounds) && LasUtils.allFinite(this.yRange));
    }

    
    //////////////// POINTS


    /**
     * Number of curve points.
     */
    public final synchronized int getPointCount() {
        return (this.points == null ? 0 : this.points.size());
    }

    
    /**
     * Unmodifiable view of the points, or null.  Not synchronized.
     */
    public final List getPoints() {
        // The view wraps the live list, so it shows later changes.
        return (this.points == null ? null : Collections.unmodifiableList(this.points));
    }
    
    
    /** Add capacity for curve data points. */
    public final synchronized void reserve(int count) {
        // At least 10 points are reserved, so reserve(3) makes a 160-byte block at 16 bytes per
        // point.
        int count2 = Math.max(count, 10);

        if (this.points == null) {
            // new list.  Make adaptive w/ a synchronized wrapper.
            this.lockedList = new LockedList(allocateBlock(count2), DoubleVector.createSupplier(2));
            this.points = Collections.synchronizedList(this.lockedList);
            this.capacity = this.lockedList.capacity();

        }
        else if (this.points instanceof ArrayList) {
            // java.util.ArrayList storage
            ((ArrayList) this.points).ensureCapacity(count2);
            this.capacity = Math.max(this.capacity, count2);
            
        }
        else if (this.lockedList != null) {
            // existing store: re-allocate if too small 
            if (this.lockedList.capacity() < count2) {
                // Points are copied into the larger block before the old list is flushed; views
                // from getPoints taken earlier still wrap the old list.
                LockedList oldList = this.lockedList;
                this.lockedList = new LockedList(allocateBlock(count2), DoubleVector.createSupplier(2));
                this.lockedList.addAll(oldList);
                oldList.flush();
                this.points = Collections.synchronizedList(this.lockedList);
                this.capacity = this.lockedList.capacity();
            }
        }
    }


    /**
     * Add one point.
     * @return True IF point was added.
     */
    public final synchronized boolean addPoint(double[] point) {
        boolean ok = false;
        
        // Points with an invalid x are dropped and return false; a valid x with an invalid y is
        // kept and widens only xRange.
        if (isValidValue(point[0])) {
            // Adding a point before any reserve() makes a heap list, not a store-backed one.
            if (this.points == null) {
                // new ArrayList
                this.points = Collections.synchronizedList(new ArrayList< >());
            }

            // ok, add the point & track range
            this.points.add(new DoubleVector(point));

            // Ranges start inverted so the first point sets both ends, e.g. first x 1500 gives
            // [1500, 1500].
            if (this.xRange == null) {
                this.xRange = new double[] { Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY };
            }
            
            this.xRange[0] = Math.min(this.xRange[0], point[0]);
            this.xRange[1] = Math.max(this.xRange[1], point[0]);

            if (isValidValue(point[1])) {
                if (this.yRange == null) {
                    this.yRange = new double[] { Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY };
                }
                
                this.yRange[0] = Math.min(this.yRange[0], point[1]);
                this.yRange[1] = Math.max(this.yRange[1], point[1]);

                // xBounds spans only points with a valid y, e.g. x 1000 with null y and x 1010 to
                // 1020 valid give xRange [1000, 1020] and xBounds [1010, 1020].
                if (this.xBounds == null) {
                    this.xBounds = new double[] { Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY };
                }

                this.xBounds[0] = Math.min(this.xBounds[0], point[0]);
                this.xBounds[1] = Math.max(this.xBounds[1], point[0]);
            }

            // path must be rebuilt
            this.dirty = true;
            ok = true;
        }
        
        return ok;
    }


    /** Remove all points and reset the ranges. */
    public final synchronized boolean clear() {
        boolean ok = false;
        
        // Returns true only when points were removed; ranges and path are reset either way.
        if (this.points != null && !this.points.isEmpty()) {
            this.points.clear();
            this.dirty = true;
            ok = true;
        }
        
        // clear existing path
        resetPath();

        // Ranges are reset in place, so arrays already returned by getXRange and the like see the
        // reset, and hasData turns false.
        if (xRange != null) {
            xRange[0] = Double.POSITIVE_INFINITY;
            xRange[1] = Double.NEGATIVE_INFINITY;
        }

        if (yRange != null) {
            yRange[0] = Double.POSITIVE_INFINITY;
            yRange[1] = Double.NEGATIVE_INFINITY;
        }

        if (xBounds != null) {
            xBounds[0] = Double.POSITIVE_INFINITY;
            xBounds[1] = Double.NEGATIVE_INFINITY;
        }

        return ok;
    }
    
    
    /** Re-Sort points if needed. */
    public final synchronized void sortPoints() {
        if (this.points != null && !points.isEmpty()) {
            
            // check if needs sort
            boolean ok = true;
            
            // beginWrite reserves through the well, so this needs a well to be set.
            this.beginWrite();
            
            // Non-finite x values are skipped in the order check; an already ordered list is left
            // as is, duplicates included.
            double prev = Double.NEGATIVE_INFINITY;
            for (int i = 0; i < points.size(); i++) {
                double x = ((DoubleVector) points.get(i)).getValues()[ 0 ];
                if (LasUtils.isFiniteValue(x)) {
                    if (x < prev) {
                        ok = false;
                        break;
                    } 
                    prev = x;
                }
            }
            
            if (!ok) {
                // sort points by [x]
                synchronized (this.points) {
                    Collections.sort(this.points);
    
                    // remove near-duplicate points
                    if (this.points.size() > 1) {
                        // Walking from the end keeps indices still to visit valid after a removal;
                        // of two near-equal points the earlier one stays.
                        for (int i = this.points.size() - 1; i >= 1; i--) {
                            double[] a = ((DoubleVector) this.points.get(i - 1)).getValues();
                            double[] b = ((DoubleVector) this.points.get(i)).getValues();
    
                            int count = Math.min(a.length, b.length);
                            boolean same = (a.length == b.length);
                            for (int k = 0; k < count && same; k++) {
                                if (Math.abs(a[ k ] - b[ k ]) > ULP_TOLERANCE) {
                                    same = false;
                                }
                            }
                            
                            if (same) {
                                this.points.remove(i);
                            }
                        }
                    }
                }
                
                // Only sorting marks the path dirty; yRange is not recomputed here.
                this.dirty = true;
            }
            
            this.endWrite();

        }
    }
    

    /** 
     * Find curve value [Y] at depth [X].
     */
    public synchronized final double interpolateY(double depth) {
        double value = Double.NaN;
        
        if (LasUtils.isFiniteValue(depth) && LasUtils.allFinite(this.xRange)
            && this.xRange[0] <= depth && depth <= xRange[1] 
            && this.points != null && !this.points.isEmpty()) {
            
            // short-circuit point lookup if possible
            double step = well.getParent().getDepthStep();
            double nullVal = well.getParent().getNullValue();
            
            // Guesses the index as if points were evenly spaced from the first depth, e.g. first
            // depth 1000, step 0.5, depth 1012 gives index 24, clamped to the list.
            int idx = (int) MathUtil.round( (depth - this.xRange[0]) / step );
            idx = Math.min( Math.max(0, idx), this.points.size() - 1);
            double[] p = ((DoubleVector) this.points.get(idx)).getValues();
            
            double dist = Math.abs(depth - p[0]);
            // Only a guess within 10 * ULP_TOLERANCE is used directly; otherwise a binary search
            // runs, which needs points sorted by x, as sortPoints leaves them.
            if (dist > 10 * ULP_TOLERANCE) {
                // point didn't match, search using binary search

                // only search enough points needed
                List search = this.points;
                int startIdx = 0;

                // For an interior guess only the side that can hold depth is searched; startIdx
                // maps the sublist result back to a list index.
                if (0 < idx && idx < this.points.size() - 1) {
                    if (p[0] < depth) {
                        startIdx = idx;
                        search = this.points.subList(startIdx, this.points.size());
                        
                    } else if (p[0] > depth) {
                        startIdx = 0;
                        search = this.points.subList(startIdx, idx + 1);
                    }
                }

                // comparator, allowing small ulp tolerance
                Comparator< DoubleVector > comparator = (a, b) -> {
                    return (Math.abs(a.getValues()[ 0 ] - b.getValues()[ 0 ]) <= 10 * ULP_TOLERANCE ? 0 
                        : (a.getValues()[ 0 ] < b.getValues()[ 0 ] ? -1 : 1));
                }; 

               // binary search using ordered Comparator
                int k = Collections.binarySearch(search, new DoubleVector(new double[]{ depth, 0 }), comparator);
                if (k < 0) {
                    // insertion point, see API doc for binarySearch()
                    k = -(k + 1);
                }

                // got insertion point or matched inner index
                int found = Math.min( Math.max(0, k + startIdx), this.points.size() - 1);
                double[] pFound = ((DoubleVector) this.points.get(found)).getValues();
                double pDist = Math.abs(depth - pFound[0]);
                
                // The search result replaces the guess only when it is strictly closer to depth.
                if (pDist < dist) {
                    // closer point found
                    idx = found;
                    p = pFound;
                }
            }
            
            // check if we should return immediate values or interp to adjacent points
            boolean matchX = (Math.abs(depth - p[0]) <= 10 * ULP_TOLERANCE);
            // Depths before the first point or after the last return that end point's y without
            // interpolation.
            boolean atL = (depth < p[0] && idx <= 0);
            boolean atR = (depth > p[0] && idx >= this.points.size() - 1);
            
            if (matchX) {
                value = p[1];
                
            } else if (atL) {
                value = p[1];
                
            } else if (atR) {
                value = p[1];
                
            } else {
                // last point on the near side of depth; p ends as the point across depth
                double[] inner = p;
                
                // The walk stops at the first point across depth, leaving the bracketing pair in
                // inner and p.
                if (depth < p[0]) {
                    
                    // left-tracking
                    inner = p;
                    
                    for (int i = idx - 1; i >= 0; i--) {
                        p = ((DoubleVector) this.points.get(i)).getValues();
                        if (depth >= p[0]) {
                            break;
                        }
                        
                        // shift to left
                        inner = p;
                    }
                    
                } else if (depth > p[0]) {

                    // track right
                    inner = p;
                    
                    for (int i = idx + 1; i < this.points.size(); i++) {

                        if ((p = ((DoubleVector) this.points.get(i)).getValues()) != null && p.length >= 2) {
                            if (depth <= p[0]) {
                                break;
                            }
                            
                            // shift to right
                            inner = p;
                        }
                    }
                }
                
                // if pts are in adjacent cells, then interp -> value
                if (Math.abs(inner[0] - p[0]) < 3 * step - ULP_TOLERANCE) {
                    // Interpolation runs only when the pair is under 3 steps apart, else NaN; with
                    // step 0.5, points 1.0 apart interpolate and 1.5 apart do not. Sentinels are
                    // passed on as NaN.
                    value = LasUtils.interpolate(depth,
                        nanIfSentinel(inner[0], nullVal), 
                        nanIfSentinel(inner[1], nullVal),
                        nanIfSentinel(p[0], nullVal), 
                        nanIfSentinel(p[1], nullVal));
                }
            }
        }

        return value;
    }
    
    
    /** Converts sentinels to NON-number values. */
    private static double nanIfSentinel(double value, double sentinel) {
        // Parentheses make value finite a must; the caller's sentinel counts only when finite,
        // while -999.25 and -999 always count.
        if (LasUtils.isFiniteValue(value) && (LasUtils.isFiniteValue(sentinel) && Math.abs(value - sentinel) < ULP_TOLERANCE
            || Math.abs(-999.25 - value) < ULP_TOLERANCE || Math.abs(-999 - value) < ULP_TOLERANCE)) {
            value = Double.NaN;
        }
        return value;
    }
    
    
    ////////////////////// ATTRIBUTES


    /** True IFF the well curve has a group and that group is enabled. */
    public final boolean isEnabled() {
        if (well == null) {
            return false;
        }
        CommonCurve group = well.resolveCommonCurve(false);
        return (group == null ? false : group.isDisplayed());
    }
    
    
    /** True IFF ptrs are for the same well w/ same name. */
    public final boolean isSameWell(CurveVersion ptr) {
        boolean ok = false;

        // A null well on either side gives false; version names are not compared.
        if (well == null || ptr == null) {
            // just return false
            
        } else {
            ok = well.isSameWell(ptr.well);
        }
        
        return ok;
    }


    /** Get the well curve's preset [min, max] values, if any. */
    public final double[] getWellBounds() {
        return (well == null ? null : well.getValues());
    }
    
    
    /** Is this curve drawn on the log scale. */
    public final boolean isLogX() {
        return (well == null ? false : well.isLogX());
    }
    
    
    /** Is this curve drawn reversed. */
    public final boolean isReversed() {
        return (well == null ? false : well.isReversed());
    }
    
    
    /** Get well color. */
    public final Color getColor() {
        return (well == null ? DisplayConstants.GRAY_LIGHT : well.getColor());
    }
    
    
    /** Is this well selected. */
    public final boolean isSelected() {
        return (well == null ? false : well.isSelected());
    }


    /** Get stroke from cache.  */
    public final Stroke getStroke(int index) {
        // An index outside the cache returns null.
        return (strokes == null || index < 0 || index >= strokes.length ? null : strokes[index]);
    }
    

    /** 
     * Set stroke value in cache. 
     */
    public final void setStroke(int index, Stroke stroke) {
        // The cache is created on the first in-range set and holds exactly 3 strokes.
        if (strokes == null && 0 <= index && index <= 2) {
            strokes = new Stroke[3];
        }
        
        if (0 <= index && index < strokes.length) {
            strokes[index] = stroke;
        }
    }

    
    /** Returns a scale factor for converting model value to screen space. */
    public final double getLineScale() { 
        return this.lineScale;
    }
    
    
    ///////////////////////// AXIS GRIDS & LABELS
    
    
    /** 
     * Computes graph axis min/max, rounding open ends to a 1-2-5 grid. 
     * 
     * @param range [min,max] destination.  Created if null or length is < 2. 
     * @return [min, max] computed axis values.
     */
    public final double[] computeAxisLabels(double[] range) {
        
        // init range
        if (range == null || range.length < 2) {
            range = new double[] { Double.NaN, Double.NaN };
        }
        else {
            // reset valid states
            range[0] = Double.NaN;
            range[1] = Double.NaN;
        }
        
        // preserve last min, max for tracking and caches
        for (int i = 0; i < 2; i++) {
            // Old values move to previousValues first so the label step below can tell which end
            // changed.
            this.valid[ i ] = false;
            this.previousValues[ i ] = this.lastValues[ i ];
            this.lastValues[ i ] = Double.NaN;
        }

        double[] vals = null;
        
        // label values preset on the well curve
        if ((vals = this.getWellBounds()) != null && vals.length > 1) {
            for (int i = 0; i < 2; i++) {
                if (MathUtil.isFiniteValue(vals[ i ])) {
                    this.lastValues[ i ] = vals[ i ];
                    this.valid[ i ] = true;
                }
            }
        }
        
        // try to complete min or max label w/ y ranges (of the reference version, if it has data)
        double[] yRange = (this.reference != null && this.reference.hasData()) ? this.reference.yRange : this.yRange;
        if ((!this.valid[0] || !this.valid[1]) && yRange != null && yRange.length > 1 && MathUtil.allFinite(yRange)) {
            for (int i = 0; i < 2; i++) {
                if (!this.valid[ i ] && MathUtil.isFiniteValue(yRange[ i ])) {
                    this.lastValues[ i ] = yRange[ i ];
                    this.valid[ i ] = false;
                }
            }
        }

        if ((!this.valid[0] || !this.valid[1]) && MathUtil.allFinite(this.lastValues)) {
            
            boolean isMinOpen = !this.valid[0];
            boolean isMaxOpen = !this.valid[1];
        
            // if either value is open, then auto-size grid to interval by 1-2-5 rule
            double[] minMax = (isMinOpen || isMaxOpen ? this.lastValues : null);
            double span = 0;
            // Rounding needs both ends finite and a span over 20 * ULP_TOLERANCE; minMax is the
            // lastValues array itself, so rounding writes straight into lastValues.
            if ((isMinOpen || isMaxOpen) && minMax != null && minMax.length > 1 && LasUtils.allFinite(minMax) 
                && (span = Math.abs(minMax[1] - minMax[0])) > 20 * ULP_TOLERANCE) {

                // largest power of 10 not above span
                double unity = Math.pow(10, Math.floor(Math.log10(span)));
                
                // pick a 1-2-5 grid step from the leading digit of span
                double factor = span / unity;
                // factor lies in [1, 10). For min 12.3 and max 87.6, span 75.3, unity 10, factor
                // 7.53, so the step becomes 5 and the ends 10 and 90.
                if (factor < 2) {
                    unity /= 10;
                }
                else if (factor < 4) {
                    unity /= 5;
                }
                else if (factor < 10) {
                    unity /= 2;
                }
                
                // adjust open labels up / down to an even grid interval 
                if (isMinOpen) {
                    minMax[ 0 ] = unity * Math.floor(minMax[ 0 ] / unity);
                }
                
                if (isMaxOpen) {
                    minMax[ 1 ] = unity * Math.ceil(minMax[ 1 ] / unity);
                }
            }
        }
        
        // update labels that changed
        for (int lastPair = 0; lastPair < 2; lastPair++) {

            // A label is reformatted only when its value is new or moved by more than
            // ULP_TOLERANCE; an end with no finite value gets an empty label.
            if (MathUtil.isFiniteValue(this.lastValues[ lastPair ])) {

                if (!MathUtil.isFiniteValue(this.previousValues[ lastPair ])
                    || Math.abs(this.previousValues[ lastPair ] - this.lastValues[ lastPair ]) > ULP_TOLERANCE) {
                    this.labels[ lastPair ] = LasUtils.formatNumberWith(this.lastValues[ lastPair ], true, false);
                }
                else {
                    // no change
                }
                
            } else {
                // not valid, then clear
                this.labels[ lastPair ] = "";
            }
        }
        
        // The result holds the possibly rounded values, NaN for an end neither preset nor
        // derivable.
        range[0] = this.lastValues[0];
        range[1] = this.lastValues[1];
        
        return range;
    }


    /** True when this version has data to scale a track by. */
    public final boolean isPrimary() {
        return hasData();
    }


    /** Sets the version of the same track whose values scale the open axis ends. */
    public final void setReference(CurveVersion reference) {
        // A version never references itself; null means its own yRange is used.
        this.reference = (reference == this) ? null : reference;
    }


    /** Get set of labels (min, max) from last computeAxisLabels(double[]). Array is re-used - caller must manage sync issues. */
    public final String[] getLabels() {
        return this.labels;
    }

    
    //////////////////////// RANGE
    
    
    /** 
     * Gets range used for mapping.  Delegate call to getRange(int, double[], double[]). 
     * @param scaleMode 0, 1 or 2, see getRange.
     * @param rangePadding [min, max] added range padding.
     * @param range Destination array to fill. Create if null.  
     * @return Destination array, filled w/ computed values.
     */
    public final double[] getScaledRange(int scaleMode, double[] rangePadding, double[] range) {
        
        range = getRange(scaleMode, rangePadding, range);
        
        if (isLogX()) {
            // use base10 log
            // force range check
            for (int i = 0; i < 2; i++) {
                // Non-positive ends have no log and become NaN, e.g. [1, 1000] maps to [0, 3] and
                // [0, 1000] to [NaN, 3].
                if (LasUtils.isFiniteValue(range[ i ]) && range[ i ] > ULP_TOLERANCE) {
                    range[ i ] = Math.log10(range[ i ]);
                }
                else {
                    range[ i ] = Double.NaN;
                }
            }
        }
        
        return range;
    }
    
    
    /** 
     * Gets range used for mapping XY values.
     * @param scaleMode 1 uses rangePadding as is; 0 extends down to the curve min, 2 up to the curve max.
     * @param rangePadding [min, max] added range padding.
     * @param range Destination array to fill. Create if null.  
     * @return Destination array, filled w/ computed values.
     */
    public final double[] getRange(int scaleMode, double[] rangePadding, double[] range) {
        
        if (range == null || range.length < 2) {
            range = new double[] { Double.NaN, Double.NaN };
        } else {
            range[0] = Double.NaN;
            range[1] = Double.NaN;
        }
        
        // Non-finite padding leaves both ends NaN, as does any mode other than 0, 1 or 2.
        if (LasUtils.allFinite(rangePadding)) {
            if (scaleMode == 1) {
                range[0] = rangePadding[ 0 ];
                range[1] = rangePadding[ 1 ];
                
            } else if (LasUtils.allFinite(yRange)) {
                
                // With yRange [5, 80] and padding [10, 100], mode 0 gives [5, 10]; mode 2 gives
                // NaN as the curve max is not above 100.
                if (scaleMode == 0 && yRange[ 0 ] + ULP_TOLERANCE <= rangePadding[ 0 ]) {
                    range[0] = yRange[ 0 ];
                    range[1] = rangePadding[ 0 ];       // from curve to global min

                } else if (scaleMode == 2 && rangePadding[ 1 ] + ULP_TOLERANCE <= yRange[ 1 ]) {
                    range[0] = rangePadding[ 1 ];       // from global max to curve
                    range[1] = yRange[ 1 ];
                }
            }
        }

        return range;
    }
    
    
    ////////////////////// DISPLAY & PROCESS
    

    /** 
     * Change this version so paths are re-built.
     */
    public final void markDirty() {
        // Without a well the dirty flag is left unchanged.
        if (this.well == null) {
            // no-op
        } else {
            this.dirty = true;
        }
    }


    /**
     * Path for this curve, built when the cached path is gone and, on recheck, rebuilt when dirty or when the log state changed.
     * 
     * @return Path for curve value depths & y values.  Maybe null.
     */
    public final Path2D getPath(boolean recheck) {
        
        // dirty and log state are looked at only on recheck
        boolean  pathNeedsRebuild = recheck;
        
        // need path rebuild if cached path is missing, was cleaned-up, or has a null state
        if (pathNeedsRebuild || this.hasData() && (this.cachedPath == null 
            || this.cachedPath.get() == null 
            || ((Path2D.Float) this.cachedPath.get()).getCurrentPoint() == null)) {
            
            // An already dirty version skips these checks; otherwise a log-scale change or an
            // empty or collected path forces a rebuild.
            if (!this.dirty) {
                // detect a change of state, if any result is TRUE -> dirty = TRUE
                if (this.lastLogState != this.isLogX()) {
                    this.dirty = true;
                }

                // check both null and disposed path cases
                if (this.cachedPath == null || this.cachedPath.get() == null 
                    || ((Path2D.Float) this.cachedPath.get()).getCurrentPoint() == null) {
                    this.dirty = true;
                }
            }

            if (this.dirty) {
                rebuildPath();
            }
        }

        // The path is held weakly, so this can return null once no caller keeps it.
        return (this.cachedPath == null ? null : (Path2D) this.cachedPath.get());
    }


    /**
     * Builds & caches a JVM path representing the points for this curve, with depth scaled by the line scale.
     */
    private synchronized void rebuildPath() {
        try {
            // reset drawing for cached path or start fresh
            resetPath();
            
            if (!this.hasData()) {
                this.dirty = false;
                return;
            }
            
            // scale factor from axis range over depth range
            double[] axisRange = computeAxisLabels(null);
            if (!MathUtil.allFinite(axisRange)) {
                axisRange = this.yRange;
            }
            
            // Depth is multiplied by this factor so depth and value spans have comparable size,
            // e.g. axis [0, 150] over depths [1000, 1500] gives 6 * 150 / 500 = 1.8.
            this.lineScale = 6 * Math.abs((axisRange[1] - axisRange[0]) / (this.xRange[1] - this.xRange[0]));
            // A zero depth span gives an infinite or NaN factor, and a flat axis gives near zero;
            // both fall back to 1.
            if (!MathUtil.isFiniteValue(this.lineScale) || this.lineScale < 1e-9) {
                this.lineScale = 1;
            }
            
            if (this.well == null) {
                // bad well ref, give up
                return;
            }

            double step = this.well.getParent().getDepthStep();
            boolean first = true;
            boolean seen = false;
            double pX = Double.NaN;
            double pE = Double.NaN;
            double pV = Double.NaN;
            double x = Double.NaN;
            double elevation = Double.NaN;
            double value = Double.NaN;
            
            // check X for LogX, if TRUE -> map log values 
            boolean logX = this.isLogX();
            
            // re-use the cached path if still alive
            Path2D path = null;
            
            double[] pC = null;
            
            // jvm works w/ float (not double) coords
            for (int i = 0; i < this.points.size(); i++) {

                // point at index needs a depth and a value
                boolean inside = ((pC = ((DoubleVector) this.points.get(i)).getValues()) != null && pC.length >= 2);

                if (inside) {
                    elevation = pC[ 0 ];
                    value = pC[ 1 ];

                    // check point is valid for axis & log value
                    inside &= isValidValue(elevation) && isValidValue(value)
                        && !(logX && value < ULP_TOLERANCE); 
                }

                if (!inside) {
                    // invalid pt breaks the line
                    seen = false;

                } else {
                    x = (logX ? Math.log10(value) : value);  
                     
                    if (path == null) {
                        // new path -> reset start point flag
                        if ((this.cachedPath == null || (path = (Path2D.Float) this.cachedPath.get()) == null)) {
                            path = new Path2D.Float();
                            this.cachedPath = new WeakReference< Path2D >(path);
                        }
                    }
                    
                    // A new subpath starts at the first point, after an invalid point, or when
                    // depth jumps more than 1.1 steps; with step 0.5 a jump of 0.5 stays connected
                    // and 0.6 breaks the line.
                    if (first || !seen || Math.abs(elevation - pE) > 1.1 * step) {
                        // LS points as needed

                        if (isValidValue(pE) && isValidValue(pV) && isValidValue(pX)) {

                            // interp & draw pt for later depth offset 
                            double pt1 = pE + 0.33 * step;
                            // pE and pV are updated only by valid points, so across a gap they
                            // still hold the last valid point, and the tail runs a third of a step
                            // past it, 0.165 for step 0.5.
                            double inter1 = LasUtils.interpolate(pt1, pE, pV, elevation, value);
                            
                            if (isValidValue(inter1) && (!logX || inter1 > ULP_TOLERANCE)) {
                                path.lineTo((float) (logX ? Math.log10(inter1) : inter1), (float) (lineScale * pt1));
                            }
                       
                            
                            // The next subpath starts a third of a step before the current point,
                            // interpolated between the last valid point and this one, so both
                            // sides of a gap end in short sloped stubs.
                            double pt2 = elevation - 0.33 * step;
                            double inter2 = LasUtils.interpolate(pt2, pE, pV, elevation, value);

                            if (isValidValue(inter2) && (!logX || inter2 > ULP_TOLERANCE)) {
                                // draw S, interpolate
                                path.moveTo((float) (logX ? Math.log10(inter2) : inter2), (float) (lineScale * pt2));
                                
                                // draw L, interpolate to C
                                path.lineTo((float) x, (float) (lineScale * elevation));
                            
                            } else {
                                // draw pt C
                                path.moveTo((float) x, (float) (lineScale * elevation));
                            }

                        } else {
                            // LS entire offset, draw pt C
                            path.moveTo((float) x, (float) (lineScale * (elevation - 0.25 * step)));
                            // With no earlier valid point, this and the moveTo above draw a
                            // vertical stub from a quarter step before the first depth down to it,
                            // at the same x.
                            path.lineTo((float) x, (float) (lineScale * elevation));
                        }

                    } else {
                        // connected, LS pt L to C
                        path.lineTo((float) x, (float) (lineScale * elevation));
                    }

                    // set seen flag
                    first = false;
                    seen = true;
                    
                    // save for next link (L)
                    pE = elevation;
                    pV = value;
                    pX = x;
                }
            }
            
            // This is false only when no point was valid, and path is null in exactly that case,
            // so this check also keeps lineTo off a null path.
            if (isValidValue(pE) && isValidValue(pV) && isValidValue(pX)) {

                // all segs LS to close w/ pt C
                path.lineTo((float) pX, (float) (lineScale * (pE + 0.25 * step)));
            } // else, all segs must be already closed

            // clean state, save log flag copy
            this.dirty = false;
            // The log state is saved only after a successful build, so a failed build is retried.
            this.lastLogState = isLogX();

        } catch (Exception e) {
            // on error, leave dirty so the path is rebuilt next time
            AppLog.logError(MathUtil.lookupText("d^\\0g 6(8l[RFYfr@#u,<npD{4JR2") + getFullName(), e);
            this.dirty = true;
        }
    }
    

    /** Reset the cached path in place, if any, and the line scale. */
    private void resetPath() {
        Path2D path;
        // The path object is kept and only emptied, so the weak reference and outside holders stay
        // attached.
        if (this.cachedPath != null && (path = cachedPath.get()) != null && path.getCurrentPoint() != null) {
            path.reset();
        }
        lineScale = 1;
    }

    
    /** Tests if value is defined as usable for path, axis, y-value. */
    private boolean isValidValue(double value) {
        // Values within ULP_TOLERANCE of -999.25, -999 or the parent's finite null value are
        // rejected.
        boolean ok = LasUtils.isFiniteValue(value)
            && Math.abs(-999.25 - value) > ULP_TOLERANCE
            && Math.abs(-999 - value) > ULP_TOLERANCE;
        
        if (ok && LasUtils.isFiniteValue(this.well.getParent().getNullValue())) {
            ok &= (Math.abs(value - this.well.getParent().getNullValue()) > ULP_TOLERANCE);
        }

        return ok;
    }


    ///////////////// IMPLEMENTATION


    /** Unique per well + version name. */
    @Override
    public int hashCode() {
        // The version name is upper-cased so names equal under equalsIgnoreCase hash alike.
        return (well == null ? 0 : well.hashCode()) + (versionName == null ? 0 : versionName.toUpperCase().hashCode());
    }
    

    /** Unique per well + version name. */
    @Override
    public boolean equals(Object other) {
        boolean ok = false;
        
        if (this == other) {
            ok = true;
            
        } else if (other instanceof CurveVersion) {
            CurveVersion other2 = ((CurveVersion) other);
            // A version with a null well or name equals only itself.
            ok = well != null && well.equals(other2.well) 
                && versionName != null && versionName.equalsIgnoreCase(other2.versionName);
        }
        
        return ok;
    }


    /** Name for cbo drop-down display. */
    @Override
    public String toString() {
        return getFullName();
    }
    

    /////////////// Typed Accessors
    
    
    /** XML node name. */
    @Override
    public String getTypeName() {
        // Must match getTypeName2.
        return "M3CurveVersion";
    }

    
    /** XML node name. */
    public static String getTypeName2() {
        return "M3CurveVersion";
    }
    
    
    /////////////////// Stored Properties


    /** Static factory method pushes responsibility to create object out of NamedObject world. */
    public static NamedObject fromRecord(XmlNode node) {
        // Created without a well; isValid attaches it from the stored reference.
        CurveVersion ver = new CurveVersion(null, null);
        ver.readFrom(node);
        return ver;
    }
    
    
    @Override
    protected void readFrom(XmlNode node) {
        super.readFrom(node);
        
        this.versionName = LasUtils.childString(node, "M3_CurveVersion_VersionName");
        this.fullName = LasUtils.childString(node, "M3_CurveVersion_FullName");
        this.curvePlusVersion = LasUtils.childString(node, "M3_CurveVersion_CurvePlusVersion");
    }


    /** Valid only if the referenced well curve resolves. */
    @Override
    protected boolean isValid() {
        boolean ok = super.isValid();

        // Resolving the reference also sets well, replacing any current one.
        NamedObject ref = LasUtils.fromReferenceNode(this.sourceRecord.selectPath("M3_CurveVersion_OfWellCurve/M3_List_Reference"),
            this.getTypeName());

        if (ref instanceof WellCurve) {
            this.well = (WellCurve) ref;
            
        } else {
            // entity target is invalid
            ok = false;
        }

        return ok;
    }


    @Override
    protected void writeTo(XmlNode node) {
        if (node != null) {
            super.writeTo(node);
            
            // fullName is written as cached, which may still be null if never built.
            node.addChild(new XmlNode("M3_CurveVersion_VersionName", this.versionName));
            node.addChild(new XmlNode("M3_CurveVersion_FullName", this.fullName));
            node.addChild(new XmlNode("M3_CurveVersion_CurvePlusVersion", this.curvePlusVersion));

            XmlNode child = LasUtils.toReferenceNode(this.well);
            if (child != null) {
                XmlNode well = new XmlNode("M3_CurveVersion_OfWellCurve");
                well.addChild(child);
                node.addChild(well);
            }
        }
    }

}
