/*
 * Identifies a curve interval by well id, curve name and MarkerInterval, for use as a key in
 * hashed collections. equals and hashCode both use all three fields through the null-tolerant
 * Objects helpers. fromNode reads the three parts from child elements of an XML node and returns
 * null for a null node.
 */
package app.model;

import app.curve2.LasUtils;
import markup.parse.XmlNode;

import java.util.Objects;

/**
 * Key identifying a well curve interval (well + curve + interval).
 */
public final class IntervalKey
{
    /**
     * The fields are public and mutable. Changing one after the key is stored in a hashed
     * collection changes its hash, so the entry can no longer be found.
     */
    public String wellId = null;
    public String curveName = null;
    public MarkerInterval interval = null;


    public IntervalKey(String wellId, String curveName, MarkerInterval interval)
    {
        this.wellId = wellId;
        this.curveName = curveName;
        this.interval = interval;
    }

    @Override
    public final int hashCode()
    {
        return (Objects.hash(this.wellId, this.curveName, this.interval));
    }

    @Override
    public final boolean equals(Object o)
    {
        if (!(o instanceof IntervalKey))
        {
            return (false);
        }

        IntervalKey other = (IntervalKey) o;

        return ((Objects.equals(this.wellId, other.wellId)) && Objects.equals(this.curveName, other.curveName) && Objects.equals(this.interval, other.interval));
    }

    public static IntervalKey fromNode(XmlNode node)
    {
        if (node == null)
        {
            return (null);
        }

        // The child element names are fixed: "Merged_Well_Name_ID", "Common_Curve_Name" and
        // "M3_Interval". Missing children are handled by LasUtils.childString and
        // MarkerInterval.fromNode.
        return (new IntervalKey(LasUtils.childString(node, "Merged_Well_Name_ID"), LasUtils.childString(node, "Common_Curve_Name"), MarkerInterval.fromNode(node.getChildNamed("M3_Interval"))));
    }
}
