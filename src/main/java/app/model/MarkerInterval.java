/*
 * Names a depth interval bounded by a shallow and a deep marker and carries an include flag.
 * Overlap, equality, hashing and ordering all rely on the markers' own compareWith, equals and
 * hashCode. The XML form stores only marker names, and fromNode looks them up through the
 * project's findMarker, so the result depends on the markers the project holds at read time.
 */
package app.model;

import app.curve.Marker;
import app.curve.Project;
import app.curve2.LasUtils;
import app.ini.IniFile;
import app.memory.MathUtil;
import markup.parse.XmlNode;

public final class MarkerInterval implements Comparable {
	
	public String name = null;
	public boolean included = false;
	public Marker shallowMarker = null, deepMarker = null;
	
	
	public MarkerInterval(String name, Marker shallow, Marker deep) {
		this.name = IniFile.trimOrDefault(name, "");
		this.shallowMarker = shallow;
		this.deepMarker = deep;
		// Defaults to included only when both markers are given; fromNode then overwrites the flag
		// with the stored value.
		this.included = (this.shallowMarker != null) && (this.deepMarker != null);
	}
	
	
	/**
	 * Both markers must be present, non-empty and have a finite mean value.
	 */
	public final boolean isComplete() {
		return (this.shallowMarker != null) && (this.shallowMarker.isEmpty() == false) &&
			MathUtil.isFiniteValue(this.shallowMarker.getMeanValue()) &&
			(this.deepMarker != null) && (this.deepMarker.isEmpty() == false) &&
			MathUtil.isFiniteValue(this.deepMarker.getMeanValue());
	}
	
	
	/**
	 * A strict overlap test. Intervals A–B and B–C share marker B, so B compared with B gives 0,
	 * not above 0, and they do not overlap.
	 */
	public final boolean overlaps(MarkerInterval other) {
		if ((other == null) ||
			(this.shallowMarker == null) || (this.deepMarker == null) ||
			(other.shallowMarker == null) || (other.deepMarker == null))
		{
			return false;
		}
		else if ((this.shallowMarker.compareWith(other.deepMarker) < 0) &&
			(this.deepMarker.compareWith(other.shallowMarker) > 0))
		{
			return true;
		}
		else {
			return false;
		}
	}
	
	
	/**
	 * Sums only the marker hashes and ignores name and included, matching what equals compares.
	 */
	@Override
	public final int hashCode() {
		
		int hash = 0;
		
		hash += ((this.shallowMarker == null) ? 0 : this.shallowMarker.hashCode());
		hash += ((this.deepMarker == null) ? 0 : this.deepMarker.hashCode());
		
		return hash;
	}
	
	
	@Override
	public final boolean equals(Object other) {
		
		if (this == other) {
			return true;
		}
		else if (other instanceof MarkerInterval) {
			final MarkerInterval interval = (MarkerInterval) other;
			
			// Both of this interval's markers must be non-null, so an interval with a missing
			// marker equals only itself.
			final boolean markersEqual =
				(this.shallowMarker != null) && (this.shallowMarker.equals(interval.shallowMarker)) &&
				(this.deepMarker != null) && (this.deepMarker.equals(interval.deepMarker)); 
			
			return markersEqual;
		}
		else {
			return false;
		}
	}
	
	
    /**
     * Orders by shallow marker, then deep marker, then name. A null on this side only sorts after
     * the other; when only the other side is null, the outcome is left to compareWith or
     * String.compareTo.
     */
    public final int compareIntervals(MarkerInterval other) {
    	int diff = 0;
    	if (other == null) {
    		return -1;
    	}
    	else if (this == other) {
    		return 0;
    	}
    	else {
    		if ((this.shallowMarker != null) || (other.shallowMarker != null)) {
    			if (this.shallowMarker == null) {
    				diff = 1;
    			}
    			else {
    				diff = this.shallowMarker.compareWith(other.shallowMarker);
    			}
    		}
    		if (diff == 0) {
        		if ((this.deepMarker != null) || (other.deepMarker != null)) {
    	    		if (this.deepMarker == null) {
    	    			diff = 1;
    	    		}
    	    		else {
    	    			diff = this.deepMarker.compareWith(other.deepMarker);
    	    		}
    			}
    		}
    		if (diff == 0) {
    			if ((this.name != null) || (other.name != null)) {
    				if (this.name == null) {
    					diff = 1;
    				}
    				else {
    					diff = this.name.compareTo(other.name);
    				}
    			}
    		}
    	}
    	return diff;
    }

	
	public final XmlNode toNode() {
		final XmlNode node = new XmlNode("M3_Interval");
		
		node.addChild(new XmlNode("Name", this.name));
		// Written as the text "true" or "false" and read back with IniFile.toBoolean.
		node.addChild(new XmlNode("Include", ""+this.included));
		// A missing marker leaves out its child element entirely, and fromNode passes whatever
		// childString returns for it to findMarker.
		if (this.shallowMarker != null) {
			node.addChild(new XmlNode("Marker_Shallow", this.shallowMarker.getName()));
		}
		if (this.deepMarker != null) {
			node.addChild(new XmlNode("Marker_Deep", this.deepMarker.getName()));
		}
		
		return node;
	}
	
	
	public static MarkerInterval fromNode(XmlNode node) {
		if (node == null) {
			return null;
		}
		else {			
			final MarkerInterval interval =
				new MarkerInterval(
					LasUtils.childString(node, "Name"),
					Project.getInstance().findMarker(
						LasUtils.childString(node, "Marker_Shallow"), true),
					Project.getInstance().findMarker(
						LasUtils.childString(node, "Marker_Deep"), true));
			interval.included = IniFile.toBoolean(LasUtils.childString(node, "Include"));
			return interval;
		}
	}
	
	
	@Override
	public final int compareTo(Object other) {
    	// Throws ClassCastException for arguments of any other type.
    	return compareIntervals((MarkerInterval) other);
	}
	
	
}
