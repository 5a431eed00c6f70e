package app.curve2;

import java.awt.Color;

/**
 * Lightweight container holding merge-time presentation overrides
 * for a curve identified by name.
 */
final class WellStyle {

    /**
     * storage for the style and value overrides of one curve, along with its visibility flags
     */
    public String key = null;
    public Color color = null;
    public double[] range = null;
    public boolean showLabel = false;
    public boolean showGrid = false;
    public boolean showFill = false;

    private WellStyle() {
        super();
    }

    WellStyle(byte ignored) {
        this();
    }
}
