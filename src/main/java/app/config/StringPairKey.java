/*
 * Map key wrapping two string arrays; hashing and equality delegate to CoeffExportPanel.keysHash
 * and keysEqual, rather than array identity.
 */
package app.config;

/**
 * Key combining two string arrays
 */
final class StringPairKey {
    public final String[][] keys;

    public StringPairKey(final String[] n,
            final String[] v) {
        // The arrays are stored without copying, so changing them after the key is in a map
        // changes its hash.
        keys = new String[][] {n, v};
    }

    @Override
    public final int hashCode() {
        return CoeffExportPanel.keysHash(keys);
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof StringPairKey) {
            return CoeffExportPanel.keysEqual(keys,
                    ((StringPairKey)o).keys);
        }
        return false;
    }
}
