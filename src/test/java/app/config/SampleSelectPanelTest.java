/*
 * Sends the sample panel's commands straight to its action handler on the event thread and checks
 * the first merged well and the project's filter. Select all and select none switch the depth
 * selection of the samples on and off. A range typed into the text area and applied becomes the
 * project's sample filter, which is posted as 305 and marks the panel as applied.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.coordinator.InfoCoordinator;
import app.curve.FaciesRule;
import app.curve.MergedWell;
import app.curve.Project;

class SampleSelectPanelTest
{
    private static void command(SampleSelectPanel panel, String command)
    {
        // Calls the panel's handler directly, with the panel as the event source, rather than
        // clicking a button.
        AppFixture.onEdt(() -> panel.actionPerformed(new ActionEvent(panel, 0, command)));
    }

    @Test
    void selectSamplesAndApplyTheBadHoleFilter() throws Exception
    {
        Project project = AppFixture.loadWells();
        List<Object> posted = new ArrayList<>();
        InfoCoordinator.register("305_Data_Selector_Facies", (key, value) -> posted.add(value));
        SampleSelectPanel panel = AppFixture.find(AppFixture.start().getContentPane(), SampleSelectPanel.class);
        MergedWell well = (MergedWell) project.getMergedWells().get(0);

        command(panel, "select_all_samps");
        // The depths 1000.0 and 1020.0 lie in the first merged well loaded by the fixture.
        assertTrue(well.isDepthSelected(1000.0) && well.isDepthSelected(1020.0));
        command(panel, "select_no_samps");
        assertTrue(!well.isDepthSelected(1010.0));

        JTextArea ranges = AppFixture.find(panel, JTextArea.class);
        // "[0 20)" includes 0 and excludes 20, so 10.0 passes the filter and 20.0 does not.
        AppFixture.onEdt(() -> ranges.setText("[0 20)"));
        command(panel, "apply_samples");
        // The 305 post can arrive after the command returns, so the test polls for it.
        AppFixture.waitUntil("305 posted", () -> !posted.isEmpty());
        FaciesRule filter = project.getSampleFilter();
        assertEquals(filter, posted.get(0));
        assertTrue(filter.containsValue(10.0) && !filter.containsValue(20.0));
        assertTrue(panel.isApplied());
    }
}
