package app.license2;

/**
 * A licensed feature, named and compared by its name.
 */
public final class Feature {
    private final String name;

    /**
     * Constructor.
     * @param name of the feature
     */
    public Feature(final String name) {
        this.name = name;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof Feature && name.equals(((Feature) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
