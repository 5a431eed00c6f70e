package app.model;

import app.curve.FaciesRule;
import app.curve2.LasUtils;
import app.ini.IniFile;
import markup.parse.XmlNode;

/**
 * Wrapper for three data items: interval / facies / include.
 * Equality and hashing use the interval and facies only.
 *
 */
public final class LayoutCell implements Comparable {

	public MarkerInterval interval = null;
	public FaciesRule facies = null;
	public boolean include = true;

	// sort positions, reset to 0 on construction
	public int sortRank = 0;
	public int sortOrder = 0;

	public LayoutCell(final MarkerInterval iName,
					  final FaciesRule iRank,
					  final boolean iInclude) {

		this.interval = iName;
		this.facies = iRank;
		this.include = iInclude;

		// no control over these here
		this.sortRank = 0;
		this.sortOrder = 0;
	}

	public LayoutCell(final LayoutCell other) {

		if (other == null) {
			throw new IllegalArgumentException("Cannot copy a null M3LayoutCell!");
		}
		// this will NOT create a completely independent copy, only independent wrappers!
		this.interval = other.interval;
		this.facies = other.facies;
		this.include = other.include;
		this.sortRank = other.sortRank;
		this.sortOrder = other.sortOrder;
	}
	@Override
	public final int hashCode() {

		int b = this.interval == null ? 0 : this.interval.hashCode();
		int r = this.facies == null ? 0 : this.facies.hashCode();

		return b+r;
	}
	@Override
	public final boolean equals(final Object o) {

		if (this == o) { return true; }
		if (o instanceof LayoutCell) {
			final LayoutCell c = (LayoutCell)o;

			if (this.interval != null &&
				this.interval.equals(c.interval) &&
				this.facies != null &&
				this.facies.equals(c.facies)) {

				return true;
			}

			return false;
		}

		return false;
	}

	public final int compareWith(final LayoutCell o) {
		int ret = 0;

		if (o == null) { return -1; }
		if (this == o) { return 0; }

		// compare intervals first; a missing interval sorts last
		if (this.interval != null ||
			o.interval != null) {
			if (this.interval == null) {
				ret = 1;
			} else {
				ret = this.interval.compareIntervals(o.interval);
			}
			if (ret != 0) {
				return ret;
			}
		}

		// same interval, so compare facies
		if (this.facies != null ||
			o.facies != null) {
			if (this.facies == null) {
				ret = 1;
			} else {
				ret = this.facies.compareWith(o.facies);
			}
		}

		return ret;
	}

	public static LayoutCell fromRecord(final XmlNode record) {

		if (record != null) {
			return new LayoutCell(MarkerInterval.fromNode(record.getChildNamed("M3_Interval")),
							(FaciesRule)FaciesRule.fromRecord(record.getChildNamed(
															"M3Facies")),
							IniFile.toBoolean(LasUtils.childString(record, "Include")));
		}

		return null;
	}

	@Override
	public final int compareTo(final Object other) {
		return this.compareWith((LayoutCell)other);
	}
}
