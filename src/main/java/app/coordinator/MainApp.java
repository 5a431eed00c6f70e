package app.coordinator;

import app.curve.Project;
import app.curve2.LasUtils;
import app.curve2.TaskRunner;
import app.icon.ScalableWindow;
import app.icon.WindowRegistry;
import app.ini.IniFile;
import app.layout.ValueStore;
import app.layout.WindowLayoutStore;
import app.license.License;
import app.license.LicenseStore;
import app.license2.Feature;
import app.license2.Level;
import app.memory.MemoryMonitorThread;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

//--------------------------------------------------------------------------------
//--------------------------------------------------------------------------------
/**
 * The single, global iMin3 application instance.
 */
public final class MainApp extends WindowRegistry implements ModulusKeys
	{
    private static final Feature productId = new Feature("iMineralysis_3.5_Base_Functionality");
    private static volatile MainApp instance = null;
    private volatile boolean isScheduling = false;

    SecureRandom secureRandom = null;
    LicenseStore licenseManager = null;
    private File[] directories = null;
    private MainFrame mainFrame = null;
    private WindowLayoutStore settings = null;
    private File appDir = null;

    /**
     * Identifies this run of the application, built from the object hash code
	 * and the start time. It is used in the names of temporary files.
     */
    String instanceId = null;

    /**
    	The settingsExisted flag is true if the settings file already existed when it was opened.
    */
    private boolean settingsExisted = false;

    /** The welcomeShown flag is true if the welcome hint was shown. */
    private boolean welcomeShown = false;

	/** Get the singleton, global instance of MainApp. */
	public static MainApp getInstance()
		{
		if (instance == null)
			instance = new MainApp();
		return instance;
		}

	/** Get the productId of the product. */
	public static Feature getProduct()
		{
		return productId;
		}

	/** Get the instance ID of the singleton instance. */
	public static String getID()
		{ return getInstance().instanceId;	}

	/** Get the version of the MainApp object, as a formatted string. */
	public static final String getVersion()
		{
		return "3.6.0.9";
		}

	/** Get the support e-mail address. */
	public static final String getSupportEmail()
		{
		return "support@software-vendor.example";
		}

	/** Get the status of the license currently in effect. */
	public static final String getLicenseStatus()
		{
		MainApp mm = getInstance();
		License lic = (License)mm.licenseManager.licenseFor(productId);
		if (lic == null)
			if (getInstance().getMainFrame() == null)
				return "(none)";
			else
				 return getInstance().getMainFrame().getString("t05_Val_StatusNone");
		else
			return lic.getStatus();
		}

	/** Get the expiration time of the license currently in effect, or -1 if no license. */
	public static final long getExpiryMillis()
		{
		MainApp mm = getInstance();
		Instant instant = mm.licenseManager.expiryFor(productId);
		if (instant == null)
			return -1;
		else
			return instant.toEpochMilli();
		}

	/** Return true if the application is running and usable. */
	public static final boolean isRunning()
		{
		if (instance != null)
			{
			boolean running = instance.isScheduling;
			if (instance.mainFrame != null && instance.mainFrame.isShowing() && instance.licenseManager != null)
				return true;
			}
		return false;
		}

	/**
     * Creates a new instance of MainApp with default values.
     */
    protected MainApp()
		{
		super(true);

		// Obtain the secure random on a background task.
		TaskRunner.executeTracked(new SecureRandomInitializer(this));
		
		// Initialize the preferences object early.
		Preferences.userRoot();

		// Status of settings file.
		settingsExisted = false;
		
		// The instanceId is used in temporary file names.
		instanceId = "" + ( this.hashCode()%1000 ) + "_" + ( (System.currentTimeMillis())%1000L );

		// Activate the info coordinator.
		InfoCoordinator.setActive(true);

		// Create the Project instance.
		Project.getInstance();
		}

    /**
		Initializes the coordinator. Loads the settings and directories, the licenses,
		creates and shows the main frame and starts the background tasks.
	*/
	public final void initialize()
		{
		// Load early settings from the coordinator settings file.
		try	{
			settingsExisted = false;
			String path = "iMineralysis\\imin3_settings.ini";
			IniFile iniFile = new IniFile(path);

			boolean ex = iniFile.getExisted();
			settingsExisted = ex;
			
			settings = new WindowLayoutStore(iniFile);
			settings.reload();

			appDir = new File(iniFile.getPath()).getParentFile();

			// Fifteen notable directories, indexed by slot.
			directories = new File[15];
			loadDirectory(settings, "Project", 0);
			loadDirectory(settings, "LAS", 1);
			loadDirectory(settings, "Tops", 2);
			loadDirectory(settings, "Alias", 3);
			loadDirectory(settings, "Model", 4);
			loadDirectory(settings, "Wavelet", 5);
			loadDirectory(settings, "Image", 6);
			loadDirectory(settings, "Import", 7);
			loadDirectory(settings, "Export", 8);
			loadDirectory(settings, "Error", 9);
			loadDirectory(settings, "License", 14);

			loadDirectory(settings, "Document", 13);

			// 10 Working directory, not loaded from settings
			directories[10] = MainApp.getWorkingDirectory();

			// 11 Temporary directory, not loaded from settings
			directories[11] = MainApp.getTempDirectory();

			// 12 Home directory, not loaded from settings
			directories[12] = MainApp.getHomeDirectory();

			// Load 13 Document from the preferences.
			if (directories[13] == null)
				loadDirectoryFromPrefs(13, "Documents", "Document", "DocInstDir" );

			// Load 0 Project data prefs.
			if (directories[0] == null)
				loadDirectoryFromPrefs(0, "Projects", "Project");

			// Load 1 LAS directory prefs.
			if (directories[1] == null)
				loadDirectoryFromPrefs(1, "LAS", "Projects");

			// Load 2 Tops directory prefs.
			if (directories[2] == null)
				loadDirectoryFromPrefs(2, "Tops", "Projects");

			// Load 4 Model directory prefs.
			if (directories[4] == null)
				loadDirectoryFromPrefs(4, "Models", "Model");

			// Default 14 the license directory to the application directory.
			if (directories[14] == null)
					directories[14] = appDir;
			}
		catch (Exception ex)
			{ System.out.println("M3App x 1"); ex.printStackTrace(); }

		
		boolean subscription = (System.currentTimeMillis() > (8640_0000L + System.currentTimeMillis()));
		if (subscription)
			{
			TaskRunner.yieldOccasionally(1.0);
			return;
			}

		try	{
			// Set up the license manager and load the license file.
			Path licFile = new File(appDir, "imin3_licenses.txt").toPath();
			licenseManager = new LicenseStore(licFile);
			licenseManager.load();
			licenseManager.schedule(new LicenseVerifyTask(this), 30_700L, 1_700_300L);
			}
		catch (Exception ex)
			{ ex.printStackTrace(); }

		/*
			Create and show the main coordinator frame.
		*/
		try	{
		    EventQueue.invokeAndWait(() ->
		   		{
				mainFrame = new MainFrame();
				if (mainFrame.getTitle() == null || mainFrame.getTitle().trim().length() != 20)
					{
					mainFrame.dispose();
					mainFrame = null;

					TaskRunner.yieldOccasionally(1.0);
					return;
					}
				settings.restoreState();
				mainFrame.setVisible(true);
				mainFrame.applyLicenseState();
		        });
			}
		catch (InterruptedException iex)
			{ System.out.println("M3App x 2"); iex.printStackTrace(); System.exit(0); }
		catch (InvocationTargetException itx)
			{ System.out.println("M3App x 3"); itx.printStackTrace(); System.exit(0); }


		// Just after the coordinator starts is a good time to show the welcome.
		showWelcomeHint();

		// Schedule the periodic license expiry check.
		licenseManager.schedule(new ExpiryCheckTask(this), 10_700L, 2_500_300L);

		cache = new MemoryMonitorThread();
		cache.start();

		TaskRunner.executeTracked(() ->
			{
			int retVal;

			try {
				Process process = Runtime.getRuntime().exec("imineralysis3.exe test");
				int countDown = 120;	// wait about 500ms x 120 = 60 seconds maximum for process. 
				while (countDown > 0 && process.isAlive())
					{ 
					try {
						Thread.sleep(500L);	// sleep for 500 millis
						countDown--;
						}
					catch (InterruptedException iex)
						{ break; }
					}
				retVal = process.exitValue();
				}
			catch (SecurityException sx)
				{ retVal = -2; }
			catch (IOException ioex)
				{ retVal = -3; }
			catch (IllegalStateException isx)
				{ retVal = -4; }

	        if (retVal != 348)
	        	{
	        	getMainFrame().showMessageDialog
	        		(getMainFrame(), 
					getMainFrame().getSingleLine("warn_Msg_ExeFail", "" + retVal),
	                getMainFrame().getString("warn_Ttl_ExeFail"),
					JOptionPane.WARNING_MESSAGE);
	        	}
			});
		}

	/** Loads the directory stored under the given key of the "Directory" section into the given slot. */
	private void loadDirectory(ValueStore store, String key, int index)
		{
		try	{
			String path;
			File dir;
			if ((path = store.getValue("Directory", key)) != null && path.length() > 0)
				{
				// A stored path exists. Does a directory under this path exist?
				if ((dir = new File(path)).isDirectory())
					directories[index] = dir;
				}
			}
		catch (Exception ex)
			{ System.out.println("M3App x 4"); ex.printStackTrace(); }
		}

	private void loadDirectoryFromPrefs(int index, String... keyarray)
		{
		if (index < 0 || index >= directories.length || directories[index] != null || keyarray.length <= 0)
			// Invalid index value, or nothing to do.
			return;

		Preferences prefs = Preferences.userRoot().node("/Imineralysis");

		String dash = "(-)";
		File dir;
		for (String key : keyarray)
			{
			try	{
				// All values are in the preferences node "/Imineralysis".
				String path = prefs.get(key, dash);
				if (dash.equals(path))
					// Key does not exist.
					continue;
				if ((dir = new File(path)).isDirectory())
					{
					directories[index] = dir;
					return;
					}
				}
			catch (Exception ex)
				{ System.out.println("M3App x 5"); ex.printStackTrace(); }
			}
		// No valid directory was loaded. Leave the value null; getDirectory() falls back
		// to another slot.
		}

	/** 
		Shows the welcome hint if that hasn't been shown previously.
	*/
	public final void showWelcomeHint()
		{
		// If no license, don't show this welcome.
		if (licenseManager == null || !hasValidLicense())
			return;
		else if (getMainFrame() == null || !getMainFrame().isShowing())
			return;
		else if ("shown".equalsIgnoreCase(
				getSetting("Settings", "Welcome_Hint")))
			return;
		else
			{
			welcomeShown = true;

			String icon = getMainFrame().findLocalizedResource("t04_Btn_Hints_Disable_icon").toString();
			String location = getMainFrame().getString("g0_Grp_System_text");
			String tablocation = getMainFrame().getString("t04_Tab_Settings_text");

			// We do show it -- here, now.
			getMainFrame().showMessageDialog
	        		(getMainFrame(), getMainFrame().getSingleLine("note_Msg_WelcomeHint", icon, location, tablocation),
	                getMainFrame().getString("note_Ttl_WelcomeHint"),
					JOptionPane.INFORMATION_MESSAGE);

			// Writes setting.ini "shown".
			setSetting("Settings", "Welcome_Hint", "shown");
			}
		}



	/**
		Replaces the main frame with a new one, restoring the selected group and tab.
	*/
	public final void restart()
		{
		String g = mainFrame == null ? null : mainFrame.selectedGroupName();
		String t = mainFrame == null ? null : mainFrame.selectedTabName();
						
		if (mainFrame != null)
			{
			final MainFrame mainFrame = this.mainFrame;
			unregister(mainFrame);
			TaskRunner.runSafely(() ->
				{
				mainFrame.setVisible(false);
				mainFrame.dispose();
				}, "M3App.restart.old", true, true);
			this.mainFrame = null;
			System.gc();
			}

		TaskRunner.runSafely(() -> 
			{
			mainFrame = new MainFrame();

			if (mainFrame.getTitle() == null || mainFrame.getTitle().trim().length() != 20)
				{
				mainFrame.dispose();
				mainFrame = null;
				TaskRunner.yieldOccasionally(1.0);
				return;
				}
			settings.restoreState();
			mainFrame.setVisible(true);
			mainFrame.applyLicenseState();
			mainFrame.showGroupOrTab(g, t);
			}, "M3App.restart.new", true, true);

		Project.getInstance().getBroadcastData();
		}

	/**
		Returns the current time in milliseconds as a double.
	*/
	public static double currentTime()
		{
		return (double)System.currentTimeMillis();
		}

	/**
		Returns the current time in milliseconds as a double.
	*/
	public static double currentMillis()
		{
		return (double)System.currentTimeMillis();
		}

	/**
		Return the global SecureRandom object, or null if none has been obtained yet.
	*/
	public final SecureRandom getSecureRandom()
		{
		return secureRandom;
		}

	/** Get the main application frame window. */
	public final MainFrame getMainFrame()
		{
		return (MainFrame)findFrame("M3AppFrame");
		}

	/** Clears the main frame's error pulse once the messages were cleared. */
	public final void onMessagesCleared()
		{
		if (getMainFrame() != null)
			getMainFrame().glassPane.repaint();
		}

	/** Get the main application settings list. */
	public static WindowLayoutStore getSettings()
		{
		return getInstance().settings;
		}

	/** Get a setting value in the main application. */
	public static String getSetting(String section, String name)
		{
		return getInstance().settings.getValue(section, name);
		}

	/** Get a setting value in the main application, or return the specified default if not found. */
	public static String getSettingOrDefault(String section, String name, String dflt)
		{
		return getInstance().settings.findValue(section, name, dflt);
		}

	/** 
		Set a setting value in the main application and save the settings.
	*/
	public static void setSetting(String section, String name, String value)
		{
		getInstance().settings.setValue(section, name, value);
		getInstance().settings.saveState();
		}

	/**
		Returns the directory at the given slot if it exists, else the next existing directory
		among the other slots, else ".".
	*/
	public final File getDirectory(final int which)
		{
		int dirnum = Math.min(Math.max(0,  which),  14);

		if (directories[dirnum] == null || !directories[dirnum].isDirectory())
			{
			for (int i=1; i<directories.length; i++)
				{
				int idx = (i + dirnum)%directories.length;
				if (directories[idx] != null && directories[idx].isDirectory())
					return directories[idx];
				}
			return new File(".");
			}
		return directories[dirnum];
		}

	/**
		Sets the directory corresponding to the value at index 'which'.
	*/
	public final void setDirectory(final int which, final File dir)
		{
		int dirnum = Math.min(Math.max(0,  which),  14);

		directories[dirnum] = dir;

		try	{
			settings.setValue("Directory", "Project", directories[ 0] == null ? "" : directories[ 0].getPath());
			settings.setValue("Directory", "LAS",     directories[ 1] == null ? "" : directories[ 1].getPath());
			settings.setValue("Directory", "Tops",    directories[ 2] == null ? "" : directories[ 2].getPath());
			settings.setValue("Directory", "Alias",   directories[ 3] == null ? "" : directories[ 3].getPath());
			settings.setValue("Directory", "Model",   directories[ 4] == null ? "" : directories[ 4].getPath());
			settings.setValue("Directory", "Wavelet", directories[ 5] == null ? "" : directories[ 5].getPath());
			settings.setValue("Directory", "Image",   directories[ 6] == null ? "" : directories[ 6].getPath());
			settings.setValue("Directory", "Import",  directories[ 7] == null ? "" : directories[ 7].getPath());
			settings.setValue("Directory", "Export",  directories[ 8] == null ? "" : directories[ 8].getPath());
			settings.setValue("Directory", "Error",   directories[ 9] == null ? "" : directories[ 9].getPath());
			settings.setValue("Directory", "Document",directories[13] == null ? "" : directories[13].getPath());
			settings.setValue("Directory", "License", directories[14] == null ? "" : directories[14].getPath());
			settings.setValue("Directory", "Working", directories[10] == null ? "" : directories[10].getPath());
			settings.setValue("Directory", "Temp",    directories[11] == null ? "" : directories[11].getPath());
			settings.setValue("Directory", "Home",    directories[12] == null ? "" : directories[12].getPath());
			settings.saveState();
			}
		catch (Exception ex)
			{ System.out.println("M3App x C"); ex.printStackTrace(); }
		}

	/**
		Returns the user's home directory, or '.' as a default.
	*/
	private static File getHomeDirectory()
		{
        File dir = new File(".");
		try	{
			String d = System.getProperty("user.home", ".");
			dir = new File(d);
			}
		catch (Exception ex)
			{ System.out.println("M3App x D"); ex.printStackTrace(); }
		return dir;
		}


	/**
		Returns the temporary file directory, or '.' as a default.
	*/
	private static File getTempDirectory()
		{
        File dir = new File(".");
		try	{
			String d = System.getProperty("java.io.tmpdir", ".");
			dir = new File(d);
			}
		catch (Exception ex)
			{ System.out.println("M3App x E"); ex.printStackTrace(); }
		return dir;
		}

	/**
		Returns the user's working directory, or '.' as a default.
	*/
	private static File getWorkingDirectory()
		{
        File dir = new File(".");
		try	{
			String d = System.getProperty("user.dir", ".");
			dir = new File(d);
			}
		catch (Exception ex)
			{ System.out.println("M3App x F"); ex.printStackTrace(); }
		return dir;
		}

	/** Get the instance of the license manager used to manage all of the licenses. */
	public final LicenseStore getLicenseManager()
		{
		return licenseManager;
		}

	/** Get the license level of the product. */
	public final Level getLicenseType()
		{
		return licenseManager.levelFor(productId);
		}

	public final boolean hasValidLicense()
		{
		Level l = licenseManager.levelFor(productId);
		if (Level.FULL == l || Level.EVAL == l)
			return true;
		return false;
		}

	/** Schedule a one-off license expiry check. */
	public final void scheduleExpiryCheck()
		{
		licenseManager.schedule(new ExpiryCheckTask(this), 1500L);
		}
	
	/**
		Handle a windowClosing event: if the main frame agrees, delete this run's temporary
		files, hide the main frame and pass the event on.
	*/
	@Override
	public final void windowClosing(WindowEvent e)
		{
		boolean canDispose = true;

		try	{
			if (canDispose = getMainFrame().confirmUnsavedChanges())
				{
				// Delete any temporary files created by this instance.
				File temp = this.getDirectory(11);
				File[] files;
				if ((files = temp.listFiles(new SessionFileFilter(this))) != null && files.length > 0)
					{
					for (int i=0; i<files.length; i++)
						LasUtils.deleteFile(files[i]);
					}

				// Hide the main frame immediately, even though disposal might not happen immediately.
				MainApp mainapp = this;
				ScalableWindow frame;
				if ((frame = this.findFrame(mainFrame.getWindowName())) != null)
					frame.setVisible(false);
				}
			}
		catch (Exception ex)
			{ System.out.println("M3App x G"); ex.printStackTrace(); }
		finally
			{
			if (canDispose)
				try { super.windowClosing(e); } catch (Exception x) { /* intentional */ }
			}
		}

	/**
		Saves the settings, disposes all frames and exits when no frames remain shown.
	*/
	@Override
	protected final void disposeAllFrames()
		{
		settings.saveState();

		super.disposeAllFrames();

		if (shownFrames == null || shownFrames.size() <= 0)
			System.exit(0);
		}

	}
//--------------------------------------------------------------------------------

/* End of file MainApp.java */
