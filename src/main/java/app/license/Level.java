/*
 * Defines three ascending integer license levels, numbered one to three.
 */
package app.license;

/**
 * License levels.
 */
final class Level {
    public static final int LOW = 1;
    public static final int MEDIUM = 2;
    public static final int HIGH = 3;
    /**
     * Holds the same three level numbers, in ascending order.
     */
    private static final int[] values = {1, 2, 3};
}
