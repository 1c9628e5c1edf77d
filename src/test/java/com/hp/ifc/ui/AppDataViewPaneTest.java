/*
 * Drives the client's view pane, main window and dialogs against a stub server that one log-on
 * starts for the whole class and that is stopped after the last test. Each test builds its widgets
 * on a new Shell of the default Display and disposes it, or closes the main window, in a finally
 * block, so no window outlives its test. Modal dialogs are driven by runnables queued with
 * Display.timerExec: they run inside the dialog's own event loop, press its buttons by sending
 * Selection events, and leave what they collect for the test to assert once the dialog returns.
 * find and findAll walk the widget tree depth first to reach the controls to press or read.
 */
package com.hp.ifc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.rules.AppRuleCategories;
import com.hp.ifc.rep.rules.AppRuleConditionCompound;
import com.hp.ifc.rep.rules.actions.AppRuleActionRefInfo;
import com.hp.ifc.rep.rules.dbrules.AppDBRuleInfo;
import com.hp.ifc.rep.rules.dbrules.AppDBRules;
import com.hp.ifc.rep.rules.dbrules.AppRuleEventTypeEnum;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.rep.views.AppCardViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main window's view pane shows each view type of the repository's views without an error message; its Edit
 * menu's Copy and Paste copy the list's items; its multiple update list shows a chosen reference by the referred item's
 * name.
 */
public class AppDataViewPaneTest {

    /**
     * A class rule, so the folder is made before start runs and deleted only after stop, and the
     * server works in it for every test of the class.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Shared by every test: set by start and stopped by stop, so all tests here run against the
     * one log-on and see each other's saved data.
     */
    static AppServerStub server;

