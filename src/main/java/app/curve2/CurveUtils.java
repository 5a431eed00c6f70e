/*
 * Maps curve mnemonics to display hints held in four static tables (color, hint range, log scale,
 * unit factors), and uses the range and factor tables to match data to mnemonics. Each table
 * accessor creates and fills its map on the first call that has a non-empty mnemonic, then looks
 * up the upper-cased, trimmed key. findCurve, findMnemonic and bestFactor share one scoring rule.
 * Each scales the hint range by every unit factor and measures its overlap with a data range. The
 * candidate kept is the one that covers the larger share of the data span, then the larger share
 * of the hint span. niceRange uses bestFactor to turn a hint into axis limits that are rounded
 * outward.
 */
package app.curve2;

import app.coordinator.DisplayConstants;
import app.curve.CommonCurve;
import app.memory.MathUtil;
import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Mnemonic-specific helper methods for curve colors, range hints, and unit conversions.
 */
public final class CurveUtils
{
    /**
     * Returns the curve whose range from getPercentileRange(75.0, 25.0) best matches the
     * mnemonic's hint range under any of its unit factors. Returns null when the mnemonic is
     * blank, lacks a finite hint or factors, or no curve overlaps.
     */
    public static CommonCurve findCurve(String mnemonic, Iterable<CommonCurve> curves)
    {
        if (MathUtil.hasText(mnemonic))
        {
            double[] hintRange = rangeFor(mnemonic);
            double[] units = unitFactorsFor(mnemonic);
            if (MathUtil.allFinite(hintRange) && MathUtil.allFinite(units))
            {
                double min = Math.min(hintRange[0], hintRange[1]);
                double max = Math.max(hintRange[0], hintRange[1]);
                // A candidate must beat these floors by the 1e-8 tolerance, so a match covering no
                // more than 1e-8 of the curve's span is never picked.
                double bestOverlapRatio = 2.0e-8;
                double bestScaleRatio = 2.0e-8;
                boolean bestContains = false;
                CommonCurve best = null;

                for (CommonCurve curve : curves)
                {
                    // Curves whose percentile range is not all finite are skipped before any
                    // factor is tried.
                    double[] curveRange = curve.getPercentileRange(75.0, 25.0);
                    if (!MathUtil.allFinite(curveRange))
                    {
                        continue;
                    }
                    for (double factor : units)
                    {
                        // Every factor in the table is positive, so scaling keeps lower at or
                        // below upper. For example, a RHOB hint of 1.95..2.95 with factor 1000
                        // becomes 1950..2950.
                        double lower = min * factor;
                        double upper = max * factor;
                        double curveLower = Math.min(curveRange[0], curveRange[1]);
                        double curveUpper = Math.max(curveRange[0], curveRange[1]);
                        // Only the curve name is upper-cased here, so the substring test expects
                        // the mnemonic in upper case. The flag only decides between candidates
                        // whose two ratios both tie.
                        boolean contains = curve.getName().toUpperCase().indexOf(mnemonic) >= 0;

                        // The comparisons are strict, so ranges that merely touch at one end do
                        // not count as overlapping, unlike the inclusive test in findMnemonic and
                        // bestFactor.
                        if (curveLower < upper && lower < curveUpper)
                        {
                            double overlap = Math.min(curveUpper, upper) - Math.max(curveLower, lower);
                            // Example: a GR hint of 0..200 with factor 1 against a curve range of
                            // 20..120 gives overlap 100, overlapRatio 100/100 = 1 and scaleRatio
                            // 100/200 = 0.5. The repeated 1.0 factor then only ties and leaves the
                            // choice unchanged.
                            double overlapRatio = overlap / (curveUpper - curveLower);
                            double scaleRatio = overlap / (upper - lower);

                            // Prefer larger overlap, then tighter scale fit, then a name containing the mnemonic
                            if (((bestOverlapRatio + 1.0e-8) < overlapRatio) ||
                                         ((1.0e-8 > Math.abs(bestOverlapRatio - overlapRatio)) && ((bestScaleRatio + 1.0e-8) < scaleRatio)) ||
                                         ((1.0e-8 > Math.abs(bestOverlapRatio - overlapRatio)) && (1.0e-8 > Math.abs(bestScaleRatio - scaleRatio)) && contains && !bestContains))
                            {
                                // All three best values move together, so later curves are scored
                                // against the same kept candidate.
                                bestOverlapRatio = overlapRatio;
                                bestScaleRatio = scaleRatio;
                                bestContains = contains;
                                best = curve;
                            }
                        }
                    }
                }
                // Null when no curve produced an overlap above the floors.
                return best;
            }
        }
        return null;
    }

