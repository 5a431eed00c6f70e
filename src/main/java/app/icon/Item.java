package app.icon;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * {@code Items} are the button-backed entries of a {@link NavigationPane}.
 *
 */
public abstract class Item {

    /**
     * The text associated with an {@code Item} appears on the button and is,
     * optionally, translatable at runtime.
     *
     */
    public String text = null;

    /**
     * The {@code action command} associated with the {@link JButton} of a given
     * {@link Item}. The owning {@link NavigationPane} listens to the button and
     * maps the command back to the {@code Item}.
     *
     */
    public String command = null;

    /**
     * The {@link JButton} associated with an {@code Item}. Button icon
     * is optional.
     *
     */
    public JButton button = null;

    /**
     * An optional {@link JComponent} associated with an {@code Item}, kept in
     * the owner's card panel under the {@code Item}'s command.
     */
    public JComponent component = null;

    public Action action = null;

    public boolean enabled = true;
    public boolean visible = true;
    public boolean active = true;

    /**
     * The {@code NavigationPane} to which this {@code Item} belongs.
     */
    final NavigationPane owner;

    /**
     * Installs an {@code Item}'s owner, text and {@code Component}.
     *
     * @param tabs The {@link NavigationPane} to which the caller belongs
     * @param text The text for the caller's {@link JButton}; "-" if null
     * @param component An optional {@link JComponent} for the caller
     */
    protected Item(NavigationPane tabs, String text, JComponent component) {

        this.owner = tabs;

        this.text = ((text == null) ? "-" : text.trim());

        this.component = component;
        this.visible = true;

    }

    /**
     * Replaces the {@code Item}'s {@code JComponent}, moving its registration
     * in the owner's card panel and lookup.
     *
     * @param component The {@code JComponent} to be applied to the caller.
     */
    public final void setComponent(JComponent component) {

        if (component == this.component) {
            return;
        }

        if (this.component != null) {

            try {
                owner.cardPanel.remove(this.component);
                owner.registry.remove(this.component);
            } catch (Exception ex) {
            }

        }

        if ((this.component = component) != null) {

            owner.cardPanel.add(command, this.component);
            owner.registry.put(this.component, this);

        }

    }

    /**
     * Enables or disables the {@code Item}'s {@link JButton}.
     *
     * If a {@code Component}'s been set, it will also be
     * enabled or disabled.
     *
     * If an {@code Action} is being used, it will also be updated.
     *
     * @param on The caller will be enabled if on == true.
     *
     */
    public void setEnabled(boolean on) {

        if (enabled == on) {
            return;
        }

        button.setEnabled(enabled = on);
        button.revalidate();
        button.repaint();

        if (component != null) {
            component.setEnabled(on);
            component.revalidate();
            component.repaint();
        }

        if (action != null) {
            action.setEnabled(on);
        }

        return;

    }

    /**
     * Returns the caller's enabled state
     *
     * @return
     */
    public final boolean isEnabled() {

        if (enabled == false) {
            return false;
        }

        if ((owner.cachedItems != null) && (!(owner.cachedItems.isEmpty())) && (!(owner.cachedItems.contains(this)))) {

            return false;

        }

        return enabled;

    }

    /**
     * Returns the caller's visible state as flag.
     *
     * @return true if the {@code Item} is visible. Otherwise, false.
     */
    public boolean isVisible() {

        if (this.visible == false) {
            return false;
        }

        if ((owner.cachedItems != null) && (!(owner.cachedItems.isEmpty())) && (!(owner.cachedItems.contains(this)))) {

            return false;

        }

        return visible;

    }

    /**
     * Controls the caller's visible state and shows or hides the {@code Item}'s button,
     * then revalidates the owner's tab bar.
     *
     * @param on If on is true, the {@code Item} is made visible.
     * @return false if the current visible state of caller is unchanged.
     * Otherwise, true.
     */
    public boolean setVisible(boolean on) {

        if (this.visible == on) {
            return false;
        }

        this.visible = on;

        SwingUtilities.invokeLater(() -> {
            button.setVisible(isVisible());
            button.revalidate();
            button.repaint();
            owner.tabBar.revalidate();
        });

        return true;

    }

    /**
     * Sets the caller's active state.
     *
     * @param on The caller will be active if on == true.
     * @return false if the active state is unchanged. Otherwise, true.
     *
     */
    public boolean setActive(boolean on) {

        if (active == on) {
            return false;
        }

        active = on;

        return true;

    }

    /**
     * Returns the {@code Item}'s text, translated by the owner's model if
     * it has one.
     *
     * @return The text to be shown for the caller
     */
    public final String getLocalizedText() {

        if (owner.model == null) {
            return this.text;
        }

        return owner.model.getString(text);

    }

    public String toString() {

        return command;

    }

    @Override
    public int hashCode() {

        return command.hashCode();

    }

    /**
     * Compares the commands of two {@code Items}.
     *
     * @param object Any {@code Object} that is an instance of the caller's class
     *
     * @return true if the given object's command equals that of the caller.
     */
    @Override
    public boolean equals(Object object) {

        if (this.getClass().isInstance(object)) {
            return command.equals(((Item) object).command);
        }

        return false;

    }

}
