package com.hp.ifc.rep.views;

import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppOID;

/** A Gantt view: a project view whose chart is the view itself. */
public class AppGanttViewInfo extends AppProjectViewInfo {

    private static final long serialVersionUID = 1L;

    public AppGanttViewInfo(AppOID entityID, AppOID viewID, AppRoleInfo role) {
        super(entityID, viewID, role);
    }

    /**
     * Reports GANTT, so this view is told apart from a plain project view.
     */
    public int getType() {
        return AppViewTypeEnum.GANTT;
    }
}
