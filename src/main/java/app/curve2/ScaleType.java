package app.curve2;

/**
 * Class containing constants for available curve scale types
 */
public final class ScaleType
{
    public final static int LOG_SCALE = 1;
    public final static int LINEAR_SCALE = 2;
    private final static int[] values = new int[] {LOG_SCALE, LINEAR_SCALE};
}