    @BeforeClass
    public static void start() throws Exception {
        // The stub server gets the temporary folder as its root; the returned stub is kept only so
        // that stop can end it.
        server = TestClient.logOn(folder.getRoot());
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void showsTableChartTreeCardProjectAndGanttViews() {
        final Display display = Display.getDefault();
        // The pane is laid out in an 800 by 600 shell, which is never opened.
        final Shell shell = new Shell(display);
        shell.setSize(800, 600);
        final List<String> messages = new ArrayList<String>();
        // Polls every 200 ms while the shell lives: any other visible shell is taken as an error
        // dialog, so its title is recorded and it is closed, and the test does not hang in it.
        Runnable closeDialogs = new Runnable() {
            public void run() {
                // Once the test's finally has disposed the shell, the poller returns without
                // queuing itself again, which ends the polling.
                if (shell.isDisposed())
                    return;
                for (Shell s : display.getShells())
                    if (s != shell && s.isVisible()) {
                        messages.add("dialog '" + s.getText() + "'");
                        s.close();
                    }
                // timerExec runs a runnable once, so it queues itself again for the next poll.
                display.timerExec(200, this);
            }
        };
        display.timerExec(200, closeDialogs);
        try {
            AppDataViewPane pane = new AppDataViewPane(shell);
            // Expected viewer classes of views 900000601 to 900000607 in order: index i goes with
            // ID 900000601 + i, so index 3 is 900000604, a tree view, and indices 5 and 6 are the
            // two project views.
            Class<?>[] expected = { AppTableView.class, AppTableView.class, AppChartView.class, AppTreeView.class,
                AppCardView.class, AppProjectView.class, AppProjectView.class };
            for (int i = 0; i < expected.length; i++) {
                AppOID id = new AppOID(900000601L + i);
                IAppDataViewer viewer = pane.setView(AppUIManager.getDataViewManager().getView(id), null, false);
                // The view ID is the message, so a view that yields no viewer is named in the
                // failure.
                assertNotNull(id.toString(), viewer);
                assertEquals(expected[i], viewer.getClass());
                // Each project view must offer exactly one item, 900000473, in its selector
                // combos, as read by itemIDs.
                if (viewer instanceof AppProjectView)
                    assertEquals(Arrays.asList("900000473"), itemIDs((AppProjectView) viewer));
            }
            // Compared as lists rather than by size, so a failure prints the titles of the dialogs
            // that the poller closed.
            assertEquals(new ArrayList<String>(), messages);
        } finally {
            shell.dispose();
        }
    }

    @Test
    public void groupsTheTableByTheViewsGroups() {
        Shell shell = new Shell(Display.getDefault());
        try {
            AppDataViewPane pane = new AppDataViewPane(shell);
            // View 900000609 is set on a bare pane and the viewer is cast to AppTableView, so it
            // must come back as a table view.
            AppTableView viewer = (AppTableView) pane.setView(
                AppUIManager.getDataViewManager().getView(new AppOID(900000609L)), null, false);
            Tree tree = find(viewer, Tree.class);
            // The rows fall into one group, whose label ends with the grouped value and the row
            // count in parentheses.
            assertEquals(1, tree.getItemCount());
            assertTrue(tree.getItem(0).getText(), tree.getItem(0).getText().endsWith(": System administrator (1)"));
        } finally {
            shell.dispose();
        }
    }

    @Test
    public void ruleManagerGroupsTheRulesByCategory() {
        // Saves a new rule category named Network first, so that the rule below can carry its ID.
        IAppEntity category = AppUIManager.getSession().getEntityHome(new AppOID(AppRuleCategories.ENTITY))
            .openNew(new AppAttributeSelection(AppRuleCategories.TEXT));
        category.setValue(AppRuleCategories.TEXT, "Network");
        category.saveEdit();
        // A single rule in that category; the rule manager view must then show one category node
        // with a count of 1.
        AppDBRuleInfo rule = new AppDBRuleInfo("Network rule", new AppOID(281481481158663L),
            new AppRuleConditionCompound(), new IAppActionInfo[0], new AppRuleActionRefInfo[0], category.getID(),
            false, 1, new Vector<Integer>(Arrays.asList(AppRuleEventTypeEnum.CHANGED)));
        AppDBRules.saveRule(AppUIManager.getSession(), rule);
        Shell shell = new Shell(Display.getDefault());
        try {
            AppDataViewPane pane = new AppDataViewPane(shell);
            // Here the third argument is a FilteredView, not the false the other tests pass.
            IAppDataViewer viewer = pane.setView(AppUIManager.getDataViewManager().getView(new AppOID(281481595191297L)),
                null, new FilteredView(281481595191297L, 0, 281481481158663L));
            // An IAppDataViewer is not a Control, so the search for the tree starts from its
            // control.
            Tree tree = find(viewer.getControl(), Tree.class);
            assertEquals(1, tree.getItemCount());
            // The node label joins the grouping name, the category text and the count in
            // parentheses.
            assertEquals("Category: Network (1)", tree.getItem(0).getText());
        } finally {
            shell.dispose();
        }
    }

    @Test
    public void fieldsCustomizerShowsTheChosenColumns() {
        final Display display = Display.getDefault();
        final Shell shell = new Shell(display);
        final List<String> messages = new ArrayList<String>();
        try {
            AppDataViewPane pane = new AppDataViewPane(shell);
            AppTableView viewer = (AppTableView) pane.setView(
                AppUIManager.getDataViewManager().getView(new AppOID(900000601L)), null, false);
            Tree tree = find(viewer, Tree.class);
            // Column count before customizing: removing one field must leave exactly one column
            // fewer.
            final int columns = tree.getColumnCount();
            // Runs every 300 ms inside the event loops of the dialogs that viewer.customize opens:
            // the view customizer first, and from its first button the fields customizer.
            display.timerExec(300, new Runnable() {
                public void run() {
                    if (shell.isDisposed())
                        return;
                    // Queued again before the work below, so a dialog that a press here opens is
                    // still handled on the next tick.
                    display.timerExec(300, this);
                    // Dialogs are told apart by the object stored as their shell's data; any other
                    // visible shell is recorded as an error and closed.
                    Shell fieldsDialog = null, viewDialog = null;
                    for (Shell s : display.getShells()) {
                        if (s == shell || s.isDisposed() || !s.isVisible())
                            continue;
                        if (s.getData() instanceof AppFieldsCustomizer)
                            fieldsDialog = s;
                        else if (s.getData() instanceof AppDataViewCustomizer)
                            viewDialog = s;
                        else {
                            messages.add("dialog '" + s.getText() + "'");
                            s.close();
                        }
                    }
                    // The fields dialog is handled first when both are open, since it sits on top
                    // of the view dialog and has to close before the view dialog can be confirmed.
                    if (fieldsDialog != null) {
                        // remove the first shown field (a double click removes it), then OK
                        for (org.eclipse.swt.widgets.List l : findAll(fieldsDialog, org.eclipse.swt.widgets.List.class))
                            if (Arrays.asList(l.getItems()).contains("Account name")) {
                                // In the list that holds Account name, index 0 is selected and a
                                // default selection is sent after the selection, which removes
                                // that field as a double click does.
                                l.setSelection(0);
                                l.notifyListeners(SWT.Selection, new Event());
                                l.notifyListeners(SWT.DefaultSelection, new Event());
                            }
                        // The OK button is the one whose data is the Integer 0; it is pressed
                        // once, closing the fields dialog.
                        for (Button b : findAll(fieldsDialog, Button.class))
                            if (Integer.valueOf(0).equals(b.getData())) {
                                b.notifyListeners(SWT.Selection, new Event());
                                break;
                            }
                    } else if (viewDialog != null) {
                        // The view dialog's first button opens the fields dialog. A "pressed" flag
                        // stored on it makes the next tick press the view dialog's default button
                        // instead, so the fields dialog is opened only once.
                        Button fields = findAll(viewDialog, Button.class).get(0);
                        if (fields.getData("pressed") == null) {
                            fields.setData("pressed", Boolean.TRUE);
                            fields.notifyListeners(SWT.Selection, new Event());
                        } else {
                            viewDialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                        }
                    }
                }
            });
            // Blocks in the dialogs' event loops until the timer has confirmed both dialogs.
            viewer.customize();
            assertEquals(new ArrayList<String>(), messages);
            // Looked up again after customizing, instead of reusing the tree found before.
            tree = find(viewer, Tree.class);
            // Account name was the first column and was removed, so Logon name is now first, and
            // the first row's first cell is admin.
            assertEquals(columns - 1, tree.getColumnCount());
            assertEquals("Logon name", tree.getColumn(0).getText());
            assertEquals("admin", tree.getItem(0).getText(0));
        } finally {
            shell.dispose();
        }
    }

    @Test
    public void cardDialogStoresTheTypedCardWidth() {
        final Display display = Display.getDefault();
        Shell shell = new Shell(display);
        final List<Throwable> errors = new ArrayList<Throwable>();
        try {
            AppCardViewInfo vi = (AppCardViewInfo) AppUtilities.clone(
                AppUIManager.getDataViewManager().getView(new AppOID(900000605L)));
            final AppCardView.CardViewDialog dlg = new AppCardView.CardViewDialog(shell);
            dlg.setViewInfo(vi);
            // Runs once inside the dialog's loop: the text showing 42 gets 50 between a focus-in
            // and a focus-out event, then the default button is pressed. Any error is kept and the
            // dialog closed, so showDialog still returns.
            display.timerExec(300, new Runnable() {
                public void run() {
                    try {
                        for (Text t : findAll(dlg.getShell(), Text.class))
                            if (t.getText().equals("42")) {
                                t.notifyListeners(SWT.FocusIn, new Event());
                                t.setText("50");
                                t.notifyListeners(SWT.FocusOut, new Event());
                            }
                        dlg.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());
                    } catch (Throwable t) {
                        errors.add(t);
                        dlg.close();
                    }
                }
            });
            // The dialog must return 0 after its default button is pressed.
            assertEquals(0, dlg.showDialog());
            assertEquals(new ArrayList<Throwable>(), errors);
            // The typed 50 must be stored in the view info as 50 * 120 = 6000.
            assertEquals(50 * 120, vi.getCardWidth());
        } finally {
            shell.dispose();
        }
    }

