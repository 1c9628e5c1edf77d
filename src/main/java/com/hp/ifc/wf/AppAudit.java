package com.hp.ifc.wf;

import java.util.HashMap;
import java.util.Map;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;

/**
 * The audit trail of administrative changes: each line is an item of the audit entity naming the
 * setting (or entity type) changed, the item, the action, the account and the time.
 */
public class AppAudit {

    /** The audit line entity and its attributes. */
    public static final long AUDIT_ENTITY = 633318734364993L;
    static final long AT_SETTING = 633318734364995L;
    static final long AT_ITEM = 633318734364996L;
    static final long AT_ACTION = 633318734364997L;
    static final long AT_TEXT = 633318734364998L;
    static final long AT_ACCOUNT = 633318734364999L;
    static final long AT_TIME = 633318734365000L;

    /** Actions. */
    static final long ADDED = 633318752190539L;
    static final long CHANGED = 633318752190542L;
    static final long REMOVED = 633318752190545L;

    public static final AppOID EMPTYID = new AppOID(0L);

    public static final AppOID CalculatedFieldSetting = new AppOID(633318752190601L);
    public static final AppOID ClassificationChecklistSetting = new AppOID(633318752190602L);
    public static final AppOID GeneralChecklistSetting = new AppOID(633318752190603L);
    public static final AppOID ServiceChecklistSetting = new AppOID(633318752190604L);
    public static final AppOID CodeSetting = new AppOID(633318752190605L);
    public static final AppOID CopyFieldSetting = new AppOID(633318752190606L);
    public static final AppOID CustomFieldSetting = new AppOID(633318752190607L);
    public static final AppOID CustomCodeSetting = new AppOID(633318752190608L);
    public static final AppOID IconSetting = new AppOID(633318752190609L);
    public static final AppOID SearchSetting = new AppOID(633318752190610L);
    public static final AppOID ShortcutBarSetting = new AppOID(633318752190611L);
    public static final AppOID GeneralSettingsSetting = new AppOID(633318752190612L);
    public static final AppOID RegionalSettingsSetting = new AppOID(633318752190613L);
    public static final AppOID AttachmentSettingsSetting = new AppOID(633318752190614L);
    public static final AppOID SDPasswordSettingsSetting = new AppOID(633318752190615L);
    public static final AppOID AcesSettingsSetting = new AppOID(633318752190616L);
    public static final AppOID ItemsDeletionSetting = new AppOID(633318752190617L);
    public static final AppOID SPMailSettingsSetting = new AppOID(633318752190618L);
    public static final AppOID SPTemplateSetting = new AppOID(633318752190619L);
    public static final AppOID SPViewSetting = new AppOID(633318752190620L);
    public static final AppOID SPViewSettingsSetting = new AppOID(633318752190621L);
    public static final AppOID SPPasswordSetting = new AppOID(633318752190622L);

    /** Display names of fields while a dialog audits them, by attribute. */
    public static final Map<AppOID, String> FIELD = new HashMap<AppOID, String>();

    /** The title of the property sheet being applied, or null. */
    public static String PROPERTYSHEET_CONTEXT;

    /** The setting the open property sheet audits, or null. */
    public static AppOID setting;

    /**
     * Static, so it silences audit lines for every session in this process, not only the caller's,
     * until it is reset.
     */
    private static boolean ignoreFollowingAuditLines;

    public static boolean ignoreFollowingAuditLines() {
        return ignoreFollowingAuditLines;
    }

    public static void setIgnoreFollowingAuditLines(boolean ignore) {
        ignoreFollowingAuditLines = ignore;
    }

    /** General setting holding the keys (settings, entity types) the audit configuration audits, comma separated. */
    static final long AUDITED_KEYS = 900000520L;

    /** True when the audit configuration (admin console, enhanced auditing) has the setting or entity type checked. */
    public static boolean isAudited(AppOID setting) {
        String keys = AppGeneralSettings.getValueAsString(AUDITED_KEYS);
        // A null setting or an unset general setting audits nothing. The key list is split on
        // commas and compared exactly with the OID's text, so spaces around an entry keep it from
        // matching.
        return setting != null && keys != null && java.util.Arrays.asList(keys.split(",")).contains(setting.toString());
    }

