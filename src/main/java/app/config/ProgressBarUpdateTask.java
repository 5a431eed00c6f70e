/*
 * Runnable that applies one snapshot of value, text and border state to a ProgressTrackingBar. It
 * changes only the properties that differ and revalidates and repaints once if any of them did.
 */
package app.config;

import javax.swing.SwingUtilities;

import app.curve2.AppLog;

final class ProgressBarUpdateTask implements Runnable {
	
	/**
	 * A negative value leaves the current value unchanged; refresh passes -1 when it computed no
	 * progress.
	 */
	private int value = -1;
    private String text = null;
    private boolean borderPainted = true;
    private ProgressTrackingBar bar = null;

	public ProgressBarUpdateTask(ProgressTrackingBar bar, int value, String text, boolean borderPainted) {
		super();
		this.bar = bar;
		this.value = value;
		this.text = text;
		this.borderPainted = borderPainted;
	}

	@Override
    public final void run() {
        try {
        	boolean refresh = false;
            // A value above the maximum is ignored, not clamped: on a 0 to 1000000 bar, 1200000
            // keeps the old value.
            if (this.value >= 0 && this.value <= bar.getMaximum() && this.value != bar.getValue()) {
                bar.setValue(this.value);
                refresh = true;
            }
            if (this.text != null && !this.text.equals(bar.getString())) {
                bar.setString(this.text);
                refresh = true;
            }
            if (this.borderPainted != bar.isBorderPainted()) {
                bar.setBorderPainted(this.borderPainted);
                refresh = true;
            }
            if (refresh) {
                bar.revalidate();
                bar.repaint();
                // paintImmediately must be called on the event thread, so off it the queued
                // repaint alone redraws the bar.
                if (SwingUtilities.isEventDispatchThread()) {
                    bar.paintImmediately(0, 0, bar.getWidth(), bar.getHeight());
                }
            }
        } catch (Exception ex) {
            AppLog.logException("D>oF}PIv9:VcOERvVKKk@`&%[3ed)IJ/cYe0Pq", ex);
        }
    }
}
