package app.license;

import app.license2.Permit;
import app.license2.PermitGroup;
import app.memory.MathUtil;

import java.time.Instant;
import java.util.HashSet;

/**
 * Abstract M3 license class.
 */
public abstract class License extends HashSet<LicenseEntry> implements PermitGroup {
    private String type;
    private String number;
    
    /**
     * Constructor.
     * @param t type code
     * @param n number
     */
    public License(final String t, final String n) {
        if (MathUtil.isEmpty(t) || MathUtil.isEmpty(n)) {
            throw new IllegalArgumentException(
                "M3License must have a type and number!");
        }
        type = MathUtil.normalize(t);
        number = n.trim();
    }
    
    /**
     * Gets license status text.
     * @return status text
     */
    public abstract String getStatus();
    /**
     * Gets license data for matching.
     * @return data
     */
    public abstract String getData();
    /**
     * Uninstalls this license.
     * @return true if successful
     */
    public abstract boolean uninstall();
    /**
     * @return end of the validity period, or null
     */
    public abstract Instant getExpiry();
    
    /**
     * Determines if any entry of this license is currently valid.
     * @return true if valid
     */
    public boolean validate() {
        return stream().anyMatch(Permit::isValid);
    }
    
    /**
     * The license number.
     * @return number of this license
     */
    @Override
    public String getName() {
        return number;
    }
    
    /**
     * @return type of this license
     */
    public final String getType() {
        return type;
    }
}
