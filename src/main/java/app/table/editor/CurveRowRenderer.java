package app.table.editor;

import app.coordinator.DisplayConstants;
import app.coordinator.InfoCoordinator;
import app.coordinator.ModulusKeys;
import app.coordinator.PairCallback;
import app.curve.Project;
import app.curve2.LasUtils;
import app.curve2.ScaleType;
import app.memory.MathUtil;
import app.model.GraphMarker;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Table cell renderer for curve rows. The background color reflects whether
 * the row is included, complete and ordered.
 */
public final class CurveRowRenderer extends CellRendererBase
	implements ModulusKeys, PairCallback {

	/**
	 * Created lazily by getNumberFormat and shared by stateKey and cellHtml.
	 */
	private NumberFormat		numberFormat = null;

	/** Constructor */
	public CurveRowRenderer() {
		super();

		// Whether a label names a known common curve affects the colours and text, so any of these
		// broadcasts invalidates cached cells.
		InfoCoordinator.register("103_Loaded_Included_Curves", this);
		InfoCoordinator.register("104_Loaded_Common_Curves", this);
		InfoCoordinator.register("303_Data_Included_Curves", this);
		InfoCoordinator.register("304_Data_Common_Curves", this);
	}

	/**
	 * Invoked when the application broadcasts information; clears the cache.
	 *
	 * @param key
	 *            - Key identifying the parameter sent via the broadcast.
	 * @param param
	 *            - The value of the parameter.
	 */
	@Override
	public final void accept(Object key, Object param) {

			// Every registered key clears the cache. The key cannot reflect project curve changes,
			// so clearing here is needed.
			if (cache != null) {
				cache.clear();
			}
	}

	/**
	 * Sets the cell text and a background color depending on the row state.
	 *
	 * @param table
	 *            the JTable that is asking the renderer to draw
	 * @param value
	 *            the value of the cell to be rendered
	 * @param isSelected
	 *            true if the cell is to be rendered with the selection
	 *            highlighted; otherwise false
	 * @param focus
	 *            true if the cell has focus
	 * @param rowix
	 *            the row index of the cell being drawn
	 * @param colix
	 *            the column index of the cell being drawn
	 */
	@Override
	public final Component getTableCellRendererComponent(
			JTable table, // The table using this renderer
			Object value, // The value to render
			boolean isSelected, // Whether the cell is selected
			boolean focus, // Whether the cell has focus
			int rowix, // The row index of the current cell
			int colix) { // The column index of the current cell

		String					key = null;
		boolean					valid, defined, visible = true, ordered = false;
		app.model.GraphMarker	row = null;

			this.focused = focus;
			if (value instanceof app.model.GraphMarker) {
				row = (app.model.GraphMarker) value;
				// Complete means a label, a tolerance above ULP_TOLERANCE, and a finite constant
				// when the row is a constant row.
				valid = LasUtils.hasText(row.label)
						&& LasUtils.isFiniteValue(row.value)
						&& row.value > ULP_TOLERANCE
						&& (LasUtils.isFiniteValue(row.lowerBound) || !row.selected);
				// Locked rows and curve rows whose curve is unknown to the project get the invalid
				// colours.
				defined = valid && !row.locked
						&& (row.selected || Project.getInstance().getCommonCurve(row.label, false) != null);
				visible = row.visible;
				key = renderedText(table, value, isSelected, focus, rowix, colix);
				ordered = row.order != 0;
			} else {
				// visible stays true, so non-marker cells get the invalid colours.
				defined = false;
				key = " ";
			}
			setText(key.toString());
			// Excluded rows are grey whatever the selection. Otherwise cell selection takes
			// precedence over row or column selection, and LE/GE rows get a different tint from EQ
			// rows.
			if (visible) {
				if (defined) {
					if (table.isCellSelected(rowix, colix)) {
						if (ordered) {
							setBackground(DisplayConstants.MAGENTA_BRIGHT);
						} else {
							setBackground(DisplayConstants.LAVENDER);
						}
					} else 	if (table.isRowSelected(rowix) ||
							table.isColumnSelected(colix)) {
						if (ordered) {
							setBackground(DisplayConstants.ROSE_TINT);
						} else {
							setBackground(DisplayConstants.BLUE_WHITE);
						}
					} else if (ordered) {
						setBackground(DisplayConstants.BLUSH);
					} else {
						setBackground(DisplayConstants.SEAFOAM);
					}
				} else {
					if (table.isCellSelected(rowix, colix)) {
						setBackground(DisplayConstants.BLUE_TINT);
					} else 	if (table.isRowSelected(rowix) ||
							table.isColumnSelected(colix)) {
						setBackground(DisplayConstants.MINT_TINT);
					} else {
						setBackground(DisplayConstants.INVALID_BACKGROUND);
					}
				}
			} else {
				setBackground(Color.lightGray);
			}
			return this;
	}

	/**
	 * Returns a lookup key (for caching/lookup purposes) from the target
	 * row and table cell.
	 *
	 * @param table
	 *            - The table for which a row definition is being displayed.
	 * @param target
	 *            - The row definition from which the cache key is generated.
	 * @param column
	 *            - The column whose width is part of the key.
	 */
	@Override
	protected final String stateKey(JTable table, Object target, int column) {
		app.model.GraphMarker	row = null;
		int						width = 0;

		if (!(target instanceof app.model.GraphMarker)) {
			return null;
		}
		row = (app.model.GraphMarker) target;
		// Build a fingerprint of table cell data
		if (stateKeyBuilder == null) {
			stateKeyBuilder = new StringBuilder();
		} else if (stateKeyBuilder.length() > 0) {
			stateKeyBuilder.delete(0, stateKeyBuilder.length());
		}
		if (table != null) {
			TableColumn col = table.getColumnModel().getColumn(column);
			// The width is part of the key because cellHtml lays out its text from the column
			// width.
			width = col == null ? 0 : col.getWidth();
		}
		numberFormat = getNumberFormat();
		stateKeyBuilder.append(row.label)
				.append("_")
				.append(row.visible ? "N" : "O")
				.append("_")
				.append(row.selected ? "P" : "Q")
				.append("_")
				.append(row.selected && LasUtils.isFiniteValue(row.lowerBound) ? numberFormat.format(row.lowerBound) : "R")
				.append("_")
				.append(LasUtils.isFiniteValue(row.value) ? numberFormat.format(row.value) : "S")
				.append("_")
				.append(row.order)
				.append("_")
				.append(row.locked ? "T" : "U")
				.append("_")
				.append(width);
		return stateKeyBuilder.toString();
	}

	/**
	 * Builds and returns the formatted text corresponding to the table cell.
	 *
	 * @param table
	 *            - The table for which the cell is being displayed.
	 * @param target
	 *            - The row definition from which the text is generated.
	 * @param column
	 *            - The column used to calculate the widths passed to the
	 *            format.
	 */
	@Override
	protected final String cellHtml(JTable table, Object target, int column) {
		app.model.GraphMarker			row = null;
		boolean					valid, empty, defined, locked;
		int						width = 48;
		String					tip = null, key = null, lbl = "", para = "Log_",
								valueText = "", toleranceText = "", edit = "", type = "Valid";
		int						span = 16;
		TableColumn				col = null;

		// Test whether the target is a graph marker
		if (!(target instanceof app.model.GraphMarker)) {
			return null;
		}
		row = (app.model.GraphMarker) target;
		valid = LasUtils.hasText(row.label)
				&& LasUtils.isFiniteValue(row.value)
				&& row.value > ULP_TOLERANCE
				&& (LasUtils.isFiniteValue(row.lowerBound) || !row.selected);
		// Empty means no label, no usable tolerance and no usable constant. Such rows get the
		// Empty form instead of an error.
		empty = LasUtils.isEmpty(row.label) &&
				(!LasUtils.isFiniteValue(row.value) || row.value <= ULP_TOLERANCE) &&
				(!LasUtils.isFiniteValue(row.lowerBound) || !row.selected);
		defined = row.selected || Project.getInstance().getCommonCurve(row.label, false) != null;
		locked = row.locked;
		if (htmlBuilder == null) {
			htmlBuilder = new StringBuilder();
		} else if (htmlBuilder.length() > 0) {
			htmlBuilder.delete(0, htmlBuilder.length());
		}
		numberFormat = getNumberFormat();
		// Build the error tip text from conditions
		if (empty) {
			tip = translate("t20_Val_Rndr_Row_ErrEmpty");
		} else if (!empty && !valid) {
			tip = translate("t20_Val_Rndr_Row_ErrIncomplete");
		} else if (!defined) {
			tip = translate("t20_Val_Rndr_Row_ErrNoCurve");
		} else if (locked) {
			tip = translate("t20_Val_Rndr_Row_ErrSameAsCol");
		} else {
			tip = "";
		}
		lbl = row.label;
		if (MathUtil.hasText(row.label)) {
			lbl = LasUtils.formatCurveName(row.label, ScaleType.LINEAR_SCALE);
		}
		lbl = LasUtils.isEmpty(row.label) ? translate("t20_Val_Rndr_Row_ErrInvalid") : lbl;
		valueText = "";
		if (row.selected) {
			valueText = LasUtils.isFiniteValue(row.lowerBound) ?
					numberFormat.format(row.lowerBound)
					: translate("t20_Val_Rndr_Row_ErrInvalid");
		}
		toleranceText = LasUtils.isFiniteValue(row.value) &&
				row.value > ULP_TOLERANCE ?
				numberFormat.format(row.value)
				: translate("t20_Val_Rndr_Row_ErrInvalid");
		// Without a table the defaults 48 and 16 are used. A 200 pixel column gives width 196 and
		// span 164.
		if (table != null && (col = table.getColumnModel().getColumn(column)) != null) {
			width = col.getWidth() - 4;
			span = col.getWidth() - 36;
		}
		if (empty) {
			key = "t20_Form_Rndr_Row_Empty";
		} else {
			para = "Log_";
			if (row.selected && (LasUtils.hasText(lbl) || LasUtils.isFiniteValue(row.lowerBound))) {
				para = "Const_";
			}
			edit = "EQ_";
			if (row.order < 0) {
				edit = "LE_";
			} else if (row.order > 0) {
				edit = "GE_";
			}
			type = "Valid";
			// Exclude outranks Error. Example key: "t20_Form_Rndr_Row_Const_LE_Valid".
			if (!row.visible) {
				type = "Exclude";
			} else if (LasUtils.hasText(tip)) {
				type = "Error";
			}
			key = htmlBuilder.append("t20_Form_Rndr_Row_")
					.append(para)
					.append(edit)
					.append(type).toString();
		}
		return formatHtml(key, String.valueOf(span), String.valueOf(width), lbl,
				valueText, toleranceText, tip);
	}

	private NumberFormat getNumberFormat() {
		if (numberFormat == null) {
			// Always at least one decimal and at most six, so 3 becomes "3.0".
			numberFormat = new DecimalFormat("#####0.0#####");
		}
		return numberFormat;
	}

}
