package app.curve2;

import app.curve.LasFileWell;
import app.curve.MergedWell;
import app.curve.Well;
import app.curve.WellCurve;
import app.memory.MathUtil;
import app.model.WellCurveRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Lightweight container capturing merge-relevant metadata from a
 * LasFileWell for deferred application to target wells.
 */
final class MergeCandidate {

    // defined storage to record data we will just straight-up merge with the other files
    public List names = null;
    public List curveNames = null;
    public List depthRanges = null;
    public List markers = null;

    // curve style overrides keyed by trimmed, upper-case curve name
    private Map styles = null;

    /**
     * Construct a candidate from the provided LasFileWell, extracting
     * naming, depth range, marker, and style information.
     *
     * @param lasWell source LasFileWell used to populate the merge
     * candidate.
     */
    public MergeCandidate(LasFileWell lasWell) {

        // look for name references; we can prioritize them later
        names = addIfMatch(lasWell.getApiId(), names, (Predicate<String>) LasUtils::hasText);
        names = addIfMatch(lasWell.getIdRecord(), names, (Predicate<String>) LasUtils::hasText);
        names = addIfMatch(lasWell.getIdLabel(), names, (Predicate<String>) LasUtils::hasText);
        names = addIfMatch(lasWell.getIdName(), names, (Predicate<String>) LasUtils::hasText);
        names = addIfMatch(lasWell.getIdNumber(), names, (Predicate<String>) LasUtils::hasText);
        names = addIfMatch(lasWell.getIdUwi(), names, (Predicate<String>) LasUtils::hasText);
        names = addIfMatch(lasWell.getIdWell(), names, (Predicate<String>) LasUtils::hasText);
        names = addIfMatch(lasWell.getIdWid(), names, (Predicate<String>) LasUtils::hasText);

        // lets check if the well was merged
        MergedWell mergedWell = lasWell.getMergedIntoWell();

        // if we found any curves that were imported into the well, lets pull from curve group map
        List<WellCurve> lasWellCurves = null;
        List<WellCurve> mergedWellCurves = null;
        if (mergedWell != null) {
            lasWellCurves = lasWell.getCurves();
            // the merged well holds its own curve objects
            mergedWellCurves = mergedWell.getCurves();
            if (lasWellCurves != null && !lasWellCurves.isEmpty()) {
                // check if our curve is in the merged well; imported curve names will be found in the merged wells            
                for (WellCurve wellCurve : lasWellCurves) {
                    // is the curve of the same name and found in the merged well curveList?
                    String curveName = wellCurve.getName();
                    if (LasUtils.hasText(curveName) && mergedWellCurves != null && !mergedWellCurves.isEmpty()) {
                        for (WellCurve mergedCurve: mergedWellCurves) {
                            if (mergedCurve.hasCurve(lasWell, curveName)) {
                                curveNames = addIfMatch(curveName, curveNames, (Predicate<String>) LasUtils::hasText);
                                break;
                            }
                        }
                    }
                }
            }

        }
        // if this is a well we can reference, lets grab the depth-ranges collection and store our own copy
        List<double[]> ranges = lasWell.getOrCreateDepthRanges();
        if (ranges != null && !ranges.isEmpty()) {
            for (double[] range : ranges) {
                if (range == null || range.length <= 1) continue;
                depthRanges = addIfMatch(new double[]{range[0], range[1]}, depthRanges, (Predicate<double[]>) LasUtils::allFinite);
            }
        }
        // if this is a well we can reference, lets grab the depth-ranges collection and store our own copy
        if (mergedWell != null) {
            ranges = mergedWell.getOrCreateDepthRanges();
            if (ranges != null && !ranges.isEmpty()) {
                for (double[] range : ranges) {
                    if (range == null || range.length <= 1) continue;
                    depthRanges = addIfMatch(new double[]{range[0], range[1]}, depthRanges, (Predicate<double[]>) LasUtils::allFinite);
                }
            }
        }
        // now, parse the markers onto the object
        List<WellCurveRef> markerList = lasWell.getMarkers();
        if (markerList != null && !markerList.isEmpty()) {
            for (WellCurveRef marker : markerList) {
                fillDepths(marker, lasWell);

                if (isUsable(marker)) {
                    // create a new marker object so we aren't referencing the object in different lists
                    markers = addIfMatch(new WellCurveRef(marker), markers, (Predicate<WellCurveRef>) this::isUsable);
                }
            }
        }
        // if this is a well we can reference, lets grab the markers collection and store our own copy
        if (mergedWell != null) {
            markerList = mergedWell.getMarkers();
            if (markerList != null && !markerList.isEmpty()) {
                for (WellCurveRef marker : markerList) {
                    fillDepths(marker, lasWell);

                    if (isUsable(marker)) {
                        // create a new marker object so we aren't referencing the object in different lists
                        markers = addIfMatch(new WellCurveRef(marker), markers, (Predicate<WellCurveRef>) this::isUsable);
                    }
                }
            }
        }

        // now, parse the styles onto the object
        lasWellCurves = lasWell.getCurves();
        if (lasWellCurves != null && !lasWellCurves.isEmpty()) {
            styles = new HashMap(4 * lasWellCurves.size() / 3);

            // if we have styles, then lets store those for easier use later
            for( WellCurve wellCurve :  lasWellCurves) {
                if (!wellCurve.hasOverrides()) continue;

                // create a lightweight class to hold all the info needed for styling the curve
                WellStyle ws =new WellStyle((byte) 0);

                // use a trimmed and upper-case name (consistent with how the data is stored in matching map)
                ws.key = wellCurve.getName().trim().toUpperCase();

                // store the color to apply to the curve
                ws.color = wellCurve.getColor();

                // Store min/max range to apply to the curve, blanked unless the curve has finite values
                ws.range = new double[]{Double.NaN, Double.NaN};
                double[] range = wellCurve.getValues();
                if (range != null && range.length > 1 && MathUtil.allFinite(range)) {
                  ws.range[0] =  range[0];
                  ws.range[1] =  range[1];
                }

                // each curve carries its own visibility flags
                ws.showLabel = wellCurve.isVisible();
                ws.showGrid = wellCurve.isHighlighted();
                ws.showFill = wellCurve.isDisplayed();

                // save the style in our map so we can reference it later in our applyTo
                styles.put(ws.key, ws);
            }
            // if we found no styles, then let's clear the styles collection
            if (styles.isEmpty()) styles = null;
        }

    }

