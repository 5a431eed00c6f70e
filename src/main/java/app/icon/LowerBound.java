package app.icon;

/**
 * A lower bound given by variable coefficients, a relation and a boundary.
 */
final class LowerBound {
	
	/**
	 * The constraint variable coefficients.
	 */
	int[] coefficients = null;
	
	/**
	 * The constraint relation type.
	 */
	Relation relation = Relation.EQ;
	
	/**
	 * The constraint boundary.
	 */
	int bound = (int) 0;
	
	/**
	 * Whether this bound is valid.
	 */
	boolean valid = false;
	
	/**
	 * Constructs a new algebraic lower bound estimate of the given variable
	 * coefficients and boundary relative to the given constraint type.
	 */
	LowerBound(int[] co, Relation re, int bd) {
		this.coefficients = co;
		this.relation = re;
		this.bound = bd;
	}
	
	/**
	 * Returns the bound after substituting the given variable values.
	 * 
	 * @param	val the variable values, one per coefficient
	 * @return	the bound after substitution
	 */
	final int evaluate(int[] val) {
		if (this.coefficients == null || val == null ||
			val.length < this.coefficients.length) {
			return (this.bound);
		}
		
		int result = (int) 0;
		
		for (int i = 0; i < this.coefficients.length; i++) {
			result += (this.coefficients[i] * val[i]);
		}
		
		return (Math.max(0, this.bound - result));
	}
	
	/**
	 * Returns the number of coefficients, or zero if there are none.
	 */
	int getVariableCount() {
		if (this.coefficients == null) {
			return 0;
		}
		
		return this.coefficients.length;
	}
	
	/**
	 * Returns the number of non-zero coefficients.
	 */
	int getNonZeroCount() {
		if (this.coefficients == null) {
			return 0;
		}
		
		int count = 0;
		
		for (int i = 0; i < this.coefficients.length; i++) {
			if (this.coefficients[i] != 0) {
				count++;
			}
		}
		
		return count;
	}
	
	/**
	 * Returns whether nothing of the bound remains after substituting the given values.
	 */
	boolean isSatisfiedBy(int[] val) {
		return this.evaluate(val) <= 0;
	}
	
	/**
	 * Returns a string representation of this bound.
	 * 
	 * @return	the string representation
	 */
	public final String toString() {
		StringBuilder str = (new StringBuilder("LowerBound:"));
		
		for (int i = 0; i < this.coefficients.length; i++) {
			str.append(' ').append(this.coefficients[i]);
		}
		
		str.append(' ').append(this.relation).append(' ').append(
			this.bound).append(this.valid ? " Valid" : " Invalid");
		
		return (str.toString());
	}
	
}
