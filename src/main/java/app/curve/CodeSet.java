package app.curve;

/**
 * Validity codes of a well read from a LAS file (LasFileWell.getValidity); a well is kept when VALID or ACCEPTABLE.
 */
public final class CodeSet {

    public static final int VALID = 0;
    public static final int ACCEPTABLE = 1;
    public static final int TOO_FEW_COLUMNS = 2;
    public static final int NO_DEPTH_COLUMN = 3;
    public static final int NO_NAME = 4;
    public static final int NO_START_DEPTH = 5;
    public static final int NO_STOP_DEPTH = 6;

    private CodeSet() {
    }
}
