/*
 * Checks that a field made required through the required-fields table is then enforced by a form.
 * start logs on to a stub server whose files live in a class-wide temporary folder, and the single
 * test shares it. The test first selects the row for accountName and ticks the required box in
 * that attribute's form, then saves. It then opens a new session as admin and fills only the logon
 * name of a new entity 201 item. It expects the save to be refused, no such item in the server's
 * store, and at least one message dialog shown along the way.
 */
package com.hp.ifc.ui.cpl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataViewer;
import com.hp.ifc.ui.TestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A field made required on the admin console's Required fields page is refused empty on save after the next logon. */
public class UIRequiredFieldsViewInfoTest {

    /**
     * Class rule, so one folder outlives every test here; its root is the working directory handed
     * to TestClient.logOn.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set once in start and stopped in stop; the test reads its address for the second logon and
     * its store for the final check.
     */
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
     * Depth-first search in child order that returns the first descendant of the given kind, or
     * null when none exists. A nested composite is searched once to test for a match and again to
     * return it. A subtree without a match is skipped, and the loop moves on to the next sibling.
     */
    private static <T extends Control> T first(Composite c, Class<T> kind) {
        for (Control child : c.getChildren()) {
            if (kind.isInstance(child))
                return kind.cast(child);
            if (child instanceof Composite && first((Composite) child, kind) != null)
                return first((Composite) child, kind);
        }
        return null;
    }

    @Test
    public void aFieldMadeRequiredIsRefusedOnSave() throws Exception {
        final Display display = Display.getDefault();
        final Shell shell = new Shell(display);
        final List<String> messages = new ArrayList<String>();
        // SWT timers also fire inside a dialog's own event loop. This poller therefore closes any
        // visible message dialog opened during a save, records its title, and so lets the blocked
        // save call return.
        display.timerExec(200, new Runnable() {
            public void run() {
                for (Shell s : display.getShells())
                    if (s.isVisible() && s.getData() instanceof org.eclipse.jface.dialogs.MessageDialog) {
                        messages.add(s.getText());
                        s.close();
                    }
                // The poller re-arms every 200 ms until the finally block disposes the shell,
                // which ends the chain.
                if (!shell.isDisposed())
                    display.timerExec(200, this);
            }
        });
        try {
            UIRequiredFieldsViewInfo vi = new UIRequiredFieldsViewInfo();
            IAppDataViewer viewer = AppUIManager.getDataViewManager().getDataViewer(vi, shell);
            viewer.setViewInfo(vi);
            viewer.load();
            // The cast holds only while the data view manager returns an AttributeTableView for
            // this view info.
            AppAttributeFlagsViewInfo.AttributeTableView table = (AppAttributeFlagsViewInfo.AttributeTableView) viewer;
            AppOID accountName = new AppOID(71343L);
            table.moveToID(accountName);
            // Confirms that moveToID found the row, so the form opened next edits that attribute.
            assertTrue(accountName.equals(table.getSelectedID()));

            AppAttributeFlagsViewInfo.AttributeForm page = new AppAttributeFlagsViewInfo.AttributeForm(shell, vi, accountName);
            page.setOnlyTransferChangesWhenSave(false);
            page.open(accountName, false);
            Button required = first((Composite) page.getDataField(new AppOID(369245L)), Button.class);
            // SWT's setSelection sends no event, so the Selection event below is what lets the
            // form's listeners see the change.
            required.setSelection(true);
            required.notifyListeners(SWT.Selection, new Event());
            // This save must succeed before the second logon, because the new session is expected
            // to read the required flag from the server.
            assertTrue(page.doSave());
            page.close();

            AppApplAccount account = new AppApplAccount();
            account.setApplServer(server.getAddress());
            account.setApplAccountName("admin");
            account.setApplPassword("admin");
            // Logs on again with the same server address so the new session picks up the saved
            // flag.
            assertNotNull(AppUIManager.getSession(null, true, account));

            AppDataForm form = (AppDataForm) AppUIManager.createDataWindow(shell,
                    AppUIManager.getSession().getRoleInfo().getDefaultForm(AppObjectModel.getEntityInfo(201L)), null);
            form.openNew();
            form.show();
            Text logonName = first((Composite) form.getDataField(new AppOID(2012L)), Text.class);
            // The text change is wrapped in FocusIn and FocusOut so the form sees a user's edit
            // rather than only a programmatic setText.
            logonName.notifyListeners(SWT.FocusIn, new Event());
            logonName.setText("max");
            logonName.notifyListeners(SWT.FocusOut, new Event());
            // The required field is still empty, so the save is expected to fail.
            assertFalse(form.doSave());
            form.close();
            // Scans every stored item of entity 201 to confirm that the refused record never
            // reached the server.
            for (HashMap<AppOID, Object> item : server.getStore().itemsOf(new AppOID(201L)))
                assertFalse("max".equals(item.get(new AppOID(2012L))));
            // A non-empty list shows that the refusal was reported to the user through a message
            // dialog.
            assertFalse(messages.isEmpty());
        } finally {
            shell.dispose();
        }
    }
}
