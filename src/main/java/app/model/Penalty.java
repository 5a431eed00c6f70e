/*
 * Holds one penalty's settings as mutable fields and moves them to and from an XmlNode whose eight
 * children use fixed tag names. toRecord and fromRecord use the same tag names, so a record
 * written by one can be read back by the other. update and fromRecord change an existing object in
 * place rather than making a new one, so any list or field that holds the object sees the new
 * values.
 */
package app.model;

import app.curve2.LasUtils;
import app.ini.IniFile;
import markup.parse.XmlNode;

/**
 * This is a general class for holding an individual penalty: its name and
 * description, whether it is used, the value of the penalty, and optional
 * "threshold" and "quality" attributes. fromRecord copies values from an
 * XML node into the fields of an existing instance.
 *
 */
public final class Penalty {

	/**
	 * Name and description are private, so after construction they change only through update or
	 * fromRecord.
	 */
	private String name = null;
	private String description = null;
	public boolean use = false;
	public double value = 0.0;
    /**
     * Each has-flag is paired with the value after it: hasThreshold with threshold and hasQuality
     * with quality.
     */
    public boolean hasThreshold = false;
	public double threshold = 0.0;
    public boolean hasQuality = false;
	public double quality = 0.0;

	public Penalty(final String nm, final String desc, final boolean use,
				   final double val, final boolean hasThresh, final double thresh,
				   final boolean hasQual, final double quality) {

		this.name = nm;
		this.description = desc;
		this.use = use;
		this.value = val;
		this.hasThreshold = hasThresh;
		this.threshold = thresh;
		this.hasQuality = hasQual;
		this.quality = quality;
	}

	/**
	 * Overwrites all eight fields in the same order as the constructor, which lets a holder reset
	 * a penalty without replacing the object it shares with others.
	 */
	public final void update(final String nm, final String desc, final boolean use,
				   final double val, final boolean hasThresh, final double thresh,
				   final boolean hasQual, final double quality) {

		this.name = nm;
		this.description = desc;
		this.use = use;
		this.value = val;
		this.hasThreshold = hasThresh;
		this.threshold = thresh;
		this.hasQuality = hasQual;
		this.quality = quality;
	}

	/**
	 * Returns null when the tag is null or has no text, so callers must check before adding the
	 * result to a tree.
	 */
	public final XmlNode toRecord(final String tag) {

		XmlNode parent = null ;
		
		if (LasUtils.hasText(tag)) {
			parent = new XmlNode(tag) ;
			
			parent.addChild(new XmlNode("Penalty_Name", IniFile.trimOrDefault(this.name,
															 "")));
			parent.addChild(new XmlNode("Penalty_Description", IniFile.trimOrDefault(this.description, "")));
			// Numbers and flags are written with string concatenation, so a threshold of -0.01 is
			// stored as "-0.01" and a flag as "true" or "false".
			parent.addChild(new XmlNode("Penalty_Use", ""+this.use));
			parent.addChild(new XmlNode("Penalty_Value", ""+this.value));
			parent.addChild(new XmlNode("Penalty_Has_Threshold", ""+this.hasThreshold));
			parent.addChild(new XmlNode("Penalty_Threshold", ""+this.threshold));
			parent.addChild(new XmlNode("Penalty_Has_Quality", ""+this.hasQuality));
			parent.addChild(new XmlNode("Penalty_Quality", ""+this.quality));
		}

		return parent ;
	}

	// copies from XML to fields
	public final void fromRecord(final XmlNode parent) {
			
		if (parent != null) {
			this.name = IniFile.trimOrDefault(IniFile.valueOrDefault(parent.getChildNamed("Penalty_Name"), ""), "");
			this.description = IniFile.trimOrDefault(IniFile.valueOrDefault(parent.getChildNamed("Penalty_Description"), ""), "");
			this.use = IniFile.toBoolean(IniFile.valueOrDefault(parent.getChildNamed("Penalty_Use"), ""));
			this.value = IniFile.toDouble(IniFile.valueOrDefault(parent.getChildNamed("Penalty_Value"), ""), 0.0);
			this.hasThreshold = IniFile.toBoolean(IniFile.valueOrDefault(parent.getChildNamed("Penalty_Has_Threshold"), ""));
			this.threshold = IniFile.toDouble(IniFile.valueOrDefault(parent.getChildNamed("Penalty_Threshold"), ""), 0.0);
			this.hasQuality = IniFile.toBoolean(IniFile.valueOrDefault(parent.getChildNamed("Penalty_Has_Quality"), ""));
			this.quality = IniFile.toDouble(IniFile.valueOrDefault(parent.getChildNamed("Penalty_Quality"), ""), 0.0);
		}
	}
}
