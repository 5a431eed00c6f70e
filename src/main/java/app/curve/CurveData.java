/*
 * Holds per-row numbers and text labels for a CoefficientModel, with the grid sized from the
 * model's row and column counts at construction. The values array is read and written through the
 * model's included-row indices, so callers see included rows in order while the array itself is
 * indexed by row. Row names and descriptions are filled from a list of Well objects. Overrides of
 * the ValueGrid hooks keep values and auxValues in step with the grid by exchanging entries on
 * swaps and by resizing to the counts the grid returns, padding new slots with NaN.
 */
package app.curve;

import app.curve2.LasUtils;
import app.ini.IniFile;
import java.util.List;

/**
 * Values and labels for the rows of a coefficient model.
 *
 */
public final class CurveData extends ValueGrid {

	private CoefficientModel dataSource = null;
	private String label = null;
	private String yTitle = null,
	               xTitle = null;
	private boolean enabled = true;
	private double[] auxValues = null,
					  values = null;
	private String[] rowNames = null,
					 rowDescriptions = null;

	/**
	 * These start as NaN and stay so until a setter is called.
	 */
	private double minValue = Double.NaN,
				   maxValue = Double.NaN,
				   stepSize = Double.NaN;

	public CurveData(CoefficientModel dataSource, String label) {
		// The model is dereferenced here, so it must be non-null.
		super(dataSource.getRowCount(), dataSource.getColumnCount());
		this.dataSource = dataSource;

		this.label = IniFile.trimOrDefault(label, "");
	}

	public final CoefficientModel getDataSource() {
		return this.dataSource;
	}

