/*
 * Tests IntervalEditPanel's table. Each row holds a start marker, an end marker and an
 * optimisation in columns 0 to 2. Choosing both markers on a new row creates an optimisation named
 * "i_" plus the two marker names. Removing the row deletes it again. Typing an existing
 * optimisation's name into a new row's cell joins that optimisation instead of copying it, and
 * marks the project changed.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.SetupFixture;
import app.curve.M3Optimization;
import app.curve.OptimizationLayout;
import app.curve.Project;

class IntervalEditPanelTest
{
    /** t222: Add a row, choose its markers (a new optimisation i_TOP_B_TOP_C gets the cell), Remove it (its optimisation goes too). */
    @Test
    void addDefineAndRemoveInterval() throws Exception
    {
        SetupFixture.setup();
        Project project = Project.getInstance();
        OptimizationLayout layout = project.getLayout();
        IntervalEditPanel panel = AppFixture.find(AppFixture.start().getContentPane(), IntervalEditPanel.class);
        JTable table = AppFixture.find(panel, JTable.class);
        AppFixture.onEdt(() -> {
            AppFixture.button(panel, "miep_model_add").doClick();
            // The new row is row 1, after the fixture's interval; setting TOP_B and then TOP_C is
            // what makes i_TOP_B_TOP_C.
            table.getModel().setValueAt(project.findMarker("TOP_B", false), 1, 0);
            table.getModel().setValueAt(project.findMarker("TOP_C", false), 1, 1);
        });
        M3Optimization added = layout.findOptimizationByName("i_TOP_B_TOP_C");
        // The new optimisation must hold exactly one layout cell, the one for this row.
        assertEquals(1, added.getLayoutCellCount());
        assertEquals(added, table.getModel().getValueAt(1, 2));
        AppFixture.onEdt(() -> table.setRowSelectionInterval(1, 1));
        AppFixture.onEdt(() -> AppFixture.button(panel, "miep_model_remove").doClick());
        // Removing the row leaves only the fixture's interval, and its optimisation goes with it.
        assertEquals(1, layout.getIntervalCount());
        assertNull(layout.findOptimizationByName("i_TOP_B_TOP_C"));
        assertEquals("i_TOP_A_TOP_B", table.getModel().getValueAt(0, 2).toString());
    }

    /** t222: Add a row, type the existing i_TOP_A_TOP_B in its name cell: the row joins it (no copy), the project is changed. */
    @Test
    void nameJoinsExistingOptimization() throws Exception
    {
        M3Optimization first = SetupFixture.setup();
        Project project = Project.getInstance();
        IntervalEditPanel panel = AppFixture.find(AppFixture.start().getContentPane(), IntervalEditPanel.class);
        JTable table = AppFixture.find(panel, JTable.class);
        AppFixture.onEdt(() -> AppFixture.button(panel, "miep_model_add").doClick());
        boolean changed = AppFixture.onEdt(() -> {
            // The changed flag is cleared first, so hasChanged can only be true because of the
            // edit below.
            project.clearChanged(); // as a project load leaves it
            table.editCellAt(1, 2);
            ((JTextField) table.getEditorComponent()).setText("i_TOP_A_TOP_B");
            // stopCellEditing commits the typed name; without it the row would not take the new
            // value.
            table.getCellEditor().stopCellEditing();
            return project.hasChanged();
        });
        // The count staying at 1 and the same instance in row 1 show that the row joined the
        // existing optimisation instead of copying it.
        assertEquals(1, project.getLayout().getOptimizationCount());
        assertSame(first, table.getValueAt(1, 2));
        assertTrue(changed, "project marked changed");
    }
}
