/*
 * Models a bound of the form lower ≤ middle ≤ upper, where each side may carry a number, a name or
 * both, and the middle is a name. toHtml and toString lay out the same sequence: lower value,
 * lower name, middle, upper name, upper value. toHtml reuses its last output until hashCode
 * changes. equals compares names exactly and values within an ULP tolerance, while sameAs checks
 * only which values are finite. compareTo orders by middle, lower and upper names, then by lower
 * and upper values.
 */
package app.model;

import app.coordinator.MainApp;
import app.coordinator.ModulusKeys;
import app.memory.MathUtil;
import java.util.Objects;

public final class InequalityConstraint implements Comparable {
	
	/**
	 * NaN marks an unset lower value; every use first checks isFiniteValue, and hashCode treats a
	 * non-finite value as 0.
	 */
	public double lowerValue = Double.NaN;
	public String lowerName = null;
	public String auxiliaryName = null;
	public String middleName = null;
	public String upperName = null;
	public String notesName = null;
	public double upperValue = Double.NaN;
	public boolean selected = false;
	
	/**
	 * With cachedText null, the first toHtml call always builds the text; after that the text is
	 * rebuilt only when hashCode differs from the value stored here.
	 */
	private int cachedHash = -1;
	private String cachedText = null;
	
	
	public InequalityConstraint() {
	}
	
	
	/**
	 * Needs a middle name plus at least one bound on either side. For example, middle "X" with
	 * upperValue 5 is complete, but middle "X" alone is not.
	 */
	public final boolean isComplete() {
		return MathUtil.hasText(this.middleName) && 
			(MathUtil.hasText(this.lowerName) ||
			 MathUtil.isFiniteValue(this.lowerValue) ||
			 MathUtil.hasText(this.upperName) ||
			 MathUtil.isFiniteValue(this.upperValue));
	}
	
	
	public final String toHtml() {
		// Only names and finite values feed hashCode, so changing selected, auxiliaryName or
		// notesName reuses the cached text; none of them is rendered.
		if (MathUtil.isEmpty(cachedText) || (hashCode() != cachedHash)) {
			
			final StringBuilder buff = new StringBuilder("");
			buff.append("<html><boody>");
			
			// Calls equalsIgnoreCase on middleName, so toHtml requires a non-null middle name.
			// When a side's name matches the middle name, ignoring case, that side gets the
			// translated input label and the middle gets the result label.
			final boolean usesLowerIndependent =
				this.middleName.equalsIgnoreCase(this.lowerName) ||
				this.middleName.equalsIgnoreCase(this.upperName);
			
			// The lower side renders as "value, name ≤" and either part may be absent; lowerValue
			// 0 with lowerName "A" gives the formatted 0, a comma, "A", then the ≤ entity with
			// non-breaking spaces.
			if (MathUtil.hasText(this.lowerName) || MathUtil.isFiniteValue(this.lowerValue)) {
				if (MathUtil.isFiniteValue(this.lowerValue)) {
					buff.append(MathUtil.formatNumber(this.lowerValue));
				}
				if (MathUtil.hasText(this.lowerName)) {
					
					if (MathUtil.isFiniteValue(this.lowerValue)) {
						buff.append(", &nbsp;");
					}
					
					if (this.lowerName.equalsIgnoreCase(this.middleName)) {
						buff.append(MainApp.getInstance().getMainFrame().translateFormat(
							"t51_Val_IneqCrvInput", new Object[] {this.lowerName}));
					}
					else {
						buff.append(this.lowerName);
					}
				}
				buff.append("&nbsp;&nbsp; &le; &nbsp;&nbsp;");
			}
			
			if (usesLowerIndependent) {
				buff.append(MainApp.getInstance().getMainFrame().translateFormat(
					"t51_Val_IneqCrvResult", new Object[] {this.middleName}));
			}
			else {
				buff.append(this.middleName);
			}
			
			// Mirrors the lower side in reverse order: "≤ name, value", so the number always sits
			// at the outer edge.
			if (MathUtil.hasText(this.upperName) || MathUtil.isFiniteValue(this.upperValue)) {
				buff.append("&nbsp;&nbsp; &le; &nbsp;&nbsp;");
				if (MathUtil.hasText(this.upperName)) {
					if (this.upperName.equalsIgnoreCase(this.middleName)) {
						buff.append(MainApp.getInstance().getMainFrame().translateFormat(
							"t51_Val_IneqCrvInput", new Object[] {this.upperName}));
					}
					else {
						buff.append(this.upperName);
					}					
					
					if (MathUtil.isFiniteValue(this.upperValue)) {
						buff.append(", &nbsp;");
					}
				}
				if (MathUtil.isFiniteValue(this.upperValue)) {
					buff.append(MathUtil.formatNumber(this.upperValue));
				}
			}
			
			buff.append("</body></html>");
			
			cachedText = buff.toString();
			// The hash is stored after the text is built, so the pair stays in step for the next
			// call.
			cachedHash = hashCode();
		}
		
		return cachedText;
	}
	
	
	/**
	 * Looser than equals: the two constraints match when the names match and the same sides have
	 * finite values, whatever the numbers. For example, lowerValue 1.0 and 2.0 with identical
	 * names give true.
	 */
	public final boolean sameAs(InequalityConstraint other) {
		if (other == null) {
			return false;
		}
		else if (
			(MathUtil.isFiniteValue(this.lowerValue) == MathUtil.isFiniteValue(other.lowerValue)) &&
			(MathUtil.isFiniteValue(this.upperValue) == MathUtil.isFiniteValue(other.upperValue)) &&
			MathUtil.equalNullSafe(this.lowerName, other.lowerName) &&
			MathUtil.equalNullSafe(this.middleName, other.middleName) &&
			MathUtil.equalNullSafe(this.upperName, other.upperName))
		{
			return true;
		}
		else {
			return false;
		}
	}
	
	
	@Override
	public final int hashCode() {
		
		int hash = 0;
		
		hash += Objects.hash(this.lowerName, this.middleName, this.upperName);
		
		// Finite values are summed, reduced with Java's sign-keeping % 99991, then rounded. For
		// example, lower 2.4 and upper 100000.3 sum to 100002.7, which reduces to 11.7 and adds 12
		// to the name hash.
		return hash + (int) Math.round(
			( 
				(MathUtil.isFiniteValue(this.lowerValue) ? this.lowerValue : 0.0) +
				(MathUtil.isFiniteValue(this.upperValue) ? this.upperValue : 0.0)
			)
			% 99991);
	}
	
	
	@Override
	public final boolean equals(Object other) {
		
		if (other == this) {
			return true;
		}
		else if (other instanceof InequalityConstraint) {
			final InequalityConstraint inequality = (InequalityConstraint) other;
			
			// Values count as equal within ModulusKeys.ULP_TOLERANCE units in the last place
			// rather than exactly.
			final boolean valuesEqual =
				MathUtil.doublesEqualWithinUlp(this.lowerValue, inequality.lowerValue,
					ModulusKeys.ULP_TOLERANCE) &&
				MathUtil.doublesEqualWithinUlp(this.upperValue, inequality.upperValue,
					ModulusKeys.ULP_TOLERANCE);
			
			final boolean namesEqual =
				MathUtil.equalNullSafe(this.lowerName, inequality.lowerName) &&
				MathUtil.equalNullSafe(this.middleName, inequality.middleName) &&
				MathUtil.equalNullSafe(this.upperName, inequality.upperName);
			
			return valuesEqual && namesEqual;
		}
		else {
			return false;
		}
	}
	
	
    /**
     * Null sorts after any string and two nulls tie; otherwise the case-sensitive natural order of
     * String applies.
     */
    private static int compareStrings(String strA, String strB) {
    	int diff = 0;
		if ((strA != null) || (strB != null)) {
			if (strA == null) {
				diff = 1;
			}
			else if (strB == null) {
				diff = -1;
			}
			else {
				diff = strA.compareTo(strB);
			}
		}
		return diff;
    }
    
	
    /**
     * Non-finite values sort after finite ones and two non-finite values tie, so NaN never reaches
     * the < and > tests.
     */
    private static int compareDoubles(double x, double y) {
    	int diff = 0;
		if (MathUtil.isFiniteValue(x) || MathUtil.isFiniteValue(y)) {
			if (MathUtil.isFiniteValue(x) == false) {
				diff = 1;
			}
			else if (MathUtil.isFiniteValue(y) == false) {
				diff = -1;
			}
			else if (x < y) {
				diff = -1;
			}
			else if (x > y) {
				diff = 1;
			}
		}
		return diff;
    }
    
    
	/**
	 * A plain-text twin of toHtml that uses the literal "le", padded with four spaces, instead of
	 * ≤, and applies no translated labels.
	 */
	@Override
	public final String toString()
		{
			final StringBuilder buff = new StringBuilder("");
			
			if (MathUtil.hasText(this.lowerName) || MathUtil.isFiniteValue(this.lowerValue)) {				
				if (MathUtil.isFiniteValue(this.lowerValue)) {
					buff.append(MathUtil.formatNumber(this.lowerValue));
				}
				
				if (MathUtil.hasText(this.lowerName)) {
					if (MathUtil.isFiniteValue(this.lowerValue)) {
						buff.append(", ");
					}
					
					buff.append(this.lowerName);
				}
				
				buff.append("    le    ");
			}
			
			buff.append(this.middleName);
			
			if (MathUtil.hasText(this.upperName) || MathUtil.isFiniteValue(this.upperValue)) {
				buff.append("    le    ");
				if (MathUtil.hasText(this.upperName)) {
					buff.append(this.upperName);
					
					if (MathUtil.isFiniteValue(this.upperValue)) {
						buff.append(", ");
					}
				}
				if (MathUtil.isFiniteValue(this.upperValue)) {
					buff.append(MathUtil.formatNumber(this.upperValue));
				}
			}
			
			return buff.toString();
	}
	
    
	@Override
	public final int compareTo(Object other) {
		// The cast comes before the null test, so a non-InequalityConstraint argument throws
		// ClassCastException; a null argument passes the cast and returns -1.
		final InequalityConstraint that = (InequalityConstraint) other;
		final InequalityConstraint inequality = this;
		
		if (that == null) {
			return -1;
		}
		else {
			int diff = 0;
			
			// Equal constraints return 0 without any field comparison, so values within the ULP
			// tolerance tie even when compareDoubles would not.
			if (inequality.equals(that) == false) {
				if ((diff = compareStrings(inequality.middleName, that.middleName)) != 0) {
					return diff;
				}
				else if ((diff = compareStrings(inequality.lowerName, that.lowerName)) != 0) {
					return diff;
				}
				else if ((diff = compareStrings(inequality.upperName, that.upperName)) != 0) {
					return diff;
				}
				else if ((diff = compareDoubles(inequality.lowerValue, that.lowerValue)) != 0) {
					return diff;
				}
				else if ((diff = compareDoubles(inequality.upperValue, that.upperValue)) != 0) {
					return diff;
				}
			}
			
			return diff; //value should be 0 if here
		}
	}
	
	
}
