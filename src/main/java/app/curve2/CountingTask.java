package app.curve2;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wraps an existing Runnable and keeps a counter of currently running tasks.
 * <P>
 * The counter is incremented before the wrapped task runs and decremented
 * after it finishes, even if it throws.
 */
final class CountingTask implements Runnable
{
    private CountingTask(Runnable runnable, AtomicInteger activeCounter)
    {
        task = runnable;
        this.activeCounter = activeCounter;
    }

    CountingTask(Runnable runnable, AtomicInteger activeCounter, byte tag)
    {
        this(runnable, activeCounter);
    }

    /**
     * {@inheritDoc}
     * <P>
     * Executes the wrapped task while counting it as active
     *
     * @see Runnable
     */
    @Override
    public final void run()
    {
        try
        {
            activeCounter.incrementAndGet();
            task.run();
        }
        finally
        {
            activeCounter.decrementAndGet();
        }
        return;
    }

    // ------------------------------------------------------------ //
    // ----------------------------------------------------- VALUES //
    // ------------------------------------------------------------ //

    private final Runnable task;
    private final AtomicInteger activeCounter;
}
