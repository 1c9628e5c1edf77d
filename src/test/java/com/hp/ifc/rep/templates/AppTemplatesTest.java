/*
 * Checks a save-and-read round trip for templates against a server started for each test and
 * logged on as admin. The test opens an account with two selected attributes, then creates and
 * saves a named template for the account entity. It copies the account's values into that template
 * and reads it back through the templates registry. initialize runs after begin because it is
 * given the session that begin returns.
 */
package com.hp.ifc.rep.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.AppWorkflowManager;
import com.hp.ifc.wf.IAppEntity;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** An item's values saved as a template are read back as the template's values. */
public class AppTemplatesTest {

    private AppServerStub server;
    private AppSession session;

    @Before
    public void logOn() throws Exception {
        // The account is pointed at whatever address the started server reports, so the log-on
        // follows the port the server actually uses.
        server = AppServerStub.start(0);
        AppApplAccount account = new AppApplAccount();
        account.setApplServer(server.getAddress());
        account.setApplAccountName("admin");
        account.setApplPassword("admin");
        session = AppWorkflowManager.begin(true, account, 0);
        AppTemplates.initialize(session);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void savedTemplateReadsBack() {
        AppEntityHome accounts = session.getEntityHome(201L);
        // Both attributes are selected so their values are loaded on the entity that is copied
        // from.
        AppAttributeSelection sel = new AppAttributeSelection(71343L);
        sel.putValue(900000102L);
        IAppEntity admin = accounts.open(new AppOID(900000201L), sel);

        IAppEntity template = session.getEntityHome(AppTemplates.ENTITY).openNew(new AppAttributeSelection(AppTemplates.NAME));
        template.beginEdit();
        template.setValue(AppTemplates.TEMPLATE_ENTITY, new AppOID(201L));
        template.setValue(AppTemplates.NAME, "Administrators");
        // The template is saved before copying so that template.getID() names a stored template
        // for the lookup below.
        template.saveEdit();
        AppTemplates.copyToTemplate(admin, template);

        AppTemplateInfo info = AppTemplates.getTemplate(template.getID());
        assertEquals("Administrators", info.toString());
        assertEquals(new AppOID(201L), info.getEntityID());
        // The lowercase name passes, so exists matches the saved name "Administrators" regardless
        // of case.
        assertTrue(AppTemplates.exists("administrators"));
        Map<AppOID, String> values = new HashMap<AppOID, String>();
        for (AppTemplateValueInfo v : info.getValues())
            values.put(v.getAttributeID(), v.getValue());
        assertEquals("Administrator", values.get(new AppOID(71343L)));
        // A reference value comes back as text: the role OID is stored as its number string.
        assertEquals("900000202", values.get(new AppOID(900000102L)));
    }
}
