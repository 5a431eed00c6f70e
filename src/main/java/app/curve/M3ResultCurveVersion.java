/*
 * Curve version type that reports a fixed type name both per instance and statically, and can be
 * rebuilt from an XML record.
 */
package app.curve;

import markup.parse.XmlNode;

public final class M3ResultCurveVersion extends CurveVersion
{
	public M3ResultCurveVersion(WellCurve wellCurve, String name)
	{
		super(wellCurve, name);
	}

	public final String getTypeName()
	{
		return "M3ResultCurveVersion";
	}

	public static String getTypeName2()
	{
		return "M3ResultCurveVersion";
	}

	public static NamedObject fromRecord(XmlNode xmlNode)
	{
		// Created without a well curve or name, so readFrom must supply the state.
		M3ResultCurveVersion version = new M3ResultCurveVersion(null, null);
		version.readFrom(xmlNode);
		return version;
	}
}