    /** The accounts list with an ID column: the format dialog does not list the ID, and its OK keeps it. */
    @Test
    public void formatDialogKeepsTheFieldsItDoesNotList() {
        final Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            IAppViewInfo vi = (IAppViewInfo) AppUtilities.clone(
                AppUIManager.getDataViewManager().getView(new AppOID(900000601L)));
            AppFieldInfo[] fields = vi.getFields();
            // A field on attribute 21 is put second of four; the dialog does not list it, yet
            // after OK all four fields must remain, with it still second.
            vi.setFields(new AppFieldInfo[] { fields[0], new AppFieldInfo(new AppOID(21L)), fields[1], fields[2] });
            final AppFieldFormatCustomizer dlg = new AppFieldFormatCustomizer(shell);
            dlg.setViewInfo(vi);
            display.timerExec(300, new Runnable() {
                public void run() {
                    // Runs once in the dialog's loop and only presses its default button.
                    dlg.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());
                }
            });
            // getViewInfo is read from the dialog after it closes, and must return the fields with
            // the unlisted one kept.
            assertEquals(0, dlg.showDialog());
            AppFieldInfo[] kept = dlg.getViewInfo().getFields();
            assertEquals(4, kept.length);
            assertTrue(kept[1].equalAttribute(new AppOID[] { new AppOID(21L) }));
        } finally {
            shell.dispose();
        }
    }

    @Test
    public void quickViewStaysOpenUntilAClickOutside() {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            // The shell is opened, unlike in the other tests, so focus and mouse events reach real
            // widgets.
            shell.setLayout(new FillLayout());
            Text anchor = new Text(shell, SWT.BORDER);
            shell.setSize(400, 100);
            shell.open();
            // Shows entity 202's item 900000202 in a popup anchored on the text; the popup is the
            // shell's only child shell, read at index 0.
            AppQuickView.showEntity(anchor, AppObjectModel.getEntityInfo(202L), null, new AppOID(900000202L));
            Shell popup = shell.getShells()[0];
            assertTrue(find(popup, Text.class).getText(), find(popup, Text.class).getText().contains("Role name: System administrator"));
            // Moves focus to the anchor and pumps events for 500 ms: the popup must survive that
            // focus change.
            anchor.forceFocus();
            for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end;)
                display.readAndDispatch();
            assertFalse(popup.isDisposed());
            // A mouse down on the anchor is a click outside the popup and must dispose it at once.
            anchor.notifyListeners(SWT.MouseDown, new Event());
            assertTrue(popup.isDisposed());
        } finally {
            shell.dispose();
        }
    }

    @Test
    public void adminConsoleFolderShowsItsChildrenInTheIconPane() {
        // Opens the full main window without blocking, so the test goes on in the same thread
        // after open.
        AppMain main = new AppMain();
        main.setBlockOnOpen(false);
        main.open();
        try {
            // The main window's second tree is taken as the admin console, and its first item as a
            // folder.
            Tree admin = findAll(main.getShell(), Tree.class).get(1);
            TreeItem folder = admin.getItem(0);
            admin.setSelection(folder);
            Event e = new Event();
            e.item = folder;
            // A Selection event with the item set, as a click on the node sends it.
            admin.notifyListeners(SWT.Selection, e);
            AppIconViewPane icons = find(main.getShell(), AppIconViewPane.class);
            assertTrue(icons.isVisible());
            Table table = null;
            // The last visible table in the icon pane is the one shown; it must list one row per
            // child of the folder.
            for (Table t : findAll(icons, Table.class))
                if (t.isVisible())
                    table = t;
            assertEquals(folder.getItemCount(), table.getItemCount());
            table.setSelection(0);
            // A double click on the first icon must select the node of the same name in the admin
            // tree.
            table.notifyListeners(SWT.MouseDoubleClick, new Event());
            assertEquals(table.getItem(0).getText(), admin.getSelection()[0].getText());
        } finally {
            main.close();
            // Called after closing the main window, as in the other test that opens it.
            AppTrayIconManager.shutdown();
        }
    }

    @Test
    public void editCopyAndPasteStoreACopyOfTheSelectedAccount() {
        AppEntityHome accounts = AppUIManager.getSession().getEntityHome(new AppOID(201L));
        // Count of all items of entity 201 with no filter, taken before the copy.
        int before = accounts.count(null);
        AppMain main = new AppMain();
        main.setBlockOnOpen(false);
        main.open();
        try {
            Tree entities = find(main.getShell(), Tree.class);
            // The first tree's items carry AppEntityInfo data; selecting the one for entity 201
            // shows its table view.
            for (TreeItem item : entities.getItems())
                if (((AppEntityInfo) item.getData()).getID().longValue() == 201L) {
                    Event e = new Event();
                    e.item = item;
                    entities.notifyListeners(SWT.Selection, e);
                }
            Tree list = find(find(main.getShell(), AppTableView.class), Tree.class);
            // The list first shows every item counted before.
            assertEquals(before, list.getItemCount());
            // Focus goes to the list so the Edit commands act on its selection.
            list.forceFocus();
            runEditCommand(main, CommandBarToolsEnum.cbEditCopy);
            runEditCommand(main, CommandBarToolsEnum.cbEditPaste);
            // Copy followed by Paste must store exactly one new item.
            assertEquals(before + 1, accounts.count(null));
        } finally {
            main.close();
            AppTrayIconManager.shutdown();
        }
    }

    /** An account's Language set to 1033 shows as English. */
    @Test
    public void multipleUpdateShowsAReferenceByName() {
        // A row for attribute 900000103 of entity 201, with no value until setValue.
        AppMultipleUpdateDataDialog.MultipleUpdateAttribute row = new AppMultipleUpdateDataDialog.MultipleUpdateAttribute(
            AppObjectModel.getEntityInfo(new AppOID(201L)), 0, new AppOID(900000103L), null);
        row.setValue(new AppOID(1033L));
        // The shown value comes from the referred item, not from the ID's text.
        assertEquals("English", row.getShowValue());
    }

    @Test
    public void treeKeepsADeletedFolderOutWhenAnotherIsInserted() {
        Shell shell = new Shell(Display.getDefault());
        try {
            AppTreeView viewer = (AppTreeView) new AppDataViewPane(shell).setView(
                AppUIManager.getDataViewManager().getView(new AppOID(900000604L)), null, false);
            // Folder 900000471 is deleted from the viewer's set, then a new folder Network, with
            // 900000470 in attribute 900000150, is added to the same set.
            IAppEntitySet set = viewer.getEntitySet();
            set.delete(new AppOID(900000471L));
            IAppEntity folder = AppUIManager.getSession().getEntityHome(396748L)
                .openNew(new AppAttributeSelection(28L));
            folder.setValue(28L, "Network");
            folder.setValue(900000150L, new AppOID(900000470L));
            set.addEntity(folder);
            // Expanding builds the nodes the assertion reads.
            viewer.expand();
            // the top node, then "All folders" with its subfolders
            List<String> shown = new ArrayList<String>();
            // Reads the children of the first child of the top node.
            for (TreeItem i : find(viewer.getControl(), Tree.class).getItem(0).getItem(0).getItems())
                shown.add(i.getText());
            // Sorted, so the check does not depend on the order in which the tree shows them.
            java.util.Collections.sort(shown);
            assertEquals("[Network, Software]", shown.toString());
        } finally {
            shell.dispose();
        }
    }

    @Test
    public void fieldsCustomizerDoesNotOfferAnAddedFieldAgain() {
        final Display display = Display.getDefault();
        Shell shell = new Shell(display);
        final List<String> offered = new ArrayList<String>();
        // A one-element array, so the runnable can hand the added field's name back to the test.
        final String[] added = new String[1];
        try {
            final AppFieldsCustomizer dlg = new AppFieldsCustomizer(shell);
            dlg.setViewInfo(AppUIManager.getDataViewManager().getView(new AppOID(900000601L)));
            // Runs once in the dialog's loop and always closes the dialog in finally, so
            // showDialog returns even if a step throws.
            display.timerExec(300, new Runnable() {
                public void run() {
                    try {
                        org.eclipse.swt.widgets.List available = null;
                        // The available list is the last list that does not hold Account name,
                        // which is in the list of shown fields.
                        for (org.eclipse.swt.widgets.List l : findAll(dlg.getShell(), org.eclipse.swt.widgets.List.class))
                            if (!Arrays.asList(l.getItems()).contains("Account name"))
                                available = l;
                        // add the first available field (a double click adds it)
                        added[0] = available.getItem(0);
                        available.setSelection(0);
                        available.notifyListeners(SWT.Selection, new Event());
                        available.notifyListeners(SWT.DefaultSelection, new Event());
                        // show the fields of another entity, then those of the view's own again
                        Combo from = find(dlg.getShell(), Combo.class);
                        int index = from.getSelectionIndex();
                        // Selects index 1 when the combo is at 0, else index 0, then the original
                        // index again; each change sends a Selection event, so the available list
                        // is built afresh for the view's own entity.
                        from.select(index == 0 ? 1 : 0);
                        from.notifyListeners(SWT.Selection, new Event());
                        from.select(index);
                        from.notifyListeners(SWT.Selection, new Event());
                        // The list as it stands after the switch back; the field added before must
                        // not be in it.
                        offered.addAll(Arrays.asList(available.getItems()));
                    } finally {
                        dlg.close();
                    }
                }
            });
            dlg.showDialog();
            // Checked first, so a runnable that never got as far as adding fails here.
            assertNotNull(added[0]);
            assertFalse(added[0], offered.contains(added[0]));
        } finally {
            shell.dispose();
        }
    }

    /** A view shown again with another where clause shows the rows of that where, not those of the viewer kept for the first. */
    @Test
    public void theSameViewWithAnotherWhereShowsItsRows() {
        Shell shell = new Shell(Display.getDefault());
        try {
            AppDataViewPane pane = new AppDataViewPane(shell);
            IAppViewInfo vi = AppUIManager.getDataViewManager().getView(new AppOID(900000601L));
            // The where on attribute 2012 equal to admin gives one row; the same view with nobody
            // must give none, so the viewer kept for the first where must not show its rows again.
            IAppDataViewer admin = pane.setView(vi, new AppWhere(2012L, "admin"), false);
            assertEquals(1, ((IAppEntitySetControl) admin).getEntitySet().getEntityCount());
            IAppDataViewer nobody = pane.setView(vi, new AppWhere(2012L, "nobody"), false);
            assertEquals(0, ((IAppEntitySetControl) nobody).getEntitySet().getEntityCount());
        } finally {
            shell.dispose();
        }
    }

    /** F6 does not reload the view; Shift+F5 reloads it and drops the user's copy of the view. */
    @Test
    public void f6IsNoRefreshAndShiftF5DropsTheUserView() {
        Shell shell = new Shell(Display.getDefault());
        try {
            AppDataViewPane pane = new AppDataViewPane(shell);
            // The view returned by AppUtilities.clone is registered as the user's view, so
            // Shift+F5 has a user view to drop.
            IAppViewInfo vi = (IAppViewInfo) AppUtilities.clone(AppUIManager.getDataViewManager().getView(new AppOID(900000601L)));
            AppUIManager.getDataViewManager().registerUserView(vi);
            IAppDataViewer viewer = pane.setView(vi, null, false);
            int count = ((IAppEntitySetControl) viewer).getEntitySet().getEntityCount();
            // An item is added after the view loaded, so a reload shows up as count + 1.
            IAppEntity added = AppUIManager.getSession().getEntityHome(201L).openNew(new AppAttributeSelection(2012L));
            added.beginEdit();
            added.setValue(2012L, "keys");
            added.saveEdit();
            Event f6 = new Event();
            f6.keyCode = SWT.F6;
            // The key events go to the pane itself.
            pane.notifyListeners(SWT.KeyDown, f6);
            // After F6 the set still has the old count.
            assertEquals(count, ((IAppEntitySetControl) viewer).getEntitySet().getEntityCount());
            Event shiftF5 = new Event();
            shiftF5.keyCode = SWT.F5;
            shiftF5.stateMask = SWT.SHIFT;
            pane.notifyListeners(SWT.KeyDown, shiftF5);
            assertEquals(count + 1, ((IAppEntitySetControl) viewer).getEntitySet().getEntityCount());
            // The user's view must be gone from the user resources under the key View. followed by
            // the view's ID.
            assertNull(AppUIManager.getUserResources().getProperty("View." + vi.getID()));
        } finally {
            shell.dispose();
        }
    }

    /** Closing a pane ends the thread of its refresh timer. */
    @Test
    public void closingThePaneEndsItsTimerThread() throws InterruptedException {
        // Each new pane must start one live thread named Timer-, and disposing its shell must end
        // it.
        int before = timerThreads();
        Shell shell = new Shell(Display.getDefault());
        new AppDataViewPane(shell);
        assertEquals(before + 1, timerThreads());
        shell.dispose();
        // Waits up to 50 × 100 ms = 5 s, since the thread may end after the dispose rather than
        // during it.
        for (int i = 0; i < 50 && timerThreads() > before; i++)
            Thread.sleep(100);
        assertEquals(before, timerThreads());
    }

    private static int timerThreads() {
        int n = 0;
        // java.util.Timer names its threads Timer- followed by a number unless given a name, so
        // all such threads of the JVM are counted.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().startsWith("Timer-") && t.isAlive())
                n++;
        return n;
    }

    /** Runs the main window's menu command as its menu item does. */
    private static void runEditCommand(AppMain main, CommandBarToolsEnum command) {
        // Searches each top menu for the command's ID, its toString, and runs the found item's
        // action directly, without any menu being shown.
        for (IContributionItem menu : main.getMenuBarManager().getItems())
            if (menu instanceof MenuManager && ((MenuManager) menu).find(command.toString()) != null)
                ((ActionContributionItem) ((MenuManager) menu).find(command.toString())).getAction().run();
    }

    private static <T> T find(Control c, Class<T> type) {
        // First match in depth-first order, the control itself before its children; with no match
        // get(0) throws IndexOutOfBoundsException.
        return findAll(c, type).get(0);
    }

    private static <T> List<T> findAll(Control c, Class<T> type) {
        // Collects c and all its descendants of the type, each parent before its children, the
        // children in their own order.
        List<T> found = new ArrayList<T>();
        if (type.isInstance(c))
            found.add(type.cast(c));
        if (c instanceof Composite)
            for (Control child : ((Composite) c).getChildren())
                found.addAll(findAll(child, type));
        return found;
    }

    /** The items offered by the project view's selector: the services, with their tasks. */
    private static List<String> itemIDs(Composite c) {
        // Recurses into nested composites; each combo item's text up to its first blank is read as
        // an ID and written back through AppOID. An item without a blank throws, as indexOf gives
        // -1.
        List<String> ids = new ArrayList<String>();
        for (Control child : c.getChildren())
            if (child instanceof Combo)
                for (String item : ((Combo) child).getItems())
                    ids.add(new AppOID(item.substring(0, item.indexOf(' '))).toString());
            else if (child instanceof Composite)
                ids.addAll(itemIDs((Composite) child));
        return ids;
    }
}
