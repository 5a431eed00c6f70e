/*
 * Runnable that hands a list of curves to LasCache for display, then, when a map of listeners to
 * lists is given, walks both collections under one progress tracker. getPath(true) is called on
 * each curve, and each map entry whose key is a CurvesListener and whose value is a List is handed
 * to a ListDispatchTask queued on the Swing event thread. Progress counts curves first, then map
 * entries. Exceptions are logged, and the tracker is reported finished in every case.
 */
package app.config;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import app.cache.loader.LasCache;
import app.curve.CurveVersion;
import app.curve2.AppLog;
import app.curve2.TaskRunner;

public final class CurveLoadTask implements Runnable {
	
	private List curves = null;
    private Map versions = null;

	public CurveLoadTask(List curves, Map versions) {
		super();
		this.curves = curves;
		this.versions = versions;
	}
	
    @Override
    public final void run() {
        // The millisecond timestamp gives runs started in different milliseconds different
        // tracking ids.
        String trackingId = new StringBuilder("M3ParseLasCurveVersionsRunner.run:graph_").append(System.currentTimeMillis()).toString();
        try {
            if (curves != null && !curves.isEmpty()) {
                LasCache.displayCurves(curves, false, null);
            }
            if (versions != null && !versions.isEmpty()) {
            	// The total is curves plus map entries; for example 3 curves and 2 entries give 5,
            	// the scale both loops advance along.
            	AppLog.reportProgress(trackingId, (curves == null ? 0 : curves.size()) + versions.size());
	            TaskRunner.yieldOccasionally(1.0);
                if (curves != null && !curves.isEmpty()) {
                	AppLog.reportProgressMessage(trackingId, "t10_Prog_ParseLAS_Generating");
		            TaskRunner.yieldOccasionally(1.0);
                    for (int i = 0; i < curves.size(); i++) {
                        // Each element must be a CurveVersion, or the cast throws and the rest of
                        // the work ends in the catch block.
                        CurveVersion curve = (CurveVersion) curves.get(i);
                        curve.getPath(true);
                        AppLog.reportProgressValue(trackingId, i + 1);
			            TaskRunner.yieldOccasionally(1.0);
                    }
                }
            	// Sets the counter to the curve count, which also covers a null or empty curve
            	// list where the loop above did not run.
            	AppLog.reportProgressValue(trackingId, curves == null ? 0 : curves.size());
                Iterator iterator = versions.keySet().iterator();
                // Map entries continue the numbering after the curves.
                int i = curves == null ? 0 : curves.size();
            	AppLog.reportProgressMessage(trackingId, "t10_Prog_ParseLAS_Displaying");
		        TaskRunner.yieldOccasionally(1.0);
                while (iterator.hasNext()) {
                    Object key = iterator.next();
                    Object value = versions.get(key);
                    // Entries of other key or value types are not dispatched but still advance the
                    // counter, so progress reaches the total either way.
                    if (key instanceof CurvesListener && value instanceof List) {
                        // invokeLater queues the dispatch and returns without waiting, so this
                        // loop can finish before any listener has received its list.
                        SwingUtilities.invokeLater(new ListDispatchTask((List) value, (CurvesListener) key));
		            	TaskRunner.yieldOccasionally(1.0);
                    }
                    i++;
            		AppLog.reportProgressValue(trackingId, i);
		            TaskRunner.yieldOccasionally(1.0);
                }
            	// After the loop i equals the total, so this sends one past it; with 3 curves and
            	// 2 entries it sends 6.
            	AppLog.reportMessageProgress(trackingId, "t10_Prog_ParseLAS_Done", i + 1);
	            TaskRunner.yieldOccasionally(1.0);
            }
        } catch (Exception ex) {
            AppLog.logException("?9jVB1pX[5?rJbxjzO>5)<B[ @A&ZP\\'Gl", ex);
        } finally {
        	// Runs even after an exception or when versions was empty and no progress was started,
        	// so every run closes its tracker.
        	AppLog.reportFinished(trackingId);
       	    TaskRunner.yieldOccasionally(1.0);
        }
    }
}
