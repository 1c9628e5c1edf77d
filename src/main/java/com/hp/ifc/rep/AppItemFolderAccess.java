/*
 * Holds the rights one entity access item grants, read once in the constructor and kept unchanged.
 * It stores fourteen view, modify, insert, delete and history-line flags, plus two status
 * references that bound a range. The boolean getters return the stored flags directly. The two
 * status getters look up the ordering value of the referenced status item through the session on
 * every call, and return -1 when there is no bound.
 */
package com.hp.ifc.rep;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.io.Serializable;

/**
 * The access an entity access item (224) of a parent folder grants, which narrows what the
 * advanced item access of a child may offer.
 */
public class AppItemFolderAccess implements Serializable
{
    static final long STATUS = 670760961L;
    static final long STATUS_FROM = 281484113871527L;
    static final long STATUS_TO = 281484113871530L;

    /**
     * Each flag is copied once from the access item, so later changes to that item are not seen
     * here.
     */
    private final boolean view, viewUser, viewWG, modify, modifyUser, modifyWG, insert, delete;
    private final boolean historyView, historyInsert, historyModify, historyModifyWG, historyDelete, historyDeleteWG;
    private final AppOID statusFrom, statusTo;

    public AppItemFolderAccess(IAppEntity access)
    {
        view = access.getValueAsBoolean(2244L);
        viewUser = access.getValueAsBoolean(281481166520354L);
        viewWG = access.getValueAsBoolean(281481166520361L);
        modify = access.getValueAsBoolean(2245L);
        modifyUser = access.getValueAsBoolean(281481166520368L);
        modifyWG = access.getValueAsBoolean(281481166520375L);
        insert = access.getValueAsBoolean(2246L);
        delete = access.getValueAsBoolean(2247L);
        historyView = access.getValueAsBoolean(281481166520323L);
        historyInsert = access.getValueAsBoolean(281481166520330L);
        historyModify = access.getValueAsBoolean(281481166520340L);
        historyModifyWG = access.getValueAsBoolean(281481166520403L);
        historyDelete = access.getValueAsBoolean(281481166520347L);
        historyDeleteWG = access.getValueAsBoolean(281481166520389L);
        // Either reference may come back null; ordering then reports the bound as -1 instead of
        // opening an item.
        statusFrom = access.getSubOID(STATUS_FROM);
        statusTo = access.getSubOID(STATUS_TO);
    }

    public boolean viewAllowed()
    {
        return view;
    }

    public boolean viewWhenAssignedToUser()
    {
        return viewUser;
    }

    public boolean viewWhenAssignedToWG()
    {
        return viewWG;
    }

    public boolean modifyAllowed()
    {
        return modify;
    }

    public boolean modifyWhenAssignedToUser()
    {
        return modifyUser;
    }

    public boolean modifyWhenAssignedToWG()
    {
        return modifyWG;
    }

    public boolean insertAllowed()
    {
        return insert;
    }

    public boolean deleteAllowed()
    {
        return delete;
    }

    public boolean historyLineViewAllowed()
    {
        return historyView;
    }

    public boolean historyLineInsertAllowed()
    {
        return historyInsert;
    }

    public boolean historyLineModifyAllowed()
    {
        return historyModify;
    }

    public boolean historyModifyWhenCreatedByWG()
    {
        return historyModifyWG;
    }

    public boolean historyLineDeleteAllowed()
    {
        return historyDelete;
    }

    public boolean historyDeleteWhenCreatedByWG()
    {
        return historyDeleteWG;
    }

    /** The ordering of the lowest status the access covers, or -1 when it is not limited. */
    public int getStatusFromOrdering(AppSession session)
    {
        return ordering(session, statusFrom);
    }

    /** The ordering of the highest status the access covers, or -1 when it is not limited. */
    public int getStatusToOrdering(AppSession session)
    {
        return ordering(session, statusTo);
    }

    /**
     * Turns a status reference into its ordering number by opening just that one attribute of the
     * status item. For example, a status whose ordering attribute holds 3 yields 3.
     */
    private static int ordering(AppSession session, AppOID status)
    {
        if (status == null)
            return -1;
        // The model supplies which attribute orders the STATUS entity type, so no attribute id is
        // fixed here.
        AppOID ordering = AppObjectModel.getEntityInfo(STATUS).getOrderingAttributeID();
        // The selection asks only for the ordering attribute, so getValue must be called with that
        // same id.
        Object value = session.getEntityHome(STATUS).open(status, new AppAttributeSelection(ordering)).getValue(ordering);
        // A status with no ordering value counts as unlimited, like a missing reference. Any
        // Number type is cut to an int.
        return value == null ? -1 : ((Number) value).intValue();
    }
}
