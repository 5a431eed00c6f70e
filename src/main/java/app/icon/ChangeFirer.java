package app.icon;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Fires change events on the event dispatching thread.
 */
final class ChangeFirer implements Runnable {
	
	/**
	 * The slider whose listeners receive the change.
	 */
	private RangeSlider owner = null;
	
	/**
	 * The event representing the change.
	 */
	private ChangeEvent event = null;
	
	/**
	 * Constructs a new firer that fires the given change event to the listeners
	 * of the given slider.
	 */
	public ChangeFirer(RangeSlider owner, ChangeEvent event) {
		this.owner = owner;
		this.event = null;
		this.event = event;
	}
	
	public final void run() {
		
		if (this.event != null && this.owner.listeners != null &&
			!this.owner.listeners.isEmpty()) {
			
			for (ChangeListener l : this.owner.listeners) {
				// Fire the change event
				l.stateChanged(this.event);
			}
		}
	}
	
}
