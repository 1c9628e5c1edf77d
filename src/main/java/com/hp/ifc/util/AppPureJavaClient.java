package com.hp.ifc.util;

import com.hp.ifc.io.AppFile;
import com.hp.ifc.rep.AppSettings;

import java.io.File;

/**
 * Host application settings. These application settings are for a pure
 * Java client.
 */
public class AppPureJavaClient extends AppSettings
{
	private static final String fs = AppFile.separator;
	/**
	 * This path is appended to the user's home directory, so it must start with the separator.
	 */
	private static final String APPL_PATH_ROOT = fs +
		"Application Data" + fs + "ExampleVendor" + fs +
		"OpenView" + fs + "Service Desk" + fs + "Client 2008";

	// The name for the user settings file:
	private static final String USER_SETTINGS_FILENAME = "user_settings.xml";

	public static final String REVISION = "$Revision: 2 $";

	/**
	 * Initialize application settings. 
	 */
	public static void initialize()
	{
		try
		{
			// The client's working directory lies under the user's home directory.
			String userDir = System.getProperty("user.home");
			// Without a home directory the settings are placed relative to the working directory.
			if (userDir == null)
			{
				userDir = ".";
			}
			else
			{
				userDir = userDir + APPL_PATH_ROOT;
			}

			// The settings file ends up as the home directory plus the root path, then
			// data/user_settings.xml.
			File dataDir = new File(userDir,"data");
			File settingsFile = new File(dataDir,USER_SETTINGS_FILENAME);

			String settingsFilePath = settingsFile.getPath();
			setUserSettingsFile(settingsFilePath);
		}
		catch (Throwable t)
		{
			// Every failure is logged and swallowed, so the user settings file may be left unset.
			AppLog.log(t);
		}
	}
}
