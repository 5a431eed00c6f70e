package app.coordinator;

import java.util.TimerTask;

/**
	Runs the verification method on the license manager and refreshes
	the main frame's license state when verification fails. This class
	is instantiated and scheduled at the license manager.
*/
final class LicenseVerifyTask extends TimerTask 
	{
	/** Host coordinator. */
	private MainApp app = null;

    /** Instantiate with host coordinator reference. */
	LicenseVerifyTask(MainApp coord)
		{
		app = coord;
		}

	@Override
	public final void run()
		{
		try	{
			boolean verifyFailed;
			if (verifyFailed = !app.licenseManager.verify())
				app.getMainFrame().applyLicenseState();
			}
		catch (Throwable tx)
			{ System.out.println("M3App x I"); tx.printStackTrace(); }
		}
	}
//--------------------------------------------------------------------------------

/* End of file LicenseVerifyTask.java */
