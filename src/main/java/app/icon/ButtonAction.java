/*
 * Swing action, named by the given label, that forwards each invocation to a button so the
 * button's own listeners run as if the user pressed it.
 */
package app.icon;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

/**
 * An {@code Action} that clicks the given button.
 */
final class ButtonAction extends AbstractAction {

    private AbstractButton button = null;
    private NavigationPane owner;

    public ButtonAction(NavigationPane owner, String label, AbstractButton button) {

        super(label);

        this.owner = owner;
        this.button = button;

    }

    @Override
    public final void actionPerformed(ActionEvent ev) {

        // doClick also shows the pressed state briefly before firing the button's listeners.
        button.doClick();

    }

}
