package app.license;

import app.memory.MathUtil;

import java.util.function.Predicate;

/**
 * Matcher to determine if license entry matches specified data.
 * Expected match is I.license.License#getData().
 */
final class ExpectedDataMatcher implements Predicate {
    private final String expected;
    /**
     * Constructor.
     * @param data to compare
     */
    public ExpectedDataMatcher(String data) {
        expected = MathUtil.normalize(data);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean test(Object o) {
        License lic = (License) o;
        return lic != null && this.expected.equals(lic.getData());
    }
}
