/*
 * Holds a curve's id, name, unit, family, description and rank. Each text field is trimmed, and
 * null becomes an empty string, so comparisons never see null text. equals requires the same class
 * and matching values in every field, including rank. hashCode adds the id to a hash of the four
 * text fields and leaves rank out. This stays consistent, because equal headers share all of those
 * fields.
 */
package app.model;

import java.util.Objects;

/**
 * Metadata header for a curve: name, unit, family, description,
 * and priority rank.
 */
public final class CurveHeader
{
    public int id = 0;
    public String name = null;
    public String unit = null;
    public String family = null;
    public String description = null;
    public int rank = 0;


    public CurveHeader(int id, String name, String unit, String family, String description, int rank)
    {
        this.id = id;
        this.name = (name == null) ? "" : name.trim();
        this.unit = (unit == null) ? "" : unit.trim();
        this.family = (family == null) ? "" : family.trim();
        this.description = (description == null) ? "" : description.trim();
        this.rank = rank;
    }

    @Override
    public final int hashCode()
    {
        // Example: with id 5, the result is 5 plus Objects.hash of name, unit, family and
        // description. Headers that differ only in rank collide.
        return (this.id + Objects.hash(this.name, this.unit, this.family, this.description));
    }

    @Override
    public final boolean equals(Object o)
    {
        if (this == o)
        {
            return (true);
        }

        if (!(o instanceof CurveHeader) || !this.getClass().equals(o.getClass()))
        {
            return (false);
        }

        CurveHeader other = (CurveHeader) o;

        return (this.id == other.id && this.rank == other.rank && Objects.equals(this.name, other.name) && Objects.equals(this.unit, other.unit) && Objects.equals(this.family, other.family) && Objects.equals(this.description, other.description));
    }
}
