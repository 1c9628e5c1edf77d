/*
 * Answers the permission questions for one item. Two flags cover modifying and deleting the whole
 * item. Attribute overrides set within the package are kept in two maps and take precedence over
 * any other rule. Without an override, an answer comes from the attribute's object-model info and
 * the session's role.
 */
package com.hp.ifc.wf;

import java.util.HashMap;
import java.util.Map;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppOID;

/** What may be done with an item and each of its attributes. */
public class AppProperties {

    private final AppEntityInfo entityInfo;

    /** The session's role: its attribute access makes attributes read-only. */
    private final AppRoleInfo role;

    private boolean modifyAllowed;

    private boolean deleteAllowed;

    /**
     * An attribute with no entry has no override; isEnabled then defaults to true.
     */
    private final Map<AppOID, Boolean> enabled = new HashMap<AppOID, Boolean>();

    private final Map<AppOID, Boolean> readOnly = new HashMap<AppOID, Boolean>();

    AppProperties(AppEntityInfo entityInfo, AppRoleInfo role, boolean modifyAllowed, boolean deleteAllowed) {
        this.entityInfo = entityInfo;
        this.role = role;
        this.modifyAllowed = modifyAllowed;
        this.deleteAllowed = deleteAllowed;
    }

    public boolean modifyAllowed() {
        return modifyAllowed;
    }

    public boolean deleteAllowed() {
        return deleteAllowed;
    }

    public void setModifyAllowed(boolean allowed) {
        modifyAllowed = allowed;
    }

    public void setDeleteAllowed(boolean allowed) {
        deleteAllowed = allowed;
    }

    public boolean isEnabled(AppOID attribute) {
        Boolean b = enabled.get(attribute);
        return b == null || b.booleanValue();
    }

    public boolean isReadOnly(AppOID attribute) {
        Boolean b = readOnly.get(attribute);
        if (b != null)
            return b.booleanValue();
        AppAttributeInfo info = AppObjectModel.getAttributeInfo(attribute);
        // With no override: read-only when the item may not be modified, or when a known attribute
        // is computed or denied by the role. An unknown attribute on a modifiable item stays
        // editable.
        return !modifyAllowed || info != null && (info.isComputed() || !role.modifyAllowed(entityInfo, info));
    }

    public boolean isRequired(AppOID attribute) {
        AppAttributeInfo info = AppObjectModel.getAttributeInfo(attribute);
        // An attribute unknown to the object model is never required.
        return info != null && (info.isAllwaysRequired() || entityInfo.isRequired(info));
    }

    public boolean isViewable(AppOID attribute) {
        AppAttributeInfo info = AppObjectModel.getAttributeInfo(attribute);
        // An attribute unknown to the object model counts as viewable.
        return info == null || info.getVisible();
    }

    void setEnabled(AppOID attribute, boolean b) {
        enabled.put(attribute, b);
    }

    void setReadOnly(AppOID attribute, boolean b) {
        readOnly.put(attribute, b);
    }
}
