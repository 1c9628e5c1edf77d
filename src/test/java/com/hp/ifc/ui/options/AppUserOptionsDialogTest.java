/*
 * Opens Tools > Options for a session logged on as admin and changes the password through the
 * change-password dialog. It then checks that a new logon with the new password succeeds. Both
 * dialogs block in open, so the test arms timer callbacks before each dialog appears. Those
 * callbacks find the dialog's shell by the class of its current form and act on its widgets. The
 * stub server and UI providers are set up once for the class.
 */
package com.hp.ifc.ui.options;

import static org.junit.Assert.assertNotNull;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.ui.AppAbstractForm;
import com.hp.ifc.ui.AppChangePasswordDialog;
import com.hp.ifc.ui.AppDataViewManager;
import com.hp.ifc.ui.AppImageProvider;
import com.hp.ifc.ui.AppLabelProvider;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.wf.AppWorkflowManager;

import java.io.File;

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

/** Tools > Options: the change password button changes the account's password on the server. */
public class AppUserOptionsDialogTest {

    /**
     * Class rule, so one folder holds the settings file for every test.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Shared by all tests; the account helper reads its address.
     */
    static AppServerStub server;

    @BeforeClass
    public static void start() throws Exception {
        // Settings are redirected before the server and UI start, so accounts are stored in the
        // temporary folder.
        AppSettings.setUserSettingsFile(new File(folder.getRoot(), "user_settings.xml").getPath());
        server = AppServerStub.start(0);
        Display.getDefault();
        AppUIManager.setLabelProvider(new AppLabelProvider());
        AppUIManager.setImageProvider(new AppImageProvider());
        // The label, image and data view providers are installed once on AppUIManager before any
        // dialog is built.
        AppUIManager.setDataViewManager(new AppDataViewManager());
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * Builds an admin account for the stub server with the given password; it is used before and
     * after the change.
     */
    static AppApplAccount account(String password) {
        AppApplAccount account = new AppApplAccount();
        account.setApplServer(server.getAddress());
        account.setApplAccountName("admin");
        account.setApplPassword(password);
        return account;
    }

    /** Runs the step on the first visible shell whose form is of the class, polling until it opens. */
    static void whenOpen(final Class<?> form, final Step step) {
        // Polls every 100 ms from the SWT event loop, so it also runs while a modal dialog blocks.
        // It runs the step on the first visible shell whose FORM_CURRENT data is an instance of
        // the class, then stops. Until such a shell appears it keeps re-arming, with no time
        // limit.
        final Display display = Display.getDefault();
        display.timerExec(100, new Runnable() {
            public void run() {
                for (Shell shell : display.getShells())
                    if (shell.isVisible() && form.isInstance(shell.getData(AppAbstractForm.FORM_CURRENT))) {
                        step.run(shell);
                        return;
                    }
                display.timerExec(100, this);
            }
        });
    }

    /**
     * Callback for whenOpen, given the matching shell.
     */
    interface Step {
        void run(Shell shell);
    }

    /**
     * Adds every descendant of c in depth-first order; c itself is not added.
     */
    static void collect(Composite c, java.util.List<Control> all) {
        for (Control child : c.getChildren()) {
            all.add(child);
            if (child instanceof Composite)
                collect((Composite) child, all);
        }
    }

    /**
     * Delivers Selection straight to the button, as a click would.
     */
    static void press(Button b) {
        b.notifyListeners(SWT.Selection, new Event());
    }

    @Test
    public void changePasswordFromTheOptions() {
        Shell parent = new Shell();
        // The session must exist before the options dialog opens.
        AppUIManager.getSession(parent, true, account("admin"));
        // The change-password button is found by this label text, so the lookup follows the
        // current label provider.
        final String changeText = AppUIManager.getLabelText(281478541869059L);
        // Armed before open, because open blocks and only its event loop runs this timer.
        whenOpen(AppUserOptionsDialog.class, new Step() {
            public void run(final Shell options) {
                // Armed before the button press, because the press opens the password dialog and
                // blocks this callback.
                whenOpen(AppChangePasswordDialog.class, new Step() {
                    public void run(Shell dialog) {
                        java.util.List<Control> all = new java.util.ArrayList<Control>();
                        collect(dialog, all);
                        int n = 0;
                        for (Control c : all)
                            if (c instanceof Text)
                                ((Text) c).setText(n++ == 0 ? "admin" : "secret");
                        press(dialog.getDefaultButton());
                        // Closing the options shell lets the blocked open call at the bottom of
                        // the test return.
                        options.close();
                    }
                });
                java.util.List<Control> all = new java.util.ArrayList<Control>();
                collect(options, all);
                for (Control c : all)
                    if (c instanceof Button && changeText.equals(((Button) c).getText())) {
                        press((Button) c);
                        // Stops at the first matching button so the dialog is opened only once.
                        return;
                    }
            }
        });
        // Blocks here until the timer callbacks close the dialog.
        new AppUserOptionsDialog(parent).open();
        parent.dispose();
        // A logon with the new password must succeed, which shows the change reached the server.
        assertNotNull(AppWorkflowManager.begin(true, account("secret"), 0));
    }
}
