/*
 * Base panel that shows a shared dialog for editing curve formats, with curve names in the first
 * column and colours in the second. showDialog builds the table, sorter, renderers and button
 * panel once, on the first call with a non-empty list. Later calls only reload rows into the same
 * CurveFormatTable. EditableRowFilter on the sorter hides every row whose colour cell is not
 * editable.
 */
package app.config;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableRowSorter;

import app.curve.CommonCurve;
import app.curve.NamedObject;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.curve2.ScaleType;
import app.coordinator.MainApp;
import app.icon.MarkupTableCellRenderer;
import app.icon.ColorCellEditor;
import app.table.editor.ColorCellRenderer;
import app.ui.table.CurveFormatTable;

public abstract class FormatEditorDialog extends BasePanel {

	public FormatEditorDialog() {
		super();
	}

	public FormatEditorDialog(String prefsCategory) {
		super(prefsCategory);
	}
	
	public FormatEditorDialog(String prefsCategory, int layout) {
		super(prefsCategory, 15);
	}

	/**
	 * Hook whose result goes to the CurveFormatTable constructor; the default is null, and it is
	 * read only once per instance, on the first showDialog call that builds the table.
	 */
	protected Function createRowFilterFormat() {
		return null;
	}
	
	/**
	 * Shows the dialog for the given entries; a null or empty list shows nothing. The caller's
	 * listener is on the Apply button only while showContentDialog runs, so repeated calls never
	 * stack listeners. Any exception is logged, not thrown.
	 */
	protected final void showDialog(List entries, ActionListener listener) {
        try {
            if (entries == null || entries.isEmpty()) return;
            // A null model marks the first call, and all the widgets below are created together,
            // so the other fields are non-null whenever model is.
            if (this.model == null) {
            	this.headerLabel = this.styleLabel(new JLabel(), "dlg_CrvFmt_Lbl_EditFormat", null, null);
                this.model = new CurveFormatTable(createRowFilterFormat());
                this.table = new FormatTable(this, this.model);
                this.scrollPane = new JScrollPane(this.table);
                this.panel = new JPanel();
                this.applyButton = (JButton) this.styleButton(new JButton(), "dlg_CrvFmt_Btn_Apply_text", null, null);
                this.buttonPanel = new JPanel();
                headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
                TableRowSorter sorter = new TableRowSorter(model);
                table.setRowSorter(sorter);
                sorter.setRowFilter(new EditableRowFilter(this));
                MainApp.getSettings().registerTable(table, "Table", "Shared_Edit_Formats");
                // Curves are shown as HTML formatted for a log scale; any other value must be a
                // NamedObject, or the cast fails when the cell is painted.
                table.getColumnModel().getColumn(0).setCellRenderer(new MarkupTableCellRenderer(value -> {
                    if (value instanceof CommonCurve) {
                    	return LasUtils.formatCurveHtml((CommonCurve) value, ScaleType.LOG_SCALE);
                    }
                    return ((NamedObject) value).getName();
                }));
                ColorCellRenderer renderer = new ColorCellRenderer();
                table.getColumnModel().getColumn(1).setCellRenderer(renderer);
                table.getColumnModel().getColumn(1).setCellEditor(new ColorCellEditor(translateRaw("dlg_CrvFmt_Ttl_ChooseColor")));
                table.setCellSelectionEnabled(true);
                table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                buttonPanel.add(applyButton);
                panel.setLayout(new BorderLayout());
                panel.add("North", headerLabel);
                panel.add("Center", scrollPane);
                panel.add("South", buttonPanel);
                // Added only once, with the widgets, so every Apply click first asks the table to
                // stop any open cell edit.
                applyButton.addActionListener((event) -> {
                    table.stopEditingSafely();
                });
            }
            JDialog dlg;
            JPanel form = panel;
            // Rows are replaced and the table notified on each call, so a reused dialog shows only
            // the current entries.
            model.setRows(entries);
            model.fireTableDataChanged();
            if (listener != null) {
                applyButton.addActionListener(listener);
            }
            dlg = MainApp.getInstance().getMainFrame().showContentDialog("Shared_Edit_Formats", translateRaw("dlg_CrvFmt_Ttl_EditFormat"), form, true, true);
            if (listener != null) {
                applyButton.removeActionListener(listener);
            }
            // The dialog is disposed after each call, while the panel and table are kept for the
            // next one.
            dlg.dispose();
        } catch (Exception ex) {
            AppLog.logException("WQ#Y1r@<+MW+bz1&=gc~F6\"V;|e,Iso+RnBy2Hj%", ex);
        }
    }

    private CurveFormatTable model = null;
    private FormatTable table = null;
    private JScrollPane scrollPane = null;
    private JLabel headerLabel = null;
    private JPanel panel = null;
    private JButton applyButton = null;
    private JPanel buttonPanel = null;
}
