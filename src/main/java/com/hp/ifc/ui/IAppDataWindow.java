/*
 * Declares a window that edits one item with a form. It can open an existing item by id, by
 * entity, or through an entity set control. It can also open a new item from a template, with
 * preset attribute values, or under a parent object. Each open and openNew returns a boolean, and
 * form events reach listeners added with addOnFormEvent.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

/** A window that shows and edits one item with a form. */
public interface IAppDataWindow extends IAppWindow {

    AppFormInfo getFormInfo();

    AppEntityInfo getEntityInfo();

    IAppEntity getEntity();

    AppAttributeSelection getAttributeSelection();

    void refreshAttributeSelection();

    IAppDataField getDataField(AppOID attribute);

    Control getDataPane();

    /**
     * isSaved reports whether the item was saved. setOnlyTransferChangesWhenSave sets a flag that
     * controls what a save transfers.
     */
    boolean isSaved();

    void setOnlyTransferChangesWhenSave(boolean flag);

    boolean copyItem(IAppEntitySetControl entitySetControl, AppOID id);

    boolean open(AppOID id, boolean readonly);

    boolean open(IAppEntity entity, boolean readonly);

    boolean open(IAppEntitySetControl entitySetControl, boolean readonly, AppOID oid);

    /**
     * Same as the overload above, with a flag that ignores authorizations.
     */
    boolean open(IAppEntitySetControl entitySetControl, boolean readonly, AppOID oid, boolean ignoreAuthorizations);

    boolean openNew();

    boolean openNew(IAppEntitySetControl entitySetControl);

    boolean openNew(IAppEntitySetControl entitySetControl, AppOID template);

    /**
     * Presets up to two attributes on the new item. Each is given as an attribute id followed by
     * its value.
     */
    boolean openNew(IAppEntitySetControl entitySetControl, AppOID attribute, Object value, AppOID attribute2, Object value2);

    boolean openNew(Object parent, AppOID parentAttribute);

    /**
     * Same as the two-argument overload, with a flag that merges the invisible selection.
     */
    boolean openNew(Object parent, AppOID parentAttribute, boolean mergeInvisibleSelection);

    void addOnFormEvent(Listener listener);

    void removeOnFormEvent(Listener listener);
}
