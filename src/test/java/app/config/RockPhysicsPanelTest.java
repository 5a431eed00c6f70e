/*
 * Steps the rock physics panel through the messages it reacts to, in the order the code needs
 * them. The 304 post lets the panel pick RHOB and DT as the special curves. The 308 post fills the
 * configuration table, where ticking the RHOB cell turns on density for the optimisation. Enforce
 * and advanced are then toggled before the Reuss constraint is ticked and applied, and the
 * project's penalty configuration must show all three set.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.SetupFixture;
import app.coordinator.InfoCoordinator;
import app.curve.M3Optimization;
import app.curve.Project;
import app.model.PenaltyConfig;
import app.model.VelocityInputs;
import app.ui.table.ConfigTableModel;

class RockPhysicsPanelTest
{
    /** t231: the common curves (304) choose RHOB and DT, after 308 ticking the RHOB column uses density; enforcing with the Reuss-Voigt lower bound sets the penalties. */
    @Test
    void curvesAndConstraints() throws Exception
    {
        M3Optimization opt = SetupFixture.setup();
        Project project = Project.getInstance();
        RockPhysicsPanel panel = AppFixture.find(AppFixture.start().getContentPane(), RockPhysicsPanel.class);
        // The curves are picked after this post is handled, so the test polls until both names are
        // set rather than checking at once.
        InfoCoordinator.postWithPriority("304_Data_Common_Curves", project.getCommonCurves(), -1, false);
        VelocityInputs curves = project.getSpecialCurves();
        AppFixture.waitUntil("RHOB and DT chosen", () -> "RHOB".equals(curves.bulkDensity) && "DT".equals(curves.sonic));
        InfoCoordinator.postWithFlags("308_Data_Configurations", project, -1, true, true, false);
        JTable table = AppFixture.table(panel, ConfigTableModel.class);
        AppFixture.onEdt(() -> {
            // Editing row 0 in the RHOB column gives a button editor, and clicking it ticks the
            // cell for the optimisation.
            table.editCellAt(0, table.getColumnModel().getColumnIndex("RHOB"));
            ((AbstractButton) table.getEditorComponent()).doClick();
        });
        assertTrue(opt.isUseRhob());
        // The toggles run in their own batch on the event thread before the constraint is ticked
        // and applied in the next batch.
        AppFixture.onEdt(() -> {
            AppFixture.button(panel, "toggle_enforce").doClick();
            AppFixture.button(panel, "toggle_advanced").doClick();
        });
        AppFixture.onEdt(() -> {
            AppFixture.button(panel, "check_constraint").doClick();
            AppFixture.button(panel, "opt_apply").doClick();
        });
        PenaltyConfig config = project.getOptConfig();
        assertTrue(config.enforceRockPhysics && config.advancedRockPhysics && config.reussMViolation.use);
    }
}
