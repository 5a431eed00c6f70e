/*
 * Drives the layout editor through the running main window, acting as a user would and then
 * checking the shared project layout behind it. The panel and its two tables are looked up again
 * in each test by findTables, and that must happen after the fixture has set up the project. The
 * first test adds an optimisation, assigns it a grid cell, deletes the original one and applies,
 * then waits for the 311 post. The second test adds an interval and a facies rule to the layout
 * directly, then moves a row and a column with the panel's buttons.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Container;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.SetupFixture;
import app.coordinator.InfoCoordinator;
import app.curve.CommonCurve;
import app.curve.FaciesRule;
import app.curve.M3Optimization;
import app.curve.OptimizationLayout;
import app.curve.Project;
import app.model.MarkerInterval;

class LayoutEditPanelTest
{
    /**
     * Set by findTables and reused by the test body, so each test must call findTables before it
     * touches these.
     */
    private LayoutEditPanel panel;
    private JTable legend, grid;

    /**
     * The split pane holds the legend table on its left and the grid table on its right, and each
     * table is searched for inside its own side.
     */
    private void findTables()
    {
        panel = AppFixture.find(AppFixture.start().getContentPane(), LayoutEditPanel.class);
        JSplitPane split = AppFixture.find(panel, JSplitPane.class);
        legend = AppFixture.find((Container) split.getLeftComponent(), JTable.class);
        grid = AppFixture.find((Container) split.getRightComponent(), JTable.class);
    }

    /** t22: add an optimisation (named in the input dialog; it gets a colour), give it a grid cell, delete the other one, Apply (311). */
    @Test
    void addEditDeleteApply() throws Exception
    {
        // Setup returns the project's only optimisation, which the legend shows as Model_1.
        M3Optimization first = SetupFixture.setup();
        OptimizationLayout layout = Project.getInstance().getLayout();
        findTables();
        // The tables fill in after setup rather than at once, so the test polls until there is one
        // legend row and two grid columns.
        AppFixture.waitUntil("the legend row and the grid", () -> legend.getRowCount() == 1 && grid.getColumnCount() == 2);
        assertEquals("Model_1", legend.getValueAt(0, 1));
        // Set before the click, because the add button asks for a name and this value is taken as
        // the reply.
        AppFixture.input = "Opt2";
        AppFixture.onEdt(() -> AppFixture.button(panel, "mlep_model_add").doClick());
        assertEquals(2, legend.getRowCount());
        M3Optimization second = layout.findOptimizationByName("Opt2");
        assertNotNull(legend.getValueAt(1, 2), "the new optimisation's colour in the legend");

        // Asking the grid's default editor for its component at cell (1, 1) gives the combo box
        // that edits that cell.
        JComboBox<?> combo = AppFixture.find((Container) AppFixture.onEdt(
            () -> grid.getDefaultEditor(Object.class).getTableCellEditorComponent(grid, null, false, 1, 1)), JComboBox.class);
        AppFixture.waitUntil("the optimisation names", () -> combo.getItemCount() == 2);
        // stopCellEditing commits the chosen name, so the grid and the layout change only once
        // this block has run.
        AppFixture.onEdt(() -> {
            grid.editCellAt(1, 1);
            combo.setSelectedItem("Opt2");
            grid.getCellEditor().stopCellEditing();
        });
        assertSame(second, grid.getValueAt(1, 1));
        // The cell was the first optimisation's only cell, so once Opt2 takes it the first
        // optimisation has zero cells left.
        assertEquals(0, first.getLayoutCellCount());

        AtomicReference<Object> posted = new AtomicReference<>();
        // Registered before Apply is clicked so that the post cannot arrive unseen.
        InfoCoordinator.register("311_Data_Optimization_Layout", (k, v) -> posted.set(v));
        AppFixture.onEdt(() -> {
            // Row 0 is the first optimisation, so the delete that follows removes it and keeps
            // Opt2.
            legend.setRowSelectionInterval(0, 0);
            AppFixture.button(panel, "mlep_model_delete").doClick();
            AppFixture.button(panel, "mlep_apply").doClick();
        });
        assertEquals(1, layout.getOptimizationCount());
        assertSame(second, layout.getOptimizations().get(0));
        // Identity with the layout shows that Apply posted the layout object itself, and it may
        // arrive later than the click.
        AppFixture.waitUntil("311 from Apply", () -> posted.get() == layout);
    }

    /** Row and column moves reorder the layout's intervals and facies, and stop at the last row/column. */
    @Test
    void moveRowsAndColumns() throws Exception
    {
        SetupFixture.setup();
        Project project = Project.getInstance();
        OptimizationLayout layout = project.getLayout();
        // A second interval between TOP_B and TOP_C, together with a GR facies rule for the range
        // [0 50], gives the grid a second interval row and a second facies column.
        MarkerInterval second = new MarkerInterval("B_C", project.findMarker("TOP_B", false), project.findMarker("TOP_C", false));
        FaciesRule gr = new FaciesRule();
        gr.setCurve((CommonCurve) project.getCommonCurve("GR", false));
        gr.setRanges("[0 50]");
        layout.addInterval(second);
        layout.addFacies(gr);
        findTables();
        Object firstInterval = layout.getIntervals().get(0), firstFacies = layout.getFacies().get(0);
        AppFixture.onEdt(() -> {
            ((AbstractTableModel) grid.getModel()).fireTableStructureChanged();
            grid.changeSelection(1, 1, false, false);
            // Worked trace: the first click moves the interval at row 1 down to row 2 and the
            // selection follows it. The second click finds row 2 is the last row and does nothing.
            // Two swaps would have restored the first order, so the assertions below prove that
            // the move stops at the edge.
            AppFixture.button(panel, "mlep_row_down").doClick();
            AppFixture.button(panel, "mlep_row_down").doClick();
            // With a third column added, moving right from column 1 brings the first facies to
            // column 2, the last one.
            AppFixture.button(panel, "mlep_col_right").doClick();
        });
        assertSame(second, layout.getIntervals().get(0));
        assertSame(firstInterval, layout.getIntervals().get(1));
        assertSame(gr, layout.getFacies().get(0));
        assertSame(firstFacies, layout.getFacies().get(1));
        assertEquals(2, grid.getSelectedRow());
        assertEquals(2, grid.getSelectedColumn());
    }
}
