package com.hp.ifc.ui.fld;

import java.lang.reflect.InvocationTargetException;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.forms.AppPageAttributeInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppDataConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Makes the data field of an attribute: the field class the attribute names for its type
 * (text, number, date, code, reference, set ...), with the entity's attachments in an
 * attachment field, an aggregated reference inline and a set of related items in a
 * relation grid; bound to the binder's entity.
 */
public final class DataFieldFactory {

    private DataFieldFactory() {
    }

    /** The field class for an attribute of the entity type (which may be null). */
    static Class fieldClass(AppEntityInfo ei, AppAttributeInfo ai) {
        // The entity's attachment attribute always gets an attachment field, whatever its own UI
        // class. A null ei skips this check.
        if (ei != null && ai.getID().equals(ei.getAttachmentAttributeID()))
            return AppAttachmentField.class;
        Class c = ai.getUIClass();
        // A lookup over an aggregation is shown inline instead.
        if (c == AppLookupField.class && ai.isAggregation())
            return AppAggregationField.class;
        return c;
    }

    public static IAppDataField createDataField(Composite parent, AppEntityInfo ei, AppAttributeInfo ai,
            AppDataBinder binder, Class uiClass) {
        return createDataField(parent, ei, ai, binder, uiClass, SWT.NONE);
    }

    /** A field of uiClass (or of the attribute's field class when null), bound to the binder if given. */
    public static IAppDataField createDataField(Composite parent, AppEntityInfo ei, AppAttributeInfo ai,
            AppDataBinder binder, Class uiClass, int style) {
        Class c = uiClass != null ? uiClass : fieldClass(ei, ai);
        AppSession session = AppUIManager.getSession();
        IAppDataField field;
        try {
            // Every field class needs a public (AppSession, Composite, int) constructor; a missing
            // one ends in the IllegalStateException naming the class.
            field = (IAppDataField) c.getConstructor(AppSession.class, Composite.class, int.class)
                    .newInstance(session, parent, style);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            throw t instanceof RuntimeException ? (RuntimeException) t : new IllegalStateException(t);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No field " + c.getName() + " for attribute " + ai.getID(), e);
        }
        if (field instanceof AppAbstractDataField)
            ((AppAbstractDataField) field).setAttributeInfo(ai);
        if (binder != null) {
            binder.addBinding(ai.getID(), field);
        } else {
            field.setDataType(ai);
            field.setDisplayFormat(ai.getDisplayFormat(session));
            field.setWhatsThisHelpID(ai.getWhatsThisHelpID());
            field.setLabelText(ai.getText());
            if (field instanceof IAppDataConsumer)
                ((IAppDataConsumer) field).setEntityInfo(ai.getEntityToInfo());
        }
        return field;
    }

    public static IAppDataField createDataField(Composite parent, long attributeID, AppDataBinder binder, int style) {
        return createDataField(parent, null, AppObjectModel.getAttributeInfo(new AppOID(attributeID)), binder, null,
                style);
    }

    /**
     * The fields of a page's attributes, one under the other (the parent has a RowLayout);
     * expandable fields share the free height. True when one of them is expandable.
     */
    public static boolean createFields(Composite parent, AppEntityInfo ei, AppPageAttributeInfo[] attributes,
            AppDataBinder binder) {
        boolean expandable = false;
        for (AppPageAttributeInfo pa : attributes) {
            AppAttributeInfo ai = pa.getAttributeInfo();
            // Entries without attribute info get no field.
            if (ai == null)
                continue;
            IAppDataField field = createDataField(parent, ei, ai, binder, null);
            boolean grows = field instanceof IExpandable;
            ((Control) field).setLayoutData(new RowData(grows));
            expandable |= grows;
        }
        return expandable;
    }
}
