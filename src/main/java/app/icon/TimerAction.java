package app.icon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

/**
 * Flushes pending change events.
 */
final class TimerAction implements ActionListener {
	
	/**
	 * The slider whose pending change is flushed.
	 */
	private RangeSlider owner = null;
	
	/**
	 * Constructs a new timer action for the given slider.
	 */
	TimerAction(RangeSlider owner) { 
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) {
		
		try {
			if (this.owner.changePending && this.owner.listeners != null &&
				!this.owner.listeners.isEmpty()) {
				
				// Make sure the change is fired on the Swing EDT
				SwingUtilities.invokeLater(new ChangeFirer(this.owner, new ChangeEvent(this.owner)));
				
				// Update the last change fired time
				this.owner.lastFireTime = System.currentTimeMillis();
				
				// No change firing is pending
				this.owner.changePending = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
}
