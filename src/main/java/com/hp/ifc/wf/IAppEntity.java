package com.hp.ifc.wf;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;

/**
 * An item of the server. Values are plain Java values; a reference holds the AppOID of the item
 * it points to, a set attribute gives an IAppEntitySet. States: 0 new, 1 stored, 2 deleted.
 */
public interface IAppEntity {

    AppOID getID();

    /** The entity type of the item. */
    AppOID getEntity();

    AppEntityInfo getEntityInfo();

    AppEntityHome getHome();

    AppSession getSession();

    /** The set or entity that holds this item, or null. */
    Object getParent();

    AppAttributeSelection getSelection();

    AppProperties getProperties();

    /**
     * One of 0, 1 or 2, as given in the type comment.
     */
    int getEntityState();

    boolean isNew();

    boolean isChanged();

    boolean isChanged(AppOID attribute);

    boolean isAggregated();

    boolean isUsedAsUpdater();

    String getFunctionalId();

    Object getValue(long attribute);

    Object getValue(AppOID attribute);

    /**
     * Follows the path of references from this item to the value at its end.
     */
    Object getValue(AppOID[] path);

    Object getOriginalValue(AppOID attribute);

    boolean getValueAsBoolean(long attribute);

    String getValueAsString(long attribute);

    String getValueAsString(AppOID attribute);

    String getValueAsString(AppOID[] path);

    IAppEntity getValueAsEntity(long attribute);

    IAppEntitySet getValueAsSet(long attribute);

    IAppEntitySet getValueAsSet(long attribute, AppAttributeSelection selection);

    AppOID getSubOID(long attribute);

    void setValue(long attribute, Object value);

    /**
     * notify chooses whether the change is told to the item's listeners.
     */
    void setValue(long attribute, Object value, boolean notify);

    void setValue(AppOID attribute, Object value);

    void setValue(AppOID attribute, Object value, boolean notify);

    /**
     * Sets the value at the end of a path of references.
     */
    void setValue(AppOID[] path, Object value, boolean notify);

    void copyAttributeValues(IAppEntity source);

    void setEnabled(AppOID attribute, boolean enabled);

    void setReadOnly(AppOID attribute, boolean readOnly);

    /** The items a reference attribute may point to. */
    IAppEntitySet getList(AppOID attribute, AppAttributeSelection selection, AppWhere where);

    AppWhere getListWhere(AppOID attribute, AppWhere where);

    /** Restricts the items a reference attribute may take to the given ones; null lifts it. */
    void setListRestriction(AppOID attribute, Object[] values);

    /** Items that refer to this one. */
    IAppEntitySet getAssociations();

    /** Items that keep this one from being deleted. */
    IAppEntitySet getDependencies();

    /**
     * Changes are made between beginEdit and saveEdit, or are dropped by cancelEdit.
     */
    void beginEdit();

    void beginEdit(boolean checkAuthorization);

    void cancelEdit();

    void refreshEdit();

    void saveEdit();

    void transferChanges();

    void transferWithoutValidation();

    void destroy();

    java.util.Vector<AppOID> getParents();

    String toStringEx(com.hp.ifc.rep.AppAttributeInfo attribute);

    void addEntityListener(IAppEntityListener listener);

    void removeEntityListener(IAppEntityListener listener);
}
