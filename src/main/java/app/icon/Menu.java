package app.icon;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A {@code Menu} is the parent of {@link MenuItem}s.
 *
 */
final class Menu extends Item {

    public Item anchorItem = null;

    public Item focusItem = null;

    /**
     * The list of {@code MenuItems} that make up this {@code Menu}.
     *
     */
    public List children = null;

    public JComponent panel = null;

    /**
     * An optional {@code Component} that is enabled and shown together with
     * this {@code Menu}.
     */
    public JComponent popup = null;

    /**
     * Creates the {@code Menu}'s {@code JButton}, sets its display properties
     * and registers the {@code Menu} with the owner's lookup.
     *
     * @param tabs
     * @param text
     * @param icon
     */
    public Menu(NavigationPane tabs, String text, Icon icon) {
        // Calls the Item constructor (no Component parameter)
        super(tabs, text, null);

        command = NavigationPane.makeKey(this.text, null);

        children = new ArrayList();

        //
        // Create the button
        //
        createButton(icon);

        tabs.registry.put(command, this);
        tabs.registry.put(button, this);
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
            button.setVerticalTextPosition(SwingConstants.CENTER);
            button.setHorizontalTextPosition(SwingConstants.RIGHT);
        }

        button.setAlignmentX(0.0F);
        button.setBackground(owner.leadingPanel.getBackground());
        button.setForeground(owner.leadingPanel.getForeground());
        button.setBorderPainted(false);
        button.setActionCommand(command);
        button.addActionListener(owner);

    }

    /**
     * Returns the number of {@code MenuItems} known to the {@code Menu}.
     */
    public final int childCount() {

        if (children == null)
            return 0;

        return children.size();

    }

    /**
     * Returns the position of the caller in the {@code Menu}'s list of
     * {@code MenuItems}. If the Menu has no {@code MenuItems}, returns
     * -1.
     * @param menuItem
     */
    public final int indexOfChild(MenuItem menuItem) {

        if (children == null)
            return -1;

        return children.indexOf(menuItem);

    }

    @Override
    public final void setEnabled(boolean on) {

        if (enabled == on) return;
        super.setEnabled(on);

        if (children != null) {

            for (MenuItem child : (List<MenuItem>) children) {
                child.setEnabled(on);
            }

        }

        if (popup != null) {

            SwingUtilities.invokeLater(() -> {
                popup.setEnabled(enabled);
                popup.revalidate();
                popup.repaint();
            });

        }

        return;

    }

    @Override
    public final boolean setVisible(boolean on) {

        if (!super.setVisible(on)) {
            return false;
        }

        if ((children != null) && (!(children.isEmpty()))) {

            for (MenuItem child : (List<MenuItem>) children) {
                SwingUtilities.invokeLater(() -> {
                    child.button.setVisible(child.isVisible());
                    child.button.revalidate();
                    child.button.repaint();
                });
            }

        }

        SwingUtilities.invokeLater(() -> {
            owner.tabBar.revalidate();
        });

        return false;

    }

    @Override
    public final boolean setActive(boolean on) {

        if (active == on) {
            return false;
        }

        super.setActive(on);

        if (popup != null) {

            SwingUtilities.invokeLater(() -> {
                popup.setVisible(on);
                popup.revalidate();
                popup.repaint();
            });

        }

        return true;

    }

}
