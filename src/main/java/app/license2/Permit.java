package app.license2;

/**
 * A permission that is valid or not.
 */
public interface Permit {
    /**
     * @return true if this permit is valid now
     */
    boolean isValid();
}
