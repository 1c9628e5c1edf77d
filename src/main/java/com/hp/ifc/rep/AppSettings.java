package com.hp.ifc.rep;

import java.io.File;

/**
 * The user settings file: folders, server accounts and what dialogs keep between runs. The host
 * (AppPureJavaClient) names the file at start.
 */
public class AppSettings
{
    /** The whole user settings file. */
    public static final AppSettingsGroup USER_SETTINGS = new AppSettingsGroup("UserSettings", null);

    protected AppSettings()
    {
    }

    /** Names the user settings file and reads it. */
    public static void setUserSettingsFile(String path)
    {
        USER_SETTINGS.setFile(new File(path));
    }

    public static String getUserSettingsFile()
    {
        File f = USER_SETTINGS.getFile();
        return f == null ? null : f.getPath();
    }

    /** The server accounts of the current user, one sub-group each; "default" names the default. */
    public static AppSettingsGroup getCUAccounts()
    {
        return USER_SETTINGS.getSubGroup("Accounts", true);
    }

    /** The installation folder, ending in a separator. */
    public static String getRootFolder()
    {
        // Without ProductInstallDir this falls back to the working directory; folder() then adds
        // the separator, e.g. "/opt/app" becomes "/opt/app/".
        return folder(USER_SETTINGS.getProperty("ProductInstallDir", System.getProperty("user.dir")));
    }

    /** The folder of the user's data (logs, caches), ending in a separator: by default the settings file's. */
    public static String getUserFolder()
    {
        File f = USER_SETTINGS.getFile();
        // The absolute form is needed because a bare name such as "user.xml" has no parent of its
        // own; its folder is then the working directory.
        String dflt = f != null && f.getAbsoluteFile().getParent() != null
            ? f.getAbsoluteFile().getParent() : System.getProperty("user.dir");
        return folder(USER_SETTINGS.getProperty("ProductDataDir", dflt));
    }

    private static String folder(String path)
    {
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}
