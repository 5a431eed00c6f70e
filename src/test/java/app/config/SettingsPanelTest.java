/*
 * Drives the settings tab in the main window. The hint and mini-help radios change the main
 * window's state, and the radios in turn follow the main window when it changes. Choosing a
 * language writes its tag to the settings, and saveState writes the hint and mini-help flags.
 * Restart then opens a new main window that shows the same tab, the chosen locale and the saved
 * help state. The shared settings are reset at the end, because other tests read them.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.coordinator.MainApp;
import app.coordinator.MainFrame;

class SettingsPanelTest
{
    @Test
    void languageHintsAndMiniHelpAreSetAndSaved()
    {
        MainFrame frame = AppFixture.start();
        SettingsPanel panel = AppFixture.find(frame.getContentPane(), SettingsPanel.class);
        // The settings tab is shown first, so that the restart later reopens on this tab.
        AppFixture.onEdt(() -> frame.showTab("g0_Grp_System", "t04_Tab_Settings"));

        AppFixture.onEdt(() -> AppFixture.button(panel, frame.getString("t04_Btn_Hints_Disable")).doClick());
        assertFalse(frame.isHintsSelected());
        AppFixture.onEdt(() -> AppFixture.button(panel, frame.getString("t04_Btn_MiniHelp_Hide")).doClick());
        assertFalse(frame.isHelpVisible());
        AppFixture.onEdt(() -> frame.setHintsEnabled(true));
        // Enabling hints through the main window must reselect the panel's Enable radio.
        assertTrue(AppFixture.button(panel, frame.getString("t04_Btn_Hints_Enable")).isSelected(), "the radios follow the main window");

        JComboBox<?> languages = AppFixture.find(panel, JComboBox.class);
        AppFixture.onEdt(() -> {
            // Selecting the item alone is not enough, so the lang_select action is sent to the
            // panel after it.
            languages.setSelectedIndex(0);
            panel.actionPerformed(new ActionEvent(languages, 0, "lang_select"));
        });
        Locale chosen = (Locale)languages.getItemAt(0);
        assertEquals(chosen.toLanguageTag(), MainApp.getSetting("Settings", "Preferred_Locale"));
        // saveState copies the main window's hint and mini-help state into the settings, and the
        // two checks below read them back.
        MainApp.getSettings().saveState();
        assertEquals("true", MainApp.getSetting("Settings", "Show_Hints"));
        assertEquals("false", MainApp.getSetting("Settings", "Show_MiniHelp"));

        // "Restart now" opens a new main window in the chosen language, on the same tab, with the saved settings
        AppFixture.onEdt(() -> AppFixture.button(panel, frame.getString("t04_Btn_Lang_Restart")).doClick());
        MainFrame next = MainApp.getInstance().getMainFrame();
        // The old window must be closed and a different one showing.
        assertTrue(next != frame && next.isShowing() && !frame.isShowing());
        assertEquals("t04_Tab_Settings", next.selectedTabName());
        assertEquals(chosen, next.getLocale());
        assertFalse(next.isHelpVisible());
        // leave the shared test settings as they were
        MainApp.getSettings().setValue("Settings", "Show_MiniHelp", "true");
        MainApp.getSettings().setValue("Settings", "Preferred_Locale", "");
        MainApp.getSettings().save();
    }
}
