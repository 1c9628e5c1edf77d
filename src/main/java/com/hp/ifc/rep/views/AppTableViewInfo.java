/*
 * Holds the settings of a grid view: a type hook that names the table viewer class, the view type
 * number the view reports, and four flags (add, edit, delete, group-by box) that are all true on a
 * new instance.
 */
package com.hp.ifc.rep.views;

import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppOID;

/** A grid (table) view. */
public class AppTableViewInfo extends AppAbstractViewInfo {

    private static final long serialVersionUID = 1L;

    public static class TypeInfo extends AppAbstractViewInfo.TypeInfo {
        private static final long serialVersionUID = 1L;

        public Class getViewerClass() {
            return forName("com.hp.ifc.ui.AppTableView");
        }
    }

    /**
     * Starts as TABLE; AppViews.newView overwrites it through setType for every type that has no
     * class of its own, such as SYSTEM or PORTAL.
     */
    private int type = AppViewTypeEnum.TABLE;
    private boolean allowAddNew = true;
    private boolean allowEdit = true;
    private boolean allowDelete = true;
    private boolean showGroupByBox = true;

    /**
     * Leaves the entity, view id and role to the superclass's no-argument constructor.
     */
    public AppTableViewInfo() {
    }

    public AppTableViewInfo(AppOID entityID, AppOID viewID, AppRoleInfo role) {
        super(entityID, viewID, role);
    }

    public int getType() {
        return type;
    }

    /** Table views also serve as portal views (AppViewTypeEnum.PORTAL). */
    void setType(int type) {
        // Because of this, getType may return numbers other than TABLE.
        this.type = type;
    }

    public boolean getAllowAddNew() {
        return allowAddNew;
    }

    public void setAllowAddNew(boolean allowAddNew) {
        this.allowAddNew = allowAddNew;
    }

    public boolean getAllowEdit() {
        return allowEdit;
    }

    public void setAllowEdit(boolean allowEdit) {
        this.allowEdit = allowEdit;
    }

    public boolean getAllowDelete() {
        return allowDelete;
    }

    public void setAllowDelete(boolean allowDelete) {
        this.allowDelete = allowDelete;
    }

    public boolean getShowGroupByBox() {
        return showGroupByBox;
    }

    public void setShowGroupByBox(boolean showGroupByBox) {
        this.showGroupByBox = showGroupByBox;
    }
}