	public final String getLabel() {
		return this.label;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final String getXTitle() {
		return this.xTitle;
	}

	public final String getYTitle() {
		return this.yTitle;
	}

	public final double getMinValue() {
		return this.minValue;
	}

	public final double getMaxValue() {
		return this.maxValue;
	}

	public final double getStepSize() {
		return this.stepSize;
	}

	public final double[] getAuxValues() {
		return this.auxValues;
	}

	public final double[] getValues() {
		return this.values;
	}

	/**
	 * Values of the included rows, in included-row order.
	 */
	public final double[] getValuesByIndex() {
		// Stays null when nothing is stored or no rows are included, rather than becoming an empty
		// array.
		double[] result = null;

		if (this.values != null && this.values.length > 0) {
			// map included rows to stored values
			int rows[] = this.dataSource.getIncludedRowIndices();

			if (rows != null && rows.length > 0) {
				result = new double[rows.length];
				for (int i=0; i < result.length; ++i) {
					int j = rows[i];
					// An included index outside the stored array gives NaN, e.g. included rows
					// {0,5} with three stored values give {values[0], NaN}.
					result[i] = j < 0 || j >= this.values.length ? Double.NaN
								  : this.values [j];
				}
			}
		}

		return result;
	}

	public final String[] getRowNames() {
		return this.rowNames;
	}

	public final String[] getRowDescriptions() {
		return this.rowDescriptions;
	}

	public final boolean setLabel(String value) {
		// Blank or unchanged labels are refused, and the result reports whether the label changed,
		// so only the constructor can leave the label empty.
		if (LasUtils.hasText(value)
						&& ! value.equals(this.label)) {
			this.label = value;
			return true;
		}
		return false;
	}

	public final void setEnabled(boolean value) {
			this.enabled = value;
	}

	public final void setXTitle(String value) {
		this.xTitle = value;
	}

	public final void setYTitle(String value) {
		this.yTitle = value;
	}

	public final void setMinValue(double value) {
		this.minValue = value;
	}

	public final void setMaxValue(double value) {
		this.maxValue = value;
	}

	public final void setStepSize(double value) {
		this.stepSize = value;
	}

	/**
	 * Set values of the included rows, given in included-row order; other rows keep their values.
	 */
	public final void setValuesByIndex(double[] values) {
		// ensure sufficient room in lookup table for all rows
		if (this.values == null || this.values.length < getRowCount()) {
			// Grows the array to the row count, keeping existing entries and filling the rest with
			// NaN, so rows that are not included keep earlier values.
			double[] lookup = this.values;
			this.values = new double[getRowCount()];
			for (int i=0; i < this.values.length; ++i)
				this.values[i] = lookup != null && i < lookup.length ? lookup[i]
																	 : Double.NaN;
		}

		// add values
		int rows[] = this.dataSource.getIncludedRowIndices();

		// Position i of the argument goes to row rows[i], and rows outside the array are skipped;
		// a null or short argument writes NaN, e.g. rows {2,4} with {7} sets values[2]=7 and
		// values[4]=NaN.
		for (int i=0; i < rows.length; ++i) {
			int j = rows[i];
			if (j >= 0 && j < this.values.length)
				this.values[j] = values == null || i >= values.length
									? Double.NaN : values[i];
		}
	}

	protected final void setValues(double[] values) {
			this.values = values;
	}

	public final void setAuxValues(double[] auxValues) {
		this.auxValues = auxValues;
	}

	protected final void setRowNames(String[] names) {
		this.rowNames = names;
	}

	protected final void setRowDescriptions(String[] descriptions) {
		this.rowDescriptions = descriptions;
	}

	/**
	 * Load well and descriptive info.
	 */
	public final void loadRows(List list) {
		if (list != null && ! list.isEmpty()) {
			int size = list.size();

			// Arrays are reused when the size matches and reallocated otherwise; a null or empty
			// list clears both to null.
			if (this.rowNames == null || this.rowNames.length != size)
				this.rowNames = new String [size];

			if (this.rowDescriptions == null || this.rowDescriptions.length != size)
				this.rowDescriptions = new String [size];

			for (int i=0; i < size; ++i) {
				// Each element must be a Well; a null entry yields an empty name and description.
				Well well = (Well) list.get(i);

				this.rowNames [i]
						= sanitize(null == well ? null : well.getPrimaryId());

				this.rowDescriptions [i]
						= sanitize(null == well ? null : well.getPreferredName());
			}
		}
		else {
			this.rowNames = null;
			this.rowDescriptions = null;
		}
	}

	/**
	 * Trims, then turns double quote, single quote, tab and comma into underscores, so " A,B "
	 * becomes "A_B"; null or blank becomes "".
	 */
	private static String sanitize(String value) {
		return null != value && value.trim().length() > 0 ?
				value.trim().replace('\"', '_')
							.replace('\'', '_')
						   .replace('\t', '_')
						   .replace(',', '_')
				: "";
	}

	/**
	 * Swap two rows.
	 */
	@Override
	public final void setRange(int row1, int row2) {
		// After the grid's own step, exchanges the values entries; an out-of-range index reads as
		// NaN and is not written, so values {1,2} with rows 0 and 5 becomes {NaN,2}.
		super.setRange(row1, row2);
		if (this.values != null) {
			double value1 = row1 >= 0 && row1 < this.values.length ? this.values[row1]
																   : Double.NaN,
				   value2 = row2 >= 0 && row2 < this.values.length ? this.values[row2]
																   : Double.NaN;

			if (row1 >= 0 && row1 < this.values.length)
				this.values[row1] = value2;

			if (row2 >= 0 && row2 < this.values.length)
				this.values[row2] = value1;
		}
	}

	/**
	 * Swap two rows.
	 */
	@Override
	public final void swap(int row1, int row2) {
		// Applies the same exchange to auxValues, with the same NaN handling for out-of-range
		// rows.
		super.swap(row1, row2);

		// swap values
		if (this.auxValues != null) {
			double value1 = row1 >= 0 && row1 < this.auxValues.length ? this.auxValues[row1]
																	  : Double.NaN,
				   value2 = row2 >= 0 && row2 < this.auxValues.length ? this.auxValues[row2]
																	  : Double.NaN;

			if (row1 >= 0 && row1 < this.auxValues.length)
				this.auxValues[row1] = value2;

			if (row2 >= 0 && row2 < this.auxValues.length)
				this.auxValues[row2] = value1;
		}
	}

	@Override
	public final int getValueAt(int i) {
		// The grid's count becomes the new length of values, truncating or padding, e.g. {a,b,c}
		// with n=5 becomes {a,b,c,NaN,NaN}.
		int n = super.getValueAt(i);
		if (this.values != null && n != this.values.length) {
			double[] v = this.values;
			this.values = new double[n];
			for (int j=0; j < n; ++j)
				this.values[j] = j < v.length ? v[j] : Double.NaN;
		}
		return n;
	}

	@Override
	public final int getOffsetAt(int i) {
		// Resizes auxValues to the returned count in the same way.
		int n = super.getOffsetAt(i);
		if (this.auxValues != null && n != this.auxValues.length) {
			double[] v = this.auxValues;
			this.auxValues = new double[n];
			for (int j=0; j < n; ++j)
				this.auxValues[j] = j < v.length ? v[j] : Double.NaN;
		}
		return n;
	}

	@Override
	public final void copyFrom(ValueGrid a) {
		// Of this class's own fields, only the enabled flag is copied, and only from another
		// CurveData.
		super.copyFrom(a);
		if (a instanceof CurveData)
			this.enabled = ((CurveData) a).enabled;
	}

}
