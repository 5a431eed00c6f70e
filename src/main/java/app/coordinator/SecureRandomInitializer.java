package app.coordinator;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Set;

/**
	A runnable to do the SecureRandom instantiation on a background
	thread. The coordinator passes this to TaskRunner.
*/
final class SecureRandomInitializer implements Runnable
	{
    /** Host coordinator. */
	private MainApp app = null;

	SecureRandomInitializer(MainApp coord)
		{
		app = coord;
		}

    @Override
	public final void run()
		{
		// Try the strong SecureRandom first.
		try	{
			app.secureRandom = SecureRandom.getInstanceStrong();
			}
		catch (NoSuchAlgorithmException nsax)
			{ /* intentional */ }
		// Now get any secure random not set.
		if (app.secureRandom == null)
			{ // We did not succeed in instantiating a strong SecureRandom. We'll try again with all of the other types...
			Set<String> secureTypes;
			if ((secureTypes = Security.getAlgorithms("SecureRandom")) != null)
				// Try the SecureRandom algorithms available on the platform until one works.
				for (String type : secureTypes)
					{
					try	{ app.secureRandom = SecureRandom.getInstance(type); }
					catch (NoSuchAlgorithmException nsax)
						{ /* intentional */ }
					if (app.secureRandom != null)
						break;
					}
			}
		}
	}
//--------------------------------------------------------------------------------

/* End of file SecureRandomInitializer.java */
