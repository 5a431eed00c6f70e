/*
 * Tests CurveTolerancesPanel. A tolerance typed for row 0 of the first well must not show for the
 * second well. Apply must mark the tab applied. Posting 302 again must keep the first well
 * selected with its four curves.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.coordinator.InfoCoordinator;
import app.curve.Project;

class CurveTolerancesPanelTest
{
    /** t21: a tolerance typed for a curve of one well stays with that well; Apply marks the tab applied; the wells
     *  message coming again keeps the first well and its curves shown. */
    @Test
    void overrideToleranceOfOneWell() throws Exception
    {
        AppFixture.loadWells();
        CurveTolerancesPanel panel = AppFixture.find(AppFixture.start().getContentPane(), CurveTolerancesPanel.class);
        JTable table = AppFixture.find(panel, JTable.class);
        JComboBox<?> wells = AppFixture.find(panel, JComboBox.class);
        AppFixture.waitUntil("the wells and their curves", () -> wells.getItemCount() == 2 && table.getRowCount() == 4);
        // The text "0.5" is read back as the number 0.5.
        AppFixture.onEdt(() -> table.getModel().setValueAt("0.5", 0, 3));
        assertEquals(0.5, table.getModel().getValueAt(0, 3));
        // Typing alone leaves the panel unapplied.
        assertFalse(panel.isApplied());
        AppFixture.onEdt(() -> AppFixture.button(panel, "apply_curves").doClick());
        assertTrue(panel.isApplied());
        AppFixture.onEdt(() -> wells.setSelectedIndex(1));
        AppFixture.waitUntil("the second well's curves", () -> table.getRowCount() == 4);
        // The second well's row 0 must differ, so the override belongs to the first well only.
        assertNotEquals(0.5, table.getModel().getValueAt(0, 3));
        AppFixture.onEdt(() -> wells.setSelectedIndex(0));
        // The wells message is posted again with priority -1, and the selection and rows are
        // checked once nothing is pending.
        InfoCoordinator.postWithPriority("302_Data_Merged_Wells", Project.getInstance().getMergedWells(), -1, false);
        AppFixture.waitUntil("the posted message", () -> !InfoCoordinator.hasPending());
        assertEquals(0, (int) AppFixture.onEdt(wells::getSelectedIndex));
        assertEquals(4, table.getRowCount());
    }
}
