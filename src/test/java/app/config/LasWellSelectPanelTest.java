/*
 * Tests LasWellSelectPanel from an empty cache and project. Two LAS files are added and applied,
 * which must give two merged wells, the markers and four curves per well. Remove must ask first
 * and keep both wells on a No answer. After removal the panel is unapplied until Apply. Choosing
 * the same file twice must add it once.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.cache.loader.LasCache;
import app.curve.Marker;
import app.curve.MergedWell;
import app.curve.Project;

class LasWellSelectPanelTest
{
    /**
     * command sends an action command straight to the panel's listener on the event thread,
     * without finding a button.
     */
    private static void command(LasWellSelectPanel panel, String command)
    {
        AppFixture.onEdt(() -> panel.actionPerformed(new ActionEvent(panel, 0, command)));
    }

    @Test
    void addApplyAndRemoveWells() throws Exception
    {
        LasWellSelectPanel panel = AppFixture.find(AppFixture.start().getContentPane(), LasWellSelectPanel.class);
        JTable table = AppFixture.find(panel, JTable.class);
        Project project = Project.getInstance();
        // The cache and project are cleared so that the row and well counts start from zero.
        LasCache.clear();
        project.reset();
        AppFixture.chooserFiles = new File[] { AppFixture.copyResource("las/well_a.las"),
                AppFixture.copyResource("las/well_b.las") };
        command(panel, "add_las_files");
        AppFixture.waitUntil("two LAS wells in the table", () -> table.getRowCount() == 2);
        command(panel, "apply_wells");
        AppFixture.waitUntil("two merged wells", () -> project.getMergedWells().size() == 2 && panel.isApplied());
        // The markers start with {Top} and {Bottom}, followed by the three tops in the files.
        assertEquals("[{Top}, {Bottom}, TOP_A, TOP_B, TOP_C]", project.getMarkers().stream()
                .map(m -> ((Marker) m).getName()).toList().toString());
        assertEquals(4, ((MergedWell) project.getMergedWells().get(0)).getCurves().size());

        AppFixture.onEdt(() -> table.setRowSelectionInterval(0, 0));
        // With a No answer, Remove must leave both wells; the Yes answer that follows removes one.
        AppFixture.answer = JOptionPane.NO_OPTION;
        command(panel, "remove_selected");
        assertEquals(2, project.getAllLasWells().size());
        AppFixture.answer = JOptionPane.YES_OPTION;
        command(panel, "remove_selected");
        assertEquals(1, project.getAllLasWells().size());
        // Removing a well marks the panel unapplied until apply_wells runs again.
        assertFalse(panel.isApplied());
        command(panel, "apply_wells");
        AppFixture.waitUntil("one merged well", () -> project.getMergedWells().size() == 1 && panel.isApplied());
        // Four included curves are those of the one remaining well.
        assertEquals(4, project.getIncludedWellCurves().size());

        File same = AppFixture.copyResource("las/well_a.las");
        AppFixture.chooserFiles = new File[] { same, same };
        AppFixture.onEdt(() -> AppFixture.button(panel, "add_las_files").doClick());
        // The table grows from one row to two, not three, so the duplicate choice adds the file
        // only once.
        AppFixture.waitUntil("a file chosen twice added once", () -> table.getRowCount() == 2);
    }
}
