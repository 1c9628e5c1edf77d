/*
 * Logs on once as admin, with the password typed into the logon dialog by a timer, then runs menu
 * actions against the server and reads what they show. whenOpen polls the open shells every 100 ms
 * and hands each visible one to an Answer until an answer returns true. find returns the first
 * descendant of a given type whose style contains the given bits. Each test registers its answer
 * before running the action, because the dialog the action opens is only reachable from the timer.
 * The tests check an entry of the built Actions menu, the rows of a role's references dialog, and
 * the message shown when help cannot open.
 */
package com.hp.ifc.ui.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppAbstractForm;
import com.hp.ifc.ui.AppDataViewManager;
import com.hp.ifc.ui.AppImageProvider;
import com.hp.ifc.ui.AppLabelProvider;
import com.hp.ifc.ui.AppReferencesDialog;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.AppViewerDialog;
import com.hp.ifc.ui.IAppEntityProvider;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Actions menu runs the repository's actions on the selected item; Help ends where the Eclipse platform is missing. */
public class ActionsAndHelpMenuTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static AppServerStub server;

    @BeforeClass
    public static void logon() throws Exception {
        // Settings go to the temporary folder before the server starts.
        AppSettings.setUserSettingsFile(new File(folder.getRoot(), "user_settings.xml").getPath());
        server = AppServerStub.start(0);
        AppUIManager.setLabelProvider(new AppLabelProvider());
        AppUIManager.setImageProvider(new AppImageProvider());
        AppUIManager.setDataViewManager(new AppDataViewManager());
        AppApplAccount account = new AppApplAccount();
        account.setApplServer(server.getAddress());
        // No password is set on the account, so the logon asks for one and the answer below
        // supplies it.
        account.setApplAccountName("admin");
        whenOpen(new Answer() {
            public boolean answer(Shell shell) {
                // A shell without a password field is not the logon dialog; returning false keeps
                // the polling going.
                Text pwd = find(shell, Text.class, SWT.PASSWORD);
                if (pwd == null)
                    return false;
                pwd.setText("admin");
                // Presses the logon dialog's default button to submit the typed password.
                shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                return true;
            }
        });
        assertNotNull(AppUIManager.getSession(null, true, account));
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * Returns true when it has dealt with the shell, which ends the polling.
     */
    interface Answer {
        boolean answer(Shell shell);
    }

    /** Answers the first visible dialog the answer accepts, polling until it opens. */
    static void whenOpen(final Answer a) {
        final Display display = Display.getDefault();
        // Reschedules itself only while no answer accepts a shell, so an answer that never matches
        // keeps polling for the rest of the run.
        display.timerExec(100, new Runnable() {
            public void run() {
                for (Shell shell : display.getShells())
                    if (shell.isVisible() && a.answer(shell))
                        return;
                display.timerExec(100, this);
            }
        });
    }

    /**
     * Depth-first search that returns the first match, or null. SWT.NONE is 0, so it matches any
     * style, while SWT.PASSWORD matches only controls created with that bit.
     */
    static <T extends Control> T find(Composite c, Class<T> type, int style) {
        for (Control child : c.getChildren()) {
            if (type.isInstance(child) && (child.getStyle() & style) == style)
                return type.cast(child);
            if (child instanceof Composite) {
                T t = find((Composite) child, type, style);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    @Test
    public void overviewActionShowsTheAccountsOfTheRole() {
        // Opens the role with ID 900000202 as the entity the menu acts on.
        final IAppEntity role = AppUIManager.getSession().getEntityHome(202L).open(new AppOID(900000202L), new AppAttributeSelection());
        final Shell parent = new Shell();
        MenuManager menu = new MenuManager();
        // Builds the Actions menu for the role; the provider hands out the role and the parent
        // shell.
        ActionMenuBuilder.buildActionsMenu(menu, new IAppEntityProvider() {
            public IAppEntity getEntity() {
                return role;
            }

            public Object getParamParentControl() {
                return parent;
            }
        });
        List<String> texts = new ArrayList<String>();
        IAction overview = null;
        // Collects every action text, so the failure message lists the menu's entries when the
        // expected one is missing.
        for (IContributionItem i : menu.getItems())
            if (i instanceof ActionContributionItem) {
                IAction a = ((ActionContributionItem) i).getAction();
                texts.add(a.getText());
                if ("Accounts of the role".equals(a.getText()))
                    overview = a;
            }
        assertNotNull(texts.toString(), overview);
        // An array of one lets the anonymous answer set the count; -1 means no viewer has been
        // seen yet, and the wait loop checks for it.
        final int[] rows = { -1 };
        whenOpen(new Answer() {
            public boolean answer(Shell shell) {
                if (!(shell.getData(AppAbstractForm.FORM_CURRENT) instanceof AppViewerDialog))
                    return false;
                rows[0] = find(shell, org.eclipse.swt.widgets.Tree.class, SWT.NONE).getItemCount();
                shell.close();
                return true;
            }
        });
        overview.run();
        // Waits up to 10 seconds for the answer to record the row count, sleeping whenever the
        // queue is empty.
        for (long end = System.currentTimeMillis() + 10000; rows[0] < 0 && System.currentTimeMillis() < end;)
            if (!Display.getDefault().readAndDispatch())
                Display.getDefault().sleep();
        parent.dispose();
        assertEquals(1, rows[0]);
    }

    @Test
    public void referencesOfARoleListItsAccountsNotItsAccess() {
        // A new role with one access entry and two accounts linked to it through attribute
        // 900000102, so its references should list the two accounts and not the access entry.
        final IAppEntity role = AppUIManager.getSession().getEntityHome(202L).openNew(new AppAttributeSelection(2022L));
        role.setValue(2022L, "Field staff");
        role.saveEdit();
        IAppEntitySet access = role.getValueAsSet(2024L);
        access.addNew(new AppAttributeSelection(), false).setValue(2243L, new AppOID(281478453133419L));
        access.saveChanges();
        for (String logon : new String[] { "ann", "bob" }) {
            IAppEntity account = AppUIManager.getSession().getEntityHome(201L).openNew(new AppAttributeSelection(2012L));
            account.setValue(2012L, logon);
            account.setValue(71343L, logon + " Field");
            account.setValue(900000102L, role.getID());
            account.saveEdit();
        }
        final List<String> rows = new ArrayList<String>();
        whenOpen(new Answer() {
            public boolean answer(Shell shell) {
                if (!(shell.getData() instanceof AppReferencesDialog))
                    return false;
                // column 0, the items' ID, is hidden
                for (TreeItem item : find(shell, Tree.class, SWT.NONE).getItems())
                    rows.add(item.getText(1) + ", " + item.getText(2));
                shell.close();
                return true;
            }
        });
        // Runs with a null parent control. No loop is pumped afterwards, so the assertions expect
        // the answer to have filled rows by the time run returns.
        new ActionsReferencesAction(new IAppEntityProvider() {
            public IAppEntity getEntity() {
                return role;
            }

            public Object getParamParentControl() {
                return null;
            }
        }).run();
        // Sorted so the order of the references does not matter; each account adds its logon and
        // its name.
        Collections.sort(rows);
        assertEquals("[ann, ann Field, bob, bob Field]", rows.toString());
    }

    @Test
    public void contentsAndIndexReportsTheMissingWorkbench() {
        // Stays null if no dialog was answered.
        final String[] shown = { null };
        whenOpen(new Answer() {
            public boolean answer(Shell shell) {
                // Starts with the first Label found anywhere in the shell, then lets the last
                // non-empty Label that is a direct child of the shell take its place.
                Label l = find(shell, Label.class, SWT.NONE);
                for (Control c : shell.getChildren())
                    if (c instanceof Label && ((Label) c).getText().length() > 0)
                        l = (Label) c;
                shown[0] = l == null ? "" : l.getText();
                shell.close();
                return true;
            }
        });
        new HelpContentAndIndexAction().run();
        // Uses the shown text as the failure message; the assertion also fails when no dialog was
        // answered.
        assertTrue(shown[0], shown[0] != null && shown[0].contains("Workbench"));
    }
}
