/*
 * Posts each part of the current project to the coordinator in a fixed sequence on a worker
 * thread, reporting progress under one timestamped id, then announces that common curves can be
 * shown and that the project is ready. Whatever fails, the finally block ends the progress report,
 * clears the project's changed flag and sets the ready flag that isReady exposes.
 */
package app.curve;

import app.coordinator.InfoCoordinator;
import app.cuda.Probe;
import app.curve2.AppLog;
import app.curve2.LasUtils;

final class ProjectLoadTask implements Probe, Runnable
{
	private Project			project;
	/**
	 * Volatile so a thread polling isReady sees the write made at the end of run.
	 */
	private volatile boolean	ready;

	ProjectLoadTask(Project project)
	{
		this.project = project;
		this.ready = false;
	}

	public final boolean isReady()
	{
		return this.ready;
	}

	public final void run()
	{
		// The millisecond timestamp keeps ids from runs started at different times distinct.
		String id = "M3Project_MpCoordDataRunner_" + System.currentTimeMillis();

		try
		{
			AppLog.reportProgress(id, 13.0);
			AppLog.reportProgressMessage(id, "mP_Prog_Coord_Displaying");

			// Stage values run from 1 to 11; the overall progress is set to 13.0 at both start and
			// finish.
			loadStage(id, "mP_Prog_Coord_LAS", "101_Loaded_Included_LAS_Wells", 
				project.includedLasWells, 1);
			loadStage(id, "mP_Prog_Coord_Merged", "102_Loaded_Merged_Wells",
				project.mergedWells, 2);
			loadStage(id, "mP_Prog_Coord_Curves", "103_Loaded_Included_Curves",
				project.includedWellCurves, 3);
			loadStage(id, "mP_Prog_Coord_Alias", "104_Loaded_Common_Curves",
				project.curveAliasText, 4);
			loadStage(id, "mP_Prog_Coord_Common", "104_Loaded_Common_Curves",
				project.commonCurves, 5);

			loadStage(id, "mP_Prog_Coord_Sample", "105_Loaded_Selector_Facies",
				project.sampleFilter, 6);
			loadStage(id, "mP_Prog_Coord_Marker", "106_Loaded_Markers",
				project.markers, 7);

			loadStage(id, "mP_Prog_Coord_Config", "107_Loaded_Configurations",
				project, 8);
			loadStage(id, "mP_Prog_Coord_Model", "108_Loaded_Coefficient_Models",
				project.coeffModels, 9);
			// The same coeffModels object is posted again under the versions key.
			loadStage(id, "mP_Prog_Coord_Version", "109_Loaded_Coefficient_Versions",
				project.coeffModels, 10);
			loadStage(id, "mP_Prog_Coord_Layout", "110_Loaded_Optimization_Layout",
				project.layout, 11);

			AppLog.reportMessageProgress(id, "mP_Prog_Coord_Done", 13.0);
			InfoCoordinator.post("500_Display_Common_Curves", Boolean.TRUE);
			InfoCoordinator.postWithPriority("999_Project_Ready",
				Project.getInstance(), -1);
		}
		catch (Exception exc)
		{
			AppLog.logException("vpBxPLHmYs!ExYZ%dk=d?1Uuv[0&2\\|D", exc);
		}
		finally
		{
			AppLog.reportFinished(id);
			project.clearChanged();
			this.ready = true;
		}
	}

	/**
	 * Returns true only if the post and both progress reports complete; failures are logged, and
	 * run ignores the result, so later stages still run.
	 */
	private static boolean loadStage(String id, String statusKey,
					String complKey, Object obj, int progressValue)
	{
		boolean retValue = false;

		try
		{
			// An empty id skips the progress output but still posts the object.
			if (!LasUtils.isEmpty(id))
			{
				AppLog.reportProgressMessage(id, statusKey);
			}
			InfoCoordinator.postWithFlags(complKey, obj, -1, true, true, false);
			if (!LasUtils.isEmpty(id))
			{
				AppLog.reportProgressValue(id, progressValue);
			}
			retValue = true;
		}
		catch (Exception exc)
		{
			AppLog.logException("1+\\3jfb(s.;_3st?~&W~YKo01uJ@Lv7F'(R2H1#{^",
				exc);
		}

		return retValue;
	}
}
