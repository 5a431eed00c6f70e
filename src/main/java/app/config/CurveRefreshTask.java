/*
 * Runs a curve export as a Runnable: it disables the owner's export button on the Swing event
 * thread, runs exportCurves, re-enables the button, then releases the owner's exportRunner slot.
 */
package app.config;

import javax.swing.SwingUtilities;

final class CurveRefreshTask implements Runnable {
    private CurveExportPanel owner;

    /**
     * Volatile so isRunning called from another thread sees the latest value.
     */
    private volatile boolean running;

    CurveRefreshTask(final CurveExportPanel o) {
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
        SwingUtilities.invokeLater(new EnabledUpdateTask(owner.exportButton, false));
        owner.exportCurves();
        SwingUtilities.invokeLater(new EnabledUpdateTask(owner.exportButton, true));
        running = false;
        if (owner.exportRunner == null) {
            return;
        }
        // Clears the slot only if it still holds this task, so a newer runner assigned meanwhile
        // is kept.
        if (owner.exportRunner == this) {
            owner.exportRunner = null;
        }
    }
}
