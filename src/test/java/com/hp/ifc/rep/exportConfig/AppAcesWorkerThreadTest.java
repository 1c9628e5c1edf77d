/*
 * Runs an export-configuration worker thread over one filtered export view of the role type and
 * checks the XML file it writes. The test class is its own monitor: the worker reports through the
 * IAppAcesMonitor methods, and finished stores the exit code that the test asserts. A server and
 * an admin session are set up before each test, and the server is stopped after it.
 */
package com.hp.ifc.rep.exportConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.AppWorkflowManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** An export-configuration run writes the items its filtered export view finds into the XML file. */
public class AppAcesWorkerThreadTest implements IAppAcesMonitor {

    private AppServerStub server;
    private AppSession session;
    /**
     * Stays -1 until finished is called, so a worker that has not finished by the end of the join
     * fails the exit code assertion.
     */
    private int exitCode = -1;

    @Before
    public void logOn() throws Exception {
        server = AppServerStub.start(0);
        AppApplAccount account = new AppApplAccount();
        account.setApplServer(server.getAddress());
        account.setApplAccountName("admin");
        account.setApplPassword("admin");
        session = AppWorkflowManager.begin(true, account, 0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void exportWritesTheViewsItems() throws Exception {
        File xml = File.createTempFile("export", ".xml");
        xml.deleteOnExit();
        AppAbstractExportViewInfo[] views = { new AppAbstractExportViewInfo.Filtered(new AppOID(202L)) };
        AppAcesWorkerThread run = new AppAcesWorkerThread(session, views, xml, null, this);
        run.start();
        // Waits up to 30 s; join also returns if the thread is still running, and the assertions
        // below then fail.
        run.join(30000);
        assertEquals(0, exitCode);
        String text = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
        // The whole file text is the assertion message, so a failure shows what was written.
        assertTrue(text, text.contains("name=\"Role\"") && text.contains("<item>"));
    }

    /**
     * Status text, errors and warnings are ignored; only the exit code is checked.
     */
    public void setStatusText(String text) {
    }

    public void incrementErrorCounter() {
    }

    public void incrementWarningCounter() {
    }

    public void finished(int code) {
        exitCode = code;
    }
}
