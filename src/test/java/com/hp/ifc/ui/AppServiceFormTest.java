/*
 * Opens data forms for one entity type against a stub server and drives them with synthetic SWT
 * events and menu items, then checks what the stub's store holds after saving. A class-wide timer,
 * armed once, runs every 200 ms whenever events are dispatched; it closes any visible JFace
 * message dialog, recording its title in messages, and hides then closes any quick find shell,
 * recording its title in quickFinds, so tests assert on these lists instead of answering dialogs.
 * pump drains the event queue between steps so work queued by focus and selection handlers
 * finishes before asserts. UI rules are saved into the registry through saveRule, which marks the
 * rule cache stale so forms opened afterwards pick them up. Private methods of the attachment and
 * folder fields are called by reflection, bypassing their native file and directory dialogs.
 */
package com.hp.ifc.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hp.ifc.ev.rules.MapEntity;
import com.hp.ifc.ev.uir.AppUIRuleManager;
import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.functions.AppValueContainer;
import com.hp.ifc.rep.rules.AppRuleConditionCompound;
import com.hp.ifc.rep.rules.AppRuleConditionInfo;
import com.hp.ifc.rep.rules.IRuleExpression;
import com.hp.ifc.rep.rules.actions.AppDynamicFormsByRelationsInfo;
import com.hp.ifc.rep.rules.actions.AppRelationPathInfo;
import com.hp.ifc.rep.rules.actions.AppRuleActionRefInfo;
import com.hp.ifc.rep.rules.actions.AppRuleDataUpdatesInfo;
import com.hp.ifc.rep.rules.actions.AppRuleUpdateDataInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRuleInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRules;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.AppAttachmentField;
import com.hp.ifc.ui.fld.AppChooseFolderField;
import com.hp.ifc.ui.fld.AppGridPaneField;
import com.hp.ifc.ui.fld.AppLookupField;
import com.hp.ifc.ui.fld.AppYearlyDateField;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.IAppEntity;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Service form: each kind of field, a task moved down, an attachment, UI rules, generic relations, the Edit menu and
 * its shortcut keys, the recurrence's yearly date.
 */
public class AppServiceFormTest {

    /**
     * Entity type every form here opens and every saved UI rule applies to.
     */
    private static final long SERVICE = 281478453133419L;
    /**
     * A stored item the tests open, edit and save; the store is shared by all tests, so its values
     * depend on which tests ran before.
     */
    private static final AppOID MAIL = new AppOID(900000473L);

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static AppServerStub server;
    static Display display;
    /**
     * Static and shared across tests; only some tests clear it before use.
     */
    static final List<String> messages = new ArrayList<String>();
    static final List<String> quickFinds = new ArrayList<String>();

