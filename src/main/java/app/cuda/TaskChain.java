/*
 * Runs a fixed list of Runnables one after another on the calling thread, yielding between them;
 * null tasks are dropped when the chain is built.
 */
package app.cuda;

import app.curve2.AppLog;
import app.curve2.TaskRunner;

import java.util.ArrayList;
import java.util.List;

public final class TaskChain implements Runnable {
    private List<Runnable> tasks = null;
    
    public TaskChain ( Runnable task, Runnable... otherTasks ) {
        tasks = new ArrayList<>();
        if ( task != null ) tasks.add ( task );
        if ( otherTasks != null ) {
            for ( Runnable r: otherTasks ) {
                if ( r != null ) tasks.add ( r );
            }
        }
    }
    
    @Override
    public final void run() {
        try {
            // The first exception ends the chain: later tasks do not run, and the exception is
            // logged rather than thrown.
            for ( Runnable r: tasks ) {
                Runnable r2 = null;
                ( r2 = r ).run();
                TaskRunner.yieldOccasionally ( 1.0d );
            }
        } catch ( Exception ex ) {
            AppLog.logException( "+% Y@X\\y#_:^~ d9/;e&X", ex );
        }
    }
}
