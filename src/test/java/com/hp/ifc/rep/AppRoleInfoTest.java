/*
 * Each test logs on as admin through TestClient, creates a role and the items that give it rights,
 * then makes an account in that role, logs it on and checks the role info of the new session. The
 * first test links the new role to role 900000202 through an inclusion item and expects that
 * role's rights. The second gives the new role access to one entity type and expects modify rights
 * on a dependent type but none on accounts. logOnAs makes the account and does the second logon,
 * and each test stops the server in finally.
 */
package com.hp.ifc.rep;

import static org.junit.Assert.assertFalse;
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

/** The rights an account logs on with: those of the roles its role includes, and of a dependent item's owners. */
public class AppRoleInfoTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void includedRolesGiveTheirRights() throws Exception {
        AppServerStub server = TestClient.logOn(folder.getRoot());
        try {
            AppSession admin = AppUIManager.getSession();
            // Only the name attribute is selected; the role is saved at once, so its id exists for
            // the inclusion item below.
            IAppEntity role = admin.getEntityHome(202L).openNew(new AppAttributeSelection(2022L));
            role.setValue(2022L, "Help desk");
            role.saveEdit();
            // Both attributes of the inclusion item are selected so both can be set: the new role
            // and the role it includes.
            AppAttributeSelection inclusion = new AppAttributeSelection(2232L);
            inclusion.putValue(2233L);
            IAppEntity includes = admin.getEntityHome(223L).openNew(inclusion);
            includes.setValue(2232L, role.getID());
            // 900000202 is the role that the admin account refers to in the loaded items.
            includes.setValue(2233L, new AppOID(900000202L));
            includes.saveEdit();
            AppRoleInfo rights = logOnAs(server, role.getID(), "desk");
            // The new role is given no rights directly, so these come from the included role.
            assertTrue(rights.isSystemAdministrator());
            assertTrue(rights.insertAllowed(AppObjectModel.getEntityInfo(201L)));
        } finally {
            server.stop();
        }
    }

    /** A role that lists only Service may modify a service's recurrence (a dependent item), and no account. */
    @Test
    public void aDependentItemGoesWithItsOwnersRights() throws Exception {
        AppServerStub server = TestClient.logOn(folder.getRoot());
        try {
            AppSession admin = AppUIManager.getSession();
            IAppEntity role = admin.getEntityHome(202L).openNew(new AppAttributeSelection(2022L));
            role.setValue(2022L, "Agents");
            role.saveEdit();
            // The three other attributes of the access item are selected so that each can be set
            // below.
            AppAttributeSelection selection = new AppAttributeSelection(2242L);
            selection.putValue(2243L);
            selection.putValue(2244L);
            selection.putValue(2245L);
            IAppEntity access = admin.getEntityHome(224L).openNew(selection);
            // The access item names the new role, one entity type, and two flags set to true.
            access.setValue(2242L, role.getID());
            access.setValue(2243L, new AppOID(281478453133419L));
            access.setValue(2244L, Boolean.TRUE);
            access.setValue(2245L, Boolean.TRUE);
            access.saveEdit();

            AppRoleInfo rights = logOnAs(server, role.getID(), "agent");
            // This type is not the one named in the access item; the test expects its modify right
            // to follow from the type it depends on.
            assertTrue(rights.modifyAllowed(AppObjectModel.getEntityInfo(281478980108753L)));
            // Accounts were not granted, so there is no modify right.
            assertFalse(rights.modifyAllowed(AppObjectModel.getEntityInfo(201L)));
        } finally {
            server.stop();
        }
    }

    /** Makes an account of the role, logon name and password the name, and logs it on: its rights. */
    private static AppRoleInfo logOnAs(AppServerStub server, AppOID role, String name) {
        // The password and role attributes are selected along with the logon name, since all three
        // are set below.
        AppAttributeSelection account = new AppAttributeSelection(2012L);
        account.putValue(900000101L);
        account.putValue(900000102L);
        IAppEntity user = AppUIManager.getSession().getEntityHome(201L).openNew(account);
        user.setValue(2012L, name);
        user.setValue(900000101L, name);
        user.setValue(900000102L, role);
        user.saveEdit();

        AppApplAccount logon = new AppApplAccount();
        logon.setApplServer(server.getAddress());
        logon.setApplAccountName(name);
        logon.setApplPassword(name);
        // getSession with this logon starts a new session for the account; its role info holds the
        // rights the account logs on with.
        return AppUIManager.getSession(null, true, logon).getRoleInfo();
    }
}
