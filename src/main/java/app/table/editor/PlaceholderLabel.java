/*
 * A JLabel showing the given title, with invalidate, revalidate, validate, all three repaint
 * overloads and the boolean and Object firePropertyChange overloads overridden as no-ops. Changing
 * its state therefore queues no layout pass or repaint request, and those two overloads notify no
 * listeners. It also holds the HistogramRenderer passed to its constructor.
 */
package app.table.editor;

import java.awt.Rectangle;

import javax.swing.JLabel;

final class PlaceholderLabel extends JLabel {

    private HistogramRenderer owner = null;

    public PlaceholderLabel(HistogramRenderer owner, String title) {
        super(title);
        this.owner = owner;
    }

    @Override
    public final void invalidate() {
        // do nothing
    }

    @Override
    public final void revalidate() {
        // do nothing
    }

    @Override
    public final void validate() {
        // do nothing
    }

    @Override
    public final void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        // do nothing
    }

    /**
     * JLabel setters such as setText report changes through this Object overload, so emptying it
     * keeps text updates from reaching listeners.
     */
    @Override
    protected final void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // do nothing
    }
    
    @Override
    public final void repaint() {
        // do nothing
    }
    
    @Override
    public final void repaint(Rectangle r) {
        // do nothing
    }
    
    @Override
    public final void repaint(long tm, int x, int y, int width, int height) {
        // do nothing
    }

}
