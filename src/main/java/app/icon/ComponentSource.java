package app.icon;

import javax.swing.JComponent;

/**
 * {@code ComponentSource} supplies a {@code JComponent} on demand.
 */
public interface ComponentSource {

    /**
     * @return The supplied {@code JComponent}.
     */
    public JComponent getComponent();

}
