/*
 * Runs a background loop that parses the las-files queued in owner.loadFlags. It stores each
 * resulting curve list in owner.cachedLists behind a SoftReference, so the collector may reclaim
 * it under memory pressure. Each queued value is a two-element flag array whose entries become
 * parseFile's second and third arguments. For each file, under a lock on the LasFile, it parses,
 * caches, releases the file's latch in owner.loadLatches, dequeues the file and counts one unit
 * done in owner.filesProgress.
 */
package app.cache.loader;

import app.curve.LasCurve;
import app.curve.LasFile;
import app.curve2.AppLog;
import app.curve2.TaskRunner;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

final class SoftCacheWorker implements Runnable {

    /** Parent key-value cache reference */
    private LasCache owner;

    /**
     * Private constructor - prevents construction from outside the class.
     */
    SoftCacheWorker(LasCache parent) {
        this.owner = parent;
    }

    @Override
    public final void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                if (owner.activeReaders.get() > 100)
                    Thread.sleep(250);
                LasCache.waitWhileEmpty(owner, owner.loadFlags, owner.filesProgress);
                if (owner.loadFlags.isEmpty() == false && Thread.currentThread().isInterrupted() == false) {
                    // With 100 or more readers active, this skips the pass and goes back to
                    // waiting.
                    if (owner.activeReaders.get() >= 100)
                        continue;
                    final int tasks = owner.loadFlags.size();
                    // With 3 files queued, the total grows by 3 here and each parsed file then
                    // adds 1 done.
                    LasCache.advanceProgress(owner, owner.filesProgress, 0, tasks, null);
                    // A parallel threshold of 1 lets ConcurrentHashMap.forEach spread the entries
                    // over the common fork-join pool.
                    if (owner.loadFlags instanceof ConcurrentHashMap) {
                        // forEach blocks!
                        ((ConcurrentHashMap<LasFile, boolean[]>)owner.loadFlags)
                          .forEach(1L /*parallelThreshold*/, (BiConsumer<LasFile, boolean[]>) (source, flags) -> {
                          // This serializes the parse with any other code that synchronizes on the
                          // same LasFile.
                          synchronized(source) {
                              final List<LasCurve> curves = owner.parseFile(source, flags[0], flags[1]);
                              // The list is cached before the latch is released, so a thread woken
                              // by the latch can find it.
                              owner.cachedLists.put(source, new SoftReference<>(curves));
                              LasCache.releaseLatch(owner, source, owner.loadLatches);
                              owner.loadFlags.remove(source);
                              LasCache.advanceProgress(owner, owner.filesProgress, 1, 0, null);
                          } // end SYNCHRONIZED
                          });
                    } else {
                        // Other map types are walked one entry at a time on this thread.
                        owner.loadFlags.forEach((source, flags) -> {
                            synchronized(source) {
                                final List<LasCurve> curves = owner.parseFile((LasFile) source, ((boolean[]) flags)[0], ((boolean[]) flags)[1]);
                                owner.cachedLists.put(source, new SoftReference<>(curves));
                                LasCache.releaseLatch(owner, source, owner.loadLatches);
                                owner.loadFlags.remove(source);
                                LasCache.advanceProgress(owner, owner.filesProgress, 1, 0, null);
                            } // end SYNCHRONIZED
                            });
                    }
                    TaskRunner.throttle(1.00, 0.1, 5);
                } // end if load flags is not empty
            } catch (InterruptedException ie) {
                // Restores the flag so the loop condition ends the worker.
                Thread.currentThread().interrupt();
            } catch (Exception x) {
                AppLog.logException("\\VpsM+vbQ1e[hu.+Oy:t<#;?aP{@`aFzp|Gg*", x);
            }
        }
    }

}
