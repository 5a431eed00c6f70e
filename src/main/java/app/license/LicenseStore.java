package app.license;

import app.curve2.AppLog;
import app.license2.DatePermit;
import app.license2.Feature;
import app.license2.Level;
import app.license2.Permit;
import com.bratabex.dna.DNAINT;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * The licenses read from the license file, one per line, fields separated by '|':
 * <pre>
 * PL|key|from|to|feature=level|...
 * MW|type|number|data|from|to|feature=level|...
 * </pre>
 * with from and to in epoch milliseconds and level a {@link Level} name.
 * Lines starting with '#' are comments. A missing file leaves the store empty (unlicensed).
 */
public final class LicenseStore extends ArrayList<License> {
    private final Path file;
    private final Timer timer = new Timer("LicenseStore", true);

    /**
     * Constructor.
     * @param licFile license file
     */
    public LicenseStore(final Path licFile) {
        file = licFile;
    }

    /**
     * Reads the license file; a line that does not make a license is logged and skipped.
     * @throws IOException if the file cannot be read
     */
    public void load() throws IOException {
        if (!Files.isRegularFile(file)) {
            return;
        }
        for (String line : Files.readAllLines(file)) {
            if (line.isBlank() || line.trim().startsWith("#")) {
                continue;
            }
            String[] f = line.trim().split("\\s*\\|\\s*");
            try {
                int n = "MW".equals(f[0]) ? 4 : 2;
                if (n == 2 && !"PL".equals(f[0])) {
                    throw new IllegalArgumentException("Unknown license kind " + f[0]);
                }
                long t0 = Long.parseLong(f[n]), t1 = Long.parseLong(f[n + 1]);
                License lic = n == 4
                    ? new MwLicense(f[1], f[2], f[3], Instant.ofEpochMilli(t0), Instant.ofEpochMilli(t1))
                    : new ProductLicense(f[1], Instant.ofEpochMilli(t0), Instant.ofEpochMilli(t1));
                for (int i = n + 2; i < f.length; i++) {
                    String[] p = f[i].split("\\s*=\\s*");
                    lic.add(new LicenseEntry(new Feature(p[0]), Level.valueOf(p[1]), t0, t1));
                }
                Predicate held = lic instanceof ProductLicense
                    ? new LicenseKeyMatcher(((ProductLicense) lic).getCode())
                    : new ExpectedDataMatcher(lic.getData());
                if (stream().noneMatch(held)) {
                    add(lic);
                }
            }
            catch (RuntimeException e) {
                AppLog.logException("LicenseStore.load " + file, e);
            }
        }
    }

    /**
     * Permits for the feature in licenses that pass the native check. Only a
     * product license has that check: an MwLicense, valid by its dates alone, grants no level.
     */
    private Stream<LicenseEntry> permits(final Feature feature) {
        return stream().filter(l -> l instanceof ProductLicense && l.isUsable())
            .flatMap(License::stream).filter(e -> feature.equals(e.getFeature()));
    }

    /**
     * @param feature licensed
     * @return a license with a valid permit for the feature, or null
     */
    public License licenseFor(final Feature feature) {
        return permits(feature).filter(Permit::isValid).findFirst()
            .flatMap(e -> stream().filter(l -> l.contains(e)).findFirst()).orElse(null);
    }

    /**
     * @param feature licensed
     * @return the highest level of the valid permits for the feature, else NONE
     */
    public Level levelFor(final Feature feature) {
        return permits(feature).filter(Permit::isValid).map(DatePermit::getLevel)
            .max(Comparator.naturalOrder()).orElse(Level.NONE);
    }

    /**
     * @param feature licensed
     * @return the latest end of the permits for the feature (past once they lapsed), or null
     */
    public Instant expiryFor(final Feature feature) {
        return permits(feature).map(DatePermit::getEnd).max(Comparator.naturalOrder()).orElse(null);
    }

    /**
     * Validates every license again.
     * @return true if all of them are still valid
     */
    public boolean verify() {
        boolean valid = true;
        for (License lic : this) {
            valid &= lic.validate();
        }
        return valid;
    }

    /**
     * Schedules a task on the store's timer, repeated after each period.
     */
    public void schedule(final TimerTask task, final long delay, final long period) {
        timer.schedule(task, delay, period);
    }

    /**
     * Schedules a task on the store's timer, once.
     */
    public void schedule(final TimerTask task, final long delay) {
        timer.schedule(task, delay);
    }

    /**
     * Validates a license code with the native licensing library.
     * @param code license code
     * @param report show the library's message when the code is refused
     * @return status, &lt;= 0 if valid; 1 if the library cannot be loaded or called (a refusal)
     */
    public int validateDna(final String code, final boolean report) {
        try {
            int status = DNAINT.DNAValidate(code);
            if (status > 0 && report) {
                AppLog.sendWarning(DNAINT.DNAError(status));
            }
            return status;
        }
        catch (Throwable t) {
            AppLog.logException("LicenseStore.validateDna", t);
            return 1;
        }
    }

    /**
     * Deactivates a license code with the native licensing library.
     * @param code license code
     * @param pwd password, or null
     * @return status, &lt;= 0 if deactivated; 1 if the library cannot be loaded or called (a failure)
     */
    public int deactivate(final String code, final char[] pwd) {
        try {
            return DNAINT.DNADeactivate(code, pwd == null ? "" : new String(pwd));
        }
        catch (Throwable t) {
            AppLog.logException("LicenseStore.deactivate", t);
            return 1;
        }
    }
}
