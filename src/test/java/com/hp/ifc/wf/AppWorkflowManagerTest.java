/*
 * Integration tests of AppWorkflowManager and its sessions against an AppServerStub that runs once
 * for the whole class on a port chosen at start, with user settings redirected into a temporary
 * folder. Every test logs on as admin through that server's address. The tests cover password
 * checking, a refused connection, the create, find, change and delete cycle of a single entity,
 * saving several pending changes of a role's access set at once, adding an existing item to
 * another set after a refresh, and the time checker correcting a set clock drift. Results are
 * mostly read back through a second logon() rather than from the objects that made the change.
 */
package com.hp.ifc.wf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.hp.ifc.net.AppConnectException;
import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.sys.AppSystemTimeChecker;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;

/** The business layer against the server stand-in, reached over its socket. */
public class AppWorkflowManagerTest {

    /**
     * Entity and attribute ids the tests address. ENTITY_ACCESS is a set-valued attribute of ROLE.
     * ACCESS_SUBJECT and ACCESS_VIEW are attributes of that set's items, which later tests also
     * reach directly as entity 224.
     */
    static final long LANGUAGE = 204L, LANGUAGE_NAME = 2042L, LANGUAGE_CODE = 2044L;
    static final long ROLE = 202L, ROLE_NAME = 2022L, ENTITY_ACCESS = 2024L, ACCESS_SUBJECT = 2243L, ACCESS_VIEW = 2244L;

    /**
     * A ClassRule keeps the folder, and so the settings file set in startServer, alive for all
     * tests until after stopServer.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static AppServerStub server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Redirects the user settings file into the class's temporary folder before the server is
        // started.
        AppSettings.setUserSettingsFile(new File(folder.getRoot(), "data/user_settings.xml").getPath());
        // Port 0 lets the stub take any free port, so accounts must use getAddress() rather than a
        // fixed number.
        server = AppServerStub.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The parameter server shadows the static field, so callers choose the address; the account
     * name is always admin.
     */
    static AppApplAccount account(String server, String password) {
        AppApplAccount account = new AppApplAccount();
        account.setApplServer(server);
        account.setApplAccountName("admin");
        account.setApplPassword(password);
        return account;
    }

    /**
     * Logs on with the correct password; every begin call here passes true and 0 as its other
     * arguments.
     */
    static AppSession logon() {
        return AppWorkflowManager.begin(true, account(server.getAddress(), "admin"), 0);
    }

    @Test
    public void logonChecksThePassword() {
        assertFalse(AppWorkflowManager.explicitLoginNeeded(account(server.getAddress(), "admin")));
        AppSession session = logon();
        // The admin account logs on with this fixed account id.
        assertEquals(new AppOID(900000201L), session.getAccountID());
        try {
            AppWorkflowManager.begin(true, account(server.getAddress(), "wrong"), 0);
            fail("logged on with a wrong password");
        } catch (AppException e) {
            // A wrong password surfaces as an AppException with this id, not as the
            // AppConnectException of the next test.
            assertEquals(69765L, e.getId());
        }
    }

    @Test(expected = AppConnectException.class)
    public void unreachableServerFails() throws Exception {
        // Binding to port 0 and closing at once yields a port that has no listener afterwards, so
        // connecting is refused.
        java.net.ServerSocket free = new java.net.ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        AppWorkflowManager.explicitLoginNeeded(account("localhost:" + port, "admin"));
    }

    @Test
    public void createFindChangeDelete() {
        AppSession session = logon();
        AppEntityHome home = session.getEntityHome(LANGUAGE);
        IAppEntity created = home.openNew(new AppAttributeSelection(), false);
        created.setValue(LANGUAGE_NAME, "Klingon");
        created.setValue(LANGUAGE_CODE, "tlh");
        created.saveEdit();
        assertFalse(created.isNew());

        AppWhere where = new AppWhere(LANGUAGE_CODE, "tlh");
        // The search goes through a second session's home with only LANGUAGE_NAME selected, so
        // field 0 of the recordset is the name.
        IAppEntitySet found = logon().getEntityHome(LANGUAGE).find(new AppAttributeSelection(LANGUAGE_NAME), where);
        assertEquals(1, found.getEntityCount());
        assertEquals(created.getID(), found.getIdList()[0]);
        // The recordset is positioned on its single row before a field is read.
        found.getRecordset().moveFirst();
        assertEquals("Klingon", found.getRecordset().getField(0).getString());

        IAppEntity opened = found.open(created.getID());
        // beginEdit opens the stored entity for editing, and isChanged reports the pending value
        // until saveEdit.
        opened.beginEdit();
        opened.setValue(LANGUAGE_NAME, "tlhIngan Hol");
        assertTrue(opened.isChanged());
        opened.saveEdit();
        assertEquals("tlhIngan Hol", home.open(created.getID(), new AppAttributeSelection()).getValue(LANGUAGE_NAME));

        opened.destroy();
        // After destroy the filter matches nothing, and open gives null for the removed id instead
        // of throwing.
        assertEquals(0, home.count(where));
        assertNull(home.open(created.getID(), new AppAttributeSelection()));
    }

