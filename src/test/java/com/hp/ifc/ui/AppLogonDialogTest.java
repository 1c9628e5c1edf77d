/*
 * Drives AppUIManager.getSession through its logon dialog with no person at the keyboard, against
 * a stub server started once for the class. Each test queues a timer Runnable on the SWT display
 * before calling getSession, which blocks while its dialogs run; the Runnable is dispatched from
 * inside that loop, polls every 100 ms for a visible logon shell, fills its fields and presses a
 * button. Widgets are found by depth-first walks of each shell's children, since the dialogs
 * expose no handles. User settings go to a file in a temporary folder, and every account points at
 * the stub's address.
 */
package com.hp.ifc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.wf.AppSession;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** AppUIManager.getSession asks for the password in the logon dialog and logs on with its answer. */
public class AppLogonDialogTest {

    /**
     * As a ClassRule the folder exists before start() runs and is deleted after the last test, so
     * start() can use its root.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static AppServerStub server;

    @BeforeClass
    public static void start() throws Exception {
        AppSettings.setUserSettingsFile(new File(folder.getRoot(), "user_settings.xml").getPath());
        // Each account() call reads getAddress, so all tests log on to this one stub.
        server = AppServerStub.start(0);
        // Creates the display on the test thread, so the timers and dialogs below all run on this
        // UI thread.
        Display.getDefault();
        AppUIManager.setLabelProvider(new AppLabelProvider());
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static AppApplAccount account() {
        AppApplAccount account = new AppApplAccount();
        account.setFriendlyName("Test");
        account.setApplServer(server.getAddress());
        account.setApplAccountName("admin");
        return account;
    }

    /** Types the password into the logon dialog once it is open and presses OK or Cancel. */
    private static void answerLogon(final String password, final boolean ok) {
        final Display display = Display.getDefault();
        // Queued before getSession opens the dialog; it re-arms itself every 100 ms until it finds
        // a visible logon shell, then presses one button and stops.
        display.timerExec(100, new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (shell.getData(AppAbstractForm.FORM_CURRENT) instanceof AppLogonDialog && shell.isVisible()) {
                        passwordField(shell).setText(password);
                        // Cancel is taken to be the first push button in the shell that is not the
                        // default button.
                        Button button = ok ? shell.getDefaultButton() : otherButton(shell, shell.getDefaultButton());
                        button.notifyListeners(SWT.Selection, new Event());
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        });
    }

    /**
     * Depth-first search for the first Text with the SWT.PASSWORD style; null if the tree has
     * none.
     */
    private static Text passwordField(Composite c) {
        for (Control child : c.getChildren()) {
            if (child instanceof Text && (child.getStyle() & SWT.PASSWORD) != 0)
                return (Text) child;
            if (child instanceof Composite) {
                Text t = passwordField((Composite) child);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /**
     * Appends each non-empty Label text followed by '|', in widget-tree order, so a message with
     * two labels yields "a|b|".
     */
    private static void labels(Composite c, StringBuilder text) {
        for (Control child : c.getChildren()) {
            if (child instanceof Label && !((Label) child).getText().isEmpty())
                text.append(((Label) child).getText()).append('|');
            else if (child instanceof Composite)
                labels((Composite) child, text);
        }
    }

    /**
     * First push button other than not, depth-first; null if none.
     */
    private static Button otherButton(Composite c, Button not) {
        for (Control child : c.getChildren()) {
            if (child instanceof Button && child != not && (child.getStyle() & SWT.PUSH) != 0)
                return (Button) child;
            if (child instanceof Composite) {
                Button b = otherButton((Composite) child, not);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    @Test
    public void okLogsOnWithTheTypedPassword() {
        AppApplAccount account = account();
        answerLogon("admin", true);
        // Blocks until the timer presses OK and the logon succeeds.
        AppSession session = AppUIManager.getSession(null, true, account);
        assertNotNull(session);
        // The typed password ends up stored on the account itself.
        assertEquals("admin", account.getApplPassword());
    }

    /** An unreachable server, then a wrong password: each gives its message and the logon dialog again. */
    @Test
    public void failedLogonShowsAMessageAndAsksAgain() throws Exception {
        // Binding port 0 and closing the socket leaves a port nothing listens on, so the account's
        // server starts out unreachable.
        java.net.ServerSocket free = new java.net.ServerSocket(0);
        AppApplAccount account = account();
        account.setApplServer("localhost:" + free.getLocalPort());
        free.close();
        // One row per logon dialog answered: the first sets the server field to the stub and types
        // a wrong password; the second, with null, keeps the server now set and types the right
        // one.
        final String[][] answers = { { server.getAddress(), "wrong" }, { null, "admin" } };
        final StringBuilder messages = new StringBuilder();
        final Display display = Display.getDefault();
        display.timerExec(100, new Runnable() {
            // Counts logon dialogs answered and indexes answers.
            int logons = 0;
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (!shell.isVisible())
                        continue;
                    if (shell.getData(AppAbstractForm.FORM_CURRENT) instanceof AppLogonDialog) {
                        String[] answer = answers[logons++];
                        // The server field is taken as the second child of the composite holding
                        // the password field, so this depends on the dialog's layout.
                        Text serverField = (Text) ((Composite) passwordField(shell).getParent()).getChildren()[1];
                        if (answer[0] != null)
                            serverField.setText(answer[0]);
                        passwordField(shell).setText(answer[1]);
                    } else if (shell.getData() instanceof MessageDialog) {
                        // A message dialog's labels are recorded before its default button closes
                        // it.
                        labels(shell, messages);
                    } else
                        continue;
                    shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                    // After the last answer the timer stops; otherwise break handles one shell per
                    // tick and the timer is re-armed, so the next dialog is picked up 100 ms
                    // later.
                    if (logons == answers.length)
                        return;
                    break;
                }
                display.timerExec(100, this);
            }
        });
        assertNotNull(AppUIManager.getSession(null, true, account));
        // The expected text is the two messages' label texts, each followed by '|', in the order
        // their dialogs appeared.
        assertEquals(AppMsg.create(69968L).getMessage() + "|" + AppMsg.create(69765L).getMessage() + "|", messages.toString());
    }

    @Test
    public void cancelGivesNoSession() {
        // Presses the non-default push button, after which getSession gives null.
        answerLogon("admin", false);
        assertNull(AppUIManager.getSession(null, true, account()));
    }
}
