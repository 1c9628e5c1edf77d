/*
 * Drives a data form and a table view against the server that TestClient.logOn starts once for the
 * class, then checks the results both on screen and in the server's store. The first test opens a
 * new item and presses the first button of a grid field's button panel. A one-shot timer callback
 * then fills, saves and closes the second form that opens. The second test copies and pastes a
 * selected row of a view, then compares the rows stored afterwards. The all helper walks the
 * widget tree to find controls by type, and both tests share the one logon and the one store.
 */
package com.hp.ifc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.AppGridPaneField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A new Service's Tasks grid: Add opens the Task form, the task shows once and is stored with the Service; a copied and
 * pasted Service has its own copies of the tasks.
 */
public class AppServiceTasksTest {

    /**
     * Holds the user settings file for the whole class; JUnit creates it before start runs and
     * deletes it after stop.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Shared by both tests, so the second test reads a store that may already hold the first
     * test's rows.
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
     * Collects every descendant of c that is an instance of kind, depth first in child order, so
     * get(0) is the first match in that order; a matching Composite is both added and searched
     * further.
     */
    private static <T extends Control> List<T> all(Composite c, Class<T> kind) {
        List<T> l = new ArrayList<T>();
        for (Control child : c.getChildren()) {
            if (kind.isInstance(child))
                l.add(kind.cast(child));
            if (child instanceof Composite)
                l.addAll(all((Composite) child, kind));
        }
        return l;
    }

    @Test
    public void addedTaskShowsOnceAndIsStoredWithTheService() {
        final Display display = Display.getDefault();
        // Filled by the timer callback with any visible message dialog shell; the test expects it
        // to stay empty, so any message shown while the forms work makes the test fail.
        final List<Shell> messages = new ArrayList<Shell>();
        // The cast fails with ClassCastException if the role's default form for this entity info
        // is not an AppDataForm.
        final AppDataForm form = (AppDataForm) AppUIManager.createDataWindow(new Shell(display), AppUIManager.getSession()
                .getRoleInfo().getDefaultForm(AppObjectModel.getEntityInfo(281478453133419L)), null);
        form.openNew();
        form.show();
        AppGridPaneField tasks = (AppGridPaneField) form.getDataField(new AppOID(900000464L));
        // Scheduled before the button press, because the second form only exists after the press
        // and is handled from the event loop. The timer fires once, after 500 ms, so the form must
        // be visible by then. Message shells are recorded, and any other visible AppDataForm that
        // is not the outer form is filled, saved and closed.
        display.timerExec(500, new Runnable() {
            public void run() {
                for (Shell s : display.getShells())
                    if (s.isVisible() && s.getData() instanceof org.eclipse.jface.dialogs.MessageDialog)
                        messages.add(s);
                    else if (s.isVisible() && s.getData() instanceof AppDataForm && s.getData() != form) {
                        AppDataForm task = (AppDataForm) s.getData();
                        // Takes the first Text control inside the data field with OID 28.
                        Text name = all((Composite) task.getDataField(new AppOID(28L)), Text.class).get(0);
                        name.setText("Load paper");
                        // setText does not move focus, so a FocusOut is sent by hand to run the
                        // listeners that react to leaving the field before doSave.
                        name.notifyListeners(SWT.FocusOut, new Event());
                        assertTrue(task.doSave());
                        task.close();
                    }
            }
        });
        // Sends a Selection to the first button in the grid's button panel, which opens the second
        // form that the timer callback handles.
        all(tasks.getButtonPanel(), Button.class).get(0).notifyListeners(SWT.Selection, new Event());
        // Runs pending events in 20 rounds, each until readAndDispatch reports an empty queue, so
        // the work queued by the press is processed before the tree is read.
        for (int i = 0; i < 20; i++)
            while (display.readAndDispatch())
                ;
        Tree tree = all(tasks.getTableView(), Tree.class).get(0);
        // Exactly one row; a second row would mean the added task is shown twice.
        assertEquals(1, tree.getItemCount());
        assertEquals("Load paper", tree.getItem(0).getText(0));
        assertTrue(form.doSave());
        form.close();
        // Comparing with an empty list puts any recorded message shells into the failure text.
        assertEquals(new ArrayList<Shell>(), messages);
        // The last item stored under OID 900000460 is taken as the task just saved.
        List<? extends Map<AppOID, Object>> stored = server.getStore().itemsOf(new AppOID(900000460L));
        Map<AppOID, Object> task = stored.get(stored.size() - 1);
        assertEquals("Load paper", task.get(new AppOID(28L)));
        // Attribute 900000461 must hold the ID of the outer form's entity, which ties the stored
        // task to the item saved in the outer form.
        assertEquals(form.getEntity().getID(), task.get(new AppOID(900000461L)));
    }

    @Test
    public void pastedServiceHoldsCopiesOfTheTasksAndTheOriginalKeepsItsOwn() {
        // The shell only hosts the view pane and is disposed in finally, whether copy or paste
        // succeeds or throws.
        Shell shell = new Shell(Display.getDefault());
        try {
            AppTableView viewer = (AppTableView) new AppDataViewPane(shell).setView(
                AppUIManager.getDataViewManager().getView(new AppOID(900000629L)), null, false);
            // Selects the row with ID 900000473, whose related rows the loop below labels as those
            // of the original.
            viewer.setSelectedItems(new AppOID[] { new AppOID(900000473L) });
            ViewUtils.editCopy((IAppEntitySetControl) viewer);
            ViewUtils.editPaste((IAppEntitySetControl) viewer);
        } finally {
            shell.dispose();
        }
        List<String> tasks = new ArrayList<String>();
        // Skips rows named Load paper, so the result does not depend on whether the first test ran
        // before. Each remaining row is labelled by whether its attribute 900000461 equals the
        // original's ID.
        for (Map<AppOID, Object> task : server.getStore().itemsOf(new AppOID(900000460L)))
            if (!"Load paper".equals(task.get(new AppOID(28L))))
                tasks.add(task.get(new AppOID(28L)) + (new AppOID(900000473L).equals(task.get(new AppOID(900000461L)))
                    ? " of the original" : " of the copy"));
        // Sorting removes any dependence on store order. The expected list means exactly two rows
        // point to the original and two point to another item, each pair carrying the same two
        // names.
        java.util.Collections.sort(tasks);
        assertEquals("[Install server of the copy, Install server of the original, Move mailboxes of the copy, "
            + "Move mailboxes of the original]", tasks.toString());
    }
}
