/*
 * Tests DeltaPanel, the Unapplied tab. Marking the LAS wells panel unapplied must list it, enable
 * Apply and show the Unapplied tool button. Posting 007 with false must hide the button and
 * posting it with true must show it again. Goto must switch to the listed tab, and Apply must
 * apply it, empty the list and turn the button and Apply off.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.coordinator.InfoCoordinator;
import app.coordinator.MainFrame;
import app.model.ButtonItem;

class DeltaPanelTest
{
    @Test
    void unappliedEditIsListedShownAndApplied()
    {
        MainFrame frame = AppFixture.start();
        DeltaPanel delta = AppFixture.find(frame.getContentPane(), DeltaPanel.class);
        LasWellSelectPanel wells = AppFixture.find(frame.getContentPane(), LasWellSelectPanel.class);
        AppFixture.onEdt(() -> frame.showTab("g0_Grp_System", "t00_Tab_Unapplied"));

        // One unapplied panel gives one list entry, whose key joins the group key and the tab key
        // with " ... ".
        wells.setApplied(false);
        AppFixture.waitUntil("the edit listed", () -> delta.listModel.size() == 1 && delta.applyButton.isEnabled());
        assertEquals("g1_Grp_InputData ... t10_Tab_SelectLASWells", ((ButtonItem)delta.listModel.get(0)).key);
        // The tool button is looked up by its label in the container that holds the
        // ProgressTrackingBar.
        AbstractButton toolButton = AppFixture.button(AppFixture.find(frame.getContentPane(), ProgressTrackingBar.class).getParent(), frame.getString("m0_Tool_Unapplied"));
        AppFixture.waitUntil("the tool button shown", toolButton::isVisible);
        InfoCoordinator.post("007_Unapplied_Are_Shown", Boolean.FALSE);
        AppFixture.waitUntil("the tool button hidden while a project loads", () -> !toolButton.isVisible());
        InfoCoordinator.post("007_Unapplied_Are_Shown", Boolean.TRUE);
        AppFixture.waitUntil("the tool button shown again", toolButton::isVisible);

        AppFixture.onEdt(() -> {
            delta.list.setSelectedIndex(0);
            // Goto acts on the selected list entry, so the selection must come first.
            delta.actionPerformed(new ActionEvent(delta, 0, "goto"));
        });
        assertEquals("t10_Tab_SelectLASWells", frame.selectedTabName());

        AppFixture.onEdt(() -> delta.actionPerformed(new ActionEvent(delta, 0, "apply")));
        AppFixture.waitUntil("the edit applied", () -> wells.isApplied() && delta.listModel.isEmpty());
        AppFixture.waitUntil("apply and the tool button off", () -> !delta.applyButton.isEnabled() && !toolButton.isVisible());
    }
}
