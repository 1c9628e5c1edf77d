/*
 * Tests the System Panel settings pages and the import-mapping dialogs against one stub server
 * that is logged on for the whole class. Most tests build a page or dialog on a fresh Shell and
 * drive it through createPage, init and apply, or through create. They then read the stored result
 * back from the session, the settings or the server store. AppGeneralSettings.initialize(true)
 * reloads the settings after each change. Private members are reached by reflection: the fields
 * fItems, removeButton, esLicenses, oMappings and originalMappings, and the nested ListEntry
 * constructors together with addMapping and changeMapping. Display timers close MessageDialog
 * shells that would otherwise block a modal loop. Every test shares the server state, and one test
 * restores the primary time zone in a finally block.
 */
package com.hp.ifc.ui.cpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.idk.rep.AttachedItem;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.sys.IAppTimeZoneListener;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.IAppPropertyPage;
import com.hp.ifc.ui.TestClient;
import com.hp.ifc.ui.cpl.ext.AppImportMappingDialog;
import com.hp.ifc.ui.cpl.ext.AppMappedEntityDialog;
import com.hp.ifc.ui.cpl.ext.AppValueMappingDialog;
import com.hp.ifc.ui.cpl.ext.ValueMapping;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.widgets.CheckableList;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * System Panel: regional settings' time zones are kept and followed, Add... makes one; licences are refused; attachments
 * stay fetched after the attachment settings are applied, old versions are removed; an import mapping's field rows are kept.
 */
public class AppSettingsPropertySheetsTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static AppServerStub server;

    @BeforeClass
    public static void start() throws Exception {
        // One session serves every test in the class, so entities and settings saved by one test
        // remain visible to the tests after it.
        server = TestClient.logOn(folder.getRoot());
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void timeZoneSettingsAreSavedAndReadBack() {
        Shell shell = new Shell();
        AppRegionalSettingsPropertySheet sheet = new AppRegionalSettingsPropertySheet(shell);
        // TimeZonesPage is an inner class, so it is created through a sheet instance. createPage
        // must run before init fills its controls, and apply stores them and returns true on
        // success.
        AppRegionalSettingsPropertySheet.TimeZonesPage page = sheet.new TimeZonesPage();
        page.createPage(shell);
        page.init();
        page.pgAdditional.setChecked(true);
        assertTrue(page.apply());
        // Reloads the settings from the server, so the value read next is the one apply stored.
        AppGeneralSettings.initialize(true);
        assertTrue(AppGeneralSettings.getValueAsBoolean(2836463706L /* Display Additional Time Zones */));

        // A new primary time zone: dates follow it and the listeners hear of it.
        IAppEntity zone = AppUIManager.getEntityHome(2690908176L).openNew(new AppAttributeSelection());
        zone.setValue(2690908180L, "Central European Time");
        zone.setValue(2690908179L, "CET");
        zone.setValue(2690908184L, Double.valueOf(1.0));
        zone.saveEdit();
        // A one-element array lets the anonymous listener count its calls.
        final int[] told = new int[1];
        IAppTimeZoneListener listener = new IAppTimeZoneListener() {
            public void timeZoneChanged() {
                told[0]++;
            }
        };
        // Precondition: the primary zone starts at a raw offset of zero. The listener is added
        // only after this check, so it hears only the change below.
        assertEquals(0, AppTimeZone.getTimeZone().getRawOffset());
        AppTimeZone.addListener(listener);
        AppGeneralSettings.saveAppOIDSetting(AppUIManager.getSession(), 2735931395L /* Primary Time Zone */, zone.getID());
        AppGeneralSettings.initialize(true);
        // The zone's offset of 1.0 hour gives 1 × 3 600 000 = 3600000 ms once the settings are
        // reloaded, and the listener must be called exactly once.
        assertEquals(3600000, AppTimeZone.getTimeZone().getRawOffset());
        assertEquals(1, told[0]);
        AppTimeZone.removeListener(listener);
        shell.dispose();
    }

    @Test
    public void aPrimaryTimeZoneChosenWhereNoneIsStoredIsSaved() throws Exception {
        IAppEntity zone = AppUIManager.getEntityHome(2690908176L).openNew(new AppAttributeSelection());
        zone.setValue(2690908180L, "Primary test zone");
        zone.setValue(2690908179L, "PTZ");
        zone.setValue(2690908184L, Double.valueOf(5.0));
        zone.saveEdit();
        // Clears the stored primary zone, so the page opens with none chosen.
        AppGeneralSettings.saveAppOIDSetting(AppUIManager.getSession(), 2735931395L /* Primary Time Zone */, null);
        AppGeneralSettings.initialize(true);
        Shell shell = new Shell();
        final Display display = shell.getDisplay();
        // timerExec fires once and does not re-arm, so only an error box still open after one
        // second is closed.
        display.timerExec(1000, new Runnable() { // an error box instead of the selection
            public void run() {
                for (Shell s : display.getShells())
                    if (s.getData() instanceof MessageDialog)
                        s.close();
            }
        });
        AppRegionalSettingsPropertySheet.TimeZonesPage page = new AppRegionalSettingsPropertySheet(shell).new TimeZonesPage();
        page.createPage(shell);
        page.init();
        // The private combo field is read by reflection. If several items contain the zone's name,
        // the loop leaves the last of them selected.
        Field items = page.getClass().getDeclaredField("fItems");
        items.setAccessible(true);
        Combo combo = (Combo) ((AppComboBoxField) items.get(page)).getDelegate();
        for (int i = 0; i < combo.getItemCount(); i++)
            if (combo.getItem(i).contains("Primary test zone"))
                combo.select(i);
        // Fired by hand, because select alone does not notify the page of the choice.
        combo.notifyListeners(SWT.Selection, new Event());
        assertTrue(page.apply());
        AppGeneralSettings.initialize(true);
        try {
            assertEquals(zone.getID(), AppGeneralSettings.getValueAsOID(2735931395L));
        } finally {
            // Placed in finally, so the setting is put back even when the assertion fails, and
            // later tests in the shared session see it again.
            AppGeneralSettings.saveAppOIDSetting(AppUIManager.getSession(), 2735931395L, new AppOID(900000401L)); // UTC again
            AppGeneralSettings.initialize(true);
            shell.dispose();
        }
    }

    @Test
    public void addOpensTheTimeZoneFormAndListsTheSavedZone() {
        Shell shell = new Shell();
        AppRegionalSettingsPropertySheet sheet = new AppRegionalSettingsPropertySheet(shell);
        // create builds every page of the sheet, unlike the tests above. The time zone page is
        // then found by its type; if it is absent, page stays null and the next line throws.
        sheet.create();
        AppRegionalSettingsPropertySheet.TimeZonesPage page = null;
        for (IAppPropertyPage p : sheet.getPages())
            if (p instanceof AppRegionalSettingsPropertySheet.TimeZonesPage)
                page = (AppRegionalSettingsPropertySheet.TimeZonesPage) p;
        // The control panel's children are used by position: the CheckableList, then Add..., then
        // Modify....
        Control[] controls = page.pgAdditional.getControlPanel().getChildren();
        CheckableList list = (CheckableList) controls[0];
        int zones = list.getItemCount();
        final Display display = shell.getDisplay();
        // A single runnable is reused, and it is queued again before each step that may raise an
        // error box, because each timerExec call fires it only once.
        Runnable closeErrorBox = new Runnable() { // an error box instead of the form, or on its close
            public void run() {
                for (Shell s : display.getShells())
                    if (s.getData() instanceof MessageDialog)
                        s.close();
            }
        };
        display.timerExec(1000, closeErrorBox);
        controls[1].notifyListeners(SWT.Selection, new Event()); // Add...
        // The Add... press is expected to open the form without blocking, so the form is taken
        // from the display's shells.
        AppDataForm form = openForm(display);
        form.getEntity().setValue(2690908180L, "Test zone");
        form.getEntity().setValue(2690908184L, Double.valueOf(2.0));
        assertTrue(form.doSave());
        form.close();
        // Saving the form must append exactly one row at the end of the list.
        assertEquals(zones + 1, list.getItemCount());
        assertTrue(list.getItem(list.getItemCount() - 1), list.getItem(list.getItemCount() - 1).contains("Test zone"));
        // Modify... of the zone, its check boxes never touched: the list shows the new offset.
        list.select(list.getItemCount() - 1);
        display.timerExec(1000, closeErrorBox);
        controls[2].notifyListeners(SWT.Selection, new Event());
        form = openForm(display);
        form.getEntity().setValue(2690908184L, Double.valueOf(3.0));
        assertTrue(form.doSave());
        display.timerExec(1000, closeErrorBox);
        form.close();
        // The offset change from 2.0 to 3.0 must appear as "+03:00" in the same last row.
        assertTrue(list.getItem(list.getItemCount() - 1), list.getItem(list.getItemCount() - 1).contains("+03:00"));
        sheet.close();
        shell.dispose();
    }

    /**
     * Returns the last visible shell whose data is an AppDataForm, and fails the test if there is
     * none.
     */
    private static AppDataForm openForm(Display display) {
        AppDataForm form = null;
        for (Shell s : display.getShells())
            if (s.isVisible() && s.getData() instanceof AppDataForm)
                form = (AppDataForm) s.getData();
        assertNotNull(form);
        return form;
    }

    /** A new Service with the file attached the given number of times, saved; its attached files. */
    static IAppEntitySet attach(String serviceName, File file, int times) {
        // The service is saved first, so that it has an attachment whose file set the versions can
        // be added to.
        IAppEntity service = AppUIManager.getEntityHome(281478453133419L).openNew(new AppAttributeSelection());
        service.setValue(28L, serviceName);
        service.saveEdit(); // the stand-in gives it its attachment
        IAppEntitySet files = service.getValueAsEntity(900003205L).getValueAsSet(906297345L);
        // Each pass adds one version that holds the file's path. transferChanges hands its edits
        // to the set before the next addNew, and the single saveChanges after the loop stores them
        // all; a times of 0 stores no version.
        for (int i = 0; i < times; i++) {
            IAppEntity version = files.addNew(new AppAttributeSelection(899743755L));
            version.setValue(899743755L, file.getPath());
            version.transferChanges();
        }
        files.saveChanges();
        return files;
    }

    @Test
    public void anAttachmentStoredBeforeTheSettingsAreAppliedIsStillFetched() throws Exception {
        File file = folder.newFile("before.txt");
        Files.write(file.toPath(), "stored before".getBytes());
        IAppEntitySet files = attach("Attached before", file, 1);
        Shell shell = new Shell();
        AppAttachmentPropertySheet.GeneralPage page = new AppAttachmentPropertySheet(shell).new GeneralPage();
        page.createPage(shell);
        page.init();
        page.usePassiveFTP.setValue(Boolean.TRUE);
        assertTrue(page.apply());
        shell.dispose();
        // The first id is opened as an AttachedItem and fetched after the settings were applied;
        // its content must match what was written before them.
        String path = ((AttachedItem) files.open(files.getIdList()[0], true)).getFileFromAttachmentServer();
        assertNotNull(path);
        assertEquals("stored before", new String(Files.readAllBytes(new File(path).toPath())));
    }

    @Test
    public void removingOldAttachmentVersionsKeepsTheNewest() throws Exception {
        // The same empty file is stored as two versions.
        IAppEntitySet files = attach("Attached twice", folder.newFile("twice.txt"), 2);
        AppOID[] ids = files.getIdList();
        Shell shell = new Shell();
        final Display display = shell.getDisplay();
        display.timerExec(1000, new Runnable() { // an error box instead of the removal
            public void run() {
                for (Shell s : display.getShells())
                    if (s.getData() instanceof MessageDialog)
                        s.close();
            }
        });
        AppAttachmentPropertySheet.RemoveOldAtachmentVersionPage page = new AppAttachmentPropertySheet(shell).new RemoveOldAtachmentVersionPage();
        page.createPage(shell);
        page.init(); // Service, its view Services
        Field remove = page.getClass().getDeclaredField("removeButton");
        remove.setAccessible(true);
        ((Control) remove.get(page)).notifyListeners(SWT.Selection, new Event());
        assertEquals(null, server.getStore().get(ids[0]));
        assertNotNull(server.getStore().get(ids[1]));
        shell.dispose();
    }

    @Test
    public void aLicenceKeyIsRefused() throws Exception {
        Shell shell = new Shell();
        AppLicensePropertySheet.GeneralPage page = new AppLicensePropertySheet(shell).new GeneralPage();
        page.createPage(shell);
        page.init();
        // The page's private licence set gets one new key, and apply must refuse it.
        Field field = page.getClass().getDeclaredField("esLicenses");
        field.setAccessible(true);
        IAppEntitySet licences = (IAppEntitySet) field.get(page);
        IAppEntity licence = licences.addNew(new AppAttributeSelection());
        licence.setValue(900001901L, "FAKE-KEY-0001");
        licence.transferChanges();
        try {
            // fail throws an AssertionError, which the catch of AppException below does not
            // swallow, so storing the key fails the test.
            page.apply();
            fail("a licence key was stored");
        } catch (AppException e) {
            assertEquals(2963537924L, e.getId());
        }
        // An empty AppWhere selects every entity of the type, so no licence at all may have been
        // stored.
        assertEquals(0, AppUIManager.getEntityHome(281480198029313L).find(new AppAttributeSelection(), new AppWhere()).getEntityCount());
        shell.dispose();
    }

    @Test
    public void anItemMappingsFieldRowAndItsValueMappingAreStoredAndReadBack() throws Exception {
        Shell shell = new Shell();
        // The private ValueMapping constructor is opened by reflection to build one mapping, whose
        // code and name are read back as "EN English" at the end.
        Constructor<ValueMapping> valueMapping = ValueMapping.class.getDeclaredConstructor(AppOID.class, String.class, Long.class, String.class, int.class);
        valueMapping.setAccessible(true);
        AppMappedEntityDialog dialog = itemDialogWithALanguageRow(shell, "People import",
                new ValueMapping[] { valueMapping.newInstance(null, "EN", Long.valueOf(1033L), "English", 1) });
        Map<?, ?> rows = storedRows(dialog);
        assertEquals(1, rows.size());
        Constructor<AppValueMappingDialog> valueDialog = AppValueMappingDialog.class.getDeclaredConstructor(
                Shell.class, String.class, AppOID.class, String.class, AppOID.class, ValueMapping[].class);
        valueDialog.setAccessible(true);
        // The value dialog is given the stored row's id and null mappings, so create must load the
        // mappings from storage.
        AppValueMappingDialog values = valueDialog.newInstance(shell, "Language", new AppOID(900000103L), "lang", rows.keySet().iterator().next(), null);
        values.create(); // reads the row's value mappings back
        Field list = AppValueMappingDialog.class.getDeclaredField("oMappings");
        list.setAccessible(true);
        Table table = ((AppListView) list.get(values)).getDelegate().getTable();
        assertEquals(1, table.getItemCount());
        // The first two columns of the single row hold the code and the name.
        assertEquals("EN English", table.getItem(0).getText(0) + " " + table.getItem(0).getText(1));
        shell.dispose();
    }

    @Test
    public void aDeltaImportTaskNeedsThePreviousXmlFile() {
        IAppEntity mapping = AppUIManager.getEntityHome(381184L).openNew(new AppAttributeSelection());
        mapping.setValue(381190L, "Delta import");
        // The mapping is saved first, so that its id exists to be set on the task.
        mapping.saveEdit();
        IAppEntity task = AppUIManager.getEntityHome(281478739984466L).openNew(new AppAttributeSelection());
        task.setValue(281478777274369L, Boolean.FALSE); // export
        task.setValue(281478739984470L, Boolean.TRUE); // import
        task.setValue(281478739984469L, "people.xml");
        task.setValue(281478739984473L, new AppOID(900000201L)); // account
        task.setValue(281478739984475L, mapping.getID());
        task.setValue(281478739984471L, Boolean.FALSE); // debug
        task.setValue(281481817096688L, Boolean.TRUE); // delta, previous XML left empty
        // Delta is on and the previous XML file is unset, so the task is invalid. Setting that
        // file is the only change before the second check, and it makes the task valid.
        assertFalse(AppDataExchangeTaskDialog.isValid(task, "admin", false));
        task.setValue(281481817096690L, "people_before.xml");
        assertTrue(AppDataExchangeTaskDialog.isValid(task, "admin", false));
    }

    @Test
    public void aFilterChangedAloneOnAStoredFieldRowIsStored() throws Exception {
        Shell shell = new Shell();
        AppMappedEntityDialog dialog = itemDialogWithALanguageRow(shell, "Filtered people import", null);
        // The id of the single row stored by the helper.
        AppOID id = (AppOID) storedRows(dialog).keySet().iterator().next();
        // The same row, only its filter changed, is applied.
        Class<?> rowClass = Class.forName(AppMappedEntityDialog.class.getName() + "$ListEntry");
        // Unlike the constructor used in the helper, this ListEntry constructor also takes the
        // row's stored id, so changeMapping updates that stored row.
        Constructor<?> storedRow = rowClass.getDeclaredConstructor(AppMappedEntityDialog.class, AppOID.class, String.class,
                AppOID[].class, String.class, AppOID.class, String.class, ValueMapping[].class, boolean.class, boolean.class, String.class);
        storedRow.setAccessible(true);
        AppMappedEntityDialog.class.getMethod("changeMapping", rowClass).invoke(dialog, storedRow.newInstance(dialog, id, "lang",
                new AppOID[] { new AppOID(900000103L) }, "", null, "EN*", null, false, false, ""));
        // The row is opened again from the session, so the filter is checked in storage and not in
        // the dialog.
        assertEquals("EN*", AppUIManager.getEntityHome(381221L).open(id, new AppAttributeSelection()).getValue(281479438532629L));
        shell.dispose();
    }

    /**
     * Makes the item mapping Accounts -> Account of a new import mapping, then stores through the item dialog's own
     * addMapping (what its OK does) the field row Language read from "lang" with the given value mappings, and
     * returns a new item dialog that has read the rows back.
     */
    private static AppMappedEntityDialog itemDialogWithALanguageRow(Shell shell, String name, ValueMapping[] values) throws Exception {
        // The account template saved here becomes the target of the item mapping.
        IAppEntity template = AppUIManager.getEntityHome(81687L).openNew(new AppAttributeSelection());
        template.setValue(81692L, new AppOID(201L));
        template.setValue(81694L, name + " account");
        template.saveEdit();
        IAppEntity mapping = AppUIManager.getEntityHome(381184L).openNew(new AppAttributeSelection());
        mapping.setValue(381190L, name);
        IAppEntity item = mapping.getValueAsSet(381214L).addNew(new AppAttributeSelection()); // Accounts -> Account
        item.setValue(381198L, "Accounts");
        item.setValue(381332L, template.getID());
        item.transferChanges();
        // Saving the mapping also stores the item that transferChanges handed to its set.
        mapping.saveEdit();
        // A data window for the mapping type is opened on the saved mapping; the item dialog takes
        // it as its parent import-mapping dialog.
        IAppDataWindow dw = AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(381184L), mapping.getID(), 0);
        dw.open(mapping.getID(), false);
        IAppEntitySet items = ((AppImportMappingDialog) dw).getEntity().getValueAsSet(381214L);
        Constructor<AppMappedEntityDialog> itemDialog = AppMappedEntityDialog.class.getDeclaredConstructor(
                Shell.class, AppOID.class, IAppEntitySet.class, AppImportMappingDialog.class);
        itemDialog.setAccessible(true);
        AppMappedEntityDialog dialog = itemDialog.newInstance(shell, item.getID(), items, dw);
        // create builds the dialog before addMapping runs, as it would before its OK.
        dialog.create();
        Class<?> rowClass = Class.forName(AppMappedEntityDialog.class.getName() + "$ListEntry");
        Constructor<?> row = rowClass.getDeclaredConstructor(AppMappedEntityDialog.class, String.class, AppOID[].class,
                ValueMapping[].class, String.class, AppOID.class, String.class, boolean.class, String.class);
        row.setAccessible(true);
        AppMappedEntityDialog.class.getMethod("addMapping", rowClass).invoke(dialog, row.newInstance(dialog, "lang",
                new AppOID[] { new AppOID(900000103L) }, values, "", null, "", false, ""));
        // A second dialog is made, so the rows it shows are read from storage and not kept from
        // the first dialog.
        dialog = itemDialog.newInstance(shell, item.getID(), items, dw);
        dialog.create(); // reads the field rows back
        return dialog;
    }

    /**
     * Returns the dialog's private map of stored rows; the tests use its keys as row ids.
     */
    private static Map<?, ?> storedRows(AppMappedEntityDialog dialog) throws Exception {
        Field stored = AppMappedEntityDialog.class.getDeclaredField("originalMappings");
        stored.setAccessible(true);
        return (Map<?, ?>) stored.get(dialog);
    }
}