    /**
     * Picks the whitespace-separated token of the normalized name whose hint range, under some
     * unit factor, best overlaps value1..value2. A blank name or a non-finite value falls through
     * to findKnownMnemonic, which ignores the values.
     */
    public static String findMnemonic(String name, double value1, double value2)
    {
        if (!MathUtil.isEmpty(name) && MathUtil.allFinite(value1, value2))
        {
            double min = Math.min(value1, value2);
            double max = Math.max(value1, value2);
            name = LasUtils.normalizeName(name);
            String[] parts = name.split("\\s+");
            String mnemonic = "";
            double bestOverlapRatio = 2.0e-8;
            double bestScaleRatio = 2.0e-8;

            for (String curveName : parts)
            {
                if ((rangesByMnemonic == null) || rangesByMnemonic.isEmpty())
                {
                    // Fills the range table
                    rangeFor("AA");
                }
                // The lookup uses the token as is, without the upper-casing and trimming that
                // rangeFor applies, so a token matches only if it equals a key exactly.
                double[] range = rangesByMnemonic.get(curveName);
                double[] factors = unitFactorsFor(curveName);

                if (MathUtil.allFinite(range) && MathUtil.allFinite(factors))
                {
                    for (double factor : factors)
                    {
                        double lower = factor * Math.min(range[0],  range[1]);
                        double upper = factor * Math.max(range[0],  range[1]);

                        if ((lower <= max) && (min <= upper))
                        {
                            double overlap = Math.min(max, upper) - Math.max(min, lower);
                            // The ratios are the covered share of the data span and of the scaled
                            // hint span. If value1 equals value2, the data span is zero,
                            // overlapRatio is NaN, every comparison fails and no token can win.
                            double overlapRatio = overlap / (max - min);
                            double scaleRatio = overlap / (upper - lower);

                            // Example: tokens GR and CGR with values 10..150 both have hint 0..200
                            // and factor 1. Each gives overlap 140, overlapRatio 1 and scaleRatio
                            // 0.7, so the tie goes to the longer token, CGR.
                            if ((overlapRatio > (bestOverlapRatio + 1.0e-8)) ||
                                        ((Math.abs(overlapRatio - bestOverlapRatio) < 1.0e-8) && (scaleRatio > (bestScaleRatio + 1.0e-8))) ||
                                        ((Math.abs(overlapRatio - bestOverlapRatio) < 1.0e-8) && (Math.abs(scaleRatio - bestScaleRatio) < 1.0e-8) && (curveName.length() > mnemonic.length())))
                            {
                                mnemonic = curveName;
                                bestOverlapRatio = overlapRatio;
                                bestScaleRatio = scaleRatio;
                            }
                        }
                    }
                }
            }
            // An empty mnemonic here means no token matched, which is reported as null.
            return (mnemonic.length() > 0) ? mnemonic : null;
        }
        return findKnownMnemonic(name);
    }

    /**
     * Returns the longest token of the normalized value that appears in the mnemonics list,
     * compared without case and spelled as in the token, or null when nothing matches. Example:
     * tokens DT and DTCO yield DTCO, and among tokens of equal length the first one found stays.
     */
    public static String findKnownMnemonic(String value)
    {
        int index;
        String[] parts;
        String mnemonic = null;

        if (!LasUtils.isEmpty(value))
        {
            if (((parts = (value = LasUtils.normalizeName(value)).split("\\s+")) != null) && (parts.length > 0))
            {
                for (int i=0; i<parts.length; i++)
                {
                    if (((index = LasUtils.indexOfIgnoreCase(mnemonics, parts[i])) >= 0) && (LasUtils.isEmpty(mnemonic) || (parts[i].length() > mnemonic.length())))
                    {
                        mnemonic = parts[i];
                    }
                }
            }
        }
        return mnemonic;
    }

