/*
 * Tests HelpPanel's link to the user guide. The guide's path is the project's default directory 13
 * plus a file name from the frame's strings. A panel built while the file is absent must have no
 * link. Once the file exists, a new panel must link to it, and hovering the link must show its URL
 * in the label.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.coordinator.MainFrame;
import app.curve.Project;

class HelpPanelTest
{
    @Test
    void helpLinksTheLocalUserGuide() throws Exception
    {
        MainFrame frame = AppFixture.start();
        File guide = new File(Project.getInstance().getDefaultDir(13), frame.getString("t03_Val_Doc_UserGuide"));
        // This panel is built before the guide is written, so its text must contain no anchor.
        assertFalse(((JEditorPane)AppFixture.onEdt(HelpPanel::new).getComponent2()).getText().contains("<a href"), "no document, no link");
        Files.writeString(guide.toPath(), "guide");
        try
        {
            // A new panel is needed, since the link is decided when the panel is built.
            HelpPanel panel = AppFixture.onEdt(HelpPanel::new);
            JEditorPane view = AppFixture.find(panel, JEditorPane.class);
            URL url = guide.toURI().toURL();
            assertTrue(view.getText().contains(guide.getName() + "\">"), view.getText());
            // An ENTERED event stands for hovering over the link, which puts the URL in the
            // panel's label.
            AppFixture.onEdt(() -> panel.hyperlinkUpdate(new HyperlinkEvent(view, HyperlinkEvent.EventType.ENTERED, url)));
            assertEquals(url.toString(), AppFixture.find(panel, JLabel.class).getText());
        }
        finally
        {
            // The guide is deleted even when an assertion fails, so a later panel again finds no
            // document.
            guide.delete();
        }
    }
}
