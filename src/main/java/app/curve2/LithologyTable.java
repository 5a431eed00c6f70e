package app.curve2;

/**
 * Log responses of the predefined minerals and fluids: density (g/cc),
 * neutron porosity (v/v, limestone units), compressional and shear slowness
 * (us/ft), photoelectric factor (b/e) and gamma ray (API), after the usual
 * log interpretation chart values.  Volumetric PE (barns/cc), velocities
 * (ft/s) and the Vp/Vs ratio are derived from these.
 */
public final class LithologyTable
{
    /** The predefined substances: the solids first, then the fluids. */
    public static final String[] lithologyNames = {
        "Quartz", "Calcite", "Dolomite", "Anhydrite", "Gypsum", "Halite", "Pyrite", "Siderite",
        "Orthoclase", "Albite", "Illite", "Kaolinite", "Chlorite", "Montmorillonite", "Smectite",
        "Shale", "Coal", "Kerogen", "Water", "Oil" };

    private static final int FLUIDS = 18;

    private static final String[] CURVES = { "RHOB", "NPHI", "DT", "DTS", "PEF", "GR" };

    /** Per curve: the absolute and the relative half-width of the {min, preferred, max} range. */
    private static final double[][] TOLERANCES = {
        { 0.03, 0.0 }, { 0.03, 0.0 }, { 0.0, 0.05 }, { 0.0, 0.05 }, { 0.0, 0.10 }, { 10.0, 0.15 } };

    private static final double N = Double.NaN;

    /** Preferred values, one row per substance, columns as CURVES; NaN = not known. */
    private static final double[][] VALUES = {
        { 2.65, -0.02, 55.5, 74.0, 1.81, 0.0 },     // Quartz
        { 2.71, 0.00, 47.5, 88.4, 5.08, 0.0 },      // Calcite
        { 2.87, 0.01, 43.5, 72.0, 3.14, 0.0 },      // Dolomite
        { 2.98, -0.01, 50.0, 95.0, 5.05, 0.0 },     // Anhydrite
        { 2.35, 0.49, 52.0, N, 3.99, 0.0 },         // Gypsum
        { 2.04, -0.03, 67.0, 116.0, 4.65, 0.0 },    // Halite
        { 4.99, -0.02, 39.2, 62.0, 16.97, 0.0 },    // Pyrite
        { 3.89, 0.12, 47.0, N, 14.69, 0.0 },        // Siderite
        { 2.52, -0.02, 69.0, N, 2.86, 220.0 },      // Orthoclase
        { 2.59, -0.01, 49.0, N, 1.68, 0.0 },        // Albite
        { 2.52, 0.30, N, N, 3.45, 250.0 },          // Illite
        { 2.41, 0.37, N, N, 1.83, 105.0 },          // Kaolinite
        { 2.76, 0.52, N, N, 6.30, 215.0 },          // Chlorite
        { 2.12, 0.44, N, N, 2.04, 175.0 },          // Montmorillonite
        { 2.12, 0.44, N, N, 2.04, 175.0 },          // Smectite
        { 2.45, 0.30, 100.0, 180.0, 3.42, 120.0 },  // Shale
        { 1.25, 0.60, 120.0, N, 0.17, 0.0 },        // Coal
        { 1.25, 0.60, 120.0, N, 0.25, N },          // Kerogen
        { 1.05, 1.00, 189.0, N, 0.36, 0.0 },        // Water (brine)
        { 0.80, 0.95, 238.0, N, 0.12, 0.0 } };      // Oil

    private LithologyTable()
    {
    }

    public static boolean isKnownLithology(String name)
    {
        return indexOf(name) >= 0;
    }

    /** {solid, water} for a predefined substance, null for any other. */
    public static boolean[] getRockFlags(String name)
    {
        int i = indexOf(name);
        return i < 0 ? null : new boolean[] { i < FLUIDS, "Water".equals(lithologyNames[i]) };
    }

    /**
     * {min, preferred, max} of the substance on the curve (a mnemonic), or
     * null when the substance or the curve is not known.
     */
    public static double[] getRockProperties(String name, String curve)
    {
        int i = indexOf(name);
        if (i < 0 || !LasUtils.hasText(curve))
        {
            return null;
        }
        String c = curve.trim().toUpperCase();
        if ("RHOG".equals(c))
        {
            c = "RHOB";
        }
        if ("U".equals(c))
        {
            double[] pef = range(i, "PEF");
            double electronDensity = (VALUES[i][0] + 0.1883) / 1.0704;
            return pef == null ? null
                : new double[] { pef[0] * electronDensity, pef[1] * electronDensity, pef[2] * electronDensity };
        }
        if ("VP".equals(c) || "VS".equals(c))
        {
            double[] dt = range(i, "VP".equals(c) ? "DT" : "DTS");
            return dt == null ? null : new double[] { 1.0e6 / dt[2], 1.0e6 / dt[1], 1.0e6 / dt[0] };
        }
        if ("VPVS".equals(c))
        {
            double[] dt = range(i, "DT");
            double[] dts = range(i, "DTS");
            return dt == null || dts == null ? null
                : new double[] { dts[0] / dt[2], dts[1] / dt[1], dts[2] / dt[0] };
        }
        return range(i, c);
    }

    private static double[] range(int i, String curve)
    {
        int c = LasUtils.indexOfIgnoreCase(CURVES, curve);
        if (c < 0 || !LasUtils.isFiniteValue(VALUES[i][c]))
        {
            return null;
        }
        double v = VALUES[i][c];
        double tol = Math.max(TOLERANCES[c][0], TOLERANCES[c][1] * Math.abs(v));
        double min = "NPHI".equals(CURVES[c]) ? v - tol : Math.max(0.0, v - tol);
        return new double[] { min, v, v + tol };
    }

    private static int indexOf(String name)
    {
        return name == null ? -1 : LasUtils.indexOfIgnoreCase(lithologyNames, name.trim());
    }
}
