/*
 * Checks that the About panel, after its content is reloaded, shows the version string, the status
 * text for no licence and the support address.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JEditorPane;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.coordinator.MainApp;
import app.coordinator.MainFrame;

class AboutPanelTest
{
    @Test
    void aboutShowsVersionLicenceAndSupport()
    {
        MainFrame frame = AppFixture.start();
        AboutPanel panel = AppFixture.find(frame.getContentPane(), AboutPanel.class);
        panel.reloadContent();
        // An empty task on the event thread lets events queued before it run before the text is
        // read.
        AppFixture.onEdt(() -> { });
        String text = AppFixture.find(panel, JEditorPane.class).getText();
        for (String part : new String[] {"iMineralysis 3.6.0.9", frame.getString("t05_Val_StatusNone"), MainApp.getSupportEmail()})
            assertTrue(text.contains(part), part);
    }
}
