package app.icon;

/**
 * {@code Localizer} provides an overridable {@code getString} method for
 * translating text.
 *
 */
public interface Localizer {

    /**
     * Returns input as-is by default. Any implementing class may
     * override this function for the purpose of
     * internationalization.
     *
     * @param key input string
     * @return If not overridden, returns input
     */
    default public String getString(String key) {

        return key;

    }

}
