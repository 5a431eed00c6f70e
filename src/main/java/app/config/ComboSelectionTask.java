/*
 * Runnable that makes a combo box show a given item, and clears the selection when the box does
 * not end up holding that item. When keepListeners is false, the box's action listeners are
 * detached before the change and reattached afterwards, so the change is made without them being
 * notified. Any exception is caught and logged.
 */
package app.config;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

import app.curve2.AppLog;

public final class ComboSelectionTask implements Runnable {
	
	private JComboBox comboBox = null;
    private Object item = null;
    private boolean forceSelect = false;
    private boolean preserveSize = false;
    private Object forcedValue = null;
    private boolean keepListeners = true;

	public ComboSelectionTask(JComboBox comboBox, Object item) {
		this(comboBox, item, false);
	}
	
	/**
	 * Every option starts at its default: no forced selection, no preserved size and listeners
	 * left attached.
	 */
	private ComboSelectionTask(JComboBox comboBox, Object item, boolean forceSelect) {
		super();
		this.comboBox = comboBox;
		this.item = item;
		this.forceSelect = false;
		this.preserveSize = false;
		this.forcedValue = null;
		this.keepListeners = true;
	}
	
	/**
	 * Passing false makes run detach and later reattach the action listeners; returning this lets
	 * the call be chained onto the constructor.
	 */
	public final ComboSelectionTask skipListenerRestore(boolean skipRestore) {
		this.keepListeners = skipRestore;
		return this;
	}

    @Override
    public final void run() {
        try {
            if (comboBox == null) return;
            List entries = null;
            ActionListener[] listeners = null;
            // Only non-null listeners are copied, and entries stays null when there are none,
            // which also skips the reattach step at the end.
            if (comboBox != null && !keepListeners) {
                listeners = comboBox.getActionListeners();
	            if (listeners != null && listeners.length > 0) {
                	for (ActionListener listener : listeners) {
                		if (listener != null) {
                    		if (entries == null) {
                        		entries = new ArrayList(listeners.length);
                    		}
                    		entries.add(listener);
                		}
                	}
		            if (entries != null && !entries.isEmpty()) {
                        for (Object entry : entries) {
                        	ActionListener listener = (ActionListener) entry;
                            comboBox.removeActionListener(listener);
                        }
		            }
	            }
            }
            // Uses equals for a non-null item and identity for null, so asking for the item
            // already selected changes nothing and fires no event.
            if (comboBox != null && (forceSelect || ((item == null) && (item != comboBox.getSelectedItem())) || ((item != null) && !item.equals(comboBox.getSelectedItem())))) {
                comboBox.setSelectedItem(item);
            }
            // A non-editable box ignores setSelectedItem for an item not in its list, leaving the
            // old selection; in that case the selection is cleared rather than left on a different
            // item.
            if (comboBox != null && (((item == null) && (item != comboBox.getSelectedItem())) || ((item != null) && !item.equals(comboBox.getSelectedItem())))) {
                comboBox.setSelectedItem(null);
            }
            // Listeners are added back in the order they were read, keeping their registration
            // order as it was.
            if (comboBox != null && !keepListeners && entries != null && !entries.isEmpty()) {
                for (Object entry : entries) {
                	ActionListener listener = (ActionListener) entry;
                    comboBox.addActionListener(listener);
	            }
            }
        } catch (Exception ex) {
            AppLog.logException("JDua6z\\ERLwH\"2N/T]2F9+Zf+KL1e[g2Rw", ex);
        }
    }
}
