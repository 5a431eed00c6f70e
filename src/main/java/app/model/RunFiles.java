package app.model;

import app.curve2.AppLog;
import app.curve2.LasUtils;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This is a reference class to contain the temporary file locations for an
 * optimization run. A shared job counter keeps the file names of each
 * instance distinct, so several runs can use their own files at the same time.
 *
 */
public final class RunFiles {

	// concurrent multi-core as well safety
	private static final AtomicInteger jobCounter = new AtomicInteger();

	public File jobFile = null;					// M3_Job
	public File dataFile = null;
	public File diagFile = null;
	public File progFile = null;
	public File resultFile = null;

	public RunFiles(final int mdlNumber, final String keyVal) {

		try {
			// job counter is closure against multiple use of same files
			final int jobNumber = RunFiles.jobCounter.incrementAndGet();

			this.jobFile = LasUtils.tempFileFor("m3_job." + keyVal + "." + mdlNumber
														+ "." + jobNumber + ".txt") ;
			this.dataFile = LasUtils.tempFileFor("m3_data." + keyVal + "." + mdlNumber +
														"." + jobNumber + ".txt") ;
			this.diagFile = LasUtils.tempFileFor("m3_diag." + keyVal + "." + mdlNumber +
														"." + jobNumber + ".txt") ;
			this.progFile = LasUtils.tempFileFor("m3_prog." + keyVal + "." + mdlNumber +
														"." + jobNumber + ".txt") ;
			this.resultFile = LasUtils.tempFileFor("m3_rslt." + keyVal + "." + mdlNumber +
														"." + jobNumber + ".txt") ;
		} catch (Exception ex) {
			// log it
			AppLog.logException("d^B+CLd+Oy:\\d'U[WPg2", ex);
		}
	}
}
