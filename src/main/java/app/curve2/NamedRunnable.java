package app.curve2;

import app.memory.MathUtil;

/**
 * Wraps a Runnable so that exceptions thrown by it are logged together
 * with the task name.
 */
final class NamedRunnable implements Runnable
{
    /**
     * Creates a NamedRunnable wrapping a Runnable-derived object.
     *
     * @param runnable            Runnable-derived object to wrap
     * @param name                name of the runnable being wrapped for debugging
     */
    NamedRunnable(Runnable runnable, String name)
    {
        task = runnable;
        this.name = name;
    }

    /**
     * {@inheritDoc}
     * <P>
     * Runs the wrapped task; any exception is caught and logged.
     *
     * @see Runnable
     */
    @Override
    public final void run()
    {
        try
        {
            task.run();
        }
        catch (Exception e)
        {
            AppLog.logError(MathUtil.decode("xrIV_*r~Ii^k?*a`F") + name + "_anon", e);
        }
    }

    // ------------------------------------------------------------ //
    // ----------------------------------------------------- VALUES //
    // ------------------------------------------------------------ //

    private Runnable task = null;
    private String name = null;
}
