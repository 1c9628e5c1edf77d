/*
 * Makes the server report client version 2.0.0 through the stub.clientVersion system property. It
 * then checks that AppUIManager.getSession returns null and that the upgrade dialog shown on the
 * way names that version. A polling timer finds the dialog by the form stored under
 * AppAbstractForm.FORM_CURRENT, copies its label texts with the labels helper and closes it, which
 * lets the logon finish.
 */
package com.hp.ifc.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.wf.AppWorkflowManager;

import java.io.File;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A server that needs a newer client: the service pack update is tried, then the upgrade dialog ends the logon. */
public class AppUpgradeDialogTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Appends the text of every Label below c, depth first, one per line; Labels themselves are
     * not searched further.
     */
    private static void labels(Composite c, StringBuilder text) {
        for (Control child : c.getChildren()) {
            if (child instanceof Label)
                text.append(((Label) child).getText()).append('\n');
            else if (child instanceof Composite)
                labels((Composite) child, text);
        }
    }

    @Test
    public void newerClientVersionEndsTheLogon() throws Exception {
        AppSettings.setUserSettingsFile(new File(folder.getRoot(), "user_settings.xml").getPath());
        AppServerStub server = AppServerStub.start(0);
        final Display display = Display.getDefault();
        AppUIManager.setLabelProvider(new AppLabelProvider());
        AppApplAccount account = new AppApplAccount();
        account.setApplServer(server.getAddress());
        account.setApplAccountName("admin");
        account.setApplPassword("admin");
        AppWorkflowManager.begin(true, account, 0);
        final StringBuilder shown = new StringBuilder();
        // Polls every 100 ms; after closing the dialog the callback returns without rescheduling,
        // so the polling stops.
        display.timerExec(100, new Runnable() {
            public void run() {
                for (Shell s : display.getShells()) {
                    if (s.isVisible() && s.getData(AppAbstractForm.FORM_CURRENT) instanceof AppUpgradeDialog) {
                        labels(s, shown);
                        s.close();
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        });
        // Set only around the logon and cleared in finally, so code that runs later does not see
        // the raised version.
        System.setProperty("stub.clientVersion", "2.0.0");
        try {
            assertNull(AppUIManager.getSession(new Shell(display), true, account));
        } finally {
            System.clearProperty("stub.clientVersion");
            server.stop();
        }
        // The collected text is used as the failure message, so it shows what the dialog said when
        // 2.0.0 is missing.
        assertTrue(shown.toString(), shown.toString().contains("2.0.0"));
    }
}
