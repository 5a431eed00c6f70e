package app.coordinator;

import java.util.concurrent.CountDownLatch;

/**
 * Runnable task implementation.
 */
final class RunTask implements Runnable {
    private final Object context;
    private final Object data;
    private final PairCallback step;
    private final CountDownLatch latch;
    /**
     * Constructor.
     * @param k context
     * @param t target
     * @param x task
     * @param l latch
     */
    public RunTask(Object k, Object t, PairCallback x, CountDownLatch l) {
        context = k;
        data = t;
        step = x;
        latch = l;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        try {
            if (context == null || step == null) return;
            step.accept(context, data);
        }
        finally {
            if (latch != null) latch.countDown();
        }
    }
}
