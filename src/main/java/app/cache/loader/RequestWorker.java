/*
 * Runs a background loop that drains the pending curves in the owning LasCache's loadedFiles set,
 * one las-file at a time. Each pass waits until that set has entries and takes a snapshot. It then
 * groups the snapshot's curves by their LasFile and drops curves whose registered component is not
 * showing or has an empty visible rectangle. Each drop removes the curve from owner.components and
 * releases its latch in owner.curveLatches. The visible curves of a file go to one tracked
 * asynchronous task that reads their data and then untracks them the same way, while
 * owner.logsProgress counts totals up front and completions as they happen.
 */
package app.cache.loader;

import app.curve.LasCurve;
import app.curve.LasFile;
import app.curve2.AppLog;
import app.curve2.TaskRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JComponent;

final class RequestWorker implements Runnable {

    /** Parent key-value cache reference */
    private LasCache owner;

    /**
     * Private constructor - prevents construction from outside the class.
     */
    RequestWorker(LasCache parent) {
        this.owner = parent;
    }

    /**
     * Request worker thread processing loop - groups the pending curves by
     * las-file, loads the curves whose components are still visible
     * asynchronously and drops the ones that are no longer visible.
     */
    @Override
    public final void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // When more than 100 readers are active, this pauses 250 ms before waiting; the
                // sleep can be interrupted, and the handler below then restores the interrupt flag
                // so the loop ends.
                if (owner.activeReaders.get() > 100)
                    Thread.sleep(250);
                LasCache.waitWhileEmpty(owner, owner.loadedFiles, owner.logsProgress);
                if (owner.loadedFiles.isEmpty() == false && Thread.currentThread().isInterrupted() == false) {
                    // Snapshot the pending curves
                    TaskRunner.throttle(1.00, 1.00, 25);
                    // Taking a copy lets the inner loop shrink its own view of the pending curves
                    // while other threads keep adding to the shared set.
                    final Set<LasCurve> availCurves = new HashSet<>(owner.loadedFiles);
                    while (availCurves.isEmpty() == false && Thread.currentThread().isInterrupted() == false) {
                        // Stops handing out work once 100 readers are active; curves not yet
                        // handled stay in loadedFiles for a later pass.
                        if (owner.activeReaders.get() >= 100)
                            break;
                        final LasCurve anyCurve = availCurves.iterator().next();
                        final LasFile parent = anyCurve == null ? null : anyCurve.getLasFile();
                        // only request curves that are currently visible.
                        if (parent != null) {
                            // Collects every snapshot curve of the same LasFile, anyCurve
                            // included, so that each file is read by one task for all its pending
                            // curves.
                            final List<LasCurve> siblings = availCurves.stream().filter((curve) -> {
                                return parent.equals(curve.getLasFile());
                            }).collect(Collectors.toList());
                            if (siblings == null || siblings.isEmpty())
                                continue;
                            // Adds the whole group to the total first; with 5 siblings and 2
                            // hidden, the total grows by 5, then 2 are counted done at once and 3
                            // after the read.
                            LasCache.advanceProgress(owner, owner.logsProgress, 0, siblings.size(), null);
                            try {
                                final List<LasCurve> activeCurves = siblings.stream().filter((spec) -> {
                                    // A curve with no registered component passes the filter and
                                    // is loaded.
                                    final JComponent link = (JComponent) owner.components.get(spec);
                                    if (link != null && (link.isShowing() == false || link.getVisibleRect().isEmpty())) {
                                        return false;
                                    }
                                    return true;
                                }).collect(Collectors.toList());
                                // Hidden curves get no data, but their latches are still released
                                // so that threads waiting on them do not block.
                                if (activeCurves.size() < siblings.size()) {
                                    Set<LasCurve> pending = new HashSet<>(siblings);
                                    pending.removeAll(activeCurves);
                                    LasCache.advanceProgress(owner, owner.logsProgress, pending.size(), 0, null);
                                    pending.stream().forEach((lc) -> {
                                        owner.components.remove(lc);
                                        LasCache.releaseLatch(owner, lc, owner.curveLatches);
                                    });
                                }
                                if (activeCurves != null && activeCurves.isEmpty() == false) {
                                    // do all the work asynchronously
                                    Runnable runnable = () -> {
                                        // Runs later on a TaskRunner thread, using the parent and
                                        // activeCurves captured here.
                                        LasCache.readCurveData(owner, parent, activeCurves);
                                        LasCache.advanceProgress(owner, owner.logsProgress, activeCurves.size(), 0,
                                                                null);
                                        // untrack remaining
                                        activeCurves.forEach((Consumer<LasCurve>) (lc) -> {
                                            owner.components.remove(lc);
                                            LasCache.releaseLatch(owner, lc, owner.curveLatches);
                                        });
                                    };
                                    new StringBuilder("M3LasParser.MlpCurveRequestRunner_").append(parent.getPath());
                                    TaskRunner.executeTracked(runnable);
                                }
                                // Removing the group from both sets ends its handling in this pass
                                // and keeps the next pass from requesting it again.
                                availCurves.removeAll(siblings);
                                owner.loadedFiles.removeAll(siblings);
                            } catch (RejectedExecutionException e) {
                                // the task was rejected; the curves stay pending
                                availCurves.removeAll(siblings);
                                System.out.print("j");
                            }
                        }
                    }
                    TaskRunner.throttle(1.00, 0.1, 5);
                }
            } catch (InterruptedException x) {
                // Restoring the flag makes the loop condition false, so the worker exits.
                Thread.currentThread().interrupt();
            } catch (Exception x) {
                // Any other failure is logged and the loop carries on with the next pass.
                AppLog.logException("oi$'`>*udDxn{)AtH 8N)P7OSud0TtuZ/%1[{=", x);
            }
        }
    }
}
