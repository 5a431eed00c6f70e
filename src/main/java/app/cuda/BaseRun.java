/*
 * Base for background jobs run as a Runnable: run() stamps the start time, marks the job started
 * and active, records the executing thread, then calls the subclass's execute() and keeps its
 * result. Volatile flags let other threads poll isRunning(), isReady() and isSucceeded() while the
 * job works. stop() clears active, which ModelRun's loops check, then polls until the job ends or
 * the timeout lapses.
 */
package app.cuda;

import app.coordinator.ModulusKeys;
import app.curve2.AppLog;
import app.curve2.TaskRunner;
import app.memory.MathUtil;

public abstract class BaseRun implements ModulusKeys, Probe, Runnable {

    private volatile boolean started    = false;
    private volatile boolean finished   = false;


    private volatile boolean succeeded  = false;
    protected volatile boolean  active    = false;
    /**
     * Start time in milliseconds; stays -1 until run() begins, so elapsedMillis() returns 0 before
     * then.
     */
    private volatile long timeRef     = -1L;

    protected String name       = null;
    private Thread     part     = null;
    protected boolean  logOnStop       = false;

    public BaseRun ( String name, boolean logOnStop ) {
        this.started   = this.finished = this.succeeded = this.active = false;
        this.name      = name;
        this.part      = null;
        this.logOnStop = logOnStop;
    }

    public abstract boolean execute();

    @Override
    public final boolean isReady() {
        return this.finished;
    }

    public final boolean isSucceeded() {
        return this.succeeded;
    }

    public final long elapsedMillis() {
        return this.timeRef > 0L ? System.currentTimeMillis() - this.timeRef : 0L;
    }

    public final boolean isRunning() {
        if ( !this.started ) return false;
        if ( this.finished ) return false;
        // Once run() has recorded its thread, that thread's liveness decides; the active flag is
        // only the fallback.
        if ( this.part != null ) {
            return this.part.isAlive();
        } else {
            return this.active;
        }
    }

    public void stop(long timeout) {
        if (this.isRunning()) {
            // A negative timeout means the 2000 ms default; zero skips waiting, so the call
            // returns right after clearing active.
            if (timeout < 0L) {
                timeout = 2000L;
            }

            try {
                this.active = false;
                if (timeout > 0L) {
                    long tt;
                    long ct;
                    tt = ct = System.currentTimeMillis();
                    // The polling step is a twentieth of the timeout, e.g. 2000 ms gives steps of
                    // 100.
                    int dd = (int)(timeout / 20L);

                    while( tt - ct < timeout && this.isRunning() ) {
                        TaskRunner.throttle(1.0d, 1.0d, dd);
                        tt = System.currentTimeMillis();
                    }
                }
            } catch ( Exception ex ) {
                AppLog.logError(MathUtil.literal("IC>'a)w=Vz;<!UKE40~a&FGCIi6ev") + this.name + ")", ex );
            }
        }
        if (this.name != null && this.logOnStop) {
            AppLog.reportFinished( this.name );
        }
    }

    public final boolean isActive() {
        return this.active;
    }

    protected final void logStep(int step) {
        this.log(step, (String) null);
    }

    protected final void logMessage(int step, String keyCurveShort) {
        this.log(step, keyCurveShort);
    }

    private void log(int step, String keyCurveShort, Object... subs) {
        if (this.name != null) {
            AppLog.reportMessageFormatted(this.name, keyCurveShort, step, null);
        }

    }

    @Override
    public void run() {
        this.timeRef    = System.currentTimeMillis();
        this.active     = true;
        this.started    = true;
        this.part       = Thread.currentThread();

        try {
            // A Throwable from execute() is logged, not propagated, leaving succeeded false;
            // finished is set in finally so isRunning() turns false on every exit path.
            this.succeeded = this.execute();
        } catch ( Throwable th ) {
            AppLog.logError(MathUtil.literal("MGB+e-{AZ~?@%YO[&F2az") + this.name + ")", th);
        } finally {
            this.finished = true;
        }

        if (this.name != null && this.logOnStop) {
            AppLog.reportFinished( this.name );
        }
    }


}
