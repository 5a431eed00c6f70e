/*
 * Runnable that sets the panel's first layout column and its legendWidth to the given height,
 * raised to at least 32. It revalidates and repaints only when the new value differs by more than
 * 1.
 */
package app.chart;

import app.curve2.AppLog;

/**
 * Adjust legend column width to fit the widest curve name.
 */
final class HeightTask implements Runnable {

	private int height = 0;
	private ChartPanel panel = null;

	public HeightTask(ChartPanel panel, int height) {
		super();

		this.panel = panel;
		// For example, a requested height of 10 becomes 32.
		this.height = Math.max(32, height);
	}

	@Override
	public final void run() {
		try {
			int MIN_CHANGE = 1;
			// A change of 1 or less does nothing, so going from 100 to 101 leaves the layout as it
			// is.
			if (Math.abs(this.panel.legendWidth - this.height) > MIN_CHANGE) {
				this.panel.layout.setColumnValue(0, this.height);
				this.panel.legendWidth = this.height;
				this.panel.revalidate();
				this.panel.repaint();
			}
		}
		catch (Exception e) {
			AppLog.logException("NHFyL{`i1:n%M>Ddj+*uJ/pYf`XV.:0K#J<g;r+A~$Ni9&_[Yt&JjkP%z'Qq{", e);
		}
	}
}
