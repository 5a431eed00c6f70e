package app.layout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

/**
 * Specifies the size and alignment of a component within the cell
 * described by its <code>CellSpan</code>.
 */
final class CellConstraints {
    // Index 0 width, 1 height, 2 horizontal position, 3 vertical position.
    // 0 - value is a fixed number
    // 1 - value is a flag
    // 2 - value is a fraction
    private int[] type;
    private int[] values;
    private float[] weights;
    private TableLayout layout;

    /**
     * Creates a new instance of <code>CellConstraints</code>.
     *  @param layout The associated layout manager.
     *  @param height_value The specified height value. If a negative value is specified, treat it as a flag instead.
     *  @param width_value The specified width value. If a negative value is specified, treat it as a flag instead.
     *  @param vertical_value The specified vertical value. If a negative value is specified, treat it as a flag instead.
     *  @param horizontal_value The specified horizontal value. If a negative value is specified, treat it as a flag instead.
     */
    public CellConstraints(TableLayout layout, Number height_value, Number width_value, Number vertical_value, Number horizontal_value) {
        this.layout = layout;
        this.type = new int[4];
        this.values = new int[4];
        this.weights = new float[4];
        this.setValue(height_value, 1);
        this.setValue(width_value, 0);
        this.setValue(vertical_value, 3);
        this.setValue(horizontal_value, 2);
    }

    /** Set the value .
     *  @param number The value
     *  @param index The index of the value.
     */
    private void setValue(Number number, int index) {
        if ((number instanceof Float) || (number instanceof Double)) {
            this.type[index] = 2;
            this.values[index] = 0;
            this.weights[index] = number.floatValue();
        } else {
            this.type[index] = 0;
            this.values[index] = number.intValue();
            this.weights[index] = 0;
            if (this.values[index] < 0) {
                this.type[index] = 1;
            }
        }
    }

    /**
     * Adjust the bounds of the specified component according to the alignment constraints.
     * A negative width or height of -1, -2 or -3 uses the minimum, preferred or maximum size
     * of the component, limited by the cell size. A negative position of -65536 anchors to the
     * top-left, -65538 to the bottom-right, and any other negative position centers the component.
     *
     *      @param component The component to change the bounds of.
     *      @param span The span associated with this component.
     */
    public final void applyBounds(Component component, CellSpan span) {
        if ((component == null) || (span == null)) {
            return;
        }

        Point location = span.getLocation();
        Dimension size = span.getSize();
        int xPosition = location.x;
        int yPosition = location.y;
        int width = size.width;
        int height = size.height;

        if (this.type[0] == 0) {
            width = this.values[0];
        } else if (this.type[0] == 1) {
            if (this.values[0] == -1) {
                width = Math.min(width, component.getMinimumSize().width);
            } else if (this.values[0] == -2) {
                width = Math.min(width, component.getPreferredSize().width);
            } else if (this.values[0] == -3) {
                width = Math.min(width, component.getMaximumSize().width);
            }
        } else {
            width = (int) (width * this.weights[0]);
        }

        if (this.type[1] == 0) {
            height = this.values[1];
        } else if (this.type[1] == 1) {
            if (this.values[1] == -1) {
                height = Math.min(height, component.getMinimumSize().height);
            } else if (this.values[1] == -2) {
                height = Math.min(height, component.getPreferredSize().height);
            } else if (this.values[1] == -3) {
                height = Math.min(height, component.getMaximumSize().height);
            }
        } else {
            height = (int) (height * this.weights[1]);
        }

        int bx = size.width - width;

        if (this.type[2] == 0) {
            xPosition = xPosition + this.values[2];
        } else if (this.type[2] == 1) {
            if (this.values[2] == -65538) {
                xPosition = xPosition + bx;
            } else if (this.values[2] != -65536) {
                xPosition = xPosition + (bx / 2);
            }
        } else {
            xPosition = xPosition + ((int) (bx * this.weights[2]));
        }

        int by = size.height - height;

        if (this.type[3] == 0) {
            yPosition = yPosition + this.values[3];
        } else if (this.type[3] == 1) {
            if (this.values[3] == -65538) {
                yPosition = yPosition + by;
            } else if (this.values[3] != -65536) {
                yPosition = yPosition + (by / 2);
            }
        } else {
            yPosition = yPosition + (int) (by * this.weights[3]);
        }

        component.setBounds(xPosition, yPosition, width, height);
    }
}
