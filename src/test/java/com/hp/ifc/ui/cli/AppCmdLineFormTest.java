/*
 * Opens forms through AppDataForm.openForm with command line arguments, using a hidden owner shell
 * and the server logged on by TestClient.logOn. A timer every 200 ms closes any visible message
 * dialog, and in the first test it also records the dialog's title. An unexpected message
 * therefore makes the errors checks fail instead of blocking the run. The timer stops rescheduling
 * once the owner is disposed in finally.
 */
package com.hp.ifc.ui.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.TestClient;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The command line as AppMain hands it on, with a hidden owner shell: one match opens its item; -f a new item with the + values, which saves. */
public class AppCmdLineFormTest {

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

    @Test
    public void opensTheMatchAndANewFilledItem() {
        final Display display = Display.getDefault();
        final Shell owner = new Shell(display);
        final StringBuilder errors = new StringBuilder();
        // Runs from the event loop while openForm and show are working, and keeps running until
        // the owner is disposed.
        display.timerExec(200, new Runnable() {
            public void run() {
                for (Shell s : display.getShells())
                    if (s.isVisible() && s.getData() instanceof MessageDialog) {
                        errors.append("message '" + s.getText() + "' ");
                        s.close();
                    }
                if (!owner.isDisposed())
                    display.timerExec(200, this);
            }
        });
        try {
            // A criterion alone selects the matching Account; ID 900000201 shows that the admin
            // account opened directly.
            AppDataForm form = (AppDataForm) AppDataForm.openForm(owner, new String[] {"Account", "LogonName=admin"});
            assertEquals("", errors.toString());
            form.show();
            assertEquals(new AppOID(900000201L), form.getEntity().getID());
            form.close();

            form = (AppDataForm) AppDataForm.openForm(owner,
                new String[] {"Account", "-f", "+AccountName=Max Muster", "+LogonName=mmuster"});
            form.show();
            assertEquals("mmuster", form.getEntity().getValue(2012L));
            assertTrue(form.doSave());
            assertEquals("Max Muster", server.getStore().get(form.getEntity().getID()).get(new AppOID(71343L)));
            form.close();
            // Messages raised while creating and saving the new item count as errors too.
            assertEquals("", errors.toString());
        } finally {
            owner.dispose();
        }
    }

    @Test
    public void anUnknownFillAttributeIsSkipped() {
        final Display display = Display.getDefault();
        final Shell owner = new Shell(display);
        // Closes messages without recording them, since a warning is expected in this test.
        display.timerExec(200, new Runnable() {
            public void run() {
                for (Shell s : display.getShells())
                    if (s.isVisible() && s.getData() instanceof MessageDialog)
                        s.close(); // the warning that NoSuchField is not found
                if (!owner.isDisposed())
                    display.timerExec(200, this);
            }
        });
        try {
            AppDataForm form = (AppDataForm) AppDataForm.openForm(owner,
                new String[] {"Account", "-f", "+NoSuchField=x", "+LogonName=skipped"});
            form.show();
            // The unknown name does not stop the later + value from being applied.
            assertEquals("skipped", form.getEntity().getValue(2012L));
            form.close();
        } finally {
            owner.dispose();
        }
    }
}