    /**
     * Looks up a display color by the upper-cased, trimmed mnemonic, filling the color table on
     * first use. Returns null for a blank or unlisted mnemonic.
     */
    public static Color colorFor(String mnemonic)
    {
        Color color = null;

        if (!LasUtils.isEmpty(mnemonic))
        {
            if (colorsByMnemonic == null)
            {
                colorsByMnemonic = new HashMap<String,Color>();
            }
            // Filling is guarded by isEmpty as well as by the null check, so a map that exists but
            // was emptied gets refilled.
            if (colorsByMnemonic.isEmpty())
            {
                colorsByMnemonic.put("AI", Color.black);
                colorsByMnemonic.put("CALI", DisplayConstants.RED_DARK);
                colorsByMnemonic.put("CGR", DisplayConstants.BLUE_DARK);
                colorsByMnemonic.put("CX", DisplayConstants.MAGENTA_DARK);
                colorsByMnemonic.put("DRHO", DisplayConstants.BLUE_DARK);
                colorsByMnemonic.put("DT", Color.black);
                colorsByMnemonic.put("DTCO", Color.black);
                colorsByMnemonic.put("DTS", DisplayConstants.RED_DARK);
                colorsByMnemonic.put("DTSM", DisplayConstants.RED_DARK);
                colorsByMnemonic.put("GR", Color.black);
                colorsByMnemonic.put("ILD", DisplayConstants.RED_DARK);
                colorsByMnemonic.put("ILM", DisplayConstants.GREEN_DARK);
                colorsByMnemonic.put("MINV", DisplayConstants.RED_DARK);
                colorsByMnemonic.put("MNOR", Color.black);
                colorsByMnemonic.put("MSFL", DisplayConstants.BLUE_DARK);
                colorsByMnemonic.put("NPHI", DisplayConstants.GREEN_DARK);
                colorsByMnemonic.put("PEF", DisplayConstants.BLUE_DARK);
                colorsByMnemonic.put("PHIE", DisplayConstants.GREEN_DARK);
                colorsByMnemonic.put("PHIT", Color.black);
                colorsByMnemonic.put("PORO", Color.black);
                colorsByMnemonic.put("POTA", DisplayConstants.GREEN_DARK);
                colorsByMnemonic.put("RHOB", DisplayConstants.RED_DARK);
                colorsByMnemonic.put("RHOG", Color.black);
                colorsByMnemonic.put("SP", DisplayConstants.GREEN_DARK);
                colorsByMnemonic.put("SW", Color.black);
                colorsByMnemonic.put("SWE", DisplayConstants.BLUE_DARK);
                colorsByMnemonic.put("THOR", DisplayConstants.BLUE_DARK);
                colorsByMnemonic.put("U", DisplayConstants.RED_DARK);
                colorsByMnemonic.put("URAN", DisplayConstants.RED_DARK);
                colorsByMnemonic.put("VP", Color.black);
                colorsByMnemonic.put("VPVS", DisplayConstants.RED_DARK);
                colorsByMnemonic.put("VS", DisplayConstants.RED_DARK);
            }
            color = colorsByMnemonic.get(mnemonic.toUpperCase().trim());
        }
        return color;
    }

