package com.hp.ifc.rep.views;

import java.io.Serializable;

/** A sort key or group of a view: the field and its order (1 ascending, -1 descending). */
public class AppOrderInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private AppFieldInfo fieldInfo;
    private int sortOrder;
    private int level;

    /**
     * @param fieldInfo the field sorted or grouped by
     * @param sortOrder 1 ascending, -1 descending
     * @param level the key's level (0 the first)
     */
    public AppOrderInfo(AppFieldInfo fieldInfo, int sortOrder, int level) {
        this.fieldInfo = fieldInfo;
        this.sortOrder = sortOrder;
        this.level = level;
    }

    public AppFieldInfo getFieldInfo() {
        return fieldInfo;
    }

    public int getSortOrder() {
        return sortOrder;
    }


    public Object clone() {
        try {
            AppOrderInfo oi = (AppOrderInfo) super.clone();
            // The field info is cloned too, so changing the copy's field leaves this key's field
            // unchanged.
            oi.fieldInfo = (AppFieldInfo) fieldInfo.clone();
            return oi;
        } catch (CloneNotSupportedException e) {
            // Cannot happen: the class implements Cloneable, so Object.clone succeeds.
            throw new InternalError(e.toString());
        }
    }
}
