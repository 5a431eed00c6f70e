package app.config;

import javax.swing.SwingUtilities;

final class CurveRefreshTask implements Runnable {
    private CurveExportPanel owner;

    private volatile boolean running;

    private CurveRefreshTask(final CurveExportPanel o) {
        running = false;
        owner = o;
    }

    /**
     * Determines if task is running
     */
    public final boolean isRunning() {
        return running;
    }

    @Override
    public final void run() {
        running = true;
        SwingUtilities.invokeLater(new EnabledTask(owner.exportButton, false));
        CurveExportPanel.performExport(owner);
        SwingUtilities.invokeLater(new EnabledTask(owner.exportButton, true));
        running = false;
        if (owner.exportRunner == null) {
            return;
        }
        if (owner.exportRunner == this) {
            CurveExportPanel.setExportRunner(owner, null);
        }
    }
}