    /**
     * Turns the mnemonic's hint range into axis limits fitted to the data min..max. bestFactor
     * chooses the unit factor, the scaled ends are rounded outward, and the hint's direction is
     * kept. Returns the unscaled hint when no factor overlaps the data, and null when the mnemonic
     * has no hint or factors.
     */
    public static double[] niceRange(String mnemonic, double min, double max, double[] unitFactors)
    {
        double[] adjustedRange;
        double[] hintRange = rangeFor (mnemonic);
        double[] factors = unitFactorsFor(mnemonic);

        if (MathUtil.allFinite(hintRange) && MathUtil.allFinite(factors))
        {
            // Copying keeps the returned array separate from the entry stored in rangesByMnemonic,
            // so callers cannot change the shared table through it.
            hintRange = new double[] {hintRange[0], hintRange[1]};

            double factor;
            if (!MathUtil.isFiniteValue(factor = bestFactor(min, max, hintRange[0], hintRange[1], factors)))
            {
                return hintRange;
            }

            // Hints stored high first, such as DT 140..40, mark an inverted axis, and the order is
            // restored when the result is built.
            boolean inverted = (hintRange[0] >= hintRange[1]);
            double scaledMin = factor * Math.min(hintRange[0], hintRange[1]);
            double scaledMax = factor * Math.max(hintRange[0], hintRange[1]);
            int minSign = (scaledMin < 0) ? -1 : 1;
            int maxSign = (scaledMax < 0) ? -1 : 1;
            double adjustedMin;
            double adjustedMax;

            // Round outward to three significant digits
            if (Math.abs(scaledMin) < 1.0e-3)
            {
                // Ends within 1e-3 of zero snap to 0, or to -1e-3 for a negative minimum, so the
                // bound still moves outward.
                adjustedMin = ((minSign < 0) ? -1.0e-3 : 0.0);
            }
            else
            {
                // The step is 10^(floor(log10|x|) - 2). For DT with factor 3.281, scaledMin is
                // 131.24, which gives step 1 and a floor of 131.
                double factorize = Math.floor(Math.log10(Math.abs(scaledMin)));
                factorize = Math.pow(10.0, factorize - 2.0);
                // Negative minima take the ceiling of their magnitude and positive minima the
                // floor, so the lower bound always moves down. The maximum branch mirrors this so
                // the upper bound moves up.
                adjustedMin = (minSign * factorize *
                                    ((minSign < 0) ? Math.ceil(Math.abs(scaledMin)/factorize) :
                                                               Math.floor(Math.abs(scaledMin)/factorize)));
            }
            if (Math.abs(scaledMax) < 1.0e-3)
            {
                adjustedMax = ((maxSign < 0) ? 0.0 : 1.0e-3);
            }
            else
            {
                // For DT, scaledMax is 459.34, which gives step 1 and a ceiling of 460, so the
                // inverted result is {460, 131}.
                double factorize = Math.floor(Math.log10(Math.abs(scaledMax)));
                factorize = Math.pow(10.0, factorize - 2.0);
                adjustedMax = (maxSign * factorize *
                                    ((maxSign < 0) ? Math.floor(Math.abs(scaledMax)/factorize) :
                                                               Math.ceil(Math.abs(scaledMax)/factorize)));
            }

            adjustedRange = new double[] {((inverted) ? adjustedMax : adjustedMin),
                                          ((inverted) ? adjustedMin : adjustedMax)}; 
        }
        else
        {
            // The mnemonic has no hint or no unit factors.
            adjustedRange = null;
        }
        return adjustedRange;
    }

