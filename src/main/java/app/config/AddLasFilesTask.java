/*
 * Merges the chosen LAS files into the wells through WellMerger, meant to run off the calling
 * thread. Only when the merge reports a change does it resync the project, mark the panel
 * unapplied and refresh its well table.
 */
package app.config;

import java.io.File;

import app.curve.Project;
import app.curve2.AppLog;
import app.curve2.WellMerger;

/**
 * Background task for adding LAS files to the project.
 */
final class AddLasFilesTask implements Runnable {
    private LasWellSelectPanel panel = null;
    private File[] files = null;

	public AddLasFilesTask(LasWellSelectPanel panel, File[] files) 
	{
		super();
		this.panel = panel;
		this.files = files;
	}

    @Override
    public final void run() 
    {
        try {
            if (files != null && files.length > 0 )
            {
                boolean modified = false;
                if ( files != null && files.length > 0) 
                {                    
                modified |= WellMerger.addLasFiles(files, true);
                    
                    // A null or empty file array, or a merge that changes nothing, leaves the
                    // panel untouched.
                    if (modified) {
                        Project.getInstance().syncLasWells();
                        panel.setApplied(false);
                        panel.wellModel.fireTableDataChanged();
                    }
                }
            }
        } catch(Exception ex) {
        	// Failures are logged and not rethrown.
        	AppLog.logException("NH)n+#-gjDb%fgO)j+P<,wL1r[|GH}!Z.R|=_{",ex);
        }
    }
}
