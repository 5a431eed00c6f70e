/*
 * Progress bar that merges named jobs reported through InfoCoordinator under "998_Progress" into
 * one value on a 0 to 1000000 scale. accept keeps one ParamEntry per job name, where minimum is
 * the amount done and maximum the total, and then calls refresh. refresh combines the active jobs,
 * briefly fades out finished ones, drops stale ones and hands the result to a
 * ProgressBarUpdateTask on the event thread. With no jobs left, the bar shows the project name and
 * hides its border.
 */
package app.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import app.model.ParamEntry;
import app.coordinator.InfoCoordinator;
import app.coordinator.MainApp;
import app.coordinator.ModulusKeys;
import app.coordinator.PairCallback;
import app.curve.Project;
import app.curve2.AppLog;
import app.curve2.LasUtils;
import app.curve2.TaskRunner;
import app.memory.MathUtil;

public final class ProgressTrackingBar extends JProgressBar implements ModulusKeys, PairCallback {

	public ProgressTrackingBar() {
        super(0, 1000000);
        setStringPainted(true);
        setBorderPainted(false);
        setString(MainApp.getInstance().getMainFrame().translate("mP_Prog_NoProjectFile"));
        progressMap = new ConcurrentHashMap();
        InfoCoordinator.register("998_Progress", this);
 	}

	@Override
    public final void accept(Object arg0, Object arg1) {
        try {
            // Only progress messages are handled; a payload that is not a ParamEntry still
            // triggers a plain refresh from the current map.
            if (!"998_Progress".equals(arg0)) return;
            if (!(arg1 instanceof ParamEntry)) {
                this.refresh(null);
            	return;
            }
            ParamEntry entry = (ParamEntry) arg1;
            Object item = null;
            boolean refresh = false;
            // index picks the action: 0 starts a job, 1 sets absolute progress, 2 adds to the
            // stored progress and 3 marks the job finished; other values and unnamed entries
            // change nothing.
            if (entry.name != null) {
            	if (entry.index == 0) {
                    progressMap.put(entry.name, entry);
                    entry.stamp = System.currentTimeMillis();
                    entry.startStamp = System.currentTimeMillis();
                    refresh = true;
            	} else if (entry.index == 1) {
                	refresh = updateEntry(entry);
            	} else if (entry.index == 2) {
                	// The reported minimum is a delta here: with 40 stored and 10 reported it
                	// becomes 50, which then passes updateEntry's larger-than-stored check.
                	entry.minimum += (entry != null && entry.name != null && ((item = progressMap.get(entry.name)) instanceof ParamEntry)) ? ((ParamEntry) item).minimum : 0;
                	refresh = updateEntry(entry);
            	} else if (entry.index == 3) {
                    // Finishing an unknown name does nothing; a known job is set to full and gets
                    // its end time once, which starts its fade in refresh.
                    if ((item = progressMap.get(entry.name)) instanceof ParamEntry) {
                        ((ParamEntry) item).minimum = ((ParamEntry) item).maximum;
                        if (((ParamEntry) item).endStamp <= 0) {
                            ((ParamEntry) item).endStamp = System.currentTimeMillis();
                        }
                        refresh = true;
                    }
            	}
            	if (refresh) {
            		this.refresh(entry.name);
            	}
            }
        } catch (Exception ex) {
            AppLog.logException(".(Y0g:3`#$@M9/,rs>}$*W~p//a~[", ex);
        }
    }
	
    /**
     * Merges a report into the stored entry of the same name and returns whether anything shown
     * may have changed; an unknown name returns false.
     */
    private boolean updateEntry(ParamEntry entry) {
        Object item;
        boolean refresh = false;
        if ((item = progressMap.get(entry.name)) instanceof ParamEntry) {
            ParamEntry existingEntry = (ParamEntry) item;
            if (entry.value != null && !entry.value.equals(existingEntry.value)) {
                existingEntry.value = entry.value;
                refresh = true;
            }
            // Progress only moves forward: a reported 30 after a stored 50 is ignored, as are NaN,
            // infinite or negative values.
            if (LasUtils.isFiniteValue(entry.minimum) && entry.minimum >= 0 && entry.minimum > existingEntry.minimum) {
            	existingEntry.minimum = entry.minimum;
                refresh = true;
            }
            if (LasUtils.isFiniteValue(entry.maximum) && entry.maximum > 0 && entry.maximum != existingEntry.maximum) {
                existingEntry.maximum = entry.maximum;
                refresh = true;
            }
            // Reset on every update, so refresh measures idle time since the last report, not
            // since the job began.
            existingEntry.startStamp = System.currentTimeMillis();
            // Coming within ULP_TOLERANCE of the total counts as finished; the end time is set
            // only once, so the fade timing stays fixed.
            if (existingEntry.minimum >= existingEntry.maximum - ULP_TOLERANCE) {
                if (existingEntry.endStamp <= 0) {
                    existingEntry.endStamp = System.currentTimeMillis();
                }
                refresh = true;
            }
        }
        return refresh;
    }

