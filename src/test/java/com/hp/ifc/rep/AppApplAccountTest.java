/*
 * Saves an account to a fresh user settings file and reads it back as the default account,
 * checking which fields come back. The settings file is set again with the same path before
 * reading, so the values are read as stored for that path.
 */
package com.hp.ifc.rep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppApplAccountTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void accountSavedAndReadBack() throws Exception
    {
        // The path names a data subfolder that does not yet exist in the fresh temporary folder.
        String file = new File(folder.getRoot(), "data/user_settings.xml").getPath();
        AppSettings.setUserSettingsFile(file);
        // A fresh settings file has no default account.
        assertNull(AppApplAccount.getDefaultApplAccount());

        AppApplAccount account = new AppApplAccount();
        account.setFriendlyName("Local server");
        account.setApplServer("localhost:7437");
        account.setApplAccountName("admin");
        account.setApplPassword("secret");
        account.save();

        AppSettings.setUserSettingsFile(file);
        AppApplAccount read = AppApplAccount.getDefaultApplAccount();
        assertEquals(account.getSubkeyName(), read.getSubkeyName());
        assertEquals("Local server", read.getFriendlyName());
        assertEquals("localhost:7437", read.getApplServer());
        assertEquals("admin", read.getApplAccountName());
        // The password was set before saving but reads back as null, so the test expects it not to
        // be kept in the settings.
        assertNull(read.getApplPassword());
        // The friendly name is stored as the Account Name property of the account's subgroup,
        // which is keyed by its subkey name.
        assertEquals("Local server", AppSettings.getCUAccounts().getSubGroup(read.getSubkeyName()).getProperty("Account Name"));
    }
}
