package app.cuda;

/**
 * Readiness check.
 *
 */
public interface Probe {

    /**
     * Returns true when ready.
     */
    public boolean isReady();

}
