/*
 * Drives the advanced find dialog through its SWT shell against a server logged on once for the
 * class. Each test opens the dialog without blocking, presses Find Now by firing a selection
 * event, and pumps the display until the search completes, then counts the result rows. find and
 * button walk the widget tree depth first to reach controls the dialog does not expose. findNow
 * serves the stand-alone cases and also checks which view the dialog chose. The form-field test
 * instead sets a matching condition before showing the dialog.
 */
package com.hp.ifc.ui;

import static org.junit.Assert.assertEquals;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.ui.cpl.ald.AppViewListField;


import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The stand-alone advanced find of Tools > Advanced Find opens on the entity type's default view
 * and finds the items matching a typed condition.
 */
public class AppAdvancedFindTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Shared by all tests: it is started before the first test and stopped after the last, so
     * every test runs against the same store.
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
     * Checks each child before descending into it and returns the first control of the type in
     * that order, or null when there is none.
     */
    private static <T extends Control> T find(Composite c, Class<T> type) {
        for (Control child : c.getChildren()) {
            if (type.isInstance(child))
                return type.cast(child);
            if (child instanceof Composite) {
                T t = find((Composite) child, type);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /**
     * Same depth-first walk, but it matches buttons by exact caption.
     */
    private static Button button(Composite c, String text) {
        for (Control child : c.getChildren()) {
            if (child instanceof Button && text.equals(((Button) child).getText()))
                return (Button) child;
            if (child instanceof Composite) {
                Button b = button((Composite) child, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    @Test
    public void findsTheMatchingAccounts() {
        // The pattern adm* must match exactly one account, and the View box must read "Accounts".
        assertEquals(1, findNow(201L, "Accounts", "adm*"));
    }

    /** Folder has only a tree view stored: the find opens on a table view of its own. */
    @Test
    public void findsTheFoldersInATableView() {
        // With no condition typed, the find must return three rows.
        assertEquals(3, findNow(396748L, "Folder", null));
    }

    /** As Tools > Advanced Find from a form's text field: its value becomes a contains condition that finds the item. */
    @Test
    public void findsTheAccountMatchingAFormField() {
        AppAdvancedFind dlg = new AppAdvancedFind(null, true, true);
        dlg.setBlockOnOpen(false);
        dlg.setStandAlone(false);
        dlg.setEntityInfo(AppObjectModel.getEntityInfo(new com.hp.ifc.types.AppOID(201L)));
        // The value is set as a matching condition on the attribute rather than typed into the
        // criterion field.
        dlg.setMatchingCondition(AppObjectModel.getAttributeInfo(new com.hp.ifc.types.AppOID(71343L)), "Administrator");
        dlg.setMultiSelect(false);
        dlg.show();
        // The button is found by the caption the UI manager supplies, so the lookup follows
        // whatever text that caption has.
        Button findNow = button(dlg.getShell(), AppUIManager.getCaptionText(1000009L, true));
        findNow.notifyListeners(SWT.Selection, new Event());
        Display display = Display.getDefault();
        // Waits for Find Now to become enabled again after the press. It sleeps whenever no event
        // is pending, so the loop does not spin.
        while (!findNow.isEnabled())
            if (!display.readAndDispatch())
                display.sleep();
        // Drains the events still queued so the results viewer is filled before the rows are
        // counted.
        while (display.readAndDispatch())
            ;
        int rows = dlg.getResultsViewer().getItemCount();
        dlg.close();
        assertEquals(1, rows);
    }

    /** Opens the find on the entity type, checks its View box, types the condition, if any, and answers the rows found. */
    private static int findNow(long entityID, String view, String condition) {
        AppAdvancedFind dlg = new AppAdvancedFind(null, false, false);
        dlg.setBlockOnOpen(false);
        dlg.setStandAlone(true);
        dlg.setMultiSelect(true);
        dlg.setEntityInfo(AppObjectModel.getEntityInfo(new com.hp.ifc.types.AppOID(entityID)), true);
        dlg.show();
        Composite shell = dlg.getShell();
        // The View box is the combo delegate inside the view list field, and its text names the
        // view the dialog opened on.
        assertEquals(view, ((Combo) find(shell, AppViewListField.class).getDelegate()).getText());
        if (condition != null)
            find(find(shell, AppCriteriumField.class), Text.class).setText(condition);
        Button findNow = button(shell, AppUIManager.getCaptionText(1000009L, true));
        findNow.notifyListeners(SWT.Selection, new Event());
        Display display = Display.getDefault();
        // Also waits until the viewer exists and holds at least one row. With zero rows the loop
        // keeps waiting.
        while (!findNow.isEnabled() || dlg.getResultsViewer() == null || dlg.getResultsViewer().getItemCount() == 0)
            if (!display.readAndDispatch())
                display.sleep();
        int rows = dlg.getResultsViewer().getItemCount();
        // The dialog is closed before returning so the next call opens a fresh one.
        dlg.close();
        return rows;
    }
}
