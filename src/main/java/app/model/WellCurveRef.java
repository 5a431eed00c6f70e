/*
 * Holds a curve name with start and stop values, two optional aliases and a marker type, and
 * defines equality on names only. Two refs are equal when their names match ignoring case and edge
 * whitespace, and then either some alias pair matches the same way or LasUtils.hasText finds text
 * in none of the four aliases.
 */
package app.model;

import app.curve.Marker;
import app.curve2.LasUtils;
import app.ini.IniFile;

/**
 * Simple reference to a well curve (name, start, stop).
 */
public final class WellCurveRef
{
    public String name = null;
    public double start = Double.NaN;
    public double stop = Double.NaN;
    public String alias1 = null;
    public String alias2 = null;
    public Marker type = null;


    public WellCurveRef(String name, double start, double stop, String alias1, String alias2)
    {
        this.name = IniFile.trimOrDefault(name, "");
        this.start = start;
        this.stop = stop;
        this.alias1 = alias1;
        this.alias2 = alias2;
    }

    public WellCurveRef(WellCurveRef ref)
    {
        // A null ref passes null names and NaN bounds; type is copied separately because the main
        // constructor never sets it.
        this((ref == null) ? null : ref.name, (ref == null) ? Double.NaN : ref.start, (ref == null) ? Double.NaN : ref.stop, (ref == null) ? null : ref.alias1, (ref == null) ? null : ref.alias2);

        if (ref != null)
        {
            this.type = ref.type;
        }
    }

    @Override
    public final int hashCode()
    {
        // Hashing only the trimmed lower-case name keeps equal refs in one bucket whatever their
        // aliases.
        return ((this.name == null) ? 0 : this.name.trim().toLowerCase().hashCode());
    }

    @Override
    public final boolean equals(Object o)
    {
        if (this == o)
        {
            return (true);
        }

        if (!(o instanceof WellCurveRef))
        {
            return (false);
        }

        WellCurveRef other = (WellCurveRef) o;

        if (!namesMatch(this.name, other.name))
        {
            return (false);
        }

        // Example: aliases ("GR", null) and (null, " gr ") match through alias1 against alias2;
        // ("GR", null) and ("SP", null) do not.
        return (namesMatch(this.alias1, other.alias1) || namesMatch(this.alias1, other.alias2) || namesMatch(this.alias2, other.alias1) || namesMatch(this.alias2, other.alias2)
            || !(LasUtils.hasText(this.alias1) || LasUtils.hasText(this.alias2) || LasUtils.hasText(other.alias1) || LasUtils.hasText(other.alias2)));
    }

    private static boolean namesMatch(String name1, String name2)
    {
        // A null or blank name never matches, so two refs with blank names are unequal.
        return (name1 != null && name2 != null && name1.trim().length() > 0 && name1.trim().equalsIgnoreCase(name2.trim()));
    }
}
