package app.coordinator;

import app.ini.IniFile;

import java.io.File;
import java.io.FilenameFilter;

/**
	A class used for filtering a directory listing from a coordinator to produce only
	those files written by that coordinator.
*/
final class SessionFileFilter
		implements FilenameFilter
		{
		/** The instance ID marker that session file names contain. */
		private String filterPrefix = null;

		/** The host coordinator. */
		private MainApp app = null;

		/**
			Constructor inits filter prefix based on coordinator instance ID.
		*/
		public SessionFileFilter(MainApp coord)
			{
			app = coord;
			filterPrefix = null;
			filterPrefix = "." + coord.instanceId.toLowerCase() + ".";
			}

		/** 
			Implementation from FilenameFilter. 
		*/
		@Override
		public final boolean accept(File dir, String filename)
			{
			try	{
				String fname;
				if (( fname = IniFile.trimOrDefault(filename, "").toLowerCase()).length() < 17)
					return false;
				else if (!fname.startsWith("m3_") || !fname.endsWith(".txt"))
					return false;
				else if (fname.indexOf(filterPrefix) > 3)
					return true;
				}
			catch (Exception ex)
				{ /* intentional */ }
			return false;
			}
		}
//--------------------------------------------------------------------------------

/* End of file SessionFileFilter.java */