    @BeforeClass
    public static void start() throws Exception {
        // Tests read stored values straight from this stub through server.getStore().
        server = TestClient.logOn(folder.getRoot());
        display = Display.getDefault();
        // Re-arms itself each time, but runs only while some code dispatches events, such as pump
        // or a dialog's modal loop.
        display.timerExec(200, new Runnable() {
            public void run() {
                for (Shell s : display.getShells())
                    if (s.isVisible() && s.getData() instanceof org.eclipse.jface.dialogs.MessageDialog) {
                        messages.add(s.getText());
                        s.close();
                    } else if (s.isVisible() && s.getData() instanceof AppQuickFind) {
                        quickFinds.add(s.getText());
                        // closed after the focus the quick find queues on opening
                        s.setVisible(false);
                        display.asyncExec(s::close);
                    }
                display.timerExec(200, this);
            }
        });
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static void pump() {
        // Twenty passes, each dispatching until the queue is empty, let work queued with asyncExec
        // in one pass run in a later one; it never sleeps, so timers not yet due are not waited
        // for.
        for (int i = 0; i < 20; i++)
            while (display.readAndDispatch())
                ;
    }

    private static AppDataForm open(AppOID oid) {
        // Uses the session role's default form for the entity type on a new shell; a null oid
        // opens a blank new item, otherwise the stored item is loaded.
        AppDataForm form = (AppDataForm) AppUIManager.createDataWindow(new Shell(display),
                AppUIManager.getSession().getRoleInfo().getDefaultForm(AppObjectModel.getEntityInfo(SERVICE)), oid);
        if (oid == null)
            form.openNew();
        else
            form.open(oid, false);
        form.show();
        pump();
        return form;
    }

    /**
     * Depth-first collection of every descendant that is an instance of kind, a parent listed
     * before its own descendants.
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

    /** The field's (first visible, for a lookup its edit) text box, focused. */
    private static Text text(AppDataForm form, long attribute) {
        // Gives the first visible Text focus and a FocusIn event, so the field reacts as if the
        // user entered it; for a lookup field the first Text found, visible or not, is returned
        // after those events. Returns null if no Text is visible.
        Composite field = (Composite) form.getDataField(new AppOID(attribute));
        for (Text t : all(field, Text.class))
            if (t.isVisible()) {
                t.forceFocus();
                t.notifyListeners(SWT.FocusIn, new Event());
                pump();
                return field instanceof AppLookupField ? all(field, Text.class).get(0) : t;
            }
        return null;
    }

    private static void type(AppDataForm form, long attribute, String s) {
        // Typing is simulated as setText followed by FocusOut, the event after which the tests
        // expect the entity to hold the new value.
        Text t = text(form, attribute);
        t.setText(s);
        t.notifyListeners(SWT.FocusOut, new Event());
        pump();
    }

    private static void click(Shell shell, long label) {
        // Menu items are looked up by label ID; '&' is stripped on both sides so mnemonics don't
        // stop a match.
        String text = AppUIManager.getLabelText(label).replace("&", "");
        MenuItem item = find(shell.getMenuBar(), text);
        // The label text is the failure message, so a missing menu item is named.
        assertNotNull(text, item);
        item.notifyListeners(SWT.Selection, new Event());
        pump();
    }

    private static MenuItem find(Menu menu, String text) {
        // Sending Show first lets menus that fill their items when shown do so before they are
        // searched.
        menu.notifyListeners(SWT.Show, new Event());
        for (MenuItem i : menu.getItems()) {
            // Prefix match, so an item text that goes on past the label still matches; the first
            // match in depth-first order wins.
            if (i.getText().replace("&", "").startsWith(text))
                return i;
            MenuItem sub = i.getMenu() == null ? null : find(i.getMenu(), text);
            if (sub != null)
                return sub;
        }
        return null;
    }

    private static Object stored(AppOID oid, long attribute) {
        // Reads the value from the stub's store rather than the client entity, so asserts see what
        // was actually saved.
        return server.getStore().get(oid).get(new AppOID(attribute));
    }

    /**
     * Wraps one action in a UI rule for the entity type, fired by the one event code given, and
     * saves it; marking the rule entity stale makes the next form load rules again.
     */
    private static void saveRule(String name, int event, AppRuleConditionCompound condition, IAppActionInfo action) {
        Vector<Integer> events = new Vector<Integer>();
        events.add(event);
        AppUIRules.saveRule(AppUIManager.getSession(), new AppUIRuleInfo(name, new AppOID(SERVICE), condition,
                new IAppActionInfo[] { action }, null, null, false, 1, events));
        AppCacheManager.setAsUnFresh(AppUIRules.ENTITY);
    }

    @Test
    public void editsEachKindOfFieldAndMovesATaskDown() {
        // Cleared so the final assert means no message dialog opened during this test.
        messages.clear();
        AppDataForm form = open(MAIL);
        type(form, 28L, "Mail service 2");
        type(form, 900003201L, "3");
        type(form, 900003204L, "Line one");
        type(form, 900000450L, "admin");
        Event e = new Event();
        // Button 1 is the left mouse button in SWT events.
        e.button = 1;
        // A mouse down on the date field's canvas is expected to open a popup calendar shell owned
        // by the form's shell.
        all((Composite) form.getDataField(new AppOID(900003202L)), Canvas.class).get(0).notifyListeners(SWT.MouseDown, e);
        for (Shell s : display.getShells())
            if (s.isVisible() && s.getParent() == form.getShell() && s.getChildren()[0] instanceof Canvas) {
                Canvas calendar = (Canvas) s.getChildren()[0];
                e.x = calendar.getSize().x / 2;
                e.y = calendar.getSize().y / 2;
                calendar.notifyListeners(SWT.MouseDown, e);
            }
        Button closed = all((Composite) form.getDataField(new AppOID(900003203L)), Button.class).get(0);
        closed.notifyListeners(SWT.Selection, new Event()); // stored false: one click ticks it
        AppGridPaneField tasks = (AppGridPaneField) form.getDataField(new AppOID(900000464L));
        Tree tree = all(tasks.getTableView(), Tree.class).get(0);
        // setSelection sends no event, so Selection is fired by hand for the grid to notice the
        // chosen row.
        tree.setSelection(tree.getItem(0));
        tree.notifyListeners(SWT.Selection, new Event());
        // Presses the panel button whose text equals the label for ID 633318789283935L; when row 0
        // moves down, the row below it, which should read "Move mailboxes", becomes row 0.
        for (Button b : all(tasks.getButtonPanel(), Button.class))
            if (b.getText().equals(AppUIManager.getLabelText(633318789283935L)))
                b.notifyListeners(SWT.Selection, new Event());
        pump();
        assertEquals("Move mailboxes", tree.getItem(0).getText(0));
        // doSave returns true on success; every assert after it reads the store, not the form.
        assertTrue(form.doSave());
        assertEquals("Mail service 2", stored(MAIL, 28L));
        assertEquals(3, ((Number) stored(MAIL, 900003201L)).intValue());
        assertEquals("Line one", stored(MAIL, 900003204L));
        // The lookup typed as the text "admin" is stored as a reference OID, not as text.
        assertEquals(new AppOID(900000201L), stored(MAIL, 900000450L));
        assertNotNull(stored(MAIL, 900003202L));
        assertEquals(Boolean.TRUE, stored(MAIL, 900003203L));
        // The moved task is a separate stored item, checked by its own OID.
        assertEquals(2, ((Number) stored(new AppOID(900000474L), 900003210L)).intValue());
        form.close();
        // Comparing with an empty list prints the titles of any message dialogs in the failure.
        assertEquals(new ArrayList<String>(), messages);
    }

    @Test
    public void closingTheFormOnAFailedCheckLeavesNoErrorBehind() {
        messages.clear();
        AppDataForm form = open(null);
        // The text is set with no FocusOut, so closing the form is what must bring up the failed
        // check, seen as at least one dialog closed by the watcher.
        text(form, 900003201L).setText("abc");
        form.close();
        pump();
        assertTrue(messages.size() > 0);
    }

    @Test
    public void attachedFileIsStoredWithTheItem() throws Exception {
        File file = folder.newFile("notes.txt");
        // The file already exists from newFile; Files.write with no options truncates it and
        // writes the bytes.
        Files.write(file.toPath(), "attached".getBytes());
        AppDataForm form = open(MAIL);
        attach(form, file);
        assertTrue(form.doSave());
        form.close();
        // The item is opened again through the session's entity home, and the attachment holder is
        // read from its attribute 900003205.
        IAppEntity holder = AppUIManager.getSession().getEntityHome(SERVICE).open(MAIL, null).getValueAsEntity(900003205L);
        AppOID[] ids = holder.getValueAsSet(906297345L).getIdList();
        // One file attached to this holder, so one ID, which keys both the stored file name and
        // the stored bytes.
        assertEquals(1, ids.length);
        assertEquals("notes.txt", stored(ids[0], 281479567769727L));
        assertArrayEquals("attached".getBytes(), server.getStore().getAttachment(ids[0].toString()));
        assertEquals(Boolean.TRUE, stored(holder.getID(), 899743748L));
    }

    @Test
    public void deleteKeyLeavesTheAttachmentsOfAReadOnlyField() throws Exception {
        File file = folder.newFile("kept.txt");
        AppDataForm form = open(MAIL);
        attach(form, file);
        assertTrue(form.doSave());
        form.close();

        // Reopened so the field shows the attachment just saved plus any left by earlier tests on
        // the same item; count records whatever is there.
        form = open(MAIL);
        // The attribute is made read-only on the entity, and the pump lets the field take up that
        // state before the key press.
        form.getEntity().setReadOnly(new AppOID(900003205L), true);
        pump();
        AppAttachmentField field = (AppAttachmentField) form.getDataField(new AppOID(900003205L));
        int count = field.getItemCount();
        Table table = all(field, Table.class).get(0);
        table.setSelection(0);
        Event del = new Event();
        // A KeyDown whose keyCode is SWT.DEL is what the table's key listeners see for the Delete
        // key.
        del.keyCode = SWT.DEL;
        table.notifyListeners(SWT.KeyDown, del);
        // Neither the field nor, after saving, the stored holder loses an attachment.
        assertEquals(count, field.getItemCount());
        assertTrue(form.doSave());
        form.close();
        IAppEntity holder = AppUIManager.getSession().getEntityHome(SERVICE).open(MAIL, null).getValueAsEntity(900003205L);
        assertEquals(count, holder.getValueAsSet(906297345L).getIdList().length);
    }

    /** What Insert > Attachment does once its file dialog returns the chosen file. */
    private static void attach(AppDataForm form, File file) throws Exception {
        AppAttachmentField field = (AppAttachmentField) form.getDataField(new AppOID(900003205L));
        // Reflection reaches the non-public addFiles(directory, names) so no native file dialog
        // opens; setAccessible is required to invoke it.
        Method addFiles = AppAttachmentField.class.getDeclaredMethod("addFiles", String.class, String[].class);
        addFiles.setAccessible(true);
        addFiles.invoke(field, file.getParent(), new String[] { file.getName() });
    }

    @Test
    public void uiRuleSavedInTheRegistryRunsWhenItsFieldChanges() {
        // A condition on attribute 28 with the value "urgent"; setTriggerOnThisAttribute lets a
        // change to that attribute fire the rule.
        AppRuleConditionInfo condition = AppRuleConditionInfo.toRuleConditionInfo(
                new AppConditionInfo(new AppOID[] { new AppOID(28L) }, 0, "urgent", null), null);
        condition.setTriggerOnThisAttribute(true);
        AppRuleConditionCompound expression = new AppRuleConditionCompound(AppRuleConditionCompound.AND, false, false);
        expression.setExpressions(new IRuleExpression[] { condition });
        AppRuleUpdateDataInfo update = new AppRuleUpdateDataInfo();
        update.setAttribute(new AppOID[] { new AppOID(900003201L) });
        // The update sets attribute 900003201 from a value container holding 1, the value the
        // assert reads back.
        update.setValueFromField(new AppValueContainer(Long.valueOf(1), new AppOID(900003201L), 1));
        AppRuleDataUpdatesInfo action = new AppRuleDataUpdatesInfo();
        action.setUpdateDataInfos(new AppRuleUpdateDataInfo[] { update });
        // Drops the infos the singleton holds, so the rule saved next is read afresh.
        AppUIRules.getSingleton().setInfos(null);
        saveRule("urgent", 0, expression, action);

        AppDataForm form = open(null);
        // Typing "urgent" followed by FocusOut changes attribute 28, which fires the rule while
        // the form is open.
        type(form, 28L, "urgent");
        assertEquals(1, ((Number) form.getEntity().getValue(900003201L)).intValue());
        form.close();
    }

    @Test
    public void genericRelationChoosesTheSubformARuleShows() {
        // The relation form's show blocks, so the timer queued before it fills both lookups and
        // presses OK from inside that loop.
        final AppDataForm relation = (AppDataForm) AppUIManager.createDataWindow(new Shell(display),
                AppObjectModel.getEntityInfo(633318787317840L));
        relation.openNew();
        display.timerExec(300, new Runnable() {
            public void run() {
                List<AppLookupField> lookups = all((Composite) relation.getDataPane(), AppLookupField.class);
                // The first lookup gets "admin", the second "Service details"; each FocusOut and
                // pump resolves one lookup before the next is typed.
                for (int i = 0; i < 2; i++) {
                    Text t = all(lookups.get(i), Text.class).get(0);
                    t.forceFocus();
                    t.setText(i == 0 ? "admin" : "Service details");
                    t.notifyListeners(SWT.FocusOut, new Event());
                    pump();
                }
                // OK is matched by exact text, so a button whose text carried a mnemonic would not
                // be found.
                for (Button b : all(relation.getShell(), Button.class))
                    if ("OK".equals(b.getText()))
                        b.notifyListeners(SWT.Selection, new Event());
            }
        });
        relation.show();
        // Once show returns, exactly one relation item is stored, referring to the item resolved
        // from "Service details".
        List<? extends Map<AppOID, Object>> stored = server.getStore().itemsOf(new AppOID(633318787317840L));
        assertEquals(1, stored.size());
        assertEquals(new AppOID(900003251L), stored.get(0).get(new AppOID(633318787317846L)));

        // The action follows relation type 900003240 from attribute 900000450 and inserts forms at
        // the "Details" marker; the rule is saved for event code 3 with a condition holding no
        // expressions.
        AppRelationPathInfo path = new AppRelationPathInfo();
        path.setSourceAttribute(new AppOID[] { new AppOID(900000450L) });
        path.setRelationTypes(new AppOID[] { new AppOID(900003240L) });
        AppDynamicFormsByRelationsInfo action = new AppDynamicFormsByRelationsInfo();
        action.setRelationPathInfos(new AppRelationPathInfo[] { path });
        action.setInsertionMarker("Details");
        AppRuleConditionCompound always = new AppRuleConditionCompound(AppRuleConditionCompound.AND, false, false);
        always.setExpressions(new IRuleExpression[0]);
        saveRule("details", 3, always, action);
        // Writes the reference straight into the stub's store so the opened item has a value for
        // the relation path to start from; the OID written into is the same as MAIL.
        server.getStore().get(new AppOID(900000473L)).put(new AppOID(900000450L), new AppOID(900000201L));
        AppDataForm form = open(MAIL);
        // A field from the inserted subform must be on the form.
        assertNotNull(form.getDataField(new AppOID(281478419251383L)));
        form.close();
    }

    /** A rule's reference to a Workorder system action, run before another service is saved while the Mail service form is active. */
    @Test
    public void workorderActionRunsWhileTheFormShowsAnotherItem() throws Exception {
        // Creates a command item naming the test's Workorder class, whose runs counter is read
        // before and after the rule fires.
        IAppEntity command = AppUIManager.getSession().getEntityHome(2873688069L).openNew(new AppAttributeSelection(281478465519712L));
        command.beginEdit();
        command.setValue(281478465519712L, "Work order");
        command.setValue(416189L, new AppOID(SERVICE));
        command.setValue(900000807L, Workorder.class.getName());
        command.saveEdit();
        // Marked stale so the new command is read when the rule's reference is resolved.
        AppCacheManager.setAsUnFresh(2873688069L);
        AppRuleConditionCompound always = new AppRuleConditionCompound(AppRuleConditionCompound.AND, false, false);
        always.setExpressions(new IRuleExpression[0]);
        Vector<Integer> events = new Vector<Integer>();
        events.add(4);
        // No plain actions, only one reference to the command, for event code 4.
        AppUIRuleInfo rule = new AppUIRuleInfo("work order", new AppOID(SERVICE), always, new IAppActionInfo[0],
                new AppRuleActionRefInfo[] { new AppRuleActionRefInfo("Work order", command.getID(), 5, false, false, 1) },
                null, false, 1, events);
        AppUIRules.saveRule(AppUIManager.getSession(), rule);
        AppCacheManager.setAsUnFresh(AppUIRules.ENTITY);
        final AppDataForm form = open(MAIL);
        try {
            // A second item of the same type, not the one the form shows.
            final IAppEntity other = new MapEntity(SERVICE, 900000999L).entity;
            // The UI thread sits in join and dispatches nothing, so a call that waited on it would
            // not finish; the 5 s timeout fails the test instead of hanging, and the daemon flag
            // keeps such a thread from holding the JVM open.
            Thread check = new Thread(() -> AppUIRuleManager.checkForRules(other, 4, null, null, form));
            check.setDaemon(true);
            int runs = Workorder.runs;
            check.start();
            check.join(5000);
            assertFalse(check.isAlive());
            assertEquals(runs + 1, Workorder.runs);
        } finally {
            AppUIRules.removeRule(AppUIManager.getSession(), rule);
            AppCacheManager.setAsUnFresh(AppUIRules.ENTITY);
            form.close();
        }
    }

    @Test
    public void editMenuCutsCopiesPastesAndFinds() {
        Shell viewShell = new Shell(display);
        // A table view over the entity type, loaded, all rows selected and copied; the form's
        // paste is then expected to put the mail item's attribute 28 value into the focused field.
        AppTableView view = new AppTableView(viewShell);
        view.setViewInfo(new AppTableViewInfo(new AppOID(SERVICE), new AppOID(SERVICE), AppUIManager.getSession().getRoleInfo()));
        view.load();
        view.selectAll();
        view.editCopy();

        AppDataForm form = open(null);
        Shell shell = form.getShell();
        // Menu items are picked by label ID; each assert after them shows what the item did to the
        // focused field.
        click(shell, 281484907381530L);
        // Focuses the field so the next menu items act on it.
        Text name = text(form, 28L);
        assertEquals(stored(MAIL, 28L), name.getText());
        click(shell, 1000232L);
        click(shell, 1000169L);
        assertEquals("", name.getText());
        // Moves focus to a second field before the next menu item.
        text(form, 900003204L);
        click(shell, 1000175L);
        assertEquals(stored(MAIL, 28L), text(form, 900003204L).getText());
        click(shell, 1000229L);
        assertEquals("", text(form, 900003204L).getText());

        // Adds an account item named alice before the lookup text "a" is set and the next menu
        // item is chosen.
        IAppEntity alice = AppUIManager.getSession().getEntityHome(201L).openNew(new AppAttributeSelection(2012L));
        alice.beginEdit();
        alice.setValue(2012L, "alice");
        alice.saveEdit();
        text(form, 900000450L).setText("a");
        click(shell, 1000670L);
        // The quick find shell was closed by the class watcher, which recorded its title; get(0)
        // relies on no earlier test having opened one.
        assertEquals("Quick Find - Account", quickFinds.get(0));
        form.close();
        viewShell.dispose();
    }

    @Test
    public void newFormsMenuHoldsWhatsThisBeforeAnyMenuIsShown() {
        AppDataForm form = open(null);
        boolean found = false;
        // Looks one level below the menu bar without sending Show, so the item with the Shift+F1
        // accelerator must be there as soon as the form opens.
        for (MenuItem top : form.getShell().getMenuBar().getItems())
            for (MenuItem i : top.getMenu().getItems())
                found |= i.getAccelerator() == (SWT.SHIFT | SWT.F1);
        assertTrue(found);
        form.close();
    }

    /** What the folder field does with the folder its directory dialog returns, here a path without a drive colon. */
    @Test
    public void chosenFolderWithoutADriveIsKept() throws Exception {
        Shell shell = new Shell(display);
        AppChooseFolderField field = new AppChooseFolderField(AppUIManager.getSession(), shell, SWT.NONE);
        // pathToUNC is non-public; the temporary folder's path is passed as the chosen folder and
        // must come back unchanged.
        Method pathToUNC = AppChooseFolderField.class.getDeclaredMethod("pathToUNC", String.class);
        pathToUNC.setAccessible(true);
        String chosen = folder.getRoot().getPath();
        assertEquals(chosen, pathToUNC.invoke(field, chosen));
        shell.dispose();
    }

    /** Shown while required (as the recurrence dialog marks it), then set not required from the model, as the binder does. */
    @Test
    public void storedYearlyDateGetsTheMonthChosen() {
        Shell shell = new Shell(Display.getDefault());
        AppYearlyDateField field = new AppYearlyDateField(AppUIManager.getSession(), shell, SWT.NONE);
        // Required is set before the value and cleared after it, in the order the recurrence
        // dialog and then the binder apply them.
        field.setRequired(true);
        field.setValue(new AppCalendar(2001, 3, 15, 0, 0, 0).toDouble());
        field.setRequired(false);
        Combo months = all(field, Combo.class).get(0);
        // getMonths()[5] is the sixth month name, and the stored month is expected to be 6, so
        // AppCalendar months count from 1; the day 15 from the value set above must survive the
        // change.
        months.select(months.indexOf(new DateFormatSymbols(Locale.getDefault()).getMonths()[5]));
        months.notifyListeners(SWT.Selection, new Event());
        // The field's value is a Double, turned back into a Date and then a calendar to read month
        // and day.
        AppCalendar stored = new AppCalendar(AppUtilities.doubleToDate((Double) field.getValue()));
        assertEquals(6, stored.getMonth());
        assertEquals(15, stored.getDay());
        shell.dispose();
    }
}