    /**
     * Returns the stored hint array for the upper-cased, trimmed mnemonic, filling the table on
     * first use. The array is the map's own, not a copy, and the result is null for blank or
     * unlisted mnemonics.
     */
    public static double[] rangeFor (String mnemonic)
    {
        double[] range = null;

        if (!LasUtils.isEmpty(mnemonic))
        {
            if (rangesByMnemonic == null)
            {
                rangesByMnemonic = new HashMap<String,double[]>();
            }
            // Entries listed high first (DT, DTCO, DTS, DTSM, NPHI, PHIE, PHIT, SW, SWE) are read
            // by niceRange as inverted axes. The matching methods take min and max, so they ignore
            // the order.
            if (rangesByMnemonic.isEmpty())
            {
                rangesByMnemonic.put("AI", new double[] {20000.0, 60000.0});
                rangesByMnemonic.put("CALI", new double[] {6.0, 16.0});
                rangesByMnemonic.put("CGR", new double[] {0.0, 200.0});
                rangesByMnemonic.put("CX", new double[] {0.0, 5.0});
                rangesByMnemonic.put("DRHO", new double[] {-0.75, 0.25});
                rangesByMnemonic.put("DT", new double[] {140.0, 40.0});
                rangesByMnemonic.put("DTCO", new double[] {140.0, 40.0});
                rangesByMnemonic.put("DTS", new double[] {275.0, 75.0});
                rangesByMnemonic.put("DTSM", new double[] {275.0, 75.0});
                rangesByMnemonic.put("GR", new double[] {0.0, 200.0});
                rangesByMnemonic.put("ILD", new double[] {0.2, 2000.0});
                rangesByMnemonic.put("ILM", new double[] {0.2, 2000.0});
                rangesByMnemonic.put("MINV", new double[] {0.0, 20.0});
                rangesByMnemonic.put("MNOR", new double[] {0.0, 20.0});
                rangesByMnemonic.put("MSFL", new double[] {0.2, 2000.0});
                rangesByMnemonic.put("NPHI", new double[] {0.45, -0.15});
                rangesByMnemonic.put("PEF", new double[] {0.0, 10.0});
                rangesByMnemonic.put("PHIE", new double[] {0.30, 0.00});
                rangesByMnemonic.put("PHIT", new double[] {0.30, 0.00});
                rangesByMnemonic.put("PORO", new double[] {0.0, 0.3});
                rangesByMnemonic.put("POTA", new double[] {0.0, 10.0});
                rangesByMnemonic.put("RHOB", new double[] {1.95, 2.95});
                rangesByMnemonic.put("RHOG", new double[] {2.0, 3.0});
                rangesByMnemonic.put("SP", new double[] {-150.0, 50.0});
                rangesByMnemonic.put("SW", new double[] {1.0, 0.0});
                rangesByMnemonic.put("SWE", new double[] {1.0, 0.0});
                rangesByMnemonic.put("THOR", new double[] {0.0, 10.0});
                rangesByMnemonic.put("U", new double[] {0.0, 20.0});
                rangesByMnemonic.put("URAN", new double[] {0.0, 20.0});
                rangesByMnemonic.put("VP", new double[] {7000.0, 25000.0});
                rangesByMnemonic.put("VPVS", new double[] {1.0, 3.0});
                rangesByMnemonic.put("VS", new double[] {3500.0, 12500.0});
            }
            range = rangesByMnemonic.get(mnemonic.toUpperCase().trim());
        }
        return range;
    }

    /**
     * True only for mnemonics whose entry is TRUE, which are ILD, ILM and MSFL. Blank or unlisted
     * mnemonics give false.
     */
    public static boolean isLogScale(String curveMnemonic)
    {
        Boolean isLog = false;

        if (!LasUtils.isEmpty(curveMnemonic))
        {
            if (logScaleByMnemonic == null)
            {
                logScaleByMnemonic = new HashMap<String,Boolean>();
            }
            if (logScaleByMnemonic.isEmpty())
            {
                logScaleByMnemonic.put("AI", Boolean.FALSE);
                logScaleByMnemonic.put("CALI", Boolean.FALSE);
                logScaleByMnemonic.put("CGR", Boolean.FALSE);
                logScaleByMnemonic.put("CX", Boolean.FALSE);
                logScaleByMnemonic.put("DRHO", Boolean.FALSE);
                logScaleByMnemonic.put("DT", Boolean.FALSE);
                logScaleByMnemonic.put("DTCO", Boolean.FALSE);
                logScaleByMnemonic.put("DTS", Boolean.FALSE);
                logScaleByMnemonic.put("DTSM", Boolean.FALSE);
                logScaleByMnemonic.put("GR", Boolean.FALSE);
                logScaleByMnemonic.put("ILD", Boolean.TRUE);
                logScaleByMnemonic.put("ILM", Boolean.TRUE);
                logScaleByMnemonic.put("MINV", Boolean.FALSE);
                logScaleByMnemonic.put("MNOR", Boolean.FALSE);
                logScaleByMnemonic.put("MSFL", Boolean.TRUE);
                logScaleByMnemonic.put("NPHI", Boolean.FALSE);
                logScaleByMnemonic.put("PEF", Boolean.FALSE);
                logScaleByMnemonic.put("PHIE", Boolean.FALSE);
                logScaleByMnemonic.put("PHIT", Boolean.FALSE);
                logScaleByMnemonic.put("PORO", Boolean.FALSE);
                logScaleByMnemonic.put("POTA", Boolean.FALSE);
                logScaleByMnemonic.put("RHOB", Boolean.FALSE);
                logScaleByMnemonic.put("RHOG", Boolean.FALSE);
                logScaleByMnemonic.put("SP", Boolean.FALSE);
                logScaleByMnemonic.put("SW", Boolean.FALSE);
                logScaleByMnemonic.put("SWE", Boolean.FALSE);
                logScaleByMnemonic.put("THOR", Boolean.FALSE);
                logScaleByMnemonic.put("U", Boolean.FALSE);
                logScaleByMnemonic.put("URAN", Boolean.FALSE);
                logScaleByMnemonic.put("VP", Boolean.FALSE);
                logScaleByMnemonic.put("VPVS", Boolean.FALSE);
                logScaleByMnemonic.put("VS", Boolean.FALSE);
            }
            Boolean match;
            if ((match = logScaleByMnemonic.get(curveMnemonic.toUpperCase().trim())) != null)
            {
                isLog = match;
            }
        }
        return isLog;
    }

