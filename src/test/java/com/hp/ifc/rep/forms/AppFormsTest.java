/*
 * Checks AppForms.getDefaultForm for one entity type: with no stored form it builds one from the
 * type's attributes, and once a form has been saved and the data refreshed, it returns the stored
 * form. Before each test a server is started, an admin session begins and the form data is loaded;
 * the server is stopped after the test. The data is refreshed after saveInfo, before the stored
 * form is looked up.
 */
package com.hp.ifc.rep.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.types.AppRectangle;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.AppWorkflowManager;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The default form of an entity type for a role, against the server stand-in. */
public class AppFormsTest {

    private static final long FOLDER = 396748L;

    private AppServerStub server;
    private AppSession session;

    @Before
    public void logOn() throws Exception {
        server = AppServerStub.start(0);
        AppApplAccount account = new AppApplAccount();
        account.setApplServer(server.getAddress());
        account.setApplAccountName("admin");
        account.setApplPassword("admin");
        session = AppWorkflowManager.begin(true, account, 0);
        // Loads the stored forms for this session before any test looks one up.
        AppForms.getSingleton().refreshData(session);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void defaultFormIsTheStoredOneElseOneOfAllAttributes() {
        AppEntityInfo folder = AppObjectModel.getEntityInfo(FOLDER);

        AppFormInfo made = AppForms.getDefaultForm(session.getRoleInfo(), folder);
        assertEquals(folder.getID(), made.getEntityInfoID());
        // The built form includes attribute 900000150 of this type.
        assertTrue(Arrays.asList(made.getAttributeIds()).contains(new AppOID(900000150L)));

        // A stored form with one page that holds a single attribute, 28, at a fixed rectangle.
        AppFormInfo stored = new AppFormInfo(null, folder.getID(), "Folder", false, new AppPageInfo[] {
                new AppPageInfo("General", new AppPageAttributeInfo[] {
                        new AppPageAttributeInfo(new AppOID(28L), null, new AppRectangle(8, 8, 400, 24)) }) });
        AppForms.getSingleton().saveInfo(session, stored);
        AppForms.getSingleton().refreshData(session);

        AppFormInfo form = AppForms.getDefaultForm(session.getRoleInfo(), folder);
        // The name and the single attribute below show that the stored form is returned rather
        // than a built one.
        assertEquals(stored.getID(), form.getID());
        // toString gives the form's name.
        assertEquals("Folder", form.toString());
        assertEquals(Arrays.asList(new AppOID(28L)), Arrays.asList(form.getAttributeIds()));
    }
}
