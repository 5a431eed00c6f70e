package app.icon;

import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * {@code ComponentBounds} pairs a component with a rectangle.
 */
public final class ComponentBounds {

    public JComponent component = null;
    public Rectangle bounds = null;
    
    /**
     * @param component
     * @param bounds
     */
    public ComponentBounds(JComponent component, Rectangle bounds) {
    
        this.component = component;
        this.bounds = bounds;
        
    }
    
}
