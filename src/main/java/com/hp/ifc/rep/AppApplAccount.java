package com.hp.ifc.rep;

import com.hp.ifc.sys.AppORB;

/**
 * A server account of the user: the server's address, the logon name and the name the user knows
 * it by, kept as a sub-group of AppSettings.getCUAccounts(). The password is held for the run only
 * and never written to the settings file.
 */
public class AppApplAccount
{
    /**
     * Property names in the settings file; renaming one orphans the stored accounts.
     */
    static final String FRIENDLY_NAME = "Account Name";
    static final String SERVER = "SD Server";
    static final String LOGON_NAME = "Logon Name";
    static final String LAST_SERVER = "Last Connected Server";

    private String subkeyName;
    private String friendlyName;
    private String applServer;
    private String applAccountName;
    private String applPassword;
    private String lastConnectedToServer;

    /** A new account, stored under a new sub-group when saved. */
    public AppApplAccount()
    {
    }

    /** The stored account of that sub-group name. */
    public AppApplAccount(String subkeyName)
    {
        this.subkeyName = subkeyName;
        AppSettingsGroup g = AppSettings.getCUAccounts().getSubGroup(subkeyName, true);
        friendlyName = g.getProperty(FRIENDLY_NAME);
        applServer = g.getProperty(SERVER);
        applAccountName = g.getProperty(LOGON_NAME);
        lastConnectedToServer = g.getProperty(LAST_SERVER);
    }

    /** The account the settings name as default, or null when there is none. */
    public static AppApplAccount getDefaultApplAccount()
    {
        AppSettingsGroup accounts = AppSettings.getCUAccounts();
        String name = accounts.getProperty("default");
        // A default that names a removed group gives null rather than an empty account.
        if (name == null || accounts.getSubGroup(name) == null)
            return null;
        return new AppApplAccount(name);
    }

    /** Writes the account to the settings file; the first account saved becomes the default. */
    public void save()
    {
        AppSettingsGroup accounts = AppSettings.getCUAccounts();
        if (subkeyName == null) {
            // Starts at count + 1 and skips taken names. With Account1 and Account3 stored (count
            // 2), Account3 is taken, so the new name is Account4.
            int n = accounts.getSubGroupCount() + 1;
            while (accounts.getSubGroup("Account" + n) != null)
                n++;
            subkeyName = "Account" + n;
        }
        // Records the address currently in use; with none, the stored one stays.
        if (AppORB.getDefaultServerAddress() != null)
            lastConnectedToServer = AppORB.getDefaultServerAddress();
        // From here on the same sub-group is reused by every later save.
        AppSettingsGroup g = accounts.getSubGroup(subkeyName, true);
        put(g, FRIENDLY_NAME, friendlyName);
        put(g, SERVER, applServer);
        put(g, LOGON_NAME, applAccountName);
        put(g, LAST_SERVER, lastConnectedToServer);
        String dflt = accounts.getProperty("default");
        // The account also becomes the default when the stored default names a removed group.
        if (dflt == null || accounts.getSubGroup(dflt) == null)
            accounts.setProperty("default", subkeyName);
        accounts.save();
    }

    private static void put(AppSettingsGroup g, String key, String value)
    {
        if (value != null)
            g.setProperty(key, value);
    }

    /** The settings sub-group name, null until a new account is saved. */
    public String getSubkeyName()
    {
        return subkeyName;
    }

    public String getFriendlyName()
    {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName)
    {
        this.friendlyName = friendlyName;
    }

    /** The server's address, host[:port]. */
    public String getApplServer()
    {
        return applServer;
    }

    public void setApplServer(String applServer)
    {
        this.applServer = applServer;
    }

    public String getApplAccountName()
    {
        return applAccountName;
    }

    public void setApplAccountName(String applAccountName)
    {
        this.applAccountName = applAccountName;
    }

    /** The password given in this run, or null: then the user must log on. */
    public String getApplPassword()
    {
        return applPassword;
    }

    public void setApplPassword(String applPassword)
    {
        this.applPassword = applPassword;
    }

    /** The address of the server this account last reached. */
    public String getLastConnectedToServer()
    {
        // An account never connected reports its configured server.
        return lastConnectedToServer != null ? lastConnectedToServer : applServer;
    }

    /** True when the server's database keeps long texts without a byte limit, as the stand-in's memory store does. */
    public boolean isVarchar4KToClob()
    {
        return true;
    }

    /** The server database's character set type (3 would count text limits in UTF-8 bytes); 0 for the stand-in. */
    public int getCharacterSetTypeDatabase()
    {
        return 0;
    }
}