    /**
     * Returns the candidate multipliers applied to the hint range, read by the upper-cased,
     * trimmed mnemonic. Every list starts with 1.0, 1.0 and some add one more factor. For example,
     * VP 7000..25000 times 0.0003048 gives 2.1336..7.62.
     */
    public static double[] unitFactorsFor(String mnemonic)
    {
        double[] factors = null;

        if (!LasUtils.isEmpty(mnemonic))
        {
            if (unitFactorsByMnemonic == null)
            {
                unitFactorsByMnemonic = new HashMap<String,double[]>();
            }
            if (unitFactorsByMnemonic.isEmpty())
            {
                unitFactorsByMnemonic.put("AI", new double[] {1.0, 1.0, 3.281});
                unitFactorsByMnemonic.put("CALI", new double[] {1.0, 1.0, 2.54});
                unitFactorsByMnemonic.put("CGR", new double[] {1.0, 1.0});
                unitFactorsByMnemonic.put("CX", new double[] {1.0, 1.0});
                unitFactorsByMnemonic.put("DRHO", new double[] {1.0, 1.0, 1000.0});
                unitFactorsByMnemonic.put("DT", new double[] {1.0, 1.0, 3.281});
                unitFactorsByMnemonic.put("DTCO", new double[] {1.0, 1.0, 3.281});
                unitFactorsByMnemonic.put("DTS", new double[] {1.0, 1.0, 3.281});
                unitFactorsByMnemonic.put("DTSM", new double[] {1.0, 1.0, 3.281});
                unitFactorsByMnemonic.put("GR", new double[] {1.0, 1.0});
                unitFactorsByMnemonic.put("ILD", new double[] {1.0, 1.0});
                unitFactorsByMnemonic.put("ILM", new double[] {1.0, 1.0});
                unitFactorsByMnemonic.put("MINV", new double[] {1.0, 1.0});
                unitFactorsByMnemonic.put("MNOR", new double[] {1.0, 1.0});
                unitFactorsByMnemonic.put("MSFL", new double[] {1.0, 1.0});
                unitFactorsByMnemonic.put("NPHI", new double[] {1.0, 1.0, 100.0});
                unitFactorsByMnemonic.put("PEF", new double[] {1.0, 1.0});
                unitFactorsByMnemonic.put("PHIE", new double[] {1.0, 1.0, 100.0});
                unitFactorsByMnemonic.put("PHIT", new double[] {1.0, 1.0, 100.0});
                unitFactorsByMnemonic.put("PORO", new double[] {1.0, 1.0, 100.0});
                unitFactorsByMnemonic.put("POTA", new double[] {1.0, 1.0});
                unitFactorsByMnemonic.put("RHOB", new double[] {1.0, 1.0, 1000.0});
                unitFactorsByMnemonic.put("RHOG", new double[] {1.0, 1.0, 1000.0});
                unitFactorsByMnemonic.put("SP", new double[] {1.0, 1.0});
                unitFactorsByMnemonic.put("SW", new double[] {1.0, 1.0, 100.0});
                unitFactorsByMnemonic.put("SWE", new double[] {1.0, 1.0, 100.0});
                unitFactorsByMnemonic.put("THOR", new double[] {1.0, 1.0});
                unitFactorsByMnemonic.put("U", new double[] {1.0, 1.0, 1000.0});
                unitFactorsByMnemonic.put("URAN", new double[] {1.0, 1.0});
                unitFactorsByMnemonic.put("VP", new double[] {1.0, 1.0, 0.0003048});
                unitFactorsByMnemonic.put("VPVS", new double[] {1.0, 1.0});
                unitFactorsByMnemonic.put("VS", new double[] {1.0, 1.0, 0.0003048});
            }
            factors = unitFactorsByMnemonic.get(mnemonic.toUpperCase().trim());
        }
        return factors;
    }

