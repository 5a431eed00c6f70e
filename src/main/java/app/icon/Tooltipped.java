package app.icon;

/**
 * {@code Tooltipped} provides an overridable {@code getTooltip} method.
 *
 */
public interface Tooltipped {

    /**
     * Returns {@code null} by default. Any implementing class may
     * override this function to supply a tooltip.
     * @return Returns {@code null} in the absence of any override
     */
    public default String getTooltip() {

        return null;

    }

}
