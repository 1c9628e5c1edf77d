/*
 * Describes an overview action and turns its stored conditions into a query filter for the item it
 * was handed; the command class it names is created through the inherited getCommand.
 */
package com.hp.ifc.rep.actions;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.IAppEntity;

/** An overview action: shows, in a view, the items related to the item by its conditions. */
public class AppOverviewActionInfo extends AppAbstractActionInfo {

    private static final long serialVersionUID = 1L;

    private final AppOID viewID;
    private final boolean readOnly;
    private final AppOverviewConditionInfo[] conditions;

    public AppOverviewActionInfo(AppOID id, AppOID entityID, String name, AppOID viewID, boolean readOnly,
            AppOverviewConditionInfo[] conditions) {
        super(id, entityID, name);
        this.viewID = viewID;
        this.readOnly = readOnly;
        // The conditions array is kept as passed and is shared by the copies made for each run.
        this.conditions = conditions;
    }

    public int getType() {
        return AppActionTypeEnum.OVERVIEW;
    }

    protected String getCommandClassName() {
        return "com.hp.ifc.ui.cmd.ActionsOverview";
    }

    public String getIconName() {
        return "ActionsOverview";
    }

    public AppOID getViewID() {
        return viewID;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public AppOverviewConditionInfo[] getConditions() {
        return conditions;
    }

    /** The items whose to-attributes hold the item's from-values (a referenced item by its OID). */
    public AppWhere getWhere() {
        // With no item handed over, or no conditions, the filter stays empty.
        AppWhere where = new AppWhere();
        IAppEntity entity = getParamEntity();
        for (int i = 0; entity != null && i < conditions.length; i++) {
            // Reads through AppSmartLinkActionInfo.getValue, which may reopen a saved item from
            // the server when the loaded item lacks the path.
            Object value = AppSmartLinkActionInfo.getValue(entity, conditions[i].getFromAttribute());
            // A referenced item is matched by its ID rather than by the object itself.
            if (value instanceof IAppEntity)
                value = ((IAppEntity) value).getID();
            where.putValue(1, new AppCriterium(conditions[i].getToAttribute(), value));
        }
        return where;
    }
}
