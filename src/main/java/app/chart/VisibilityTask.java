/*
 * Runnable that shows or hides the panel's comparePlot. It sets layout columns 1 and 2 to 0.5 when
 * the plot is shown and to 1 when it is hidden, then revalidates and repaints.
 */
package app.chart;

import app.curve2.AppLog;

/*
 * Toggle comparison plot visibility.
 */
final class VisibilityTask implements Runnable {

	private boolean visible = false;
	private ChartPanel panel = null;

	public VisibilityTask(ChartPanel panel, boolean visible) {
		super();

		this.panel = panel;
		this.visible = visible;
	}

	@Override
	public final void run() {
		try {
			// When the plot's visibility already matches the request, the layout is left
			// untouched.
			if (this.visible != this.panel.comparePlot.isVisible()) {
				this.panel.layout.setColumnValue(1, (this.visible ? 0.5 : 1));
				this.panel.layout.setColumnValue(2, (this.visible ? 0.5 : 1));
				this.panel.comparePlot.setVisible(this.visible);
				this.panel.revalidate();
				this.panel.repaint();
			}
		}
		catch (Exception e) {
			AppLog.logException(".(&Y,[@IpyNd-}$DJjiU*nP9F@86m>A#RE&KugS![ @A&ZP\\'G[", e);
		}
	}
}
