package app.curve;

import com.cynolia.data.DoubleVector;
import com.cynolia.math.MwHistogram;

import app.chart.Series;
import app.cache.loader.LasCache;
import app.coordinator.DisplayConstants;
import app.coordinator.ModulusKeys;
import app.curve2.AppLog;
import app.curve2.CurveUtils;
import app.curve2.LasUtils;
import app.ini.IniFile;
import app.memory.MathUtil;
import markup.parse.XmlNode;

import java.awt.Color;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * CommonCurve represents a common curve across multiple wells. The underlying data are
 * stored as WellCurve objects.
 */
public final class CommonCurve extends NamedObject implements Series {

    /**
     * The list of well curves that aggregates data from multiple wells.
     */
    private volatile List curves = null;

    /**
     * The calibration curve reference.
     */
    private CommonCurve calibrationCurve = null;

    /**
     * The list of names from aliased children.
     */
    private String aliasedList = null;

    /**
     * Aliased curve children of this curve.
     */
    private volatile List children = null;

    /**
     * Alias parent for aliased children.
     */
    private volatile CommonCurve aliasParent = null;

    /**
     * A cached flag that indicates that a child has input data.
     */
    private volatile Boolean childrenHaveData = null;

    /**
     * A flag to indicate that the histogram defaults have already been loaded.
     */
    private boolean rangeComputed = false;

    /**
     * Logarithmic flag.
     */
    private boolean logarithmic = false;

    /**
     * Flag that indicates this curve is reversed.
     */
    private boolean reversed = false;

    /**
     * Central range for this curve.
     */
    private double[] centralRange = null;

    /**
     * Flag for logarithmic set.
     */
    private boolean logarithmicSet = false;

    /**
     * Flag for reversed set.
     */
    private boolean reversedSet = false;

    /**
     * Flag for central range set.
     */
    private boolean centralRangeSet = false;

    /**
     * The loaded flag.
     */
    private boolean loaded = false;

    /**
     * Color for this curve.
     */
    private Color color = null;

    /**
     * Color Set flag.
     */
    private boolean colorSet = false;

    /**
     * The displayed flag.
     */
    private boolean displayed = false;

    /**
     * The keep flag.
     */
    private boolean kept = false;

    /**
     * The last computed range width.
     */
    private double rangeWidth = Double.NaN;

    /**
     * The last computed range center.
     */
    private double rangeCenter = Double.NaN;

    /**
     * Range bounds { min, max }.
     */
    private double[] rangeBounds = null;

    /**
     * The class constructor with parameters.
     */
    public CommonCurve( String name ) {
        super();

        // set the name
        this.setName( IniFile.trimOrDefault( name, "" ) );

        // flags
        this.displayed = false;
        this.kept = false;
    }

    /**
     * Check if the CommonCurve has any data; returns true if there is no curve data.
     */
    public final boolean isEmpty() {
        // check local curves
        if( getCurveCount() > 0 ) {
            // Only this curve's own well curves and those of its direct children are counted;
            // grandchildren are not.
            return false;
        }

        // check aliased children
        if( this.children != null && !this.children.isEmpty() ) {
            synchronized( this.children ) {
                for( int i = 0; i < this.children.size(); i++ ) {
                    if( ((CommonCurve)this.children.get( i )).getCurveCount() > 0 ) {
                        return false;
                    }
                }
                // Children exist but none of them holds a well curve.
                return true;
            }
        }

        // return true, no children
        return true;
    }

    /**
     * Check if any of the named series has data for the well.
     *
     * @param well The well
     * @param curveNames The curve names
     * @return True if a series with data was found
     */
    public final boolean hasAnyData( final Well well, final String... curveNames ) {
        // validation
        if( well == null || curveNames == null || curveNames.length <= 0 ) {
            return false;
        }

        // check all the curves
        boolean hasData = false;
        for( String name : curveNames ) {
            if( name != null && name.length() > 0 ) {
                // check known only
                final CurveVersion series = getSeries( well, name );
                // Blank names are skipped. The first series that has data ends the search.
                if( series != null && series.hasData() ) {
                    // found a series with data
                    hasData = true;
                    break;
                }
            }
        }
        return hasData;
    }

    /**
     * Check if the series exists for the well.
     *
     * @param well The well
     * @param curveName The curve name
     * @return True if the series was found
     */
    public final boolean hasData( final Well well, final String curveName ) {
        // True when the series exists, even if it has no points.
        final CurveVersion series = this.getSeries( well, curveName );
        return (series != null);
    }

    /**
     * Get the series of the well for the specified curve name.
     *
     * @param well The well
     * @param curveName The curve name
     * @return The series, or null if not found
     */
    public final CurveVersion getSeries( final Well well, final String curveName ) {
        // validation
        if( well == null || LasUtils.isEmpty( curveName ) ) {
            return null;
        }

        // find the series
        final WellCurve wellCurve = this.findSeries( well, curveName );

        // return the series
        return (wellCurve == null) ? null : wellCurve.getCurve( curveName );
    }

