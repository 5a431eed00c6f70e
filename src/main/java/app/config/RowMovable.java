package app.config;

/**
 * Interface enabling moving rows within table model
 */
interface RowMovable {
    public void moveRow(final int row,
            final boolean up);
}
