package app.coordinator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.icon.NavigationPane;
import app.license.LicenseStoreTest;
import app.license2.Level;

class LicenseStateTest
{
    @Test
    void withoutAValidLicenceTheProgramRunsLockedAndItsChecksKeepItSo() throws Exception
    {
        MainFrame frame = AppFixture.start();
        MainApp app = MainApp.getInstance();
        AppFixture.onEdt(() -> frame.setHintsEnabled(true));
        assertEquals(Level.NONE, app.getLicenseType());
        assertFalse(frame.isUnlocked());
        assertEquals(-1L, MainApp.getExpiryMillis());
        assertNotEquals("shown", MainApp.getSetting("Settings", "Welcome_Hint"));

        // refused licences: the periodic verify fails, refreshes the licence table and keeps the program locked
        app.getLicenseManager().addAll(LicenseStoreTest.refusedStore());
        new LicenseVerifyTask(app).run();
        new ExpiryCheckTask(app).run();
        NavigationPane nav = AppFixture.find(frame.getContentPane(), NavigationPane.class);
        JTable table = (JTable)((JScrollPane)nav.getItemContent("g0_Grp_System", "t05_Tab_Licenses")).getViewport().getView();
        AppFixture.waitUntil("the licence table", () -> table.getRowCount() == 2);
        assertEquals(frame.getString("t05_Val_Valid_Annual"), table.getValueAt(0, 1));
        assertEquals("SZA:NOT-A-REAL-KEY", table.getValueAt(0, 3));
        assertEquals("42", table.getValueAt(1, 0));
        assertEquals(frame.getString("t05_Val_StatusInvalid"), table.getValueAt(1, 2));
        assertEquals(Level.NONE, app.getLicenseType());
        assertFalse(app.hasValidLicense());
        assertFalse(frame.isUnlocked());
        assertEquals(frame.getString("t05_Val_StatusNone"), MainApp.getLicenseStatus());
    }
}
