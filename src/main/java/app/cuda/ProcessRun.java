/*
 * Runs an external process as a cancellable task and judges its output line by line. execute
 * resets the per-run flags, asks the subclass to prepare, launches the process, and passes each
 * line of its standard output to handleLine until the output ends, a line is rejected, reading
 * throws, or the task goes inactive. The result is checked only after a clean read or when the
 * subclass has set outputValid, and cleanup runs in every case. stop forcibly kills a live
 * process. The describe text is produced at most once per instance.
 */
package app.cuda;

import app.curve2.AppLog;
import app.curve2.TaskRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public abstract class ProcessRun extends BaseRun {

    private volatile boolean prepared         = false;


    private volatile boolean launched         = false;
    protected volatile boolean  outputValid   = false;


    private volatile boolean resultOk         = false;
    private volatile boolean diagnosticsShown = false;

    protected volatile Process process       = null;


    /**
     * -17 marks that no exit value has been recorded yet. isStillRunning replaces it only once,
     * with the first exit value it observes.
     */
    private volatile int exitCode      = -17;

    protected ProcessRun ( String name ) {
        this ( name, true );
    }

    protected ProcessRun ( String name, boolean logOnStop ) {
        super(name, logOnStop);
        reset();
    }

    /**
     * Leaves launched, exitCode and diagnosticsShown unchanged, so a later run still gets the
     * diagnostics placeholder.
     */
    private void reset() {
        this.prepared       = false;
        this.outputValid    = false;
        this.resultOk       = false;
    }

    protected abstract boolean prepare();

    protected abstract Process launchProcess();

    protected abstract boolean handleLine(String line);

    protected abstract boolean checkResult();

    protected abstract void cleanup();

    protected abstract String describe();

    @Override
    public final boolean execute() {
        this.reset();
        try {
            boolean    ready;
            // prepare is skipped when the task is already inactive. prepared is set even when
            // prepare returns false.
            ready      = this.active && this.prepare();
            this.prepared = true;

            TaskRunner.yieldOccasionally(1.0d);

            if (this.active && ready) {
                this.process = this.launchProcess();
                this.launched = true;

                TaskRunner.yieldOccasionally(1.0d);

                if (this.active && this.process != null) {
                    boolean      ok    = true;
                    String        ln  = null;
                    int           n     = -1;
                    // Decodes the process's standard output as UTF-8.
                    BufferedReader rdr = new BufferedReader(new InputStreamReader(this.process.getInputStream(), "UTF-8"));

                    long  monitorMark = 0L;
                    long  ticks;

                    do {
                        try {
                            ticks = System.currentTimeMillis();
                            // n starts at -1, and monitorMark at 0 makes the time test true on the
                            // first pass. After that the loop yields when n is a multiple of 500
                            // (0, 500, 1000…) or when more than 50 ms have passed since the last
                            // yield.
                            if (n % 500 == 0 || ticks - monitorMark > 50L) {
                                TaskRunner.yieldOccasionally(1.0d);
                                monitorMark = ticks;
                            }

                            ln = rdr.readLine();
                            ++n;
                            // A null line means end of stream. It ends the loop through the while
                            // condition without clearing ok.
                            if (ln != null && (!this.active || !this.handleLine(ln))) {
                                ok = false;
                            }
                        } catch (Exception ex) {
                            AppLog.logException(",&W.e!] !:^~ d9/;e&@Lvwf3Y", ex, this.diagnostics());
                            ok = false;
                        }
                    } while (this.active && ok && ln != null);

                    TaskRunner.yieldOccasionally(1.0d);

                    // outputValid lets a subclass keep its result even after a rejected line or a
                    // read error, as long as the task is still active.
                    if (this.active && (ok || this.outputValid)) {
                        this.resultOk = this.checkResult();
                    }
                }
            }
        } catch (Exception ex) {
            AppLog.logException("ZT&\\4O,NOh-MN3g]i4TVh3|ry?\\Au,%h(", ex, this.diagnostics());
        }

        try {
            this.cleanup();
        } catch (Exception ex) {
            AppLog.logException("1+\\3j&b%&?c$%i>4@j+-?iSI9Vv`5vr?^", ex, this.diagnostics());
        }

        // The task's active flag decides between a failure message and a cancellation note.
        if (!this.outputValid || !this.resultOk) {
            if (this.active) {
                AppLog.sendError("Optimization failed!\n" + this.diagnostics());
            } else {
                AppLog.sendNote("Optimization cancelled");
            }
        }

        return this.outputValid && this.resultOk;
    }

    @Override
    public final void stop(long timeout) {
        super.stop(0L);
        // active is cleared only when a process exists and has not yet exited.
        if (this.isStillRunning(this.process)) {
            this.active = false;

            try {
                this.process.destroyForcibly();
            } catch (Exception ex) {
                AppLog.logException("jd6lD_<^_x=]^CwmgVRA$Hhiek,8", ex, this.diagnostics());
            }
        }

        if (this.name != null && this.logOnStop) {
            AppLog.reportFinished(this.name);
        }

    }

    protected final String diagnostics() {
        String s;
        // The first call returns describe(); every later call gets the fixed placeholder.
        if (this.diagnosticsShown) {
            s = "(diagnostics already shown)";
        } else {
            s = this.describe();
        }
        this.diagnosticsShown = true;
        return s;
    }

    // true while the process is still alive: exitValue() throws until it has ended
    private boolean isStillRunning(Process p) {
        boolean rslt = false;
        try {
            if (p != null) {
                int    c = p.exitValue();
                // Only the first observed exit value is kept.
                if ( this.exitCode == -17 ) this.exitCode = c;
            }
        } catch ( IllegalThreadStateException ex ) {
            rslt = true;
        } catch ( Exception ex ) {
            AppLog.logException(",&W.e!] !:^~ d9/~*g>u1m01Jn/0,2RY", ex, this.diagnostics() );
            rslt = true;
        }
        return rslt;
    }
}
