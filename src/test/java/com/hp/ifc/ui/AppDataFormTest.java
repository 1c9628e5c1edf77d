/*
 * Exercises the account data form end to end in SWT shells against a server logged on once for the
 * class, checking results both on the form and in the server's store. type mimics a user edit by
 * firing focus-in, setting the text and firing focus-out. In two tests a repeating display timer
 * records and closes message dialogs, so unexpected messages appear as list entries and no dialog
 * is left open. Each test disposes its parent shell in finally, which also lets its timer stop.
 * The first test reuses one form info for an edit, a clear, a create and a refused create, in that
 * order.
 */
package com.hp.ifc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.cmd.EditClearAction;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.IAppEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A data form opens an item with its values (the Role lookup among them), saves an edit, creates a new item
 * (shown as stored once saved: its title, Delete enabled), saves a field emptied by Edit > Clear, and is refused a save
 * that leaves a required attribute empty; a new item's empty code field (Language) offers its list before it has had focus.
 */
public class AppDataFormTest {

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
     * The focus events before and after setText run the field's focus handling as a user's edit
     * would.
     */
    private static void type(AppDataForm form, long attribute, String text) {
        Text t = firstText((Composite) form.getDataField(new AppOID(attribute)));
        t.notifyListeners(SWT.FocusIn, new Event());
        t.setText(text);
        t.notifyListeners(SWT.FocusOut, new Event());
    }

    /**
     * Returns the first visible Text in depth-first order. When a composite contains one, it is
     * searched a second time to return that Text.
     */
    private static Text firstText(Composite c) {
        for (Control child : c.getChildren()) {
            if (child instanceof Text && child.isVisible())
                return (Text) child;
            if (child instanceof Composite && firstText((Composite) child) != null)
                return firstText((Composite) child);
        }
        return null;
    }

    /**
     * Joins the text of every label under the composite in tree order, each followed by a space,
     * so a dialog's body can be matched with contains.
     */
    private static String labels(Composite c) {
        StringBuilder sb = new StringBuilder();
        for (Control child : c.getChildren()) {
            if (child instanceof Label)
                sb.append(((Label) child).getText()).append(' ');
            if (child instanceof Composite)
                sb.append(labels((Composite) child));
        }
        return sb.toString();
    }

    @Test
    public void opensEditsSavesAndCreatesAccounts() {
        final Display display = Display.getDefault();
        final Shell shell = new Shell(display);
        final List<String> messages = new ArrayList<String>();
        // Records each visible message dialog's title and labels, then closes it. It reschedules
        // itself every 200 ms until the shell is disposed.
        display.timerExec(200, new Runnable() {
            public void run() {
                for (Shell s : display.getShells())
                    if (s.isVisible() && s.getData() instanceof org.eclipse.jface.dialogs.MessageDialog) {
                        messages.add("message '" + s.getText() + "' " + labels(s));
                        s.close();
                    }
                if (!shell.isDisposed())
                    display.timerExec(200, this);
            }
        });
        try {
            AppFormInfo fi = AppUIManager.getSession().getRoleInfo().getDefaultForm(AppObjectModel.getEntityInfo(201L));
            AppOID admin = new AppOID(900000201L);
            AppDataForm form = (AppDataForm) AppUIManager.createDataWindow(shell, fi, admin);
            form.open(admin, false);
            form.show();
            // Opening the admin account loads its role reference as the stored role OID.
            assertEquals(new AppOID(900000202L), form.getEntity().getValue(900000102L));
            // Opening must not raise any message.
            assertEquals(new ArrayList<String>(), messages);
            type(form, 71343L, "Administrator X");
            assertTrue(form.doSave());
            // The store is read directly, so a value held only by the form would not pass.
            assertEquals("Administrator X", server.getStore().get(admin).get(new AppOID(71343L)));
            // Edit > Clear in a field: the cleared value is saved
            firstText((Composite) form.getDataField(new AppOID(71343L))).forceFocus();
            new EditClearAction().execute();
            assertTrue(form.doSave());
            // After the save, the store holds null for the cleared attribute.
            assertNull(server.getStore().get(admin).get(new AppOID(71343L)));
            form.close();

            form = (AppDataForm) AppUIManager.createDataWindow(shell, fi, null);
            // A form created with a null OID is opened on a new item.
            form.openNew();
            form.show();
            type(form, 2012L, "jane");
            assertTrue(form.doSave());
            // Once saved, the form shows the stored item: "jane" appears in the title as "Jane -
            // Account", and Delete becomes enabled.
            assertEquals("Jane - Account", form.getShell().getText());
            assertTrue(form.commandbar.isEnabled(CommandBarToolsEnum.cbFileDelete));
            // Loads every account's logon name through the session, which reads from the server,
            // so the new name shows the save arrived there.
            AppRecordset rs = AppUIManager.getSession().getEntityHome(201L).load(new AppAttributeSelection(2012L), null);
            List<Object> names = new ArrayList<Object>();
            // Walks the recordset from the first row until EOF, collecting the first field of each
            // row.
            for (rs.moveFirst(); !rs.getEOF(); rs.moveNext())
                names.add(rs.getField(0).getValue());
            assertTrue(names.toString(), names.contains("jane"));
            form.close();
            // Neither the create nor the save may raise a message.
            assertEquals(new ArrayList<String>(), messages);

            // Counted first so the refused save can be shown to add no account.
            int accounts = server.getStore().itemsOf(new AppOID(201L)).size();
            form = (AppDataForm) AppUIManager.createDataWindow(shell, fi, null);
            form.openNew();
            form.show();
            // Only the display name is filled, so the logon name stays empty and the save must
            // fail.
            type(form, 71343L, "No logon name");
            assertFalse(form.doSave());
            assertEquals(accounts, server.getStore().itemsOf(new AppOID(201L)).size());
            // Exactly one message was shown and closed by the timer, and its labels must carry the
            // required-field text.
            assertEquals(1, messages.size());
            assertTrue(messages.toString(), messages.get(0).contains("Logon name is required"));
            form.close();
        } finally {
            shell.dispose();
        }
    }

