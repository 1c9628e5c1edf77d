/*
 * Tests two admin actions against a stub application server that is started once per class in a
 * temporary folder and logged on through TestClient. An action that opens a modal dialog blocks
 * the test thread inside that dialog's event loop. Each test therefore first queues a Step with
 * whenOpen; the display timer finds the new shell, fills in or presses its controls and closes it,
 * and only then does the action's run call return to the assertions. Values leave the anonymous
 * steps through one-element arrays, because inner classes can only capture final references. find
 * walks the control tree depth-first, and press fires a selection event at the button it finds.
 */
package com.hp.ifc.ui.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.TestClient;
import com.hp.ifc.ui.AppCriteriumField;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppEntityProvider;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.IAppEntity;


import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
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

/**
 * Tools > Selective deletion deletes the matching items; the Reschedule tasks system action runs from a task's
 * Actions menu and moves the service's second task to where its first ends.
 */
public class ToolsDeletionAndRescheduleTest {

    /**
     * The folder exists from before logon until after stop, so the session's files last only as
     * long as this class.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static AppServerStub server;

    @BeforeClass
    public static void logon() throws Exception {
        // Both tests use this one session, so data changed by one is visible to the other.
        server = TestClient.logOn(folder.getRoot());
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * Returns the first control of the given type whose text equals text, or any control of that
     * type when text is null, and null when nothing matches. Only Button and Label texts are
     * compared; for other types the compared text is null, so a non-null text never matches them.
     */
    static <T extends Control> T find(Composite c, Class<T> type, String text) {
        for (Control child : c.getChildren()) {
            if (type.isInstance(child) && (text == null || text.equals(child instanceof Button ? ((Button) child).getText()
                    : child instanceof Label ? ((Label) child).getText() : null)))
                return type.cast(child);
            // A composite is tested itself before its children are searched, so a matching
            // composite wins over a matching descendant.
            if (child instanceof Composite) {
                T t = find((Composite) child, type, text);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    static void press(Composite c, String text) {
        // When no button carries that text, find returns null and this line throws
        // NullPointerException, which fails the test at the missing button.
        find(c, Button.class, text).notifyListeners(SWT.Selection, new Event());
    }

    /** Runs step on the newest visible shell once one besides skip is open. */
    static void whenOpen(final Shell skip, final Step step) {
        final Display display = Display.getDefault();
        // The timer runs on the UI thread and fires only while some event loop is running, such as
        // the modal loop of the dialog the test opens next.
        display.timerExec(200, new Runnable() {
            public void run() {
                Shell[] shells = display.getShells();
                // Shells are scanned from the end of getShells backwards, and the first visible
                // one that is not skip gets the step.
                for (int i = shells.length - 1; i >= 0; i--)
                    if (shells[i].isVisible() && shells[i] != skip) {
                        step.run(shells[i]);
                        return;
                    }
                // With no such shell yet, the runnable re-arms itself every 200 ms with no retry
                // limit, so a dialog that never opens leaves the test waiting.
                display.timerExec(200, this);
            }
        });
    }

    interface Step {
        void run(Shell shell);
    }

    @Test
    public void selectiveDeletionDeletesTheMatchingFolders() {
        final String[] count = { null };
        whenOpen(null, new Step() {
            public void run(Shell s) {
                // SWT's select does not send a Selection event, so the event is fired by hand to
                // let the field react to the Folder choice.
                Combo types = (Combo) find(s, AppComboBoxField.class, null).getDelegate();
                types.select(types.indexOf("Folder"));
                types.notifyListeners(SWT.Selection, new Event());
                // Two searches: first the criterium field, then the Text inside it that takes the
                // pattern.
                find(find(s, AppCriteriumField.class, null), Text.class, null).setText("Soft*");
                press(s, AppUIManager.getCaptionText(1000009L, true));
                // The count is taken from the edit field that owns the label with that text,
                // before the last button closes the dialog.
                count[0] = ((AppEditField) find(s, Label.class, AppUIManager.getLabelText(281481134932011L)).getParent()).getValueAsString();
                press(s, AppUIManager.getLabelText(1000058L));
            }
        });
        // Returns only after the dialog closes; the step queued above runs inside its modal loop.
        new ToolsSelectiveDeletionAction().run();
        assertEquals("1", count[0]);
        assertEquals(2, AppUIManager.getSession().getEntityHome(396748L).count(null));
    }

    @Test
    public void rescheduleTasksRunsFromTheActionsMenuOfATask() {
        final IAppEntity task = AppUIManager.getSession().getEntityHome(900000460L).open(new AppOID(900000474L),
                new AppAttributeSelection());
        final Shell parent = new Shell();
        MenuManager menu = new MenuManager();
        ActionMenuBuilder.buildActionsMenu(menu, new IAppEntityProvider() {
            public IAppEntity getEntity() {
                return task;
            }

            public Object getParamParentControl() {
                return parent;
            }
        });
        // If no item has the text "Reschedule tasks", reschedule stays null and the run call below
        // throws.
        ActionContributionItem reschedule = null;
        for (IContributionItem i : menu.getItems())
            if (i instanceof ActionContributionItem && "Reschedule tasks".equals(((ActionContributionItem) i).getAction().getText()))
                reschedule = (ActionContributionItem) i;
        final String[] shown = { null };
        // The outer step skips parent and runs on the action's dialog. Before pressing its button,
        // it queues an inner step that skips that dialog, catches the message box that follows,
        // joins its label texts and closes it.
        whenOpen(parent, new Step() {
            public void run(final Shell dialog) {
                whenOpen(dialog, new Step() {
                    public void run(Shell message) {
                        shown[0] = "";
                        for (Control c : message.getChildren())
                            if (c instanceof Label)
                                shown[0] += ((Label) c).getText();
                        message.close();
                    }
                });
                press(dialog, AppUIManager.getLabelText(1000058L));
            }
        });
        reschedule.getAction().run();
        parent.dispose();
        // The assertion message is the text that was shown, or null if no box appeared.
        assertTrue(shown[0], shown[0] != null && shown[0].contains(" 1 " + server.getAddress()));
        IAppEntity next = AppUIManager.getSession().getEntityHome(900000460L).open(new AppOID(900000475L),
                new AppAttributeSelection(900000462L));
        // The delta of 0.0 requires the second task's value to equal 46031.0 exactly.
        assertEquals(46031.0, ((Number) next.getValue(900000462L)).doubleValue(), 0.0);
    }
}
