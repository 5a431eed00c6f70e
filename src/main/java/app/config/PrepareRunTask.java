/*
 * Prepares a run job in the background and reports staged progress under one run key. It lists the
 * job's files, stores them as curve versions, parses and displays them, builds and annotates the
 * job, and posts its notes. The job becomes the owner panel's pending run only on success, but the
 * prepared event is posted either way.
 */
package app.config;

import java.util.List;

import app.cache.loader.LasCache;
import app.coordinator.InfoCoordinator;
import app.curve.RunResults;
import app.curve2.AppLog;
import app.curve2.Exporter;
import app.curve2.TaskRunner;
import app.memory.MathUtil;

final class PrepareRunTask implements Runnable {
   private RunInputPanel owner;
   private RunResults job = null;
   private String runKey = null;

   public PrepareRunTask(RunInputPanel owner, RunResults job, String runKey) {
      this.owner = owner;
      this.job = job;
      this.runKey = null;
   }

   @Override
   public final void run() {
      // When no key is set, one is built from the current time in milliseconds.
      if (MathUtil.isEmpty(this.runKey)) {
         this.runKey = new StringBuilder("M330a_PrepareRunRunner@").append(System.currentTimeMillis()).toString();
      }

      try {
         AppLog.reportProgress(this.runKey, 5.0);
         TaskRunner.yieldOccasionally(1.0);
         AppLog.reportProgressMessage(this.runKey, "t30a_Prog_Prepare_Listing");
         TaskRunner.yieldOccasionally(1.0);
         // The list is collected once and passed to each later step, so every step works on the
         // same files.
         List files = Exporter.collectFiles(this.job, null);
         this.job.setCurveVersions(files);
         AppLog.reportMessageProgress(this.runKey, "t30a_Prog_Prepare_Parsing", 1.0);
         TaskRunner.throttle(1.0, 1.0, 100);
         LasCache.displayCurves(files, false, null);
         AppLog.reportMessageProgress(this.runKey, "t30a_Prog_Prepare_Data", 2.0);
         TaskRunner.throttle(1.0, 1.0, 100);
         Exporter.buildJob(this.job, files, false, null);
         AppLog.reportMessageProgress(this.runKey, "t30a_Prog_Prepare_Job", 3.0);
         TaskRunner.throttle(1.0, 1.0, 100);
         Exporter.annotate(this.job);
         AppLog.reportMessageProgress(this.runKey, "t30a_Prog_Prepare_Notes", 4.0);
         TaskRunner.throttle(1.0, 1.0, 100);
         InfoCoordinator.postWithPriority("324_Data_Run_Pre_Notes", Exporter.buildNotes(this.job, null), -1, false);
         AppLog.reportMessageProgress(this.runKey, " ", 5.0);
         TaskRunner.throttle(1.0, 1.0, 100);
         // Reached only when no step threw, so a job that failed partway is never stored as
         // pending.
         this.owner.pendingRun = this.job;
      } catch (Exception ex) {
         AppLog.logException("(\"b$d\\fCh6Zz||Y_rbN#gI2?9:q{mDqj\\HuPt5Sw89}RHT~?U", ex);
      }

      // Runs after success or after a logged exception, so the progress key is always finished.
      AppLog.reportFinished(this.runKey);
      TaskRunner.yieldOccasionally(1.0);
      InfoCoordinator.postWithPriority("325_Data_Run_Prepared", this.job, -1, false);
   }
}
