/*
 * Deletes items through their default data form in a real SWT shell. A repeating display timer
 * answers the dialogs that delete raises: message dialogs get OK, while remove-error dialogs have
 * their titles recorded and are then cancelled. delete returns those titles, and the test checks
 * both their count and the server's store afterwards. The server is logged on once for the class,
 * so the three deletes in the single test share one store.
 */
package com.hp.ifc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.IAppEntity;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File > Delete in a form: a role that an account has is refused and the account stays; a role no account has
 * is deleted; a service is deleted with its tasks and recurrence.
 */
public class AppDataFormDeleteTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static AppServerStub server;

    @BeforeClass
    public static void start() throws Exception {
        server = TestClient.logOn(folder.getRoot());
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * Depth-first search for a button with the exact caption. It fires a selection event on the
     * first match and reports whether one was found, which stops the search.
     */
    private static boolean press(Composite c, String text) {
        for (Control child : c.getChildren())
            if (child instanceof Button && text.equals(((Button) child).getText())) {
                child.notifyListeners(SWT.Selection, new Event());
                return true;
            } else if (child instanceof Composite && press((Composite) child, text))
                return true;
        return false;
    }

    /** Deletes the item through its form, answering its question with OK and a refusal with Cancel; the refusals' titles. */
    private static List<String> delete(long entity, AppOID oid) {
        final Display display = Display.getDefault();
        final Shell shell = new Shell(display);
        final List<String> refusals = new ArrayList<String>();
        // The timer is armed before doDelete so it can answer dialogs that appear during it. It
        // re-arms every 200 ms until the parent shell is disposed.
        display.timerExec(200, new Runnable() {
            public void run() {
                for (Shell s : display.getShells())
                    if (s.isVisible() && s.getData() instanceof org.eclipse.jface.dialogs.MessageDialog)
                        press(s, IDialogConstants.OK_LABEL);
                    else if (s.isVisible() && s.getData() instanceof AppRemoveErrorDialog) {
                        // The title is recorded before Cancel closes the dialog.
                        refusals.add(s.getText());
                        press(s, IDialogConstants.CANCEL_LABEL);
                    }
                if (!shell.isDisposed())
                    display.timerExec(200, this);
            }
        });
        // The form is the session role's default form for the entity, created on the item's OID.
        AppDataForm form = (AppDataForm) AppUIManager.createDataWindow(shell,
                AppUIManager.getSession().getRoleInfo().getDefaultForm(AppObjectModel.getEntityInfo(entity)), oid);
        form.open(oid, false);
        form.show();
        form.doDelete();
        // The form's shell may be gone after the delete, so close is called only while it still
        // has one.
        if (form.getShell() != null)
            form.close();
        // Disposing the parent shell also ends the timer chain.
        shell.dispose();
        return refusals;
    }

    @Test
    public void roleThatAccountsHaveIsRefusedOtherRolesAndServicesAreDeleted() {
        AppOID admin = new AppOID(900000201L);
        AppOID administrators = new AppOID(900000202L);
        // The admin account holds Administrators, so one refusal is expected, and both the role
        // and the account's reference to it remain in the store.
        assertEquals(1, delete(202L, administrators).size());
        assertNotNull(server.getStore().get(administrators));
        assertEquals(administrators, server.getStore().get(admin).get(new AppOID(900000102L)));

        // A new role with only a name, so the delete below should meet no refusal.
        IAppEntity role = AppUIManager.getSession().getEntityHome(202L).openNew(new AppAttributeSelection(2022L));
        role.beginEdit();
        role.setValue(2022L, "Unused");
        role.saveEdit();
        assertEquals(0, delete(202L, role.getID()).size());
        assertNull(server.getStore().get(role.getID()));

        // The service delete must also remove each listed item; a failure names the OID still
        // present.
        assertEquals(0, delete(281478453133419L, new AppOID(900000473L)).size());
        for (long gone : new long[] { 900000473L, 900000474L, 900000475L, 900001920L })
            assertNull(String.valueOf(gone), server.getStore().get(new AppOID(gone)));
    }
}
