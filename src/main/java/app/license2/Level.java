package app.license2;

/**
 * License levels, lowest first.
 */
public enum Level {
    NONE, EVAL, FULL
}