    /** An account deleted since the list showed it: the form reports it once and does not open. */
    @Test
    public void accountDeletedMeanwhileDoesNotOpen() {
        final Display display = Display.getDefault();
        final Shell shell = new Shell(display);
        final List<String> messages = new ArrayList<String>();
        display.timerExec(200, new Runnable() {
            public void run() {
                // This timer checks for disposal first, so it stops as soon as the shell is gone
                // without touching dialogs.
                if (shell.isDisposed())
                    return;
                for (Shell s : display.getShells())
                    if (s.isVisible() && s.getData() instanceof org.eclipse.jface.dialogs.MessageDialog) {
                        messages.add(s.getText());
                        s.close();
                    }
                display.timerExec(200, this);
            }
        });
        try {
            // Creates and saves an account, then removes it from the server's store directly, so
            // the client still holds a valid-looking OID.
            IAppEntity gone = AppUIManager.getSession().getEntityHome(201L).openNew(new AppAttributeSelection(2012L));
            gone.beginEdit();
            gone.setValue(2012L, "gone");
            gone.saveEdit();
            server.getStore().remove(gone.getID());
            AppFormInfo fi = AppUIManager.getSession().getRoleInfo().getDefaultForm(AppObjectModel.getEntityInfo(201L));
            AppDataForm form = (AppDataForm) AppUIManager.createDataWindow(shell, fi, gone.getID());
            // open returns false for the missing item, and the timer must have seen exactly one
            // message.
            assertFalse(form.open(gone.getID(), false));
            assertEquals(messages.toString(), 1, messages.size());
        } finally {
            shell.dispose();
        }
    }

    /** GTK makes an empty read-only combo insensitive, so it never gains the focus that fills it. */
    @Test
    public void newAccountsLanguageOffersTheLanguagesBeforeFocus() {
        Shell shell = new Shell(Display.getDefault());
        try {
            AppFormInfo fi = AppUIManager.getSession().getRoleInfo().getDefaultForm(AppObjectModel.getEntityInfo(201L));
            AppDataForm form = (AppDataForm) AppUIManager.createDataWindow(shell, fi, null);
            form.openNew();
            form.show();
            // The combo's items are read right after show, without giving it focus, so the list
            // must already be filled.
            List<String> languages = Arrays.asList(((AppComboBoxField) form.getDataField(new AppOID(900000103L))).getCombo().getItems());
            assertTrue(languages.toString(), languages.contains("English"));
            form.close();
        } finally {
            shell.dispose();
        }
    }
}
