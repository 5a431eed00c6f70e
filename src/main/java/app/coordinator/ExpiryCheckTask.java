package app.coordinator;

import java.time.Instant;
import java.util.TimerTask;

/**
	Timer task that refreshes the main frame's license state once the
	license of the product has expired.
*/
final class ExpiryCheckTask extends TimerTask
	{
	/** Host coordinator. */
	private MainApp app = null;

    /** Instantiate with host coordinator reference. */
	ExpiryCheckTask(MainApp coord)
		{
		super();
		app = coord;
		}

	@Override
	public final void run()
		{
		try	{
			Instant instant;
			if ((instant = app.licenseManager.expiryFor(MainApp.getProduct())) != null)
				{
				long duration_ms = instant.toEpochMilli() - System.currentTimeMillis();
				long duration_d = (duration_ms / 86400_000L);
				if (duration_d < 0L)
					app.getMainFrame().applyLicenseState();
				}
			}
		catch (Exception ex)
			{ System.out.println("M3App x J"); ex.printStackTrace(); }
		}
	}
//--------------------------------------------------------------------------------

/* End of file ExpiryCheckTask.java */