    /**
     * Returns the factor whose scaled hint covers the largest share of value1..value2, breaking
     * ties by the share of the scaled hint that is covered. An earlier factor keeps a tie. NaN
     * comes back when an input is not finite, no factor overlaps, or value1 equals value2.
     */
    public static double bestFactor(double value1, double value2, double hint1, double hint2, double[] unitFactors)
    {
        double bestFactor = Double.NaN;

        if (MathUtil.allFinite(value1, value2, hint1, hint2) && MathUtil.allFinite(unitFactors))
        {
            double min = Math.min(value1, value2);
            double max = Math.max(value1, value2);
            double hintMin = Math.min(hint1, hint2);
            double hintMax = Math.max(hint1, hint2);

            double bestOverlapRatio = 2.0e-8;
            double bestScaleRatio = 2.0e-8;

            for (double factor : unitFactors)
            {
                double lower = factor * hintMin;
                double upper = factor * hintMax;

                if ((lower <= max) && (min <= upper))
                {
                    double overlap = Math.min(max, upper) - Math.max(min, lower);
                    // Example: RHOB hint 1.95..2.95 against data 2100..2600. Factor 1 gives
                    // 1.95..2.95 and no overlap. Factor 1000 gives 1950..2950, overlap 500,
                    // overlapRatio 1 and scaleRatio 0.5, so 1000 is returned.
                    double overlapRatio = overlap / (max - min);
                    double scaleRatio = overlap / (upper - lower);

                    if (((bestOverlapRatio + 1.0e-8) < overlapRatio) ||
                          ((1.0e-8 > Math.abs(bestOverlapRatio - overlapRatio)) && ((bestScaleRatio + 1.0e-8) < scaleRatio)))
                    {
                        bestOverlapRatio = overlapRatio;
                        bestScaleRatio = scaleRatio;
                        bestFactor = factor;
                    }
                }
            }
        }
        return bestFactor;
    }

    // ------------------------------------------------------------ //
    // ------------------------------------------------------ DATA //
    // ------------------------------------------------------------ //

    private static String[] mnemonics =
    {
         "AI",  "CALI",  "CGR",  "CX",  "DRHO",  "DT",  "DTCO",  "DTS",  "DTSM",  "GR",
        "ILD", "ILM", "MINV", "MNOR", "MSFL", "NPHI", "PEF", "PHIE", "PHIT", "PORO",
        "POTA", "RHOB", "RHOG", "SP", "SW", "SWE", "THOR", "U", "URAN", "VP", "VPVS", "VS",
    };
    /**
     * Created and filled once by unitFactorsFor, and like the other three tables it is static
     * state shared by all callers.
     */
    private static Map<String,double[]> unitFactorsByMnemonic = null;
    /**
     * Created and filled by isLogScale.
     */
    private static Map<String,Boolean> logScaleByMnemonic = null;
    /**
     * Created and filled by rangeFor. findMnemonic also calls rangeFor just to populate this map
     * before reading it directly.
     */
    private static Map<String,double[]> rangesByMnemonic = null;
    /**
     * Created and filled by colorFor.
     */
    private static Map<String,Color> colorsByMnemonic = null;
}
