package app.license;

import app.memory.MathUtil;

import java.util.function.Predicate;

/**
 * Matcher to determine if license entry is product license with code.
 */
final class LicenseKeyMatcher implements Predicate {
    private final String licenseKey;
    /**
     * Constructor.
     * @param key to check for
     */
    public LicenseKeyMatcher(final String key) {
        licenseKey = MathUtil.normalize(key);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean test(final Object o) {
        License lic = (License) o;
        return lic instanceof ProductLicense
            && licenseKey.equals(((ProductLicense) lic).getCode());
    }
}
