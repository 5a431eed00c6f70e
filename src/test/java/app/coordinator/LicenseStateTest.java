/*
 * Checks that a licence file holding no licence that passes leaves the program at level NONE and
 * locked. A helper writes and loads a temporary licence file. The test adds it to the app's
 * licence manager and runs one verify pass directly on the test thread. It then reads both the
 * licence tab's table and the app's licence state.
 */
package app.coordinator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.icon.NavigationPane;
import app.license.LicenseStore;
import app.license2.Level;

class LicenseStateTest
{
    /** A licence file whose product licence is in date but unchecked by the native library (which cannot load here),
     *  written twice, and whose other licence lapsed; unreadable lines are skipped. No key or file here passes. */
    private static LicenseStore refusedStore() throws Exception
    {
        // day is 24 × 60 × 60 × 1000 = 86,400,000 ms; every window below is built around the
        // current time, so the file is in date whenever the test runs.
        long now = System.currentTimeMillis(), day = 86_400_000L;
        String product = "iMineralysis_3.5_Base_Functionality";
        Path file = Files.createTempFile("imin3_licenses", ".txt");
        // Fields are pipe-separated. The two PL lines run from a day ago to a day ahead. The MW
        // line ran from nine days ago to one day ago, so it has lapsed. The last line's window
        // starts and ends at the same instant.
        Files.write(file, List.of("# licences",
            "PL|SZA:NOT-A-REAL-KEY|" + (now - day) + "|" + (now + day) + "|" + product + "=FULL",
            "PL|SZA:NOT-A-REAL-KEY|" + (now - day) + "|" + (now + day) + "|" + product + "=FULL",
            "MW|MWA|42|EV:/nowhere/m3.lic|" + (now - 9 * day) + "|" + (now - day) + "|" + product + "=EVAL",
            "XX|garbage", "PL|SZQ:OTHER|" + now + "|" + now + "|" + product + "=SUPREME"));
        LicenseStore store = new LicenseStore(file);
        store.load();
        return store;
    }

    @Test
    void withoutAValidLicenceTheProgramRunsLockedAndItsChecksKeepItSo() throws Exception
    {
        MainFrame frame = AppFixture.start();
        MainApp app = MainApp.getInstance();
        // Hints are switched on first, so the Welcome_Hint check below shows that the locked
        // program still keeps the hint from being marked shown.
        AppFixture.onEdt(() -> frame.setHintsEnabled(true));
        assertEquals(Level.NONE, app.getLicenseType());
        assertFalse(frame.isUnlocked());
        assertNotEquals("shown", MainApp.getSetting("Settings", "Welcome_Hint"));

        // refused licences: the periodic verify fails, refreshes the licence table and keeps the program locked
        app.getLicenseManager().addAll(refusedStore());
        // run() is called directly instead of waiting for the periodic check, so exactly one
        // verify happens, on this thread.
        new LicenseVerifyTask(app).run();
        NavigationPane nav = AppFixture.find(frame.getContentPane(), NavigationPane.class);
        // The licence tab's content is a scroll pane, and the table is its viewport view.
        JTable table = (JTable)((JScrollPane)nav.getItemContent("g0_Grp_System", "t05_Tab_Licenses")).getViewport().getView();
        // Polled rather than read at once, so a refresh that lands after run returns is still
        // seen. Two rows means the repeated PL line, the garbage line and the last PL line add no
        // row of their own.
        AppFixture.waitUntil("the licence table", () -> table.getRowCount() == 2);
        assertEquals(frame.getString("t05_Val_Valid_Annual"), table.getValueAt(0, 1));
        assertEquals("SZA:NOT-A-REAL-KEY", table.getValueAt(0, 3));
        assertEquals("42", table.getValueAt(1, 0));
        assertEquals(frame.getString("t05_Val_StatusInvalid"), table.getValueAt(1, 2));
        assertEquals(Level.NONE, app.getLicenseType());
        // With no licence accepted, the expiry reads -1.
        assertEquals(-1L, MainApp.getExpiryMillis());
        assertFalse(frame.isUnlocked());
        assertEquals(frame.getString("t05_Val_StatusNone"), MainApp.getLicenseStatus());
    }
}
