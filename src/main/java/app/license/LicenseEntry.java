package app.license;

import app.license2.DatePermit;
import app.license2.Feature;
import app.license2.Level;

import java.time.Instant;

/**
 * An entry for the framework's licensed features set.
 */
public final class LicenseEntry extends DatePermit {
    /**
     * Constructor.
     * @param feature licensed
     * @param level level
     * @param t0 timestamp in milliseconds for start of validity period
     * @param t1 timestamp in milliseconds for end of validity period
     */
    public LicenseEntry(
        final Feature feature, final Level level, final long t0, final long t1
    ) {
        this(feature, level, Instant.ofEpochMilli(t0), Instant.ofEpochMilli(t1));
    }
    /**
     * Constructor.
     * @param feature licensed
     * @param level level
     * @param t0 timestamp for start of validity period
     * @param t1 timestamp for end of validity period
     */
    public LicenseEntry(
        final Feature feature, final Level level, final Instant t0, final Instant t1
    ) {
        super(feature, level, t0, t1);
    }
}