    /**
     * Return whether the target well carries any of the names captured for
     * this candidate.
     *
     * @param target well to test
     * @return {@code true} when one of the captured names matches the target
     */
    public final boolean matchesName(Well target) {
        if (target == null || names == null || names.isEmpty()) return false;

        for (Object name : names) {
            String testName = (String) name;
            if( target.hasAnyIdentifier(new String[]{testName})) {
                return true;
            }
        }
        return false;
    }

    /**
     * Apply captured markers, depth ranges and curve styles to a target
     * LasFileWell.
     *
     * @param target LasFileWell to receive metadata
     */
    public final void applyTo(LasFileWell target) {
        // if we have a target, update any member variables based on the data in the object
        if (target == null) return;

        // add any markers to the target well we can
        if (markers != null && !markers.isEmpty()) {
            for (Object marker : markers) {
                target.mergeMarker((WellCurveRef) marker, false);
            }
        }
        // now add the depth ranges to the target
        if (depthRanges != null && !depthRanges.isEmpty()) {
            for (Object range : depthRanges) {
                double[] values = (double[]) range;
                target.addDepthRange(values);
            }
        }
        // if we have style overrides, then let's update all the curves that match to style template
        List<WellCurve> wellCurves;
        if (styles != null && !styles.isEmpty() && (wellCurves = target.getCurves()) != null && !wellCurves.isEmpty()) {

            // update curve overrides where applicable
            for (WellCurve wellCurve : wellCurves) {
                // use a trimmed and upper-case name (consistent with how the data is stored in matching map)
                String key = wellCurve.getName().trim().toUpperCase();

                WellStyle style =(WellStyle) styles.get(key);
                if (style == null) continue;

                // apply the color to the curve
                wellCurve.setColor(style.color);

                // apply the min/max range to the curve
                wellCurve.isInRange(style.range);
                
                // apply the visibility flags of the curve
                wellCurve.setVisible(style.showLabel);
                wellCurve.setHighlighted(style.showGrid);
                wellCurve.setDisplayed(style.showFill);

            }
        }
    }

    /**
     * Fill a marker reference with sensible aliases when none are present.
     * Prefers well identifiers and displayable names when available.
     *
     * @param ref WellCurveRef to populate
     * @param parent well used as a source for identifiers
     */
    private static void fillDepths(WellCurveRef ref, Well parent) {
        if (ref == null || parent == null) return;
        if (LasUtils.isEmpty(ref.alias1)) {
            ref.alias1 = LasUtils.hasText(parent.getBaseId()) ? parent.getBaseId() : parent.getPreferredName();
        }
        if (LasUtils.isEmpty(ref.alias2)) {
            ref.alias2 = LasUtils.hasText(parent.getPreferredName()) ? parent.getPreferredName() : parent.getBaseId();
        }
    }

    /**
     * Determine whether a WellCurveRef contains sufficient information to be
     * considered usable during merge operations.
     *
     * @param ref WellCurveRef to test
     * @return true when a name, a finite start depth and at least one alias are present
     */
    private boolean isUsable(WellCurveRef ref) {
        return ref != null
                && LasUtils.hasText(ref.name)
                && LasUtils.isFiniteValue(ref.start)
                && (LasUtils.hasText(ref.alias1) || LasUtils.hasText(ref.alias2));
    }

    private static List addIfMatch(Object value, List bucket, Predicate predicate) {
        if (predicate == null || !(value != null && predicate.test(value))) return bucket;
        List workS = bucket;
        if (workS == null) workS = new ArrayList<>();
        // only add values not already in the list
        if (!workS.contains(value)) {
            workS.add(value);
        }
        return workS;
    }
}
