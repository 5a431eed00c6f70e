package app.curve2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import app.memory.MathUtil;

/**
 * Runs tasks on the Swing EDT or on a shared thread pool, and throttles
 * busy loops with occasional yields and sleeps.
 */
public final class TaskRunner
{
    /**
     * Executes specified code on the Swing EDT
     * <P>
     * When already on the EDT and asked to run now, the runnable runs
     * directly.  When asked to run now from another thread, the caller waits
     * for the EDT to run it.  Otherwise the runnable is queued on the EDT.
     * A null task will be ignored with no error produced.
     *
     * @param runnable            optional runnable to execute
     * @param taskName            optional name of associated task(s)
     * @param defaultThread       if true, runnable is wrapped so its exceptions are logged
     * @param now                 if true, runnable is run now and the caller waits for it
     */
    public static void runSafely(Runnable runnable, String taskName,
      boolean defaultThread, boolean now)
    {
        // Exceptions from a direct run or from invokeAndWait are logged here. Tasks queued with
        // invokeLater fail later, outside this handler.
        try
        {
            if (runnable == null)
            {
                return;
            }
            Runnable uiRunnable = runnable;

            if (defaultThread)
            {
                uiRunnable = new NamedRunnable(runnable, taskName);
            }
            // This path is needed because invokeAndWait cannot be called from the EDT itself.
            if (now && javax.swing.SwingUtilities.isEventDispatchThread())
            {
                //  Already on the EDT and asked to run now: run directly
                //
                uiRunnable.run();
            }
            else if (!now || javax.swing.SwingUtilities.isEventDispatchThread())
            {
                //  Not asked to run now: queue the runnable on the EDT
                //
                javax.swing.SwingUtilities.invokeLater(uiRunnable);
            }
            else
            {
                //  Off the EDT and asked to run now: run on the EDT and wait
                //  for completion
                //
                javax.swing.SwingUtilities.invokeAndWait(uiRunnable);
            }
        }
        catch (Exception e)
        {
            //  Log the exception
            //
            AppLog.logError(MathUtil.decode(">8n{%O8Dn/$1dO'&k") + taskName, e);
        }
    }

    /**
     * Executes runnable on a Java ExecutorService thread
     * <P>
     * The number of running tasks is tracked while each task runs.
     *
     * @param runnable            code to execute
     */
    public static void executeTracked(Runnable runnable)
    {
        try
        {
            if (runnable != null)
            {
                executor.execute(new CountingTask(runnable, TaskRunner.activeTasks, (byte) 0));
            }
        }
        catch (Exception e)
        {
            // A rejected submission is logged and not passed to the caller.
            AppLog.logException("1+anwB+%sN:v}3>kU ^", e);
        }
        return;
    }

    public static void yieldRarely()
    {
        throttle(0.05d, 0.001d, 1);
    }

    public static void yieldOccasionally(double yieldChance)
    {
        // The sleep chance is one tenth of the yield chance, for example 0.02 for 0.2.
        throttle(yieldChance, yieldChance * 0.1d, 1);
    }

    public static void throttle(double yieldChance, double sleepChance, int sleepMillis)
    {
        long timeMillis;
        /*
         * Yields and sleeps with probability sleepChance, or only yields with
         * probability yieldChance.
         */
        double randomChance;
        // The first call always takes this path, because lastSpinTime starts at -1. A gap of over
        // one second forces -1.0, which falls within any sleepChance from zero up.
        if ((timeMillis = System.currentTimeMillis()) > TaskRunner.lastSpinTime + 1000L)
        {
            //  Force a yield and sleep when none happened for over a second
            //
            randomChance = -1.0d;
        }
        else
        {
            randomChance = Math.random();
        }
        // Sleep is tested first, so the chance of yielding only is yieldChance minus sleepChance.
        // For yieldRarely that is 0.049, with 0.001 for yield and sleep.
        if (randomChance <= sleepChance)
        {
            // Recording the time keeps the forced yield from firing again within the next second.
            TaskRunner.lastSpinTime = timeMillis;
            Thread.yield();
            if (sleepMillis > 0 )
            {
                try
                {
                    Thread.sleep(sleepMillis);
                }
                catch (InterruptedException e)
                {
                    // Restore the interrupt flag so callers can still see it; the sleep just ends
                    // early.
                    Thread.currentThread().interrupt();
                }
                catch (Throwable t)
                {
                    AppLog.logException("VP'4=gP=A+l?U9^1AJb5W$", t);
                }
            }
        }
        else if (randomChance <= yieldChance)
        {
            TaskRunner.lastSpinTime = timeMillis;
            Thread.yield();
        }
        return;
    }

    private static ExecutorService executor;

    private static volatile long lastSpinTime = -1L;
    private static AtomicInteger activeTasks = new AtomicInteger(0);
    static {executor = Executors.newCachedThreadPool(); ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);}
}
