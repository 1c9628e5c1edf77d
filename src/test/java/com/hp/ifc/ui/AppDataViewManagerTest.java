/*
 * Checks that a view registered as a user's copy takes the place of the system view with the same
 * ID in AppDataViewManager.getView, and that clearing the copy brings the system view back and
 * leaves it reported as a system view.
 */
package com.hp.ifc.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class AppDataViewManagerTest {

    /** A user's own copy of a view is shown instead of the system's until the user clears it. */
    @Test
    public void userCopyWinsUntilCleared() throws Exception {
        File dir = Files.createTempDirectory("views").toFile();
        // Points user settings at a file in a new temporary directory, so any user settings
        // written while registering or clearing the copy land there.
        AppSettings.setUserSettingsFile(new File(dir, "user_settings.xml").getPath());
        AppDataViewManager manager = new AppDataViewManager();
        IAppViewInfo system = new AppTableViewInfo(new AppOID(201L), new AppOID(900009001L), null);
        manager.registerSystemView(system);
        // The clone keeps the system view's ID, which is why getView(system.getID()) can return
        // the copy.
        IAppViewInfo mine = (IAppViewInfo) system.clone();

        manager.registerUserView(mine);
        assertSame(mine, manager.getView(system.getID()));
        assertFalse(manager.isSystemView(mine));

        manager.clearUserView(mine);
        assertSame(system, manager.getView(system.getID()));
        assertTrue(manager.isSystemView(system));
    }
}
