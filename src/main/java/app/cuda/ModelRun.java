/*
 * Drives one optimization or forward-modeling run: the constructor computes a progress estimate,
 * and execute() sizes a worker array, appends a run summary to the project history file, exports
 * the configuration, then hands the usable intervals to JobRun workers. startWorkers() spreads
 * intervals across workers by buffer size and launches them under a concurrency cap,
 * waitForWorkers() polls until none is running, and collectStatus() tallies the outcome that
 * decides success. The active flag inherited from BaseRun is checked by these loops, so stop()
 * clearing it, and stopping each worker, ends the run early.
 */
package app.cuda;

import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.curve.M3Optimization;
import app.curve.MergedWell;
import app.curve.Project;
import app.curve.RunResults;
import app.curve2.AppLog;
import app.curve2.Exporter;
import app.curve2.TaskRunner;
import app.ini.IniFile;
import app.memory.MathUtil;
import app.model.RunFiles;
import app.model.ScanSettings;
import app.model.StatusMessage;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public final class ModelRun extends BaseRun {
    
    /**
     * Used in results and worker names; an empty name becomes "_".
     */
    private String              runName    = null;
    private RunResults         config     = null;
    private double              estimate   = 0.0d;
    
    /**
     * Sized in execute(); a slot stays null when its interval list was empty or it was never
     * launched, and collectStatus() counts such slots as skipped.
     */
    private JobRun[]            workers    = null;
    
    private static final String WORK_NAME  = "RunProg";

    public ModelRun ( String name, RunResults config ) {
        super ( WORK_NAME + "_" + name, true );
        
        this.runName = MathUtil.isEmpty(name) ? "_" : name;
        this.config = config;
        this.config.setName(this.runName);
        
        // Progress units: 10, plus per interval 3 + generations × population (+100 when lenient),
        // plus 2 × (10 + width + depth) × frameStep summed over intervals. E.g. two intervals, 10
        // generations, 20 individuals, not lenient: 10 + 2 × 203 = 416 before the summed term.
        this.estimate = 10.0d + this.config.countOptimizations() * ( 3.0d + 1.0d * this.config.getGenerations() * this.config.getPopulation() + ( this.config.isLenient() ? 100.0d : 0.0d ) ) + 
                        this.config.getOptimizations().stream().map( key -> ( this.config.getOptimizationInfo ( key ) ) ).mapToDouble(o -> ( 2.0d * ( 10.0d + o.width + o.depth ) * o.frameStep ) ).sum();
        
        AppLog.reportProgress ( this.name, this.estimate );
        
        logMessage ( 1, "t30b_Prog_Start_Preparing" );
    }

    @Override
    public final boolean execute () {
        try {
            boolean rslt = false;
            try {
                List<M3Optimization> optList = null;
                // A missing config or empty interval list fails at once; with a config present the
                // finally block still posts the finished notice.
                if ( ( ( optList = this.config == null ? null : this.config.getOptimizations() ) == null ) || ( optList.isEmpty() ) ) return false;
                    
                // Worker count scales with load: (100 per interval + summed bufferSize) / 5000,
                // capped at 500 and at the interval count, then raised to the default. E.g. 10
                // intervals with buffers summing 1000 give 2000 / 5000 = 0, so the default of 5
                // wins; 4 intervals summing 20000 give 20400 / 5000 = 4.
                int maxWorkers = Math.min ( Math.min ( 500, (int)( (long) ( 100 * optList.size() + optList.stream().map ( key -> ( this.config.getOptimizationInfo ( key ) ) ).mapToLong ( o -> ( o.bufferSize ) ).sum() ) / (long) ( 100 * 50 ) ) ), optList.size() );
    
                // The default also caps how many workers run at once in startWorkers(); skip-check
                // runs use 3 instead of 5.
                int defWorkers = Math.min ( 5, optList.size() );
                if ( this.config.isSkipCheck() ) {
                    defWorkers = Math.min ( 3, optList.size() );
                }
                maxWorkers = Math.max( maxWorkers, defWorkers );
                
                this.workers = new JobRun[ maxWorkers ];
                // Each worker adds 10 progress units, so the range is re-reported with the larger
                // total.
                this.estimate += 10.0d * maxWorkers;
                
                AppLog.reportMessageRange ( this.name, null, -1.0d, this.estimate );
                
                logStep ( 1 );
                
                File f = null;
                // The summary is appended only when the project has a history file; write errors
                // are printed and do not stop the run.
                if ( ( f = Project.getInstance().getHistoryFile() ) != null ) {
                    synchronized ( "History" ) {
                        try ( PrintWriter wtr = new PrintWriter ( Files.newBufferedWriter ( f.toPath(), Charset.forName ( "UTF-8" ), StandardOpenOption.APPEND, StandardOpenOption.CREATE, StandardOpenOption.WRITE ) ) ) {
                            wtr.println ( "#===========================================================" );
                            wtr.println ( "#==== " + this.config.getName() + " at " + new Date() );
                            wtr.println ( " " );
                            wtr.println ( "# iMineralysis version:   " + MainApp.getVersion() );
                            wtr.println ( "# Run Type:               " + ( ( this.config.isLenient() ? "Forward Modeling" : "Coefficient Optimization" ) ) );
                            wtr.println ( "# Base Settings:          " + ( ( this.config.isExperimental() ? "Experimental" : "Standard" ) ) );
                            wtr.println ( "# Results Name:           " + this.config.getRunName() );
                            if ( this.config.getOptimizations() != null ) {
                                wtr.println ( "# Intervals:              " + this.config.getOptimizations().size() );
                            }
                            if ( this.config.getWells() != null ) {
                                List<MergedWell> wlist = this.config.getWells();
                                wtr.println ( "# Wells:                  " + wlist.size() );
                                // Wells are listed in columns as wide as the longest display name
                                // plus 2, fitting 74 characters per row; e.g. a 10-character
                                // longest name gives width 12, 6 per row, and 25 wells take 5
                                // rows. The list is left out when names are empty, 70 or more
                                // long, or would need over 20 rows.
                                int w = wlist.stream().mapToInt( t -> ( IniFile.trimOrDefault( t.getDisplayName(), "" ).length() ) ).max().orElse( 0 );
                                if ( ( w > 0 ) && ( w < 70 ) ) {
                                    w = w + 2;
                                    int is = 74 / w;
                                    int n = wlist.size();
                                    int nl = ( n + is - 1 ) / is;
                                    if ( nl <= 20 ) {
                                        int c = 0;
                                        for ( MergedWell wx: wlist ) {
                                            if ( c == 0 ) wtr.print ( "                          " );
                                            wtr.print ( IniFile.padRight ( wx.getDisplayName(), w, ' ' ) );
                                            c++;
                                            if ( c >= is ) { wtr.println ( " " ); c = 0; }
                                        }
                                        if ( c > 0 ) wtr.println ( " " );
                                    }
                                }
                            }
                            if ( this.config.getCurveVersions() != null ) {
                                wtr.println ( "# Input Logs:             " + this.config.getCurveVersions().size() );
                            }
                            wtr.println ( "# Generations:            " + this.config.getGenerations() );
                            wtr.println ( "# Population Individuals: " + this.config.getPopulation() );
                            
                            StringBuilder fill = new StringBuilder();
                            fill.append ( "# Fill Null Values:       " );
                            boolean none = true;
                            // The two arrays are parallel: flag i prints label i, comma separated,
                            // or None when no flag is set; the match-mode line follows only when
                            // some fill is on.
                            boolean[] fdescs = { this.config.isFillLeading(), this.config.isFillShortGaps(), this.config.isFillLongGaps(), this.config.isFillTrailing(), this.config.isFillUnselected(), this.config.isFillAbsent() };
                            String [] f2 = { "Leading", "Short Gaps", "Long Gaps", "Trailing", "Unselected Samples", "Absent Curves" };
                            for ( int i = 0; i < 6; i ++ ) {
                                if ( fdescs[i] ) {
                                    if ( !none ) fill.append ( ", " );
                                    fill.append ( f2[i] );
                                    none = false;
                                }
                            }
                            if ( none ) fill.append ( "None" );
                            wtr.println ( fill.toString() );
                            if ( !none ) {
                                wtr.println ( "# Match Filled Values:    " + ( ( this.config.isMatchLoosely() ? "Loosely" : "Normally" ) ) );
                            }

                            List<StatusMessage> slist = null;
                            if ( ( slist = this.config.getZones ( null ) ) != null && !slist.isEmpty() ) {
                                wtr.println ( "# Pre-Run Diagnostics (General): " );
                                for ( StatusMessage s: slist ) {
                                    StatusMessage s2 = null;
                                    if ( ( s2 = s ) != null ) {
                                        // Padding with spaces and cutting to 17 characters aligns
                                        // the text column whatever the severity name's length,
                                        // truncating longer names.
                                        String tp = ( StatusMessage.severityName ( s2.severity ) + ":                 " );
                                        tp = tp.substring ( 0, 17 );
                                        wtr.println ( "    " + tp + s2.text );
                                    }
                                }
                            }
                            
                            wtr.println ( " " );
                        } catch ( IOException ex ) {
                            ex.printStackTrace();
                        }
                    }
                }
                
                Exporter.export( this.config );
                
                logMessage ( 1, "t30b_Prog_Start_Starting" );
    
                // The launched count, not the array length, tells waitForWorkers() whether there
                // is anything to wait for.
                int started = this.startWorkers ( optList, defWorkers );
    
                logMessage ( 1, "t30b_Prog_Start_Running" );
    
                this.waitForWorkers ( started );
    
                logMessage ( 1, "t30b_Prog_Start_Status" );
    
                ButtonEnablement   res = this.collectStatus();
    
                // Success needs at least one succeeded worker and none failed while still active;
                // unfinished and skipped workers do not count against it.
                rslt = res.succeeded > 0 && res.failed <= 0;
                
                logStep ( 1 );
    
                Set<ProcessRun> zset = null;
                // Diagnostics run per key in parallel, and only after a successful run.
                if ( rslt && ( zset = this.config.getKeySet() ) != null && !zset.isEmpty() ) {
                    zset.parallelStream().forEach ( t -> { t.diagnostics(); } );
                }
                
                logStep ( 1 );
    
                final ButtonEnablement xres = res;
                try {
                    // Dropping the worker array releases it before results are shown; this comes
                    // after collectStatus() because that reads the array.
                    this.workers = null;
                    System.gc();
                    if ( this.config != null ) {
                        if ( xres.failed > 0 ) {
                            StringBuilder bb = new StringBuilder();
                            bb.append ( this.config.isLenient() ? "Forward Model " : "Optimization " );
                            bb.append ( this.runName );
                            bb.append ( ":" );
                            bb.append ( " " );
                            bb.append ( xres.failed );
                            bb.append ( " intervals failed!" );
                            AppLog.sendError( bb.toString() );
                        }
                        if ( xres.succeeded > 0 ) {
                            MainApp.getInstance().getMainFrame().showGroup ( "g5_Grp_Results" );
                        }
                    }
                } catch ( Exception ex ) {
                    AppLog.logException( "OIQz_/8[ @A&ZPMj+tI+'i.N|", ex );
                }
                logStep ( 1 );
                
                return rslt;
            } catch ( Exception ex ) {
                AppLog.logException( "93;dIx\"Ei*+oD:Fp13EoYf", ex );
                return false;
            } finally {
                // Posted on every exit from the inner try, success or failure, as long as a config
                // is present.
                if  (  this.config != null ) {
                    InfoCoordinator.postWithPriority ( "329_Data_Run_Finished", this.config, -1, false );
                }
            }
        } catch ( Throwable ex ) {
            throw ex;
        }
    }
    
    private int startWorkers ( List<M3Optimization> optList, int conc ) {
        int total = 0;
        try {
            List<List<M3Optimization>> sublists = new ArrayList<>( this.workers.length );
            for ( int i = 0; i < this.workers.length; i ++ ) {
                List<M3Optimization> ll = new ArrayList<>();
                sublists.add( ll );
            }
            long[] lens = new long[ this.workers.length ];
            for ( int i = 0; i < lens.length; i ++ ) {
                lens[i] = 0;
            }
            
            // each usable interval goes to the worker with the smallest load so far
            int wc = 0;
            for ( int i = 0; i < optList.size(); i ++ ) {
                M3Optimization x = optList.get ( i );
                RunFiles wi = ( x == null ? null : this.config.getWellInfo ( x ) );
                ScanSettings oi = ( x == null ? null : this.config.getOptimizationInfo ( x ) );
                // Unusable intervals are passed over: disabled, missing well or scan info,
                // non-positive frames, step, buffer or depth, or no read index in a non-lenient
                // run; once active clears, every remaining interval is passed over too.
                if ( !this.active || x == null || wi == null || oi == null || !oi.enabled || oi.minFrame <= 0 || oi.maxFrame <= 0 || oi.frameStep <= 0 || oi.bufferSize <= 0 || oi.depth <= 0 || ( oi.readIndex <= 0 && !this.config.isLenient() ) ) {
                    continue;
                }
                sublists.get ( wc ).add( x );
                // mode records the interval's position in optList, with skipped intervals still
                // counted.
                oi.mode = i;
                lens [ wc ] = lens [ wc ] + ( 100 + oi.bufferSize );
                long m = lens [ wc ];
                // After adding, the next target is the first worker whose load is strictly below
                // the current one's, else the same worker. With three workers, a first buffer of
                // 50 makes loads 150, 0, 0: the scan moves to worker 1 and stays there, since
                // worker 2's 0 is not below 0.
                for ( int j = 0; j < lens.length; j ++ ) { if ( lens [j] < m ) { wc = j; m = lens [wc]; } }
            }
            
            int target  = 0;
            int wait    = 0;
            int running = 0;
            int ndx     = 0;
            // Each pass launches at most one worker, and only while fewer than conc launched
            // workers are running; empty sublists are passed and counted in wait. The loop ends
            // when every slot is launched or passed, or active clears.
            while ( this.isActive() && ( target + wait ) < this.workers.length && ndx < this.workers.length ) {
                TaskRunner.throttle ( 1.0d, 1.0d, 200 );
                if ( running < conc ) {
                    List<M3Optimization> list = sublists.get ( ndx );
                    if ( !list.isEmpty() ) {
                        String nm = this.runName + "_" + ndx;
                        // The third argument is the number of workers launched before this one, so
                        // it runs 0, 1, 2 even when empty slots were passed.
                        this.workers [ ndx ] = new JobRun ( this.name, nm, total, this.config, list );
                        JobRun w = null;
                        TaskRunner.executeTracked ( ( w = this.workers [ ndx ] ) );
                        total ++;
                        target ++;
                        logStep ( 1 );
                        TaskRunner.throttle ( 1.0d, 1.0d, 50 );
                        // Waits for the new worker to report a positive stage, giving up after
                        // 1500 ms of its runtime, so workers start one after another.
                        while ( this.active && w.getStage () <= 0 && w.elapsedMillis() < 1500L ) {
                            TaskRunner.throttle ( 1.0d, 1.0d, 100 );
                        }
                        logStep ( 1 );
                    } else {
                        wait ++;
                    }
                    ndx ++;
                }
                // Only slots below ndx can hold launched workers, so the running count is rebuilt
                // from those each pass.
                running = 0;
                for ( int i = 0; i < ndx; i ++ ) {
                    JobRun w = null;
                    if ( ( w = this.workers [ i ] ) != null && w.isActive() && w.isRunning() ) {
                        running ++;
                    }
                }
            }
        } catch ( Exception ex ) {
            AppLog.logException( "[U]'k;Dg,LM2f\\VE kHJ3KTlVB*QZNa DdeJ~m)", ex );
        }
        return total;
    }
    
    private void waitForWorkers ( int total ) {
        try {
            boolean wait = total > 0;
            int lc = 0;
            while ( this.active && wait ) {
                lc ++;
                // The pause grows with the worker count, up to 1000, and with each pass, up to
                // another 1000; e.g. 3 workers on the first pass give 300 + 1.
                TaskRunner.throttle ( 1.0d, 1.0d, Math.min ( 100 * total, 1000 ) + Math.min ( lc, 1000 ) );
                wait = false;
                if ( this.workers != null ) {
                    for ( int i = 0; i < this.workers.length; i ++ ) {
                        TaskRunner.yieldOccasionally ( 1.0d );
                        if ( !this.active ) break;
                        // Waiting continues while any worker is both active and running; clearing
                        // active breaks out early.
                        if ( this.workers [ i ] != null && this.workers [ i ].isActive() && this.workers [ i ].isRunning() ) {
                            wait = true;
                        }
                    }
                }
            }
        } catch ( Exception ex ) {
            AppLog.logException( "pjr<!PY|AabG{q#4c\\BY$+OopU*x>", ex );
        }
    }
    
    private ButtonEnablement collectStatus() {
        ButtonEnablement     rslt = new ButtonEnablement ( (byte) 0 );
        try {
            if ( this.workers != null && this.workers.length > 0 ) {
                rslt.total = this.workers.length;
                rslt.skipped = 0;
                rslt.succeeded = 0;
                rslt.failed = 0;
                rslt.unfinished = 0;
                // Each slot lands in one bucket: null is skipped, then succeeded, otherwise
                // unfinished when the worker is no longer active or failed when it is still
                // active; each non-null worker also logs its own outcome.
                for ( int i = 0; i < this.workers.length; i ++ ) {
                    if ( this.workers [ i ] == null ) { rslt.skipped ++; }
                    else {
                        if ( this.workers [ i ].isSucceeded() ) {
                            this.workers [ i ].logSuccess();
                            rslt.succeeded ++;
                        }
                        else {
                            this.workers [ i ].logFailure();
                            if ( !this.workers [ i ].isActive() ) {
                                rslt.unfinished ++;
                            } else {
                                rslt.failed ++;
                            }
                        }
                    }
                }
            } else {
                rslt.total = 0;
            }
        } catch ( Exception ex ) {
            AppLog.logException( "719bGv Cg()mB8Lq\"Mq2Pw:v[+>d", ex );
        }
        return rslt;
    }
    
    @Override
    public final void stop ( long timeout ) {
        if ( this.isRunning() ) {
            this.active = false;
            if ( this.workers != null && this.workers.length > 0 ) {
                for ( int i = 0; i < this.workers.length; i ++ ) {
                    if ( this.workers [ i ] != null ) {
                        this.workers [ i ].stop ( 0L );
                    }
                }
            }
            if ( timeout < 0L   ) timeout = 2000L;
            if ( timeout > 0L ) {
                long tt, ct;
                tt = ct = System.currentTimeMillis();
                // Polls in twentieths of the timeout; a negative timeout means 2000 ms, so steps
                // of 100.
                int dd = (int) ( timeout / 20L );
                while ( ( tt - ct ) < timeout && this.isRunning() ) {
                    TaskRunner.throttle ( 1.0d, 1.0d, dd );
                    tt = System.currentTimeMillis();
                }
            }
        }
        if ( this.name != null ) {
            System.out.println ( "Stop " + this.name );
            AppLog.reportFinished ( this.name );
        }
    }
}
