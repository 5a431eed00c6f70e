package app.table.editor;

import app.config.ComboUpdater;
import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.coordinator.ModulusKeys;
import app.coordinator.PairCallback;
import app.curve.M3Optimization;
import app.curve.OptimizationLayout;
import app.curve.Project;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.model.Outcome;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor for optimizations and their include state.
 */
public final class OptimizationRowEditor
    extends AbstractCellEditor
    implements ModulusKeys, PairCallback, ActionListener, TableCellEditor {

	private Outcome optimizationRow;
	/**
	 * Holds the include state and name at edit start; they are copied back onto the row before the
	 * change test.
	 */
	private final Outcome workingRow = new Outcome(true, null);
	private final JPanel panel = new JPanel(new BorderLayout());
	private final JCheckBox checkBox = new JCheckBox();
	private final JComboBox comboBox = new JComboBox();

	/** Constructor: the include checkbox, the optimization combo and the save button */
	public OptimizationRowEditor() {
		JButton btn = (JButton) MainApp.getInstance().getMainFrame().applyToButton(new JButton(), "t20_Btn_Edtr_Save", null, null);
		btn.setActionCommand("mie_save_edit");
		btn.addActionListener(this);
		panel.add(checkBox, BorderLayout.WEST);
		panel.add(comboBox, BorderLayout.CENTER);
		panel.add(btn, BorderLayout.EAST);
		InfoCoordinator.register("110_Loaded_Optimization_Layout", this);
		InfoCoordinator.register("311_Data_Optimization_Layout", this);
	}

	/**
	 * Update the combo box using the names of the optimizations in the
	 * optimization layout
	 */
	public final void refreshOptimizationList() {
		OptimizationLayout	layout = null;
		List<M3Optimization> optimizations = null;
		List<String>		items = null;

			try {
				// Get the optimizations from the layout and collect their names
				layout = Project.getInstance().getLayout();
				optimizations = layout.getOptimizations();
				items = new ArrayList<String>();
				// Blank names are dropped but duplicates are kept. An empty list still clears the
				// combo.
				if (optimizations != null && !optimizations.isEmpty()) {
					for (int reg = 0; reg < optimizations.size(); reg++) {
						String name = optimizations.get(reg).getName();
						if (LasUtils.hasText(name)) {
						    items.add(name);
						}
					}
					Collections.sort(items);
				}
				SwingUtilities.invokeLater(new ComboUpdater(comboBox, items));
			} catch (Exception e) {
				AppLog.logError("M3lmOptimizationEditor.updateOptimizationList", e);
			}
	}

	/**
	 * Responds to the "mie_save_edit" action command to accept the editor
	 * value
	 */
	@Override
	public final void actionPerformed(ActionEvent ae) {

		String					cmd = null;

			try {
				// Process request to save row editor
				cmd = ae.getActionCommand().toLowerCase();
				if ("mie_save_edit".equals(cmd)) {
					stopCellEditing();
				}
			} catch (Exception e) {
				AppLog.logError("M3lmOptimizationEditor.actionPerformed", e);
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
			try {
				if ("110_Loaded_Optimization_Layout".equals(key) ||
						"311_Data_Optimization_Layout".equals(key)) {
					refreshOptimizationList();
				}
			} catch (Exception e) {
				AppLog.logError("M3lmOptimizationEditor.coordinateInfo", e);
			}
	}

	/**
	 * Sets the include checkbox and the selected optimization name from the
	 * edited value.
	 *
	 * @param table the JTable being edited
	 * @param value the value to edit
	 * @param isSelected whether the cell is selected
	 * @param rowix the row of the cell being edited
	 * @param colix the column of the cell being edited
	 */
	@Override
	public final Component getTableCellEditorComponent(
			JTable table, // The table being edited
			Object value, // The value to display
			boolean isSelected, // Whether the cell is selected
			int rowix, // The row index of the target
			int colix) { // The column index of the target

		String					curveText = null;
		boolean					checked = true;

		// Cleared on every edit, so only an Outcome value is updated in place. Other values create
		// a new Outcome on save and start checked.
		optimizationRow = null;
		if (value instanceof Outcome) {
			optimizationRow = (Outcome) value;
			curveText = optimizationRow.message;
			checked = optimizationRow.success;
		} else if (value instanceof M3Optimization) {
			curveText = ((M3Optimization) value).getName();
		} else if (value != null){
			curveText = value.toString();
		}
		workingRow.success = checked;
		workingRow.message = curveText;
		checkBox.setSelected(checked);
		comboBox.setSelectedItem(curveText);
		return panel;
	}

	@Override
	public final Object getCellEditorValue() {

		Outcome				row = null;
		boolean					modified = false;

		// Use the current row instance if it has not been discarded
		if (optimizationRow == null) {
		    // The constructor arguments are overwritten from workingRow just below.
		    row = new Outcome(!checkBox.isSelected(), null);
		} else {
		    row = optimizationRow;
		}
		// Resetting to start-of-edit values makes the comparison below detect edits made in this
		// session.
		row.success = workingRow.success;
		row.message = workingRow.message;
		modified = row.success != checkBox.isSelected() ||
				!LasUtils.valuesEqual(row.message, LasUtils.selectedStringOf(comboBox));
		if (modified) {
			// Update row attributes with row editor attributes
			row.success = checkBox.isSelected();
			row.message = LasUtils.selectedStringOf(comboBox);
			return row;
		}
		// Null signals that neither the checkbox nor the name changed.
		return null;
	}
}
