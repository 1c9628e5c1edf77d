/*
 * Checks which data field class DataFieldFactory.fieldClass picks for each kind of repository
 * attribute, together with some behaviour of the delta-time and boolean fields. samples scans
 * every entity's own attributes and keeps the first one it meets of each kind. assertField then
 * looks a kind up and compares the factory's answer, failing with a named message when the
 * repository has no attribute of that kind. The widget tests build their fields on a throwaway
 * shell that a finally block disposes, and they drive the fields by firing SWT Selection events on
 * the child controls.
 */
package com.hp.ifc.ui.fld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

/** The data field made for an attribute depends on the attribute's type. */
public class DataFieldFactoryTest {

    /** Field classes set up shared fonts of the display when loaded. */
    @BeforeClass
    public static void display() {
        // Creates the default display before any test loads a field class.
        Display.getDefault();
    }

    /** A repository attribute of each kind: type name, or "code" / "reference" for references. */
    private static Map<String, AppAttributeInfo> samples() {
        Map<String, AppAttributeInfo> m = new HashMap<String, AppAttributeInfo>();
        for (AppEntityInfo ei : AppObjectModel.getAllEntities())
            for (AppAttributeInfo ai : ei.getOwnAttributes()) {
                String kind = ai.getTypeClass().getSimpleName();
                // Entity references are split by their target: the target is code when it exists
                // and isCode is true; otherwise, including when the target is null, it is a
                // reference.
                if (kind.equals("AppEntityRef"))
                    kind = ai.getEntityToInfo() != null && ai.getEntityToInfo().isCode() ? "code" : "reference";
                else if (kind.equals("AppText") && ai.getMaxLength() > 1000)
                    continue;
                // Only the first attribute found of each kind is kept, so later matches never
                // replace it.
                if (!m.containsKey(kind))
                    m.put(kind, ai);
            }
        return m;
    }

    private static void assertField(Map<String, AppAttributeInfo> samples, String kind, Class expected) {
        AppAttributeInfo ai = samples.get(kind);
        assertNotNull("no " + kind + " attribute in the repository", ai);
        assertEquals(kind, expected, DataFieldFactory.fieldClass(ai.getEntityInfo(), ai));
    }

    @Test
    public void fieldPerAttributeType() {
        Map<String, AppAttributeInfo> s = samples();
        assertField(s, "AppText", AppEditField.class);
        assertField(s, "AppMemoText", AppMemoField.class);
        assertField(s, "AppPassword", AppPasswordField.class);
        assertField(s, "AppInteger", AppNumberField.class);
        assertField(s, "AppDouble", AppNumberField.class);
        assertField(s, "AppBoolean", AppBooleanField.class);
        assertField(s, "AppDate", AppDateTimeField.class);
        assertField(s, "AppDateTime", AppDateTimeField.class);
        assertField(s, "AppFileName", AppChooseFileField.class);
        assertField(s, "AppImageName", AppIconField.class);
        assertField(s, "code", AppComboBoxField.class);
        assertField(s, "reference", AppLookupField.class);
        // A single repository attribute fetched by its OID is expected to map to a
        // multiple-relation field.
        AppAttributeInfo formAccess = AppObjectModel.getAttributeInfo(new AppOID(2845376638L));
        assertEquals(AppMultipleRelationField.class, DataFieldFactory.fieldClass(formAccess.getEntityInfo(), formAccess));
    }

    /** A rule condition's stored interval, loaded with setMillis, steps up from itself with the arrow. */
    @Test
    public void deltaTimeArrowStepsFromTheSetValue() {
        Shell shell = new Shell(Display.getDefault());
        try {
            AppDeltaTimeField field = new AppDeltaTimeField(0, 1, 0, null, shell, 0);
            // Loads 3 hours as milliseconds (10,800,000), so one step up from there should give 4.
            field.setMillis(3 * 60 * 60 * 1000L);
            // Fires Selection on each child button styled SWT.UP; the expected result of 4 is 3
            // plus one step.
            for (Control c : ((Composite) field.getFieldContainer()).getChildren())
                if (c instanceof Button && (c.getStyle() & SWT.UP) != 0)
                    c.notifyListeners(SWT.Selection, null);
            assertEquals(4, field.getHours());
        } finally {
            shell.dispose();
        }
    }

    /** A toggle button whose value was cleared takes the value that follows no value when clicked. */
    @Test
    public void clearedBooleanToggleTakesTheClickedValue() {
        final Display display = Display.getDefault();
        final Shell shell = new Shell(display);
        final List<String> dialogs = new ArrayList<String>();
        // A self-rescheduling watcher runs every 200 ms until the test shell is disposed,
        // recording the title of any other visible shell and closing it, so that a popup shows up
        // in dialogs instead of blocking the test.
        display.timerExec(200, new Runnable() {
            public void run() {
                if (shell.isDisposed())
                    return;
                for (Shell s : display.getShells())
                    if (s != shell && s.isVisible()) {
                        dialogs.add(s.getText());
                        s.close();
                    }
                display.timerExec(200, this);
            }
        });
        try {
            AppBooleanField toggle = new AppBooleanField(null, shell, SWT.NONE);
            // Format 1003 gives a Button delegate, which click relies on.
            toggle.setDisplayFormat(1003);
            toggle.setValue(Boolean.TRUE);
            // Setting TRUE and then null leaves the field cleared after it has held a value.
            toggle.setValue(null);
            click(toggle);
            assertEquals(Boolean.TRUE, toggle.getValue());
            // No other shell may have appeared during the click.
            assertEquals(new ArrayList<String>(), dialogs);
        } finally {
            shell.dispose();
        }
    }

    /** A field that is not required keeps the blank entry for no value when its combo format changes. */
    @Test
    public void booleanComboKeepsItsBlankEntryWhenTheFormatChanges() {
        Shell shell = new Shell(Display.getDefault());
        try {
            AppBooleanField field = new AppBooleanField(null, shell, SWT.NONE);
            // Format 1001 is set first, while the field is still required, so that the blank entry
            // comes from the later format change.
            field.setDisplayFormat(1001);
            field.setRequired(false);
            field.setDisplayFormat(1002);
            Combo combo = (Combo) field.getDelegate();
            // Three items are expected: the blank entry for no value at index 0, plus two values.
            assertEquals(3, combo.getItemCount());
            assertEquals("", combo.getItem(0));
        } finally {
            shell.dispose();
        }
    }

    private static void click(AppBooleanField field) {
        Button button = (Button) field.getDelegate();
        // Flips the selection before sending Selection, in the same order as a real click, so
        // listeners see the new state.
        button.setSelection(!button.getSelection());
        button.notifyListeners(SWT.Selection, new Event());
    }
}
