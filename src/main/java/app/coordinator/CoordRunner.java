package app.coordinator;

import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.curve2.TaskRunner;
import app.model.ParamEntry;

import java.util.ArrayDeque;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;

/**
 * Runnable for dispatching pending coordinator tasks.
 */
final class CoordRunner implements Comparable, Runnable {
    /** Key for sorting, passed to each callback. */
    Object key = null;
    /** Target passed to each callback. */
    Object target = null;
    /** Item to exclude. */
    private Object exclude = null;
    /** Items to dispatch. */
    private Queue items = null;
    /** Whether to report progress. */
    private boolean reportProgress = false;
    /** Counted down when the run has completed. */
    private CountDownLatch doneLatch = null;
    
    /** Has this task started running? */
    private volatile boolean running = false;
    /** Is this task finished? */
    private volatile boolean finished = false;
    
    /**
     * Constructor.
     * @param k key
     * @param t target
     * @param x item to exclude
     * @param q items to dispatch
     * @param progress whether to report progress
     */
    public CoordRunner(Object k, Object t, Object x, Queue q, boolean progress) {
        key = k;
        target = t;
        exclude = x;
        items = q;
        reportProgress = progress;
        doneLatch = new CountDownLatch(1);
        finished = false;
        running = false;
    }
    
    /**
     * Returns whether this task has started running.
     * @return running
     */
    public final boolean isRunning() {
        return running;
    }
    
    /**
     * Waits for this task to complete.
     */
    public final void await() {
        if (null != doneLatch) try {
            doneLatch.await();
        }
        catch (InterruptedException wakeup) {
            Thread.currentThread().interrupt();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Checks if this is a progress reporting task.
     * @param appName name to match against the target's name
     * @param appId index to match against the target's index
     * @return true if progress task for specified app
     */
    public final boolean isProgressFor(String appName, int appId) {
        if (null == appName) {
            return false;
        }
        else if ("998_Progress".equals(key)
            && target instanceof ParamEntry
            && appId == ((ParamEntry) target).index
            && appName.equals(((ParamEntry) target).name)
        ) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        else if (obj instanceof CoordRunner) {
            CoordRunner that = (CoordRunner) obj;
            return Objects.equals(this.key, that.key)
                && Objects.equals(this.target, that.target);
        }
        else {
            return false;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        running = true;
        try {
            if (key == null || items == null || items.isEmpty()) return;
            
            boolean async = InfoCoordinator.instance.active;
            Queue queue = new ArrayDeque(items);
            int total = queue.size();
            CountDownLatch latch = async ? new CountDownLatch(total) : null;
            int step = 0;
            
            final String taskId = new StringBuilder("MicCoordRunner#")
                .append(this.hashCode()).append('@').append(System.currentTimeMillis()).toString();
            if (reportProgress) {
                AppLog.reportProgress(taskId, total + 1);
            }
            for (Object coord : queue) {
                if (reportProgress) {
                    step++;
                    AppLog.reportProgressMessage(taskId, 
                        LasUtils.translateFormat("m__Prog_Coordinating", new Object[]{String.valueOf(step)}));
                }
                if (null != exclude && Objects.equals(exclude, coord)) {
                    if (latch != null) latch.countDown();
                }
                else {
                    final CountDownLatch finalLatch = latch;
                    Runnable runner = new RunTask(key, target, (PairCallback) coord, finalLatch);
                    if (async) {
                        StringBuilder ref = new StringBuilder().append(key);
                        if (target instanceof ParamEntry) {
                            ref.append(' ').append(((ParamEntry) target).name);
                        }
                        new StringBuilder("RunDown ").append(taskId).append(' ').append(ref);
                        TaskRunner.executeTracked(runner);
                    }
                    else {
                        runner.run();
                    }
                }
                if (reportProgress) {
                    AppLog.reportProgressValue(taskId, step);
                }
                TaskRunner.yieldOccasionally(1.0);
            }
            if (latch != null) try {
                latch.await();
            }
            catch (InterruptedException wakeup) {
                Thread.currentThread().interrupt();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            if (reportProgress) {
                AppLog.reportFinished(taskId);
            }
        }
        finally {
            doneLatch.countDown();
            finished = true;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int compareTo(Object o) {
        CoordRunner that = (CoordRunner) o;
        CoordRunner me = this;
        if (me.key == null) {
            return -1;
        }
        else if (that == null || that.key == null) {
            return 1;
        }
        else {
            return me.key.toString().compareTo(that.key.toString());
        }
    }
}