    /**
     * Find the WellCurve of the well that may hold the specified curve, searching this
     * curve and then its aliased children.
     *
     * @param well The well
     * @param curveName The curve name
     * @return The well curve, or null if not found
     */
    private WellCurve findSeries( final Well well, final String curveName ) {
        // validate input arguments
        if( well == null ) {
            return null;
        }

        try {
            // input or output
            final boolean inputFile = LasUtils.isInputCurveName( curveName );

            // check this curve, then descend tree
            final Deque stack = new ArrayDeque();
            final Set visited = new HashSet();
            stack.addFirst( this );

            // loop through the whole stack
            while( !stack.isEmpty() ) {
                WellCurve wellCurve = null;

                // get a curve off the stack
                CommonCurve common = (CommonCurve)stack.removeFirst();
                // Traversal is depth first. Children are pushed in reverse so they pop in list
                // order. Within one curve, well curves are scanned last to first, so the most
                // recently added WellCurve for the well wins.
                if( common != null ) {
                    // mark visited
                    visited.add( common );

                    // check curves in this common curve, last to first, for the curve
                    List curves = common.getCurves();
                    if( curves != null && !curves.isEmpty() ) {
                        // For an input curve name, a WellCurve of the right well that lacks the
                        // curve is skipped, and the scan goes on. For any other name, the first
                        // WellCurve of the well is returned whether or not it holds the name.
                        for( int i = curves.size() - 1; i >= 0; i-- ) {
                            // The lists are read without holding their locks, so the size can
                            // shrink between steps; the index is checked again before each get.
                            // Any exception from a concurrent change is caught and logged below,
                            // and the method then returns null.
                            if( i < curves.size() && (wellCurve = (WellCurve)curves.get( i )) != null ) {
                                // curve is available, check for parent well
                                if( well.equals( wellCurve.getParent() ) ) {
                                    // check input/output
                                    if( inputFile && !wellCurve.hasCurveNamed( curveName ) ) {
                                        // not it
                                        continue;
                                    }

                                    // found it return this well curve
                                    return wellCurve;
                                }
                            }
                        }
                    }

                    // check children
                    if( common.hasChildren() ) {
                        List children = common.getChildren();
                        for( int i = children.size() - 1; i >= 0; i-- ) {
                            if( i < children.size() ) {
                                // get child, check and stack if unvisited
                                CommonCurve child = (CommonCurve)children.get( i );
                                // Visited is keyed by equals, which compares names without case,
                                // so two instances with the same name count as one node. This also
                                // stops a cycle of aliases from looping forever.
                                if( child != null && !visited.contains( child ) ) {
                                    stack.addFirst( child );
                                }
                            }
                        }
                    }
                }
            }
        }
        catch( Exception e ) {
            // Failures while walking the tree are logged and treated as "not found".
            AppLog.logException( "A;9y?@|0?rJbxBV{,H{Sk\"v.Xd'hin", e );
        }

        // not found
        return null;
    }

    /**
     * Attempt to find the range width for all WellCurve data or return the existing range
     * width if already set.
     *
     * @return The range width for all data, or NaN if no range computed
     */
    public final double getRangeWidth() {
        // calculate the range
        if( !LasUtils.isFiniteValue( this.rangeWidth ) || this.rangeWidth < ModulusKeys.ULP_TOLERANCE ) {
            // A width that is NaN, infinite or within ULP_TOLERANCE of zero is not treated as
            // cached. A curve whose data has zero spread therefore recomputes on every call.
            computeRange();
        }

        // return the range
        return this.rangeWidth;
    }

    /**
     * @return The { min, max } range of this curve's data, computed when absent; null if there is none
     */
    public final double[] getRangeBounds() {
        // Only the first call after a change recomputes. Once it is computed and non-null, the
        // same array is returned.
        if( this.rangeBounds == null ) {
            computeRange();
        }
        return this.rangeBounds;
    }

    /**
     * Compute the range for this curve.
     *
     * @return True if range computed, false if the range could not be computed
     */
    private boolean computeRange() {
        double[] range = null;

        // 1) check manual range from this curve as a color manager
        if( !LasUtils.allFinite( range ) ) {
            // First choice is the resolved central range of this curve. Next come the children in
            // list order, then the spread of the input curves over all merged wells.
            range = resolveCentralRange( true );
        }

        // 2) check children
        if( !LasUtils.allFinite( range ) && this.children != null && !this.children.isEmpty() ) {
            synchronized( this.children ) {
                for( int i = 0; i < this.children.size(); i++ ) {
                    range = ((CommonCurve)this.children.get( i )).resolveCentralRange( true );
                    if( LasUtils.allFinite( range ) ) {
                        break;
                    }
                }
            }
        }

        // last, check for input curves for all the wells and use the widest range
        if( !LasUtils.allFinite( range ) ) {
            List wells = Project.getInstance().getMergedWells();
            if( wells != null && !wells.isEmpty() ) {
                // compute the widest range for this curve name TGS
                range = new double[]{ Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY };
                for( int i = 0; i < wells.size(); i++ ) {
                    // get the series data for the well
                    final CurveVersion seriesData = this.getSeries( (Well)wells.get( i ), "{Input}" );
                    if( seriesData != null ) {
                        // get its range
                        final double[] seriesRange = seriesData.getYRange();
                        // Each bound is taken on its own, so a well with only a finite minimum
                        // still widens the minimum.
                        if( seriesRange != null && seriesRange.length > 0 && LasUtils.isFiniteValue( seriesRange[ 0 ] ) ) {
                            range[ 0 ] = Math.min( range[ 0 ], seriesRange[ 0 ] );
                        }
                        if( seriesRange != null && seriesRange.length > 1 && LasUtils.isFiniteValue( seriesRange[ 1 ] ) ) {
                            range[ 1 ] = Math.max( range[ 1 ], seriesRange[ 1 ] );
                        }
                    }
                }
            }
        }

        // cache range and return result
        if( LasUtils.allFinite( range ) && range.length > 1 ) {
            // abs keeps the width positive even if the chosen range is inverted.
            this.rangeWidth = Math.abs( range[ 1 ] - range[ 0 ] );
            this.rangeCenter = (range[ 1 ] + range[ 0 ]) / 2.0;
            this.rangeBounds = new double[]{ range[ 0 ], range[ 1 ] };
            return true;
        }
        else {
            this.rangeWidth = Double.NaN;
            this.rangeCenter = Double.NaN;
            this.rangeBounds = null;
        }
        return false;
    }

