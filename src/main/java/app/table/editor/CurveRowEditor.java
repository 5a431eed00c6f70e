package app.table.editor;

import app.config.ComboUpdater;
import app.coordinator.DisplayConstants;
import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.coordinator.ModulusKeys;
import app.coordinator.PairCallback;
import app.curve.CommonCurve;
import app.curve.CurveVersion;
import app.curve.Project;
import app.curve.Well;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.curve2.ScaleType;
import app.icon.MarkupListCellRenderer;
import app.ini.IniFile;
import app.layout.TableLayout;
import app.model.GraphMarker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor for curve rows. The editor panel holds an include checkbox,
 * a curve name combo, a value field (shown only when the entered name is not
 * one of the listed curves), a tolerance field, relationship radio buttons
 * (LE / EQ / GE) and a save button.
 */
public final class CurveRowEditor
    extends AbstractCellEditor
    implements ModulusKeys, PairCallback, ActionListener, TableCellEditor {

	/**
	 * The table cell value being edited, or null when the edited value was not a GraphMarker.
	 */
	private app.model.GraphMarker currentRow = null;
	/**
	 * Snapshot of the row taken when editing starts; getCellEditorValue copies it back onto the
	 * row before comparing it with the editor fields.
	 */
	private app.model.GraphMarker workingRow = null;
	private JPanel panel = null;
	private JCheckBox checkBox = null;
	private JComboBox<String> curveCombo = null;
	private JLabel valueLabel = null;
	private JTextField valueField = null;
	private JTextField toleranceField = null;
	private JRadioButton leRadio = null;
	private JRadioButton eqRadio = null;
	private JRadioButton geRadio = null;
	private double spareValues[] = null;

	/** Constructor */
	public CurveRowEditor() {
		super();

		JPanel					optPanel = null;
		TableLayout				lay = null;
		JButton					btn = null;

		panel = new JPanel();
		lay = new TableLayout(panel, new Insets(0, 0, 0, 0));
		lay.addRow(0.5);
		lay.addRow(22);
		lay.addRow(22);
		lay.addRow(22);
		lay.addRow(.5);
		lay.addColumn(22);
		lay.addColumn(16);
		lay.addColumn(36);
		lay.addColumn(56);
		lay.addColumn(1.0);
		lay.addColumn(33);
		lay.setGap(0, 1);
		// Instantiate checkbox, curve combo, and edit fields
		checkBox = new JCheckBox();
		curveCombo = new JComboBox<String>(new DefaultComboBoxModel<String>());
		valueLabel = MainApp.getInstance().getMainFrame().applyToLabel(new JLabel(),
				"t20_Lbl_Edtr_Row_Value_text", null,
				null);
		valueField = new JTextField("");
		toleranceField = new JTextField("");
		// Instantiate optPanel and relationship radio buttons
		optPanel = new JPanel();

		leRadio = (JRadioButton) MainApp.getInstance().getMainFrame().applyToButton(
				new JRadioButton(),
				"t20_Radio_Edtr_Row_LE", null, null);
		eqRadio = (JRadioButton) MainApp.getInstance().getMainFrame().applyToButton(
				new JRadioButton(),
				"t20_Radio_Edtr_Row_EQ", null, null);
		geRadio = (JRadioButton) MainApp.getInstance().getMainFrame().applyToButton(
				new JRadioButton(),
				"t20_Radio_Edtr_Row_GE", null, null);
		leRadio.setMargin(new Insets(0, 0, 0, 0));
		leRadio.setBorderPainted(false);
		JLabel lbl = MainApp.getInstance().getMainFrame().applyToLabel(new JLabel(),
				"t20_Lbl_Edtr_Row_Tol_text", null,
				null);
		// Instantiate the editor save button
		btn = (JButton) MainApp.getInstance().getMainFrame().applyToButton(
				new JButton(),
				"t20_Btn_Edtr_Save", DisplayConstants.ICON_SIZE, Color.white);
		btn.setMargin(new Insets(0, 0, 0, 0));

		// Add components to panel
		lay.addComponent(btn, 5, 0, 1, 2, -2, -2, -65536, -65538);
		lay.addComponent(checkBox, 1, 1, 1, 1, -2, -4);
		lay.addComponent(curveCombo, 2, 1, 3, 1, -2, -4);
		lay.addComponent(valueLabel, 2, 2, 1, 1, -2, -4);
		lay.addComponent(valueField, 3, 2, 2, 1, -2, -4);
		lay.addComponent(lbl, 2, 3, 1, 1, -2, -4);
		lay.addComponent(toleranceField, 3, 3, 2, 1, -2, -4);
		lay.addComponent(optPanel, 5, 1, 1, 4, -2, -4, -65538, -65536);

		panel.setBackground(DisplayConstants.PEACH);
		panel.setOpaque(true);
		panel.setDoubleBuffered(false);
		btn.setActionCommand("mrie_save_edit");
		btn.addActionListener(this);
		checkBox.setContentAreaFilled(false);
		// Editable, so a name that is not in the list can be typed; such a name is treated as a
		// constant and shows the value field.
		curveCombo.setEditable(true);
		curveCombo.setActionCommand("mrie_select_curve");
		curveCombo.addActionListener(this);
		curveCombo.setRenderer(new MarkupListCellRenderer((item) -> {
			return LasUtils.formatCurveName(String.valueOf(item), ScaleType.LOG_SCALE);
		}));
		valueLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		lbl.setHorizontalAlignment(SwingConstants.TRAILING);
		// Create comparator panel
		lay = new TableLayout(optPanel, new Insets(0, 0, 0, 0));
		optPanel.setBorder(null);
		optPanel.setOpaque(false);
		lay.addRow(15);
		lay.addRow(15);
		lay.addRow(15);
		lay.addRow(6);
		lay.addColumn(1.0);
		lay.setGap(0, 0);
		// Add radio buttons to the comparator panel
		lay.addComponent(leRadio, 0, 0, 1, 1, -4, -4);
		lay.addComponent(eqRadio, 0, 1, 1, 1, -4, -4);
		lay.addComponent(geRadio, 0, 2, 1, 1, -4, -4);
		Insets insets = new Insets(0, 0, 0, 0);
		leRadio.setMargin(insets);
		eqRadio.setMargin(insets);
		geRadio.setMargin(insets);
		leRadio.setBorderPainted(false);
		eqRadio.setBorderPainted(false);
		geRadio.setBorderPainted(false);
		leRadio.setIconTextGap(0);
		eqRadio.setIconTextGap(0);
		geRadio.setIconTextGap(0);
		leRadio.setContentAreaFilled(false);
		eqRadio.setContentAreaFilled(false);
		geRadio.setContentAreaFilled(false);
		ButtonGroup	grp = new ButtonGroup();
		grp.add(leRadio);
		grp.add(eqRadio);
		grp.add(geRadio);

		JPanel	main = panel;

		// Instantiate the working row to a new (empty) GraphMarker object
		workingRow = new app.model.GraphMarker();
		// Register the class as an info item and data item observer
		InfoCoordinator.register("104_Loaded_Common_Curves", this);
		InfoCoordinator.register("304_Data_Common_Curves", this);
	}

	/**
	 * Responds to the following action commands:
	 * <ul>
	 *   <li>"mrie_select_curve" - processed when a curve is selected in the
	 *       combo. If the entered name is not one of the listed curves then
	 *       display the value label and value field</li>
	 *   <li>"mrie_save_edit" - processed when the Save button is selected
	 *       to accept the editor values</li>
	 * </ul>
	 */
	@Override
	public final void actionPerformed(ActionEvent ae) {

		Object					item = null;
		String					cmd = null;
		int						i = -1;
		boolean					showDefine = false;

			try {
				// Lower-cased before matching, so the lower-case command literals below also match
				// mixed-case commands.
				cmd = ae.getActionCommand().toLowerCase();
				// If the combo selection has changed, update the visibility of
				// the fields for constant input
				if ("mrie_select_curve".equals(cmd)) {
					item = curveCombo.getSelectedItem();
					// The index stays -1 when nothing is selected or the text matches no item
					// exactly, which shows the value field.
					if (item != null)
						for (int ix = 0; ix < curveCombo.getItemCount(); ix++)
							if (item.equals(curveCombo.getItemAt(ix))) {
								i = ix;
								break;
							}
					showDefine = (i < 0);
					// Visibility and layout change only when the state flips; this visibility is
					// later saved as the row's selected flag.
					if (showDefine != valueField.isVisible()) {
						valueLabel.setVisible(showDefine);
						valueLabel.revalidate();
						valueLabel.repaint();
						valueField.setVisible(showDefine);
						valueField.revalidate();
						valueField.repaint();
					}
				}
				// Process request to save row editor
				else if ("mrie_save_edit".equals(cmd)) {
					// Ends editing; the table then reads getCellEditorValue.
					stopCellEditing();
				}
			} catch (Exception e) {
				AppLog.logException("pjbmyKz``3PMZ`YU u7s_h\\oRU*Eb-)[n>", e);
			}
	}

	/**
	 * Invoked when the application broadcasts information relating to the
	 * keys below.
	 *
	 * @param key
	 *            - Key identifying the parameter sent via the broadcast.
	 * @param param
	 *            - The value of the parameter.
	 */
	@Override
	public final void accept(Object key, Object param) {
		List<String>				names = null;
		List<CommonCurve>			curves = null;

			try {
				if ("104_Loaded_Common_Curves".equals(key)
						|| "304_Data_Common_Curves".equals(key)) {
					// A name shared by several curves is listed once, and the list is sorted. An
					// empty list is still passed on, so the combo follows an empty project.
					curves = LasUtils.filterCurvesWithInputs(Project.getInstance().getCommonCurves());
					names = new ArrayList<String>(curves == null ? 0
							: curves.size());
					if (curves != null) {
						for (int reg = 0; reg < curves.size(); reg++) {
							String name = curves.get(reg).getName();
							if (!names.contains(name)) {
								names.add(name);
							}
						}
						if (!names.isEmpty()) {
							Collections.sort(names);
						}
					}
					// The combo model is changed on the event dispatch thread.
					SwingUtilities.invokeLater(
							new ComboUpdater(curveCombo, names));
				}
			} catch (Exception e) {
				AppLog.logException("HB:EQ#R88j(%281-WMJ12\\<BHu=/MM =u", e);
			}
	}

	/**
	 * Implement TableCellEditor interface
	 */
	@Override
	public final Component getTableCellEditorComponent(
			JTable table, // The receiver for this editor
			Object value, // The value to be edited
			boolean isSelected, // Whether the cell is selected
			int rowix, // The index of the row being edited
			int colix) { // The index of the column being edited

		// Any other value resets the editor to a blank row: no label, NaN numbers and EQ order.
		if (value instanceof app.model.GraphMarker) {
			currentRow = (app.model.GraphMarker) value;
			// Update the include checkbox
			checkBox.setSelected(currentRow.visible);
			// Update the curve combo box
			curveCombo.setSelectedItem(currentRow.label);
			// Update the edit value field (if it is visible)
			valueLabel.setVisible(currentRow.selected);
			valueField.setVisible(currentRow.selected);
			valueField.setText(LasUtils.isFiniteValue(currentRow.lowerBound) ? String.valueOf(currentRow.lowerBound) : "");
			toleranceField.setText(LasUtils.isFiniteValue(currentRow.value) ? String.valueOf(currentRow.value) : "");
			// Update the relationship radio buttons selection
			if (currentRow.order < 0) {
				leRadio.setSelected(true);
			} else if (currentRow.order > 0) {
				geRadio.setSelected(true);
			} else {
				eqRadio.setSelected(true);
			}
			// Copy the row values to the working instance
			workingRow.label = currentRow.label;
			workingRow.visible = currentRow.visible;
			workingRow.selected = currentRow.selected;
			workingRow.lowerBound = currentRow.lowerBound;
			workingRow.value = currentRow.value;
			workingRow.upperBound = currentRow.upperBound;
			workingRow.order = currentRow.order;
		} else {
			// A null currentRow makes getCellEditorValue create a new GraphMarker.
			currentRow = null;
			checkBox.setSelected(false);
			curveCombo.setSelectedItem("");
			valueLabel.setVisible(false);
			valueField.setVisible(false);
			valueField.setText("");
			toleranceField.setText("");
			eqRadio.setSelected(true);
			workingRow.label = "";
			workingRow.visible = false;
			workingRow.selected = false;
			workingRow.lowerBound = Double.NaN;
			workingRow.value = Double.NaN;
			workingRow.upperBound = Double.NaN;
			workingRow.order = 0;
		}
		return panel;
	}

	/**
	 * Implement TableCellEditor interface
	 */
	@Override
	public final Object getCellEditorValue() {

		app.model.GraphMarker	row = null;
		String					curve, temp = null;
		int						modified = 1;
		double					cVal = Double.NaN, rVal = Double.NaN, factor = 1.0, absVal;
		int						order = 0;

		// Use the current row instance if it has not been discarded
		row = currentRow == null ? new app.model.GraphMarker() : currentRow;
		row.label = workingRow.label;
		row.visible = workingRow.visible;
		row.selected = workingRow.selected;
		row.lowerBound = workingRow.lowerBound;
		row.value = workingRow.value;
		row.upperBound = workingRow.upperBound;
		row.order = workingRow.order;
		// Get the constant value
		cVal = IniFile.toDouble(valueField.getText(), Double.NaN);
		// Get the order from the radio button selection
		if (leRadio.isSelected()) {
			order = -1;
		} else if (geRadio.isSelected()) {
			order = +1;
		} else {
			order = 0;
		}
		// Get the tolerance value; a percentage is kept as a negative value
		temp = toleranceField.getText();
		rVal = IniFile.toDouble(toleranceField.getText(), Double.NaN);
		if (temp != null && temp.indexOf('%') >= 0) {
			temp = temp.replace('%', ' ');
			temp = temp.trim();
			rVal = -IniFile.toDouble(temp, Double.NaN);
		}
		// If a tolerance value was not entered, default to 1 % of the constant
		// or of the curve range width
		if (!LasUtils.isFiniteValue(rVal)) {
			if (LasUtils.isFiniteValue(workingRow.value)) {
				rVal = workingRow.value;
			} else if (valueField.isVisible() && (
					LasUtils.isFiniteValue(cVal) || LasUtils.isFiniteValue(workingRow.lowerBound))){
				absVal = Math.abs(LasUtils.isFiniteValue(cVal) ? cVal : workingRow.lowerBound);
				if (absVal > 0.001) {
					rVal = absVal / 100.0d;
				}
			} else if (!valueField.isVisible() && (
					LasUtils.hasText(LasUtils.selectedStringOf(curveCombo)) ||
					LasUtils.hasText(workingRow.label))){
				curve = LasUtils.hasText(LasUtils.selectedStringOf(curveCombo)) ? LasUtils
						.selectedStringOf(curveCombo) : workingRow.label;
				CommonCurve commonCurve = Project.getInstance().getCommonCurve(curve, false);
				double rangeWidth;
				if (commonCurve != null
						&& LasUtils.isFiniteValue(rangeWidth = commonCurve.getRangeWidth())
						&& Math.abs(rangeWidth) > 0.001) {
					rVal = Math.abs(rangeWidth) / 100.0d;
				}
			}
		} else if (rVal < ULP_TOLERANCE) {
			// If a percentage was entered, compute the percent of the row
			// constant or of the curve range
			factor = 1.0;
			// Percentages down to about 0.1 % fall back to a factor of 1, so "0.05%" acts as 1 %.
			if (rVal < -0.099D) {
				factor = Math.abs(rVal);
			}
			// Example: constant 40 entered as "5%" gives 40 * 5 / 100 = 2.0. Constants with an
			// absolute value up to 0.001 leave rVal negative.
			if (valueField.isVisible() && (
					LasUtils.isFiniteValue(cVal) || LasUtils.isFiniteValue(workingRow.lowerBound))){
				absVal = Math.abs(LasUtils.isFiniteValue(cVal) ? cVal : workingRow.lowerBound);
				if (absVal > 0.001) {
					rVal = absVal * factor / 100.0d;
				}
			} else if (!valueField.isVisible() && (
					LasUtils.hasText(LasUtils.selectedStringOf(curveCombo)) ||
					LasUtils.hasText(workingRow.label))){
				curve = LasUtils.hasText(LasUtils.selectedStringOf(curveCombo)) ? LasUtils
						.selectedStringOf(curveCombo) : workingRow.label;
				CommonCurve commonCurve = Project.getInstance().getCommonCurve(curve, false);
				if (commonCurve != null) {
					double[] range = null;
					// Unlike the blank case, the range here is the union of the "{Input}" series Y
					// ranges over the merged wells. Example: 0..150 with "10%" gives 15.
					List<Well> wells = Project.getInstance().getMergedWells();
					if (wells != null && !wells.isEmpty()) {
						range = new double[] {Double.POSITIVE_INFINITY,
							Double.NEGATIVE_INFINITY};
						for (int i = 0; i < wells.size(); i++) {
							CurveVersion curveVersion = commonCurve.getSeries(wells.get(i), "{Input}");
							if (curveVersion != null) {
								double[] yRange = curveVersion.getYRange();
								if (yRange != null && yRange.length > 0 && LasUtils.isFiniteValue(yRange[0])) {
									range[0] = Math.min(range[0], yRange[0]);
								}
								if (yRange != null && yRange.length > 1 && LasUtils.isFiniteValue(yRange[1])) {
									range[1] = Math.max(range[1], yRange[1]);
								}
							}
						}
					}
					double span;
					// If no well supplies a finite bound, the range stays infinite and rVal keeps
					// its negative percentage.
					if (LasUtils.allFinite(range) && range.length > 1
							&& (span = Math.max(range[0], range[1]) - Math.min(range[0], range[1])) > ULP_TOLERANCE) {
						rVal = span * factor / 100.0d;
					}
				}
			}
		}
		// A non-finite tolerance, old or new, always counts as a change. The constant is compared
		// only when the row was a constant row.
		modified = row.visible != this.checkBox.isSelected()
				|| row.selected != valueField.isVisible()
				|| row.order != order
				|| (row.selected &&
						(!LasUtils.isFiniteValue(cVal) || !LasUtils.isFiniteValue(row.lowerBound) ||
								Math.abs(cVal - row.lowerBound) > ULP_TOLERANCE))
				|| !LasUtils.isFiniteValue(rVal)
				|| !LasUtils.isFiniteValue(row.value)
				|| Math.abs(rVal - row.value) > ULP_TOLERANCE
				|| !LasUtils.valuesEqual(row.label, LasUtils
						.selectedStringOf(curveCombo)) ? 1 : 0;
						// lowerBound takes cVal even for curve rows, where it is ignored.
						if (modified != 0) {
							// Update row attributes with row editor attributes
							row.visible = this.checkBox.isSelected();
							row.label = LasUtils.selectedStringOf(curveCombo);
							row.selected = valueField.isVisible();
							row.lowerBound = cVal;
							row.value = rVal;
							// Update upper bound value
							row.upperBound = getUpperBound(row.label, row.value, row.selected, row.lowerBound);
							row.order = order;
							// Return the updated row
							return row;
						}
						// Null signals that nothing changed; the row already holds its
						// start-of-edit values.
						return null;
	}

	/**
	 * Returns the tolerance as a percentage of the absolute constant, or of the curve range width,
	 * rounded to 2 decimals. Example: tolerance 2.5 on constant 250 gives 1.0. Returns NaN when
	 * the divisor is non-finite or not above ULP_TOLERANCE; a curve width must also be positive.
	 */
	private double getUpperBound(String curveName, double tolerance, boolean absValue, double lowerBoundValue) {
		double upperBound = Double.NaN;
		if (absValue) {
			if (LasUtils.isFiniteValue(lowerBoundValue)
					&& Math.abs(lowerBoundValue) > ULP_TOLERANCE) {
				upperBound = 100.0d * Math.abs((tolerance / lowerBoundValue));
				upperBound = Math.round(upperBound * 100.0D) / 100.0D;
			}
		} else {
			CommonCurve cc = Project.getInstance().getCommonCurve(curveName, false);
			double upperBoundValue = Double.NaN;
			if (cc != null && LasUtils.isFiniteValue(
					(upperBoundValue = cc.getRangeWidth())) && upperBoundValue > ULP_TOLERANCE) {
				upperBound = 100.0d * Math.abs((tolerance / upperBoundValue));
				upperBound = Math.round(upperBound * 100.0d) / 100.0D;
			}
		}
		return upperBound;
	}
}