    @Test
    public void entitySetSavesSeveralChanges() {
        AppSession session = logon();
        IAppEntity role = session.getEntityHome(ROLE).openNew(new AppAttributeSelection(), false);
        role.setValue(ROLE_NAME, "Testers");
        role.saveEdit();

        IAppEntitySet access = role.getValueAsSet(ENTITY_ACCESS);
        // Both new items stay pending in the set, with isChanged true, until one saveChanges
        // stores them together and clears the flag.
        IAppEntity first = access.addNew(new AppAttributeSelection());
        first.setValue(ACCESS_SUBJECT, new AppOID(LANGUAGE));
        IAppEntity second = access.addNew(new AppAttributeSelection());
        second.setValue(ACCESS_SUBJECT, new AppOID(ROLE));
        assertTrue(access.isChanged());
        access.saveChanges();
        assertFalse(access.isChanged());

        IAppEntitySet stored = logon().getEntityHome(ROLE).open(role.getID(), new AppAttributeSelection())
                .getValueAsSet(ENTITY_ACCESS);
        assertEquals(2, stored.getEntityCount());

        // One change, one deletion and one addition are made in the same set and are stored by a
        // single saveChanges.
        stored.open(first.getID()).setValue(ACCESS_VIEW, Boolean.TRUE);
        stored.delete(second.getID());
        IAppEntity third = stored.addNew(new AppAttributeSelection());
        third.setValue(ACCESS_SUBJECT, new AppOID(201L));
        stored.saveChanges();

        AppEntityHome accessHome = logon().getEntityHome(224L);
        AppWhere ofRole = new AppWhere(2242L, role.getID());
        // The items are checked directly on entity 224, filtered by attribute 2242 equal to the
        // role's id: first and third remain, 2 - 1 + 1 = 2.
        assertEquals(2, accessHome.count(ofRole));
        assertEquals(Boolean.TRUE, accessHome.open(first.getID(), new AppAttributeSelection()).getValue(ACCESS_VIEW));
        assertNull(accessHome.open(second.getID(), new AppAttributeSelection()));
        assertEquals(new AppOID(201L), accessHome.open(third.getID(), new AppAttributeSelection()).getValue(ACCESS_SUBJECT));
    }

    @Test
    public void linkedItemIsSavedAfterARefresh() {
        AppSession session = logon();
        IAppEntity from = session.getEntityHome(ROLE).openNew(new AppAttributeSelection(), false);
        from.setValue(ROLE_NAME, "Linked from");
        from.saveEdit();
        IAppEntitySet fromAccess = from.getValueAsSet(ENTITY_ACCESS);
        IAppEntity item = fromAccess.addNew(new AppAttributeSelection());
        item.setValue(ACCESS_SUBJECT, new AppOID(LANGUAGE));
        fromAccess.saveChanges();

        IAppEntity to = session.getEntityHome(ROLE).openNew(new AppAttributeSelection(), false);
        to.setValue(ROLE_NAME, "Linked to");
        to.saveEdit();
        IAppEntitySet toAccess = to.getValueAsSet(ENTITY_ACCESS);
        // An already stored item is added to a second role's set by its id, and refresh runs
        // before saveChanges. The count below shows the link still reaches the server.
        toAccess.addEntity(item.getID(), new AppAttributeSelection());
        toAccess.refresh();
        toAccess.saveChanges();

        assertEquals(1, logon().getEntityHome(224L).count(new AppWhere(2242L, to.getID())));
    }

    @Test
    public void timeCheckerReadsTheServerTime() throws Exception {
        logon();
        // The drift is set to one hour, 3,600,000 ms, so that any correction is plain to see.
        AppTimeZone.setSystemClockDrift(3600000L);
        // The checker is only constructed. The loop then polls the global drift every 100 ms for
        // up to 10 s until it is within 1 s of zero.
        new AppSystemTimeChecker();
        long deadline = System.currentTimeMillis() + 10000;
        while (Math.abs(AppTimeZone.getSystemClockDrift()) > 1000 && System.currentTimeMillis() < deadline)
            Thread.sleep(100);
        assertTrue("drift " + AppTimeZone.getSystemClockDrift(), Math.abs(AppTimeZone.getSystemClockDrift()) <= 1000);
    }
}
