/*
 * Logs on through TestClient, changes a stored text item on the server and checks that the label
 * the client returns changes only after a new logon. The lookup just after saving still gives the
 * old text, so the test expects the client to keep the texts it loaded at logon; the session built
 * by the second getSession for the same server gives the new one.
 */
package com.hp.ifc.rep;

import static org.junit.Assert.assertEquals;

import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.TestClient;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.IAppEntity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A label text changed on the server is the text the dictionary gives from the next logon. */
public class AppDictionaryStoredTextTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aStoredLabelTextIsUsedAfterTheNextLogon() throws Exception {
        AppServerStub server = TestClient.logOn(folder.getRoot());
        try {
            // Opens the text item with only the attribute that is edited below selected.
            IAppEntity text = AppUIManager.getSession().getEntityHome(73949L)
                    .open(new AppOID(900002422L), new AppAttributeSelection(281478465716320L));
            text.beginEdit();
            text.setValue(281478465716320L, "Rights");
            text.saveEdit();
            // Still the old text right after saving.
            assertEquals("Access", AppUIManager.getLabelText(70821L));

            AppApplAccount logon = new AppApplAccount();
            logon.setApplServer(server.getAddress());
            logon.setApplAccountName("admin");
            logon.setApplPassword("admin");
            // A second logon as admin; the session it returns is not used, only its effect on the
            // label lookup.
            AppUIManager.getSession(null, true, logon);
            assertEquals("Rights", AppUIManager.getLabelText(70821L));
        } finally {
            // Stopping the server in finally keeps a failed assertion from leaving it running.
            server.stop();
        }
    }
}
