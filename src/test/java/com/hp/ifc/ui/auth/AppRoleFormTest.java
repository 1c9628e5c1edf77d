/*
 * Opens an existing role in AppRoleForm and drives the form only through a chain of two timers
 * scheduled before it opens. The first timer checks the Help desk entry in the form's trees and
 * presses Add. The second runs a second later: it records each newly visible shell by the form
 * stored under sd.form.current, disposes it and presses OK, after which the assertions read what
 * was saved. The second test opens AppAdvancedItemAccessForm directly on a new entity and checks
 * one flag afterwards. Both tests use the server and logon set up once by TestClient.logOn.
 */
package com.hp.ifc.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.TestClient;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.IAppEntity;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A role opens in AppRoleForm: an included role checked and saved, and Add on its access list opens AppItemAccessForm. */
public class AppRoleFormTest {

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
     * Adds c itself, then every descendant that is an instance of type, depth first, and returns
     * out so the call can be used directly in a for loop.
     */
    private static <T> List<T> find(Control c, Class<T> type, List<T> out) {
        if (type.isInstance(c))
            out.add(type.cast(c));
        if (c instanceof Composite)
            for (Control child : ((Composite) c).getChildren())
                find(child, type, out);
        return out;
    }

    /**
     * Presses the first button whose text, with the & mnemonic markers removed, equals text, so
     * &OK matches OK; does nothing when no button matches.
     */
    private static void press(Shell s, String text) {
        for (Button b : find(s, Button.class, new ArrayList<Button>()))
            if (b.getText().replace("&", "").equals(text)) {
                b.notifyListeners(SWT.Selection, new Event());
                return;
            }
    }

    @Test
    public void includesARoleAndAddsItemAccess() {
        final Display display = Display.getDefault();
        final Shell shell = new Shell(display);
        // Creates the role named Help desk that the form must offer for inclusion; its ID is what
        // the recordset check at the end expects.
        IAppEntity helpDesk = AppUIManager.getSession().getEntityHome(202L).openNew(new AppAttributeSelection(2022L));
        helpDesk.setValue(2022L, "Help desk");
        helpDesk.saveEdit();
        final List<String> seen = new ArrayList<String>();
        try {
            AppOID admin = new AppOID(900000202L);
            // Asks for the data window of entity 202 on item 900000202; the assertion message
            // prints the window when it is not an AppRoleForm.
            final IAppDataWindow dw = AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(202L), admin, 0);
            assertTrue(String.valueOf(dw), dw instanceof AppRoleForm);
            // The assertions after show expect both timers to have run while open and show were
            // processing events.
            display.timerExec(1000, new Runnable() {
                public void run() {
                    Shell role = ((AppRoleForm) dw).getShell();
                    // Only the second level of each tree is searched for Help desk. setChecked
                    // alone sends no event, so a Selection with detail CHECK is sent as SWT does
                    // for a click on a check box.
                    for (Tree t : find(role, Tree.class, new ArrayList<Tree>()))
                        for (TreeItem top : t.getItems())
                            for (TreeItem i : top.getItems())
                                if (i.getText().equals("Help desk")) {
                                    i.setChecked(true);
                                    Event e = new Event();
                                    e.item = i;
                                    e.detail = SWT.CHECK;
                                    t.notifyListeners(SWT.Selection, e);
                                }
                    // The shells that exist before Add is pressed, so the next timer can tell
                    // which shells Add opened.
                    final Shell[] before = display.getShells();
                    // Scheduled before Add is pressed. A second later it records and disposes each
                    // visible shell not in before, naming it by its form class or, without one, as
                    // a box with its title, then presses OK on the role form.
                    display.timerExec(1000, new Runnable() {
                        public void run() {
                            for (Shell s : display.getShells())
                                if (s.isVisible() && !java.util.Arrays.asList(before).contains(s)) {
                                    Object form = s.getData("sd.form.current");
                                    seen.add(form == null ? "box '" + s.getText() + "'" : form.getClass().getSimpleName());
                                    s.dispose();
                                }
                            press(((AppRoleForm) dw).getShell(), "OK");
                        }
                    });
                    press(role, "Add");
                }
            });
            dw.open(admin, false);
            dw.show();
            // Exactly one new window, and it must be an AppItemAccessForm; an unexpected message
            // would appear as box with its title.
            assertEquals("[AppItemAccessForm]", seen.toString());
            // Loads attribute 2233 of entity 223 where 2232 equals the role, and expects a single
            // row holding the Help desk ID, which shows the checked role was saved by OK.
            AppRecordset rs = AppUIManager.getSession().getEntityHome(223L)
                    .load(new AppAttributeSelection(2233L), new AppWhere(2232L, admin));
            assertEquals(1, rs.getRecordCount());
            rs.moveFirst();
            assertEquals(helpDesk.getID().longValue(), rs.getField(0).getLong());
        } finally {
            shell.dispose();
        }
    }

    @Test
    public void advancedAccessWithoutModifyClearsTheHistoryLineDelete() {
        Shell shell = new Shell(Display.getDefault());
        try {
            // Sets 2244 and 281481166520347 to true on a new entity; the test expects the form to
            // reset the latter to false.
            IAppEntity access = AppUIManager.getSession().getEntityHome(224L).openNew(new AppAttributeSelection(2243L));
            access.setValue(2243L, new AppOID(201L));
            access.setValue(2244L, Boolean.TRUE);
            access.setValue(281481166520347L, Boolean.TRUE);
            AppAdvancedItemAccessForm form = new AppAdvancedItemAccessForm(shell);
            // open must return true for the flag check to mean anything.
            assertTrue(form.open(access, false));
            assertEquals(false, access.getValueAsBoolean(281481166520347L));
        } finally {
            shell.dispose();
        }
    }
}
