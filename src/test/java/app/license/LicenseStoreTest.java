package app.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import app.AppFixture;
import app.coordinator.MainApp;
import app.license2.Level;

/** Only refusals: no key or file here passes the licence check. */
public class LicenseStoreTest
{
    static final String PRODUCT = "iMineralysis_3.5_Base_Functionality";

    /** A licence file whose product licence is in date but unchecked by the native library, and whose other licence lapsed. */
    public static LicenseStore refusedStore() throws Exception
    {
        long now = System.currentTimeMillis(), day = 86_400_000L;
        Path file = Files.createTempFile("imin3_licenses", ".txt");
        Files.write(file, java.util.List.of("# licences",
            "PL|SZA:NOT-A-REAL-KEY|" + (now - day) + "|" + (now + day) + "|" + PRODUCT + "=FULL",
            "PL|SZA:NOT-A-REAL-KEY|" + (now - day) + "|" + (now + day) + "|" + PRODUCT + "=FULL",
            "MW|MWA|42|EV:/nowhere/m3.lic|" + (now - 9 * day) + "|" + (now - day) + "|" + PRODUCT + "=EVAL",
            "XX|garbage", "PL|SZQ:OTHER|" + now + "|" + now + "|" + PRODUCT + "=SUPREME"));
        LicenseStore store = new LicenseStore(file);
        store.load();
        return store;
    }

    @Test
    void noFileOrRefusedEntriesLeaveTheProductUnlicensed() throws Exception
    {
        AppFixture.start();
        app.license2.Feature product = MainApp.getProduct();
        LicenseStore none = new LicenseStore(Path.of("/nonexistent/imin3_licenses.txt"));
        none.load();
        assertTrue(none.isEmpty());
        assertEquals(Level.NONE, none.levelFor(product));

        LicenseStore store = refusedStore();
        assertEquals(2, store.size(), "a duplicate key and unreadable lines are skipped");
        assertEquals(1, store.validateDna("SZA:NOT-A-REAL-KEY", true), "the native library cannot load: refused");
        assertEquals(1, store.deactivate("NOT-A-REAL-KEY", null));
        assertEquals(Level.NONE, store.levelFor(product));
        assertNull(store.licenseFor(product));
        assertNull(store.expiryFor(product));
        assertFalse(store.verify());
        assertFalse(store.get(0).isUsable());
        assertFalse(store.get(1).validate());
        assertEquals(MainApp.getInstance().getMainFrame().getString("t05_Val_StatusInvalid"), store.get(1).getStatus());
    }
}