    /** Writes one audit line for a setting or entity type the audit configuration audits, unless lines are being ignored. */
    public static void audit(AppSession session, AppOID setting, AppOID item, long action, String line) {
        if (!isAudited(setting))
            return;
        write(session, setting, item, action, line);
    }

    /** Writes a line for each changed attribute that the audit policies audit, after an item was saved. */
    static void auditChanges(AppEntity entity, Map<AppOID, Object> changes, Map<AppOID, Object> old, boolean isNew) {
        for (Map.Entry<AppOID, Object> e : changes.entrySet()) {
            AppAttributeInfo ai = AppObjectModel.getAttributeInfo(e.getKey());
            // Skips attributes without an audit flag, and on a new item the ones left null, so an
            // insert lists only the values it was given. The configured keys are not consulted
            // here.
            if (ai != null && ai.isAudited() && (!isNew || e.getValue() != null))
                write(entity.getSession(), entity.getEntity(), entity.getID(), isNew ? ADDED : CHANGED, getContext(entity)
                        + ": " + getFieldName(entity.getEntityInfo(), e.getKey()) + " '" + old.get(e.getKey()) + "' -> '"
                        + e.getValue() + "'");
        }
    }

    private static void write(AppSession session, AppOID setting, AppOID item, long action, String line) {
        // Checked here, so audit and auditChanges both stop while lines are ignored.
        if (ignoreFollowingAuditLines)
            return;
        AppAttributeSelection sel = new AppAttributeSelection();
        IAppEntity e = session.getEntityHome(AUDIT_ENTITY).openNew(sel, false);
        e.setValue(AT_SETTING, setting, false);
        e.setValue(AT_ITEM, item, false);
        e.setValue(AT_ACTION, new AppOID(action), false);
        e.setValue(AT_TEXT, line, false);
        e.setValue(AT_ACCOUNT, session.getAccountID(), false);
        // The time is stored as a UTC double, not as local time.
        e.setValue(AT_TIME, Double.valueOf(AppTimeZone.getCurrentUTC().toDouble()), false);
        e.saveEdit();
    }

    /** Audits an insert (1), delete (2) or update (4) of an item of a set. */
    public static void audit(IAppEntitySet set, int reason, AppOID id) {
        // Any reason other than 1 or 2, not only 4, is recorded as a change.
        long action = reason == 1 ? ADDED : reason == 2 ? REMOVED : CHANGED;
        // While a property sheet sets the static setting, lines are keyed by it, so isAudited
        // checks that setting instead of the set's entity type.
        AppOID key = setting != null ? setting : set.getEntity();
        String line = set.getEntityInfo().getText() + " '" + id + "' " + getActionText(action);
        // E.g. with the context "Codes" the line reads "Codes: <entity text> '<id>' <action
        // label>".
        if (PROPERTYSHEET_CONTEXT != null)
            line = PROPERTYSHEET_CONTEXT + ": " + line;
        audit(set.getHome().getSession(), key, id, action, line);
    }

    public static String getActionText(long action) {
        return AppDictionary.getInstance().getLabelText(action);
    }

    /** "<entity type> '<item text>'" of an item. */
    public static String getContext(AppEntity entity) {
        AppEntityInfo info = entity.getEntityInfo();
        AppOID show = info.getDefaultShowAttributeID();
        // Without a default show attribute the item's OID stands in for its text.
        String text = show == null ? String.valueOf(entity.getID()) : entity.getValueAsString(show);
        return info.getText() + " '" + text + "'";
    }

    /** The name a dialog gave the field, else the attribute's text. */
    public static String getFieldName(AppEntityInfo entity, AppOID attribute) {
        // Names a dialog put in FIELD win over the object model; an attribute known to neither
        // shows as its OID.
        String name = FIELD.get(attribute);
        if (name != null)
            return name;
        AppAttributeInfo ai = AppObjectModel.getAttributeInfo(attribute);
        return ai == null ? String.valueOf(attribute) : ai.getText();
    }
}
