package app.icon;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * A {@code MenuItem} belongs to a {@link Menu}.
 *
 */
final class MenuItem extends Item {

    /**
     * The {@code Menu} which owns this {@code MenuItem}.
     */
    public Menu menu = null;

    /**
     * Constructs the {@code MenuItem}, sets its parent to the given {@code Menu}
     * and creates its button.
     *
     * @param tabs The {@link NavigationPane} to which the caller belongs.
     * @param menu The {@link Menu} which owns the caller.
     * @param text The text for the {@code MenuItem}'s {@link JButton}.
     * @param icon The optional Icon for the {@code MenuItem}'s {@link JButton}.
     * @param component The optional {@link JComponent} to be added to the owner's card panel.
     */
    public MenuItem(NavigationPane tabs, Menu menu, String text, Icon icon, JComponent component) {

        //
        // Call the Item super constructor first
        //
        super(tabs, text, component);

        this.menu = menu;
        command = NavigationPane.makeKey(menu.text, this.text);

        //
        // Create the button
        //
        createButton(icon);

        tabs.registry.put(command, this);
        tabs.registry.put(button, this);

        if (component != null) {

            tabs.cardPanel.add(command, component);
            tabs.registry.put(component, this);

        }

    }

    private void createButton(Icon icon) {

        String localized = getLocalizedText();
        String label = (owner.defaultModel == null) ? localized : owner.defaultModel.getString(localized);

        if (icon == null) {
            button = new JButton(label);
        } else {
            if (icon instanceof DisableableIcon) {
                DisableableIcon stateIcon = (DisableableIcon) icon;
                button = new JButton(label, new ImageIcon(stateIcon.getImage()));
                stateIcon.setDisabled(true);
                button.setDisabledIcon(new ImageIcon(stateIcon.getImage()));
            } else {
                button = new JButton(label, icon);
            }
            button.setVerticalTextPosition(SwingConstants.BOTTOM);
            button.setHorizontalTextPosition(SwingConstants.CENTER);
        }

        button.setAlignmentX(0.5F);
        button.setBackground(owner.currentPanel.getBackground());
        button.setForeground(owner.currentPanel.getForeground());
        button.setBorderPainted(false);
        button.setBorder(owner.highlightBorder);
        button.setActionCommand(command);
        button.addActionListener(owner);
        button.setContentAreaFilled(false);

    }

    @Override
    public final boolean isVisible() {

        if ((visible) && ((menu == null) || (menu.isVisible()))) {
            return true;
        }

        return false;

    }

}
