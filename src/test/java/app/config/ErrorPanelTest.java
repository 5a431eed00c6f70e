/*
 * Tests ErrorPanel. Four messages of different kinds arrive while another tab is showing, which
 * raises a summary popup. The popup's detail action opens the Errors tab, where all the text is
 * shown and the Internals tool button is visible. msgs_save must write every message to the chosen
 * file with ".ime" added, and msgs_clear must empty the panel and hide the button.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.coordinator.MainFrame;
import app.curve2.AppLog;

class ErrorPanelTest
{
    @Test
    void messagesPopUpShowSaveAndClear() throws Exception
    {
        MainFrame frame = AppFixture.start();
        ErrorPanel panel = AppFixture.find(frame.getContentPane(), ErrorPanel.class);
        JTextArea view = AppFixture.find(panel, JTextArea.class);
        String popupTitle = frame.getString("t01_Ttl_PopErrors");
        // Another tab is shown first so that the Errors tab is hidden when the messages arrive,
        // which is the case that raises the popup.
        AppFixture.onEdt(() -> frame.showTab("g1_Grp_InputData", "t10_Tab_SelectLASWells"));

        AppLog.sendNote("note one");
        AppLog.sendWarning("warning two");
        AppLog.sendError("error three");
        // A logged exception is saved as its code, then the exception class and its message, as
        // the text checked below shows.
        AppLog.logException("code four", new IllegalStateException("boom"));
        // an error while the tab is hidden pops up a summary; its details open the tab
        AppFixture.waitForDialog("the popup", d -> popupTitle.equals(d.getTitle()));
        assertTrue(panel.hasErrors());
        AppFixture.onEdt(() -> panel.actionPerformed(new ActionEvent(panel, 0, "popup_detail")));
        assertEquals("t01_Tab_Errors", frame.selectedTabName());
        AppFixture.waitUntil("the messages shown", () -> view.getText().contains("note one") && view.getText().contains("boom"));
        AbstractButton errorsButton = AppFixture.button(AppFixture.find(frame.getContentPane(), ProgressTrackingBar.class).getParent(), frame.getString("m0_Tool_Internals"));
        assertTrue(errorsButton.isVisible());

        File file = new File(Files.createTempDirectory("m3err").toFile(), "messages");
        AppFixture.chooserFiles = new File[] {file};
        AppFixture.onEdt(() -> panel.actionPerformed(new ActionEvent(panel, 0, "msgs_save")));
        // Save adds ".ime" to the chosen name, so the file is read from that path.
        String saved = Files.readString(new File(file.getPath() + ".ime").toPath());
        for (String text : new String[] {"note one", "warning two", "error three", "code four: java.lang.IllegalStateException: boom"})
            assertTrue(saved.contains(text), text);

        AppFixture.onEdt(() -> panel.actionPerformed(new ActionEvent(panel, 0, "msgs_clear")));
        // Clearing drops the error state, empties the view and hides the tool button.
        assertFalse(panel.hasErrors());
        assertEquals("", view.getText());
        assertFalse(errorsButton.isVisible());
    }
}
