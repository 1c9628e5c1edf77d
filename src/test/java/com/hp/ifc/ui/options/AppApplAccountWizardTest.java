/*
 * Runs the first-start account wizard in a non-blocking dialog and drives it by pressing its
 * buttons from the test thread. The dialog moves through the getConnected, server, account, name
 * and congratulations pages. Next stays disabled on the server page until a server is typed, and
 * Finish stays disabled on the name page until a friendly name is typed. After Finish, the default
 * account read back from settings must hold the entered name, server and account name.
 */
package com.hp.ifc.ui.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.ui.AppImageProvider;
import com.hp.ifc.ui.AppLabelProvider;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.AppWizardDialog;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Display;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The account wizard of the first start, run page by page in AppWizardDialog to Finish. */
public class AppApplAccountWizardTest {

    /**
     * Instance rule, so each test gets a fresh folder and a fresh settings file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Presses the dialog's buttons as the user would. */
    static class Dialog extends AppWizardDialog {
        Dialog(IWizard wizard) {
            // The null parent gives the wizard a top-level shell of its own.
            super(null, wizard);
        }

        /**
         * Sends Selection straight to the button, which runs the dialog's handler for Next or
         * Finish as a click would.
         */
        void press(int buttonId) {
            getButton(buttonId).notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
        }

        boolean enabled(int buttonId) {
            return getButton(buttonId).isEnabled();
        }

        /**
         * Pages are identified by the name each wizard page was created with.
         */
        String page() {
            return getCurrentPage().getName();
        }
    }

    @Test
    public void pagesLeadToFinishAndSaveTheAccount() throws Exception {
        // Points user settings into the temporary folder, so no default account exists at the
        // start and the one the wizard saves lands there.
        AppSettings.setUserSettingsFile(new File(folder.getRoot(), "user_settings.xml").getPath());
        // Creates the display on this thread before any widget is built.
        Display.getDefault();
        AppUIManager.setLabelProvider(new AppLabelProvider());
        AppUIManager.setImageProvider(new AppImageProvider());
        assertNull(AppApplAccount.getDefaultApplAccount());

        AppApplAccountWizard wizard = new AppApplAccountWizard();
        Dialog dlg = new Dialog(wizard);
        // Without this, open would block until the dialog closed and the test could not drive the
        // pages.
        dlg.setBlockOnOpen(false);
        dlg.open();

        assertEquals("getConnected", dlg.page());
        dlg.press(IDialogConstants.NEXT_ID);
        assertEquals("server", dlg.page());
        // The server page must not allow Next while its server field is empty.
        assertFalse(dlg.enabled(IDialogConstants.NEXT_ID));
        ((AppApplAccountWizard.ApplServer) wizard.getPage("server")).eApplServer.setText("myhost:7010");
        dlg.press(IDialogConstants.NEXT_ID);

        assertEquals("account", dlg.page());
        AppApplAccountWizard.ApplAccount account = (AppApplAccountWizard.ApplAccount) wizard.getPage("account");
        account.eApplAccountName.setText("jdoe");
        account.eApplPassword.setText("secret");
        dlg.press(IDialogConstants.NEXT_ID);

        assertEquals("name", dlg.page());
        // Finish is expected to stay disabled on the name page until a friendly name is set.
        assertFalse(dlg.enabled(IDialogConstants.FINISH_ID));
        ((AppApplAccountWizard.FriendlyName) wizard.getPage("name")).eFriendlyName.setText("Work");
        dlg.press(IDialogConstants.NEXT_ID);

        assertEquals("congratulations", dlg.page());
        dlg.press(IDialogConstants.FINISH_ID);
        // Finish closes the dialog with OK, which means the wizard accepted the pages.
        assertEquals(Window.OK, dlg.getReturnCode());

        // Re-reads the default account from settings. The password is not compared.
        AppApplAccount saved = AppApplAccount.getDefaultApplAccount();
        assertEquals("Work", saved.getFriendlyName());
        assertEquals("myhost:7010", saved.getApplServer());
        assertEquals("jdoe", saved.getApplAccountName());
    }
}
