package com.hp.ifc.rep.actions;

import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.rscman.AppResourceManager;
import com.hp.ifc.wf.IAppEntity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A smart link: starts an application (an item of entity type 415961) with parameters in which
 * each %path% (attribute OIDs joined by '.') stands for the item's value there.
 */
public class AppSmartLinkActionInfo extends AppAbstractActionInfo {

    private static final long serialVersionUID = 1L;

    /**
     * Only digit paths match, e.g. %12% or %12.34%; other text between percent signs, such as
     * %PATH%, is left as written.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("%([0-9]+(?:\\.[0-9]+)*)%");

    private final AppOID applicationID;
    private final String parameters;

    public AppSmartLinkActionInfo(AppOID id, AppOID entityID, String name, AppOID applicationID, String parameters) {
        super(id, entityID, name);
        this.applicationID = applicationID;
        this.parameters = parameters;
    }

    /** The user's own command lines and folders of the applications (APPLICATIONS.dat). */
    public static AppResourceManager getResourcesApplications() {
        return AppResourceManager.get(AppSystem.getUserFolder() + "APPLICATIONS.dat");
    }

    /** The item's value at the path; the item is opened again with the path when it lacks it. */
    public static Object getValue(IAppEntity entity, AppOID[] attributes) {
        Object value = entity.getValue(attributes);
        // A new item has nothing stored to reopen. Each missing value of an existing item costs
        // one more server read.
        if (value == null && !entity.isNew()) {
            AppAttributeSelection sel = new AppAttributeSelection();
            sel.putValue(attributes);
            IAppEntity reopened = entity.getHome().open(entity.getID(), sel);
            if (reopened != null)
                value = reopened.getValue(attributes);
        }
        return value;
    }

    public int getType() {
        return AppActionTypeEnum.SMART_LINK;
    }

    protected String getCommandClassName() {
        return "com.hp.ifc.ui.cmd.ActionsSmartLink";
    }

    public String getIconName() {
        return "ActionsSmartLink";
    }

    public AppOID getApplicationID() {
        return applicationID;
    }

    /** The parameters with the item's values put in (empty where the item has none). */
    public String getParameterString() {
        // No parameters stay null rather than "".
        if (parameters == null)
            return null;
        IAppEntity entity = getParamEntity();
        Matcher m = PLACEHOLDER.matcher(parameters);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String[] parts = m.group(1).split("\\.");
            AppOID[] path = new AppOID[parts.length];
            for (int i = 0; i < parts.length; i++)
                path[i] = new AppOID(Long.parseLong(parts[i]));
            Object value = entity == null ? null : getValue(entity, path);
            if (value instanceof IAppEntity)
                value = ((IAppEntity) value).getID();
            // Quoted so that "$" and "\" in a value go in literally; e.g. "%12%-x" with 7 at
            // attribute 12 gives "7-x".
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
