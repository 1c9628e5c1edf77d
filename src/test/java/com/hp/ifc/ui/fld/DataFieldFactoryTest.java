package com.hp.ifc.ui.fld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.HashMap;
import java.util.Map;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

/** The data field made for an attribute depends on the attribute's type. */
public class DataFieldFactoryTest {

    /** Field classes set up shared fonts of the display when loaded. */
    @BeforeClass
    public static void display() {
        Display.getDefault();
    }

    /** A repository attribute of each kind: type name, or "code" / "reference" for references. */
    private static Map<String, AppAttributeInfo> samples() {
        Map<String, AppAttributeInfo> m = new HashMap<String, AppAttributeInfo>();
        for (AppEntityInfo ei : AppObjectModel.getAllEntities())
            for (AppAttributeInfo ai : ei.getOwnAttributes()) {
                String kind = ai.getTypeClass().getSimpleName();
                // A reference is classed by its target: a code entity gets a combo box, anything
                // else a lookup.
                if (kind.equals("AppEntityRef"))
                    kind = ai.getEntityToInfo() != null && ai.getEntityToInfo().isCode() ? "code" : "reference";
                else if (kind.equals("AppText") && ai.getMaxLength() > 1000)
                    continue;
                // The first attribute found of each kind becomes the sample, so the sample depends
                // on the order of the entities.
                if (!m.containsKey(kind))
                    m.put(kind, ai);
            }
        return m;
    }

    private static void assertField(Map<String, AppAttributeInfo> samples, String kind, Class expected) {
        AppAttributeInfo ai = samples.get(kind);
        assertNotNull("no " + kind + " attribute in the repository", ai);
        // The kind is used as the message, so a failure says which kind failed.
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
        // One attribute checked by id, outside the samples by type.
        AppAttributeInfo formAccess = AppObjectModel.getAttributeInfo(new AppOID(2845376638L));
        assertEquals(AppMultipleRelationField.class, DataFieldFactory.fieldClass(formAccess.getEntityInfo(), formAccess));
    }

    /** A rule condition's stored interval, loaded with setMillis, steps up from itself with the arrow. */
    @Test
    public void deltaTimeArrowStepsFromTheSetValue() {
        Shell shell = new Shell(Display.getDefault());
        try {
            AppDeltaTimeField field = new AppDeltaTimeField(0, 1, 0, null, shell, 0);
            // 3 × 60 × 60 × 1000 = 10800000 ms, which is 3 hours. One up step must give 4.
            field.setMillis(3 * 60 * 60 * 1000L);
            // The up arrow is found by its SWT.UP style and sent a Selection with a null event.
            for (Control c : ((Composite) field.getFieldContainer()).getChildren())
                if (c instanceof Button && (c.getStyle() & SWT.UP) != 0)
                    c.notifyListeners(SWT.Selection, null);
            assertEquals(4, field.getHours());
        } finally {
            shell.dispose();
        }
    }
}
