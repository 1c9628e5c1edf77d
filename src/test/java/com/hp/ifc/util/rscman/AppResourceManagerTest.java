/*
 * Saves four preferences of different types (int, boolean, String, AppPoint) through
 * AppResourceManager into a file in a temporary folder. It then copies that file to a second path
 * and opens another manager on the copy. Each value must come back with its type, and a key that
 * was never written must yield the supplied default.
 */
package com.hp.ifc.util.rscman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.ifc.types.AppPoint;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppResourceManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedPreferencesAreReadBack() throws Exception {
        File user = new File(folder.getRoot(), "user/USER.dat");
        AppResourceManager rm = AppResourceManager.get(user.getPath());
        // Before save() the file under user/ has not been written, so the supplied default 30303
        // comes back.
        assertEquals(30303, rm.getProperty("Local.HttpPort", 30303));
        rm.setProperty("Local.HttpPort", 8080);
        rm.setProperty("Cache.Views", false);
        rm.setProperty("OutputFolder", "/tmp/out");
        rm.setProperty("Form.Size", new AppPoint(640, 480));
        rm.save();

        File copy = folder.newFile("copy.dat");
        // REPLACE_EXISTING is required because newFile already created an empty copy.dat; without
        // it Files.copy throws FileAlreadyExistsException.
        Files.copy(user.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        AppResourceManager read = AppResourceManager.get(copy.getPath());
        assertEquals(8080, read.getProperty("Local.HttpPort", 0));
        assertFalse(read.getProperty("Cache.Views", true));
        assertTrue(read.getProperty("Missing", true));
        assertEquals("/tmp/out", read.getProperty("OutputFolder", "x"));
        assertEquals(new AppPoint(640, 480), read.getProperty("Form.Size"));
    }
}
