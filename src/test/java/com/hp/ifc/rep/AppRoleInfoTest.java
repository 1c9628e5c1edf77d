package com.hp.ifc.rep;

import static org.junit.Assert.assertTrue;

import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.TestClient;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** An account whose role includes System administrator logs on with the administrator's rights. */
public class AppRoleInfoTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void includedRolesGiveTheirRights() throws Exception {
        AppServerStub server = TestClient.logOn(folder.getRoot());
        try {
            AppSession admin = AppUIManager.getSession();
            IAppEntity role = admin.getEntityHome(202L).openNew(new AppAttributeSelection(2022L));
            role.setValue(2022L, "Help desk");
            role.saveEdit();
            AppAttributeSelection inclusion = new AppAttributeSelection(2232L);
            inclusion.putValue(2233L);
            IAppEntity includes = admin.getEntityHome(223L).openNew(inclusion);
            includes.setValue(2232L, role.getID());
            includes.setValue(2233L, new AppOID(900000202L));
            includes.saveEdit();
            AppAttributeSelection account = new AppAttributeSelection(2012L);
            account.putValue(900000101L);
            account.putValue(900000102L);
            IAppEntity desk = admin.getEntityHome(201L).openNew(account);
            desk.setValue(2012L, "desk");
            desk.setValue(900000101L, "desk");
            desk.setValue(900000102L, role.getID());
            desk.saveEdit();

            AppApplAccount logon = new AppApplAccount();
            logon.setApplServer(server.getAddress());
            logon.setApplAccountName("desk");
            logon.setApplPassword("desk");
            AppRoleInfo rights = AppUIManager.getSession(null, true, logon).getRoleInfo();
            assertTrue(rights.isSystemAdministrator());
            assertTrue(rights.insertAllowed(AppObjectModel.getEntityInfo(201L)));
        } finally {
            server.stop();
        }
    }
}
