/*
 * Runs a background daemon loop that reads heap usage from Runtime every 15 seconds and decides
 * whether to collect. It collects when free memory is low, when usage has grown since the last
 * collection, or when requestCollect set a flag. A collection runs finalization and then
 * System.gc, with 100 ms pauses around the gc call, and adds the time spent to a running total.
 */
package app.memory;

public final class MemoryMonitorThread extends Thread
{

  public static void requestCollect()
  {
    // Before any monitor is constructed the request is dropped. Otherwise run sees the flag at its
    // next cycle, up to 15 seconds later, and clears it after collecting.
    if (instance != null)
    {
      instance.gcRequested = true;
    }
  }

  public MemoryMonitorThread()
  {
    setDaemon(true);
    setPriority(Thread.MAX_PRIORITY);
    setName("ExampleVendor MwGcMonitorThread");
    this.running = true;
    // Only the first monitor constructed becomes the target of requestCollect; later instances
    // still loop but cannot be reached through it.
    if (instance == null)
    {
      instance = this;
    }
  }

  @Override
  public final void run()
  {
    while (this.running)
    {
      try
      {
        long t0 = 0; // timer
        final Runtime runtime;
        t0 = System.currentTimeMillis();
        runtime = Runtime.getRuntime();
        final long totalBytes = runtime.totalMemory();
        final long freeBytes = runtime.freeMemory();
        final long allocatedBytes = totalBytes - freeBytes;

        this.gcTimeMillis += (System.currentTimeMillis() - t0); // add timer

        // 500 * 16 * 1024 = 8,192,000 bytes of free heap is the low-water mark.
        final long minFreeToStartGc = 500 * 16 * 1024;
        // Any one trigger is enough. For example, 100 MB total with 9 MB free fails the 10% ratio,
        // and growth of more than 10,240,000 bytes since the last collection also triggers one.
        boolean doGc = this.gcRequested || (freeBytes < minFreeToStartGc)
            || (((double) freeBytes / totalBytes) < .10)
        // launch a gc after 10M of new memory
        // is obtained (may be allocated, since we don't
        // know whether the noticed
        // allocatedBytes is still in use ...)
            || ((allocatedBytes - this.lastUsed) > (500 * 20 * 1024));

        if (!doGc)
        {
          // double check
          doGc = this.gcRequested;
        }
        if (doGc)
        {
          t0 = System.currentTimeMillis();
          runtime.freeMemory();
          runtime.totalMemory();

          // cleanup finalizers ..
          System.runFinalization();

          this.gcTimeMillis += (System.currentTimeMillis() - t0); // add timer

          sleepQuietly(100);

          t0 = System.currentTimeMillis();
          System.gc();
          this.gcTimeMillis += (System.currentTimeMillis() - t0);

          sleepQuietly(100);

          t0 = System.currentTimeMillis();
          runtime.freeMemory();
          this.gcTimeMillis += (System.currentTimeMillis() - t0);
          // save values for next check
          this.lastUsed = allocatedBytes;
          this.gcRequested = false;
        } // if doGc
      } // try
      catch (Exception e)
      {
        System.out.println("MwGcMonitorThread.run() x " + e);
      }
      // sleep 15 seconds
      sleepQuietly(15 * 1000);
    }
  }

  private static void sleepQuietly(long timeMillis)
  {
    try
    {
      Thread.sleep(timeMillis);
    }
    catch (Exception e)
    { /* ignore */
    }
  }

  private static volatile MemoryMonitorThread instance = null;
  private volatile boolean running = true;
  private volatile long lastUsed = 0L;
  private volatile long gcTimeMillis = 0L;
  private volatile boolean gcRequested = false;

}
