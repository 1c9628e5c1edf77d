package com.hp.ifc.wf;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

/** The rows of a query, the items opened from them, and the pending changes to them. */
public interface IAppEntitySet {

    AppEntityHome getHome();

    AppEntityInfo getEntityInfo();

    /** The entity type of the set. */
    AppOID getEntity();

    /** The entity type of an item of the set. */
    AppOID getEntity(AppOID id);

    AppAttributeSelection getAttributeSelection();

    /** The item whose set attribute this set is, or null. */
    IAppEntity getParent();

    AppOID getParentAttribute();

    AppRecordset getRecordset();

    /**
     * The recordset column that holds item IDs. It is 0 in a set of several entity types.
     */
    int getPrimaryKeyColumnNr();

    int getEntityCount();

    AppOID[] getIdList();

    boolean containsOID(AppOID id);

    AppOID[] getAddedRecords();

    AppOID[] getNewRecords();

    Object getAttributeValue(AppOID id, long attribute);

    Object getAttributeValue(AppOID id, AppOID attribute);

    AppProperties getProperties(AppOID id);

    IAppEntitySet getDependencies(AppOID id);

    void setSort(int column);

    /**
     * Runs the query again and replaces the rows.
     */
    void refresh();

    void refresh(AppAttributeSelection selection, AppWhere where);

    IAppEntity open(AppOID id);

    IAppEntity open(AppOID id, boolean readOnly);

    IAppEntity open(AppOID id, AppAttributeSelection selection);

    IAppEntity open(AppOID id, AppAttributeSelection selection, boolean readOnly);

    IAppEntity addNew(AppAttributeSelection selection);

    IAppEntity addNew(AppAttributeSelection selection, boolean useDefaultTemplate);

    /**
     * A null template with no default leaves the new item unfilled. entityID picks the type in
     * sets of several types.
     */
    IAppEntity addNew(AppOID template, AppAttributeSelection selection, AppOID entityID);

    IAppEntity copy(AppOID id, AppAttributeSelection selection);

    /** A new item of the set built from another item (its values copied when copyValues). */
    IAppEntity addNewEntity(IAppEntity source, boolean copyValues, AppAttributeSelection selection);

    /** An unsaved item to collect the values of a multiple update. */
    IAppEntity getMultiUpdateEntity(AppAttributeSelection selection);

    /** Sets the values of the update item on every item; null, or the items that failed with their errors. */
    IAppEntitySet multiUpdate(AppOID[] ids, IAppEntity update);

    void addEntity(AppOID id, AppAttributeSelection selection);

    void addEntity(IAppEntity entity);

    void delete(AppOID id);

    /**
     * notify chooses whether set listeners hear of the deletion.
     */
    void delete(AppOID id, boolean notify);

    void deleteEntity(AppOID id);

    boolean isChanged();

    void saveChanges();

    void addEntitySetListener(IAppEntitySetListener listener);

    void removeEntitySetListener(IAppEntitySetListener listener);
}