    /**
     * Get a percentile range of the input values for the TGS of this curve over all merged
     * wells. The percentile bounds are fixed at 75 and 25; the arguments are not used.
     *
     * @param bottomPercentile Not used
     * @param topPercentile Not used
     * @return Null or array containing the range
     */
    public final double[] getPercentileRange( double bottomPercentile, double topPercentile ) {
        // validate the fixed bounds
        if( !MathUtil.isValidRange( 75.0, 25.0 ) ) {
            return null;
        }

        try {
            // get merged wells; if there are no wells, return null
            List wells = Project.getInstance().getMergedWells();
            if( wells == null || wells.isEmpty() ) {
                return null;
            }

            // move values in bounds
            bottomPercentile = Math.min( (double)100, Math.max( 75.0, 25.0 ) );
            // Always 25.
            topPercentile = Math.max( (double)0, Math.min( 75.0, 25.0 ) );

            // the histogram
            MwHistogram histogram = new MwHistogram( 1000 );

            // get all the values for the TGS of this CommonCurve
            for( int i = 0; i < wells.size(); i++ ) {
                // get the series data for the well
                final CurveVersion seriesData = this.getSeries( (Well)wells.get( i ), "{Input}" );
                if( seriesData != null && seriesData.getPointCount() > 0 ) {
                    // Column 1 of each point is the value that is counted. MwHistogram is passed
                    // as the per-value consumer.
                    seriesData.getPoints().stream().mapToDouble( pt -> ((DoubleVector)pt).getValues()[1] ).forEach( histogram );
                }
            }

            // compute and return the range
            if( histogram.getCount() > 10 ) {
                // At least 11 values are needed; fewer return null.
                return new double[]{ histogram.getPercentile( bottomPercentile ), histogram.getPercentile( topPercentile ) };
            }
        }
        catch( Exception e ) {
            // Any failure falls through and returns null.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Has Input Series.
     */
    public final boolean hasInputSeries() {
        if( this.curves != null && !this.curves.isEmpty() ) {
            return this.curves.stream().anyMatch( curve -> ((WellCurve)curve).hasCurveNamed( "{Input}" ) );
        }

        return false;
    }

    /**
     * @return The WellCurve list count
     */
    public final int getCurveCount() {
        if( this.curves == null ) {
            return 0;
        }
        return this.curves.size();
    }

    /**
     * Check if the CommonCurve contains the specified WellCurve instance.
     *
     * @param wellCurve The WellCurve to check
     * @return True if the WellCurve is a member of the CommonCurve
     */
    public final boolean containsCurve( WellCurve wellCurve ) {
        if( this.curves == null ) {
            return false;
        }
        return this.curves.contains( wellCurve );
    }

    /**
     * @return The unmodifiable WellCurve list, or null if not allocated
     */
    public final List getCurves() {
        if( this.curves == null ) {
            return null;
        }
        return Collections.unmodifiableList( this.curves );
    }

    /**
     * Attempt to add a WellCurve instance to the WellCurve list. The series must be
     * allocated to add an item to the list. If the list does not exist, this method
     * allocates it.
     *
     * @param instance The WellCurve instance to add
     */
    public final boolean addCurve( WellCurve instance ) {
        // validate
        if( instance == null || !instance.isUsable() ) {
            return false;
        }

        // check if the list has been allocated
        if( this.curves == null ) {
            // Allocated lazily. The synchronized wrapper is what the synchronized blocks in this
            // class lock on.
            this.curves = Collections.synchronizedList( new ArrayList() );
        }

        // add
        boolean changed = updateMembership( instance, this.curves, true );

        // if edit, reset range
        if( changed ) {
            // Cached range values are dropped only when the list actually changed.
            this.rangeWidth = Double.NaN;
            this.rangeCenter = Double.NaN;
            this.rangeBounds = null;
        }
        return changed;
    }

    /**
     * Attempt to remove a WellCurve instance from the WellCurve list. If the list
     * contains the item, it is removed.
     *
     * @param wellCurve The WellCurve instance to remove
     */
    public final boolean removeCurve( WellCurve wellCurve ) {
        boolean changed = false;

        // remove the curve
        if( updateMembership( wellCurve, this.curves, false ) ) {
            this.rangeWidth = Double.NaN;
            this.rangeCenter = Double.NaN;
            this.rangeBounds = null;
            changed = true;
        }
        return changed;
    }

    /**
     * Remove any invalid WellCurve instances.
     */
    public final boolean removeInvalidCurves() {
        // validate
        boolean change = false;

        // perform ops in list if exists
        if( this.curves != null && !this.curves.isEmpty() ) {
            synchronized( this.curves ) {
                // Walks backwards under the list lock so a removal does not skip the next entry.
                for( int i = this.curves.size() - 1; i >= 0; i-- ) {
                    // get the instance, check validity
                    final WellCurve curve = (WellCurve)this.curves.get( i );
                    final String name = IniFile.trimOrDefault( curve.getName(), "" ).toUpperCase();
                    // A WellCurve is kept only if it is usable and its trimmed name matches this
                    // curve's name, ignoring case.
                    if( !curve.isUsable() || !name.equalsIgnoreCase( this.getName() ) ) {
                        this.curves.remove( i );
                        change = true;
                    }
                }
            }
        }

        // if edit, reset range
        if( change ) {
            this.rangeWidth = Double.NaN;
            this.rangeCenter = Double.NaN;
            this.rangeBounds = null;
        }
        return change;
    }

    /**
     * Get the CommonCurve reference to the calibration curve.
     */
    public final CommonCurve getCalibration() {
        return this.calibrationCurve;
    }

    /**
     * Set the reference to the calibration curve.
     * 
     * @param calibration The calibration curve reference
     */
    public final void setCalibration( CommonCurve calibration ) {
        this.calibrationCurve = calibration;
    }

    /**
     * Check if any children have input data.
     */
    public final boolean hasDataInChildren() {
        if( this.childrenHaveData == null ) {
            // Cached until the child list changes through this class. Changes to a child's own
            // well curves do not clear it.
            childrenHaveData = (this.children != null && !this.children.isEmpty()
                    && this.children.stream().anyMatch( child -> ((CommonCurve)child).hasInputSeries() )) ? Boolean.TRUE : Boolean.FALSE;
        }
        return this.childrenHaveData;
    }

    /**
     * Check if this curve is the named curve or one of its descendants.
     *
     * @param parentName The name of the parent curve
     * @return True if the named curve exists and this curve is it or one of its descendants
     */
    public final boolean attachTo( String parentName ) {
        if( MathUtil.hasText( parentName ) ) {
            // Returns true when this curve is the named curve or lies among its aliased
            // descendants. It returns false when the name is blank or no curve by that name
            // exists.
            CommonCurve parent = Project.getInstance().getCommonCurve( parentName, false );
            if( parent != null ) {
                // isDescendantOf tests whether the argument is the receiver or sits below it, so
                // it is called on the named curve.
                return parent.isDescendantOf( this );
            }
        }
        return false;
    }

    /**
     * @return The alias parent
     */
    public final CommonCurve getAliasParent() {
        return this.aliasParent;
    }

    /**
     * Clear the reference to an alias parent if the provided parent is referenced.
     *
     * @param parent The parent to check
     */
    private boolean clearAliasParent( CommonCurve parent ) {
        // The check uses equals, so a different instance with the same name also clears the link.
        if( parent.equals( aliasParent ) ) {
            this.aliasParent = null;
            return true;
        }
        return false;
    }

    /**
     * Check if the specified CommonCurve is this curve or one of its descendants.
     *
     * @param possibleParent The CommonCurve to test against
     */
    public final boolean isDescendantOf( CommonCurve possibleParent ) {
        // check this
        boolean isDescendant = false;
        if( this.equals( possibleParent ) ) {
            isDescendant = true;
        }
        else if( possibleParent == null || !hasChildren() ) {
            // A null argument, or a curve with no children, is not a descendant unless it is this
            // curve.
            isDescendant = false;
        }
        else {
            // iterate through all descendants
            List q = new ArrayList();
            List visited = new ArrayList();
            // Breadth-first walk over the aliased descendants. Curves already queued or visited
            // are skipped, so cycles end.
            q.addAll( this.children );

            // loop through the whole q
            while( !q.isEmpty() ) {
                // get a curve off the q
                CommonCurve common = (CommonCurve)q.remove( 0 );

                // check if we already visited
                if( !visited.contains( common ) ) {
                    visited.add( common );
                }

                // check if descendant equals possible parent
                if( common.equals( possibleParent ) ) {
                    return true;
                }

                // check the children of this common
                if( common.hasChildren() ) {
                    List children = common.getChildren();
                    for( int i = 0; i < children.size(); i++ ) {
                        // get child, check and queue
                        CommonCurve child = (CommonCurve)children.get( i );
                        if( !q.contains( child ) && !visited.contains( child ) ) {
                            q.add( child );
                        }
                    }
                }
            }
        }

        // test complete, is descendant equals result of test
        return isDescendant;
    }

    /**
     * @return A string representation of the list of names
     */
    public final String getAliasedNames() {
        // if not allocated, allocate and fill
        if( this.aliasedList == null ) {
            // The result starts with one space and uses two spaces between names. For example,
            // children A and B give " A  B". A value read from a record is kept until the child
            // list changes.
            StringBuffer sb = new StringBuffer( " " );

            // create dlim list
            if( this.children != null && !this.children.isEmpty() ) {
                synchronized( this.children ) {
                    for( int i = 0; i < this.children.size(); i++ ) {
                        // get child and add its name
                        CommonCurve child = (CommonCurve)this.children.get( i );
                        if( i > 0 ) {
                            sb.append( "  " );
                        }
                        sb.append( child.getName() );
                    }
                }
            }

            // cache the list
            this.aliasedList = sb.toString();
        }

        // return the list
        return this.aliasedList;
    }

    /**
     * Check if the CommonCurve has children; CommonCurve instances that are aliased to this.
     */
    public final boolean hasChildren() {
        return (this.children != null && !this.children.isEmpty());
    }

    /**
     * @return The children list
     */
    public final List getChildren() {
        if( this.children == null ) {
            return null;
        }
        return Collections.unmodifiableList( this.children );
    }

    /**
     * @return The index of a child curve in the children list or -1 if the curve isn't a member
     */
    public final int indexOfChild( CommonCurve child ) {
        if( this.children == null || child == null ) {
            return -1;
        }
        return this.children.indexOf( child );
    }

    /**
     * Attempt to add a CommonCurve to the children list. If the list has not been
     * allocated it is allocated to support the new addition.
     *
     * @param child The CommonCurve instance to add
     */
    public final boolean addChild( CommonCurve child ) {
        // validate
        boolean changed = false;
        if( child != null && child != this ) {
            // check if the list has been allocated
            if( this.children == null ) {
                this.children = Collections.synchronizedList( new ArrayList() );
            }

            // add the curve to children
            changed = updateMembership( child, this.children, true );
        }

        // if edit, reset range, names list
        if( changed ) {
            // The child's alias parent is replaced by this curve. A previous parent's child list
            // is not updated here.
            this.aliasedList = null;
            this.childrenHaveData = null;
            this.rangeWidth = Double.NaN;
            this.rangeCenter = Double.NaN;
            this.rangeBounds = null;

            // set the alias parent of child
            child.aliasParent = this;
        }
        return changed;
    }

    /**
     * Attempt to remove a CommonCurve from the children list. If the list contains
     * the instance, remove it.
     *
     * @param child The CommonCurve instance to remove
     */
    public final boolean removeChild( CommonCurve child ) {
        // validate
        boolean changed = false;

        // perform ops in list if exists
        if( child != null && child != this && this.children != null ) {
            changed = updateMembership( child, this.children, false );
        }

        // if edit, reset range, names list
        if( changed ) {
            this.aliasedList = null;
            this.childrenHaveData = null;
            this.rangeWidth = Double.NaN;
            this.rangeCenter = Double.NaN;
            this.rangeBounds = null;
            // The child's parent link is cleared only if it still points to this curve.
            child.clearAliasParent( this );
        }
        return changed;
    }

    /**
     * Remove all children that have no curve data.
     */
    public final boolean removeEmptyChildren() {
        // validate
        boolean change = false;

        // perform ops in list if exists
        if( this.children != null ) {
            synchronized( this.children ) {
                // The loop runs backwards so removals do not shift entries that are still to be
                // checked. The lock is held for the whole pass.
                for( int i = this.children.size() - 1; i >= 0; i-- ) {
                    // remove the child if empty and clear its alias parent reference
                    CommonCurve child = (CommonCurve)this.children.get( i );
                    // A child counts as empty only if it and its own direct children hold no well
                    // curves.
                    if( child.isEmpty() ) {
                        this.children.remove( i );
                        child.clearAliasParent( this );
                        change = true;
                    }
                }
            }
        }

        // if edit, reset range, names list
        if( change ) {
            this.aliasedList = null;
            this.childrenHaveData = null;
            this.rangeWidth = Double.NaN;
            this.rangeCenter = Double.NaN;
            this.rangeBounds = null;
        }
        return change;
    }

    /**
     * Remove all aliased children.
     */
    public final boolean removeAllChildren() {
        // validate
        boolean change = false;

        // perform ops in list if exists
        if( this.children != null && !this.children.isEmpty() ) {
            // clear child alias parent references
            this.children.stream().forEach( child -> ((CommonCurve)child).clearAliasParent( this ) );

            // remove the children
            this.children.clear();
            change = true;
        }

        // if edit, reset range
        if( change ) {
            this.aliasedList = null;
            this.childrenHaveData = null;
            this.rangeWidth = Double.NaN;
            this.rangeCenter = Double.NaN;
            this.rangeBounds = null;
        }
        return change;
    }

    /**
     * Attempt to load defaults by loading histogram.
     */
    private void loadHistogramDefaults() {
        // do we need to load histogram defaults
        if( !this.rangeComputed && (!this.logarithmicSet || !this.centralRangeSet || !this.colorSet) ) {
            // Set before any work, so the defaults load at most once per instance. This holds even
            // when the work throws, and a reentrant call returns at once. Any later change to the
            // merged wells is not picked up.
            this.rangeComputed = true;

            // get histogram to get range and check non-TGS curves
            try {
                // get merged wells; skip if there are no wells
                List wells = Project.getInstance().getMergedWells();
                // The getters that call this may also change state as a side effect: setVisible,
                // applyCentralRange and setColor below mark their properties as set. setVisible
                // does this only when the value differs from the current one.
                if( wells != null && !wells.isEmpty() ) {
                    // the histogram
                    MwHistogram histogram = new MwHistogram( 1000 );

                    // get all the values for the TGS of this CommonCurve
                    for( int i = 0; i < wells.size(); i++ ) {
                        // get the series data for the well
                        final CurveVersion seriesData = this.getSeries( (Well)wells.get( i ), "{Input}" );
                        if( seriesData != null && seriesData.getPointCount() > 0 ) {
                            seriesData.getPoints().stream().mapToDouble( pt -> ((DoubleVector)pt).getValues()[1] ).forEach( pt -> histogram.accept( pt ) );
                        }
                    }

                    // check number of values against criteria needed, if too low, load more
                    if( histogram.getCount() < 5 ) {
                        // load series data from the wells until enough values are collected
                        for( int i = 0; i < wells.size() && histogram.getCount() < 50; i++ ) {
                            // get the series data for the well
                            final CurveVersion seriesData = this.getSeries( (Well)wells.get( i ), "{Input}" );
                            // This second pass runs only when fewer than 5 values were found. It
                            // loads series that have no points yet but more than 4 steps in the
                            // file, and it stops once 50 values are collected.
                            if( seriesData != null && seriesData.getPointCount() <= 0 ) {
                                // check that this series has data in the file
                                if( seriesData.getWellCurve().stepCount() > 4 ) {
                                    // display curves to load data
                                    LasCache.displayCurves( Arrays.asList( new CurveVersion[] {
                                            seriesData } ), false, null );
                                    if( seriesData.getPointCount() > 0 ) {
                                        seriesData.getPoints().stream().mapToDouble( pt -> ((DoubleVector)pt).getValues()[1] ).forEach( pt -> histogram.accept( pt ) );
                                    }
                                }
                            }
                        }
                    }

                    // histogram of values, check values
                    if( histogram.getCount() > 4 ) {
                        // get the range, data mnemonic, and set log scale flag
                        double top_10 = histogram.getPercentile( 75 );
                        // Percentiles 75 and 25 are used despite the variable names. At least 5
                        // values are needed to reach this point.
                        double bottom_10 = histogram.getPercentile( 25 );

                        // find a matching mnemonic based on name and values at the points specified
                        String curveMnemonic = CurveUtils.findMnemonic( this.getName(), top_10, bottom_10 );
                        if( MathUtil.hasText( curveMnemonic ) ) {
                            // check scaling
                            if( !logarithmicSet ) {
                                // setVisible sets the logarithmic flag. Its name is the Series
                                // method it implements.
                                this.setVisible( CurveUtils.isLogScale( curveMnemonic ) );
                            }

                            // check central range
                            if( !centralRangeSet ) {
                                double[] curveRange = CurveUtils.niceRange( curveMnemonic, top_10, bottom_10, null );
                                this.applyCentralRange( curveRange );
                            }

                            // check color
                            if( !colorSet ) {
                                this.setColor( CurveUtils.colorFor( curveMnemonic ) );
                            }
                        }
                    }
                }
            }
            catch( Exception e ) {
                // If the histogram pass fails, the name-only defaults below still apply.
                e.printStackTrace();
            }

            // get mnemonic and set its properties
            if( !this.logarithmicSet || !this.centralRangeSet || !this.colorSet ) {
                // get the input mnemonic
                String curveName = CurveUtils.findKnownMnemonic( this.getName() );

                // if known curve set defaults
                if( MathUtil.hasText( curveName ) ) {
                    // check scaling
                    if( !logarithmicSet ) {
                        // Fallback by name alone, for properties the histogram pass left unset.
                        // This happens when the mnemonic was not found or the pass failed.
                        this.setVisible( CurveUtils.isLogScale( curveName ) );
                    }

                    // check central range
                    if( !centralRangeSet ) {
                        // get curve range
                        final double[] curveRange = CurveUtils.rangeFor( curveName );
                        this.applyCentralRange( curveRange );
                    }

                    // check color
                    if( !colorSet ) {
                        this.setColor( CurveUtils.colorFor( curveName ) );
                    }
                }
            }
        }
    }

    /**
     * Has Color and Range.
     */
    public final boolean hasColorAndRange() {
        // color and range
        return (this.color != null && LasUtils.allFinite( this.centralRange ));
    }

    /**
     * Copy the properties of another series.
     *
     * @param properties The series to copy from
     * @return True if any property changed
     */
    public final boolean copyFrom( Series properties ) {
        // update
        boolean changed = false;
        // Logarithmic, reversed and colour are compared with their resolved values, not the raw
        // fields. Copying marks each copied property as set.
        if( properties != null && properties != this ) {
            // logarithmic
            if( resolveLogarithmic( true ) != properties.isVisible() ) {
                this.setVisible( properties.isVisible() );
                changed = true;
            }

            // reversed
            if( resolveReversed( true ) != properties.isHighlighted() ) {
                this.setHighlighted( properties.isHighlighted() );
                changed = true;
            }

            // color
            if( this.color == null || (properties.getColor() != null && !this.color.equals( properties.getColor() )) ) {
                this.setColor( properties.getColor() );
                changed = true;
            }

            // refreshes all wincurves on change
            if( applyCentralRange( properties.getValues() ) ) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Copy the properties of another series that have not been set on this curve.
     *
     * @param properties The series to copy from
     * @return True if any property changed
     */
    public final boolean copyMissingFrom( Series properties ) {
        // update
        boolean changed = false;
        // Only properties not yet set on this curve are copied. A range is copied only if both of
        // its ends are finite.
        if( properties != null && properties != this ) {
            // logarithmic
            if( !logarithmicSet ) {
                if( resolveLogarithmic( true ) != properties.isVisible() ) {
                    this.setVisible( properties.isVisible() );
                    changed = true;
                }
            }

            // reversed
            if( !reversedSet ) {
                if( resolveReversed( true ) != properties.isHighlighted() ) {
                    this.setHighlighted( properties.isHighlighted() );
                    changed = true;
                }
            }

            // color
            if( !colorSet ) {
                if( this.color == null || (properties.getColor() != null && !this.color.equals( properties.getColor() )) ) {
                    this.setColor( properties.getColor() );
                    changed = true;
                }
            }

            // set the range
            double[] range;
            if( !centralRangeSet && LasUtils.allFinite( range = properties.getValues() ) && applyCentralRange( range ) ) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Check flag for logarithmic scaling.
     *
     * {@inheritDoc}
     */
    @Override
    public final boolean isVisible() {
        return resolveLogarithmic( true );
    }

    /**
     * Resolve the logarithmic flag.
     *
     * @param lookUp True to allow getting parent flag if available.
     */
    private boolean resolveLogarithmic( boolean lookUp ) {
        // create histogram and compute range
        loadHistogramDefaults();

        // check if set by user
        boolean error = false;
        // Resolution order is: the flag set on this curve, then the alias parent's flag, then the
        // known mnemonic's log scale, then the stored flag. The variable named error holds the
        // result.
        if( this.logarithmicSet ) {
            error = this.logarithmic;
        }
        // check aliased parent
        else if( lookUp && this.aliasParent != null ) {
            // The parent is asked with lookUp false, so resolution climbs only one level. This
            // also cannot recurse around a cycle of aliases.
            error = this.aliasParent.resolveLogarithmic( false );
        }
        else {
            // check curve name
            String curveName = CurveUtils.findKnownMnemonic( this.getName() );
            if( !LasUtils.isEmpty( curveName ) ) {
                error = CurveUtils.isLogScale( curveName );
            }
            else {
                // Reached when nothing is set, there is no parent or lookUp is false, and the name
                // matches no known mnemonic.
                error = this.logarithmic;
            }
        }
        return error;
    }

    /**
     * Set the logarithmic flag.
     *
     * {@inheritDoc}
     */
    @Override
    public final void setVisible( boolean logarithmic ) {
        // The set flag is raised only when the value changes. So restoring "False" on a new curve
        // leaves the flag unset, and defaults from the name can still apply.
        if( logarithmic != this.logarithmic ) {
            this.logarithmic = logarithmic;
            this.logarithmicSet = true;
            this.invalidate( true );
        }
    }

    /**
     * Check flag for reversed scaling.
     *
     * {@inheritDoc}
     */
    @Override
    public final boolean isHighlighted() {
        return resolveReversed( true );
    }

    /**
     * Resolve flag for reversed scaling.
     *
     * @param lookUp True to allow getting parent values if available.
     */
    private boolean resolveReversed( boolean lookUp ) {
        // create histogram and compute range
        loadHistogramDefaults();

        // check if set by user
        boolean error = false;
        if( this.reversedSet ) {
            error = this.reversed;
        }
        else if( lookUp && this.aliasParent != null ) {
            // Same one-level lookup as for the logarithmic flag. No mnemonic step is used for
            // reversed.
            error = this.aliasParent.resolveReversed( false );
        }
        else {
            error = this.reversed;
        }
        return error;
    }

    /**
     * Set the reversed scaling flag.
     *
     * {@inheritDoc}
     */
    @Override
    public final void setHighlighted( boolean reversed ) {
        if( reversed != this.reversed ) {
            this.reversed = reversed;
            this.reversedSet = true;
            this.invalidate( true );
        }
    }

    /**
     * Check flag for central values.
     *
     * {@inheritDoc}
     */
    @Override
    public final double[] getValues() {
        return resolveCentralRange( true );
    }

    /**
     * Resolve the central range.
     *
     * @param lookUp True to allow getting parent values if available.
     */
    private double[] resolveCentralRange( boolean lookUp ) {
        // create histogram and compute range
        loadHistogramDefaults();

        // check if set by user
        double[] range = null;
        // A range set on this curve wins only if both ends are finite. That array is returned
        // itself, not a copy, so a caller that writes into it changes this curve.
        if( !LasUtils.allFinite( range ) && this.centralRangeSet && LasUtils.allFinite( this.centralRange ) ) {
            range = this.centralRange;
        }

        // check aliased parent
        if( !LasUtils.allFinite( range ) && lookUp && this.aliasParent != null ) {
            // Only one level of parent is consulted, as with the other resolved properties.
            range = this.aliasParent.resolveCentralRange( false );
        }

        // check curve name
        if( !LasUtils.allFinite( range ) ) {
            String curveName = CurveUtils.findKnownMnemonic( this.getName() );
            if( !LasUtils.isEmpty( curveName ) ) {
                range = CurveUtils.rangeFor( curveName );
            }
        }

        // last check cache
        if( !LasUtils.allFinite( range ) ) {
            // Last fallback is the stored array. It may be null or hold NaN, so callers must check
            // allFinite.
            range = this.centralRange;
        }

        return range;
    }

    /**
     * Set the central values.
     *
     * {@inheritDoc}
     */
    @Override
    public final boolean isInRange( double[] values ) {
        // Applies the values as the central range. Returns true only if a stored value changed.
        return applyCentralRange( values );
    }

    /**
     * Apply the central range items.
     *
     * @param range Central range
     * @return True if applied, false if no change in values or if an invalid range
     */
    private boolean applyCentralRange( double[] range ) {
        // Only the first two entries are used. A one-element range updates just the minimum and
        // leaves the maximum as it was.
        boolean changed = false;

        // apply the range items
        if( range != null && range.length > 0 ) {
            // allocate if needed
            if( this.centralRange == null ) {
                this.centralRange = new double[]{ Double.NaN, Double.NaN };
            }

            // check values and set flag
            for( int i = 0; i < Math.min( 2, range.length ); i++ ) {
                // update values that changed
                if( LasUtils.isFiniteValue( range[ i ] ) != LasUtils.isFiniteValue( this.centralRange[ i ] ) ||
                        (LasUtils.isFiniteValue( range[ i ] ) && Math.abs( range[ i ] - this.centralRange[ i ] ) > ModulusKeys.ULP_TOLERANCE) ) {
                    // Differences of ModulusKeys.ULP_TOLERANCE or less are ignored. A change
                    // between finite and non-finite always counts.
                    this.centralRange[ i ] = range[ i ];
                    changed = true;
                }
            }
        }
        // null range
        else if( this.centralRange != null && (LasUtils.isFiniteValue( this.centralRange[ 0 ] ) || LasUtils.isFiniteValue( this.centralRange[ 1 ] )) ) {
            // A null or empty range clears both ends to NaN. This still counts as a change and
            // marks the range as set.
            this.centralRange[ 0 ] = Double.NaN;
            this.centralRange[ 1 ] = Double.NaN;
            changed = true;
        }

        // coupling; if we somehow get inverted range, reverse these
        if( LasUtils.allFinite( this.centralRange ) && (this.centralRange[ 0 ] > this.centralRange[ 1 ]) ) {
            // An inverted range is stored sorted and flips the curve to reversed. For example,
            // {100, 0} is stored as {0, 100} and reversed becomes true. The swap alone does not
            // count as a change.
            this.setHighlighted( true );
            double i = Math.min( this.centralRange[ 0 ], this.centralRange[ 1 ] );
            double imax = Math.max( this.centralRange[ 0 ], this.centralRange[ 1 ] );
            this.centralRange[ 0 ] = i;
            this.centralRange[ 1 ] = imax;
        }

        // changed will be true if is valid
        if( changed ) {
            // set range changed flag
            this.centralRangeSet = true;
            // Every accepted change marks the range as user-set and refreshes the well curves. It
            // also drops the cached range so the next getRangeWidth or getRangeBounds recomputes
            // it.
            this.invalidate( true );
            this.rangeWidth = Double.NaN;
            this.rangeCenter = Double.NaN;
            this.rangeBounds = null;
        }
        return changed;
    }

    /**
     * Invalidate any currently open wincurves for data from this CommonCurve.
     */
    private void invalidate( boolean invalidateChildren ) {
        // refresh curves
        if( this.curves != null && !this.curves.isEmpty() ) {
            synchronized( this.curves ) {
                for( int i = 0; i < this.curves.size(); i++ ) {
                    ((WellCurve)this.curves.get( i )).refresh();
                }
            }
        }

        // children invalidate if requested
        if( invalidateChildren && this.children != null && !this.children.isEmpty() ) {
            // Only children whose alias parent is this curve are refreshed. They are called with
            // false, so the refresh goes one level deep.
            this.children.stream().forEach( common -> {
                CommonCurve child = (CommonCurve)common;

                // check if this is a primary child and invalidate
                if( this.equals( child.aliasParent ) ) {
                    child.invalidate( false );
                }
            } );
        }
    }

    /**
     * Check flag for color settings.
     *
     * {@inheritDoc}
     */
    @Override
    public final Color getColor() {
        // Resolution order is: a colour set on this curve, then the alias parent's colour, then
        // the colour for a known mnemonic of the name, then the stored colour.
        // DisplayConstants.GRAY_LIGHT counts as "no colour" at every step except the last, so a
        // set light gray gives way to any other source.
        return resolveColor( true );
    }

    /**
     * Resolve color of this common curve.
     *
     * @param lookUp True to see if there are color references available
     */
    private Color resolveColor( boolean lookUp ) {
        // create histogram and compute range
        loadHistogramDefaults();

        // check if set by user
        Color resolved = null;
        // A stored colour is used first only if it was set through setColor and is not GRAY_LIGHT.
        if( this.colorSet && this.color != null && !this.color.equals( DisplayConstants.GRAY_LIGHT ) ) {
            resolved = this.color;
        }

        // check aliased parent for color
        if( (resolved == null || resolved.equals( DisplayConstants.GRAY_LIGHT )) && lookUp && this.aliasParent != null ) {
            resolved = this.aliasParent.resolveColor( false );
        }

        // check curve name
        if( (resolved == null || resolved.equals( DisplayConstants.GRAY_LIGHT )) ) {
            String curveName = CurveUtils.findKnownMnemonic( this.getName() );
            if( !LasUtils.isEmpty( curveName ) ) {
                resolved = CurveUtils.colorFor( curveName );
            }
        }

        // if no color, use last set color
        if( (resolved == null || resolved.equals( DisplayConstants.GRAY_LIGHT )) && this.color != null ) {
            // The last fallback returns the stored colour even when it is GRAY_LIGHT. The result
            // is null only when no source gives a colour.
            resolved = this.color;
        }

        return resolved;
    }

    /**
     * Sets the color of this curve.
     *
     * {@inheritDoc}
     */
    @Override
    public final void setColor( Color color ) {
        // A colour is marked as set only when it actually changes. Setting null when the colour is
        // already null leaves colorSet false.
        if( (color == null && this.color != null) || (color != null && !color.equals( this.color )) ) {
            this.color = color;

            // set color changed flag
            this.colorSet = true;
        }
    }

    /**
     * @return True if the curve is displayed, false otherwise
     */
    public final boolean isDisplayed() {
        return this.displayed;
    }

    /**
     * Set the displayed state.
     *
     * @param b True to display the curve; false to hide the curve
     */
    public final void setDisplayed( boolean b ) {
        this.displayed = b;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String toString() {
        return this.getName();
    }

    /**
     * @return The hashcode
     */
    @Override
    public final int hashCode() {
        // Uppercasing matches equals, which ignores case, so "gr" and "GR" hash alike.
        if( this.name == null ) {
            return 0;
        }
        return this.name.toUpperCase().hashCode();
    }

    /**
     * @return True if the objects are equal; false otherwise
     */
    @Override
    public final boolean equals( Object other ) {
        // check references
        if( this == other ) {
            return true;
        }
        else if( other instanceof CommonCurve ) {
            CommonCurve series = (CommonCurve)other;
            // Two curves are equal when their names match ignoring case. Lists, visited sets and
            // alias links all rely on this.
            if( this.name == null || !this.name.equalsIgnoreCase( series.name ) ) {
                // names equal check fails
                return false;
            }
            else {
                return true;
            }
        }
        return false;
    }

    /**
     * @return The type name of this object
     */
    @Override
    public final String getTypeName() {
        return CommonCurve.typeName();
    }

    /**
     * Static method used to access the type name from outside the class.
     *
     * @return The type name of the object
     */
    public static String typeName() {
        // Also used as the reference type when resolving lists, and with ".calibration" for the
        // calibration reference.
        return "M3CommonCurve";
    }

    /**
     * Static method used to instantiate a CommonCurve from an XML tag.
     *
     * @param cNode The root XML tag for a CommonCurve instance
     * @return A new CommonCurve instance
     */
    public static NamedObject fromRecord( XmlNode cNode ) {
        // get the name
        String name = LasUtils.childString( cNode, "M3_CommonCurve_Name" );

        // instance
        CommonCurve common = new CommonCurve( name );
        // readFrom goes through the setters, so stored values mark their properties as set; a
        // stored false flag does not.
        common.readFrom( cNode );

        // return the object
        return common;
    }

    /**
     * Read the record for the CommonCurve object.
     *
     * @param node The XmlNode to read
     */
    @Override
    protected final void readFrom( XmlNode node ) {
        // read base class properties
        super.readFrom( node );

        // Aliased List
        this.aliasedList = LasUtils.childString( node, "M3_CommonCurve_AliasedList" );

        // Logarithmic
        this.setVisible( IniFile.toBoolean( LasUtils.childString( node, "M3_CommonCurve_IsLogarithmic" ) ) );

        // reversed scale
        this.setHighlighted( IniFile.toBoolean( LasUtils.childString( node, "M3_CommonCurve_IsReversed" ) ) );

        // Central Range
        XmlNode cNode = node.selectPath( "M3_CommonCurve_CentralRange/Double_Array" );
        if( cNode != null ) {
            double[] range = LasUtils.fromDoubleArrayNode( cNode );
            // An inverted stored range is put back in order and turns reversed on.
            this.applyCentralRange( range );
        }

        // Curve Color
        cNode = node.selectPath( "M3_CommonCurve_CurveColor/Color" );
        if( cNode != null ) {
            // The colour is applied through setColor, so a stored colour counts as user-set.
            this.setColor( LasUtils.fromColorNode( cNode ) );
        }

        // Curve display
        this.displayed = IniFile.toBoolean( LasUtils.childString( node, "M3_CommonCurve_Display" ) );

        // Curve keep
        this.kept = IniFile.toBoolean( LasUtils.childString( node, "M3_CommonCurve_Keep" ) );
    }

    /**
     * Check if the record is valid.
     *
     * @return True if the record is valid; false otherwise
     */
    @Override
    protected final boolean isValid() {
        // check base
        boolean check = super.isValid();

        // check calibrate curve instance
        XmlNode cNode = this.sourceRecord.getChildNamed( "M3_CommonCurve_Calibrate" );
        // References are resolved here rather than in readFrom, once the referenced objects can be
        // looked up.
        if( cNode != null ) {
            // get the calibration curve and check
            NamedObject object = LasUtils.fromReferenceNode( cNode.getChildNamed( "M3_List_Reference" ), CommonCurve.typeName() + ".calibration" );
            if( object instanceof CommonCurve ) {
                // set the instance
                this.calibrationCurve = (CommonCurve)object;
            }
        }

        // check well curve list
        cNode = this.sourceRecord.getChildNamed( "M3_CommonCurve_List_WellCurveInstances" );
        if( cNode != null ) {
            // allocate the list if needed, and resolve
            if( this.curves == null ) {
                // The lists are allocated only when the record has the node, so curves saved
                // without them keep null lists.
                this.curves = Collections.synchronizedList( new ArrayList() );
            }

            // resolve the list
            check &= LasUtils.resolveReferences( cNode, curves, false, CommonCurve.typeName() );
        }

        // check children list
        cNode = this.sourceRecord.getChildNamed( "M3_CommonCurve_List_AliasedChildren" );
        if( cNode != null ) {
            // allocate the list if needed, and resolve
            if( this.children == null ) {
                this.children = Collections.synchronizedList( new ArrayList() );
            }

            // resolve the list
            check &= LasUtils.resolveReferences( cNode, children, false, CommonCurve.typeName() );
        }
        // The results are combined with &=, so every list is still resolved after one fails, and
        // any failure gives false.
        return check;
    }

    /**
     * Write the contents of this object to the XmlNode instance.
     *
     * @param node The node to write to
     */
    @Override
    protected final void writeTo( XmlNode node ) {
        // validation
        if( node == null ) {
            return;
        }

        // write base class properties
        super.writeTo( node );

        // Aliased List
        node.addChild( new XmlNode( "M3_CommonCurve_AliasedList", this.aliasedList ) );

        // Logarithmic
        node.addChild( new XmlNode( "M3_CommonCurve_IsLogarithmic", ( this.logarithmic ? "True" : "False" ) ) );

        // reversed scale
        node.addChild( new XmlNode( "M3_CommonCurve_IsReversed", ( this.reversed ? "True" : "False" ) ) );

        // Range
        XmlNode sNode;
        // The raw fields are written, not the resolved values. A range that holds NaN is still
        // written.
        if( this.centralRange != null ) {
            sNode = new XmlNode( "M3_CommonCurve_CentralRange" );
            sNode.addChild( LasUtils.toDoubleArrayNode( this.centralRange ) );
            node.addChild( sNode );
        }

        // Curve Color
        if( this.color != null ) {
            sNode = new XmlNode( "M3_CommonCurve_CurveColor" );
            sNode.addChild( LasUtils.toColorNode( this.color ) );
            node.addChild( sNode );
        }

        // Curve display
        node.addChild( new XmlNode( "M3_CommonCurve_Display", ( this.displayed ? "True" : "False" ) ) );

        // Curve keep
        node.addChild( new XmlNode( "M3_CommonCurve_Keep", ( this.kept ? "True" : "False" ) ) );

        // add curve list
        if( this.curves != null && !this.curves.isEmpty() ) {
            // Empty lists are left out, so on read those curves keep null lists.
            node.addChild( LasUtils.toListNode( this.curves, "M3_CommonCurve_List_WellCurveInstances" ) );
        }

        // add calibrate node
        if( this.calibrationCurve != null ) {
            sNode = new XmlNode( "M3_CommonCurve_Calibrate" );
            sNode.addChild( LasUtils.toReferenceNode( this.calibrationCurve ) );
            node.addChild( sNode );
        }

        // add children list
        if( this.children != null && !this.children.isEmpty() ) {
            node.addChild( LasUtils.toListNode( this.children, "M3_CommonCurve_List_AliasedChildren" ) );
        }
    }
}
