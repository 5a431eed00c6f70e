package app.license2;

/**
 * A named group of permits.
 */
public interface PermitGroup {
    /**
     * @return name of this group
     */
    String getName();

    /**
     * @return true if this group can be used
     */
    boolean isUsable();
}
