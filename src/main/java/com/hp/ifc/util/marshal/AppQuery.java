package com.hp.ifc.util.marshal;

import java.io.Serializable;

import com.hp.ifc.types.AppOID;

/**
 * A query of items of one entity type. As a criterium's value it stands for the values of the
 * first selected attribute of the items it finds.
 */
public class AppQuery implements Serializable {
    private static final long serialVersionUID = 1L;

    private AppOID entityID;
    private AppAttributeSelection selection;
    private AppWhere where;

    /**
     * The caller's objects are kept, not copied, so later changes to the selection or the where
     * change the query. Null parts are accepted.
     */
    public void setSelectQuery(AppOID entityID, AppAttributeSelection selection, AppWhere where) {
        this.entityID = entityID;
        this.selection = selection;
        this.where = where;
    }

    public AppOID getEntityID() {
        return entityID;
    }

    public AppAttributeSelection getSelection() {
        return selection;
    }

    public AppWhere getWhere() {
        return where;
    }
}
