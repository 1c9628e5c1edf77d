/*
 * Starts a server, begins an admin session and checks that an AppMessageQueueReader thread is
 * alive; after the server is stopped, the test polls until no reader thread remains, for up to 15
 * seconds. The user settings file is pointed into a temporary folder first, so the settings this
 * logon uses stay in that folder.
 */
package com.hp.ifc.net.mq;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.wf.AppWorkflowManager;

/** The session's message reader runs from the session's start and stops once its server is gone. */
public class AppMessageQueueReaderTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Scans every thread in the JVM; any live AppMessageQueueReader counts, including one left
     * over from another test in the same JVM.
     */
    private static boolean readerRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof AppMessageQueueReader && t.isAlive())
                return true;
        return false;
    }

    @Test
    public void stopsWhenTheServerIsGone() throws Exception {
        AppSettings.setUserSettingsFile(new File(folder.getRoot(), "user_settings.xml").getPath());
        AppServerStub server = AppServerStub.start(0);
        AppApplAccount account = new AppApplAccount();
        account.setApplServer(server.getAddress());
        account.setApplAccountName("admin");
        account.setApplPassword("admin");
        AppWorkflowManager.begin(true, account, 0);
        assertTrue(readerRunning());
        server.stop();
        // The reader does not stop at once, so the test polls every 200 ms until 15 s have passed;
        // the assertion after the loop fails if a reader is still alive at the deadline.
        long deadline = System.currentTimeMillis() + 15000;
        while (readerRunning() && System.currentTimeMillis() < deadline)
            Thread.sleep(200);
        assertFalse(readerRunning());
    }
}