    /**
     * Recomputes the combined progress and message from all stored jobs and pushes them to the
     * bar; the job named by name wins the message when several jobs carry one.
     */
    private void refresh(String name) {
        int progress = -1;
        String mm = null;
        boolean painted = true;
        if (!progressMap.isEmpty()) {
            double ignoreSum = 0;
            ParamEntry entry = null;
            double doneSum = 0;
            double totalSum = 0;
            long experationMillis = 0;
            double minMax = 0;
            double eta = 0;
            List items = null;
            double doneCalc = 0;
            boolean counting = false;
            boolean editing = false;
            long now = System.currentTimeMillis();
            for (Object item : progressMap.values()) {
                entry = (ParamEntry) item;
                experationMillis = entry.stamp;
                ignoreSum = now - entry.startStamp;
                // Unfinished jobs idle under 5 minutes are counted, those idle 5 to 10 minutes are
                // kept but skipped, and all other entries go to the else branch.
                if (entry.minimum < entry.maximum - ULP_TOLERANCE && ignoreSum < 600000.0) {
                	if (ignoreSum < 300000.0) {
                    	editing = true;
                        doneSum += Math.max(0, entry.minimum);
                        totalSum += Math.max(0, entry.maximum);
                        if (entry.maximum > ULP_TOLERANCE) {
                            minMax += (double) entry.minimum / (double) entry.maximum;
                            doneCalc += 1;
                        }
                        if (entry.minimum > ULP_TOLERANCE && entry.stamp > 0) {
                            // Milliseconds per unit done times the total gives an estimated run
                            // time; below, only whether the sum is positive is used.
                            double ms = (double) (now - entry.stamp) / (double) entry.minimum;
                            eta += (ms * entry.maximum);
                            experationMillis = entry.stamp; 
                        }
                        if ((mm == null || mm.length() <= 0 || entry.name.equals(name)) && entry.value != null && entry.value.length() > 0) {
                            mm = entry.value;
                        }
                	}
                } else {
                	// A finished job counts for 500 ms after its end time while partialOffset
                	// falls from 1 to 0: at 250 ms it is 0.5, so the job adds sqrt(0.5), about
                	// 0.71, of its total to both sums.
                	if (entry.endStamp > 0 && now < entry.endStamp + 500.0 && ignoreSum < 600000.0) {
                		counting = true;
                        double partialOffset = Math.min(Math.max(0, 1 + (entry.endStamp - now) / 500.0), 1);
                        double partialDone = Math.sqrt(partialOffset) * Math.max(0, entry.maximum);
                        doneSum += partialDone;
                        totalSum += partialDone;
                        minMax += 1;
                        doneCalc += 1;
                        eta += ((entry.endStamp - entry.stamp) * partialOffset);
                	} else {
                        if (items == null) {
                            items = new ArrayList();
                        }
                        items.add(entry.name);
                	}
                }
            }
            if (items != null && !items.isEmpty()) {
            	for (Object item : items) {
                    progressMap.remove(item);
            	}
            }
            // With an estimate, progress is the mean per-job fraction; without one, that mean is
            // averaged with the summed ratio, so jobs at 50/100 and 1/10 give 0.5*(0.3+51/110),
            // about 0.382, which is 381818.
            if (eta > ULP_TOLERANCE) {
                progress = (int) MathUtil.round(getMaximum() * minMax / doneCalc);
            } else if (doneCalc > ULP_TOLERANCE && totalSum > ULP_TOLERANCE) {
                progress = (int) MathUtil.round(getMaximum() * 0.5 * (minMax / doneCalc + doneSum / totalSum));
            } else if (doneCalc > ULP_TOLERANCE) {
                progress = (int) MathUtil.round(getMaximum() * minMax / doneCalc);
            } else if (totalSum > ULP_TOLERANCE) {
                progress = (int) MathUtil.round(getMaximum() * doneSum / totalSum);
            }
            // Only fading jobs remain, so another throttled refresh is queued to keep the fade
            // moving until those entries expire and are removed.
            if (counting && !editing) {
                // keep refreshing while finished entries fade out
                final Runnable delayRunner = () -> {
                    TaskRunner.throttle(1.0, 1.0, 500);
                    refresh(null);
                };
                new StringBuilder("M3ProgressBar.countdown_").append(now);
                TaskRunner.executeTracked(delayRunner);
            }
        }
        if (progressMap.isEmpty()) {
            progress = 0;
            mm = Project.getInstance().getName();
            painted = false;
        }
        Runnable runner = new ProgressBarUpdateTask(this, progress, mm, painted);
        // Runs at once on the event thread and is queued onto it otherwise, because Swing
        // components must be changed there.
        if (SwingUtilities.isEventDispatchThread()) {
            runner.run();
        } else {
            SwingUtilities.invokeLater(runner);
        }
    }

	/**
	 * Keyed by job name, and concurrent because accept and queued refreshes may read and change it
	 * from different threads.
	 */
	private Map progressMap = null;
}
