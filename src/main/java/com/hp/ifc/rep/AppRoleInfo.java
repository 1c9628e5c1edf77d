package com.hp.ifc.rep;

import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the logged-on account's role may do, read from the server when the session asks for it:
 * the role's flags (account 201 -> role 202), its entity access items (224) with their hidden or
 * read-only attributes, and its default forms and templates, merged with those of the roles it
 * includes (223). Licences are not the role's to give:
 * an attribute of a licensed module is shown only when the server's licence info names it.
 */
public class AppRoleInfo implements Serializable
{
    static final long ACCOUNT = 201L;
    static final long ACCOUNT_ROLE = 900000102L;
    static final long ROLE = 202L;
    static final long ROLE_SYSTEM_ADMINISTRATOR = 900000104L;
    static final long ROLE_AUDITOR = 900000105L;
    static final long ROLE_UPDATE_ALL = 900000106L;
    static final long ROLE_DEFINE_VIEWS = 900000107L;
    static final long ROLE_CHANGE_OPTIONS = 900000108L;
    static final long ROLE_INCLUSION = 223L;
    static final long INCLUSION_PARENT = 2232L;
    static final long INCLUDED_ROLE = 2233L;
    static final long ENTITY_ACCESS = 224L;
    static final long ACCESS_ROLE = 2242L;
    static final long ACCESS_SUBJECT = 2243L;
    static final long ACCESS_VIEW = 2244L;
    static final long ACCESS_MODIFY = 2245L;
    static final long ACCESS_INSERT = 2246L;
    static final long ACCESS_DELETE = 2247L;
    static final long ACCESS_FOLDER = 281481166520321L;
    static final long ATTRIBUTE_ACCESS = 900000130L;
    static final long ATTRIBUTE_ACCESS_ITEM = 900000131L;
    static final long ATTRIBUTE_ACCESS_ATTRIBUTE = 2253L;
    static final long ATTRIBUTE_ACCESS_HIDE = 2255L;
    static final long FORM_ACCESS = 900000120L;
    static final long FORM_ACCESS_FORM = 2845376631L;
    static final long FORM_ACCESS_ROLE = 2842427414L;
    static final long FORM_ACCESS_DEFAULT = 281478444154990L;
    static final long TEMPLATE_ACCESS = 900000121L;
    static final long TEMPLATE_ACCESS_TEMPLATE = 2858156061L;
    static final long TEMPLATE_ACCESS_ROLE = 2858156059L;
    static final long TEMPLATE_ACCESS_DEFAULT = 281478444154992L;
    static final long TEMPLATE = 81687L;
    static final long TEMPLATE_ENTITY = 81692L;
    /** General setting: folders restrict which items a role sees. */
    static final long FOLDER_ENTITLEMENT = 281480611561473L;

    /**
     * The union of the flags of the account's role and all roles it includes.
     */
    private final Set<Long> roleFlags = new HashSet<Long>();
    /** Access items by subject entity type; several may exist, one per folder. */
    private final Map<AppOID, List<Access>> access = new HashMap<AppOID, List<Access>>();
    /** The role's default forms, matched to entity types when asked (the forms registry may need the session). */
    private final List<AppOID> defaultForms = new ArrayList<AppOID>();
    private final Map<AppOID, AppOID> defaultTemplates = new HashMap<AppOID, AppOID>();
    /**
     * Bit mask of licensed modules; isLicensedForThisAttribute tests an attribute's module bits
     * against it.
     */
    private final long licensedModules;
    private final UIAccess uiAccess = new UIAccess();

    /** One entity access item of the role. */
    private static final class Access implements Serializable
    {
        boolean view, modify, insert, delete;
        AppOID folder;
        /** Attribute -> hidden (true) or read-only (false). */
        final Map<AppOID, Boolean> attributes = new HashMap<AppOID, Boolean>();
    }

    /** Reads through recordsets only: opening an entity would ask the session for this very role info. */
    public AppRoleInfo(AppSession session)
    {
        // Read before the account check, so licensing is known even when there is no account.
        licensedModules = new com.hp.ifc.sys.AppLicenseInfo(session).getModules();
        AppOID account = session.getAccountID();
        // With no account or no role, the object holds no rights and every access check except the
        // administrator's is false.
        if (account == null)
            return;
        AppRecordset rs = load(session, ACCOUNT, new long[] {ACCOUNT_ROLE},
            AppObjectModel.getEntityInfo(ACCOUNT).getPrimaryKeyID().longValue(), account);
        // Only the first row is used.
        rs.moveFirst();
        AppOID role = rs.getEOF() ? null : oid(rs, 0);
        if (role == null)
            return;
        // The rights of the account's role and of every role it includes (223), however deep.
        List<AppOID> roles = new ArrayList<AppOID>();
        roles.add(role);
        // An index loop, because roles grows while it is walked; the contains check stops cycles
        // and repeats.
        for (int r = 0; r < roles.size(); r++) {
            rs = load(session, ROLE_INCLUSION, new long[] {INCLUDED_ROLE}, INCLUSION_PARENT, roles.get(r));
            for (rs.moveFirst(); !rs.getEOF(); rs.moveNext())
                if (oid(rs, 0) != null && !roles.contains(oid(rs, 0)))
                    roles.add(oid(rs, 0));
        }
        // The account's own role is read first, then the included roles in the order found.
        for (AppOID r : roles)
            readRole(session, r);
    }

    /** Adds the flags, access items and defaults of one role. */
    private void readRole(AppSession session, AppOID role)
    {
        // Order must match the column indexes tested below.
        long[] flags = {ROLE_SYSTEM_ADMINISTRATOR, ROLE_AUDITOR, ROLE_UPDATE_ALL, ROLE_DEFINE_VIEWS, ROLE_CHANGE_OPTIONS};
        AppRecordset rs = load(session, ROLE, new long[] {flags[0], flags[1], flags[2], flags[3], flags[4]},
            AppObjectModel.getEntityInfo(ROLE).getPrimaryKeyID().longValue(), role);
        for (rs.moveFirst(); !rs.getEOF(); rs.moveNext())
            for (int i = 0; i < flags.length; i++)
                if (Boolean.TRUE.equals(rs.getValue(i)))
                    roleFlags.add(flags[i]);

        long key = AppObjectModel.getEntityInfo(ENTITY_ACCESS).getPrimaryKeyID().longValue();
        // Column 0 is the access item's key, used to fetch its attribute restrictions; column 6 is
        // the folder, null when the item has none.
        rs = load(session, ENTITY_ACCESS,
            new long[] {key, ACCESS_SUBJECT, ACCESS_VIEW, ACCESS_MODIFY, ACCESS_INSERT, ACCESS_DELETE, ACCESS_FOLDER},
            ACCESS_ROLE, role);
        for (rs.moveFirst(); !rs.getEOF(); rs.moveNext()) {
            Access a = new Access();
            a.view = Boolean.TRUE.equals(rs.getValue(2));
            a.modify = Boolean.TRUE.equals(rs.getValue(3));
            a.insert = Boolean.TRUE.equals(rs.getValue(4));
            a.delete = Boolean.TRUE.equals(rs.getValue(5));
            a.folder = oid(rs, 6);
            AppRecordset attrs = load(session, ATTRIBUTE_ACCESS,
                new long[] {ATTRIBUTE_ACCESS_ATTRIBUTE, ATTRIBUTE_ACCESS_HIDE}, ATTRIBUTE_ACCESS_ITEM, oid(rs, 0));
            for (attrs.moveFirst(); !attrs.getEOF(); attrs.moveNext())
                a.attributes.put(oid(attrs, 0), Boolean.TRUE.equals(attrs.getValue(1)));
            AppOID subject = oid(rs, 1);
            if (!access.containsKey(subject))
                access.put(subject, new ArrayList<Access>());
            access.get(subject).add(a);
        }

        rs = load(session, FORM_ACCESS, new long[] {FORM_ACCESS_FORM, FORM_ACCESS_DEFAULT}, FORM_ACCESS_ROLE, role);
        for (rs.moveFirst(); !rs.getEOF(); rs.moveNext())
            if (Boolean.TRUE.equals(rs.getValue(1)))
                defaultForms.add(oid(rs, 0));
        rs = load(session, TEMPLATE_ACCESS,
            new long[] {TEMPLATE_ACCESS_TEMPLATE, TEMPLATE_ACCESS_DEFAULT}, TEMPLATE_ACCESS_ROLE, role);
        for (rs.moveFirst(); !rs.getEOF(); rs.moveNext()) {
            if (!Boolean.TRUE.equals(rs.getValue(1)))
                continue;
            AppRecordset t = load(session, TEMPLATE, new long[] {TEMPLATE_ENTITY},
                AppObjectModel.getEntityInfo(TEMPLATE).getPrimaryKeyID().longValue(), oid(rs, 0));
            t.moveFirst();
            // A later role's default template for the same type overwrites an earlier one;
            // templates without a row are skipped.
            if (!t.getEOF())
                defaultTemplates.put(oid(t, 0), oid(rs, 0));
        }
    }

    /** A reference or key column: recordsets hold OIDs as numbers. */
    private static AppOID oid(AppRecordset rs, int column)
    {
        // Checked for null before getLong, so an empty column becomes a null OID.
        return rs.getValue(column) == null ? null : new AppOID(rs.getLong(column));
    }

    private static AppRecordset load(AppSession session, long entity, long[] attributes, long whereAttribute, Object value)
    {
        AppAttributeSelection as = new AppAttributeSelection();
        for (long a : attributes)
            as.putValue(a);
        return session.getEntityHome(entity).load(as, new AppWhere(whereAttribute, value));
    }

    // ---- designer modes ----

    /** The vendor's own repository designer mode; this client never runs in it. */
    public static boolean isKernelDesigner()
    {
        // Always false.
        return false;
    }

    /** The application designer tool's mode; this client never runs in it. */
    public static boolean isApplicationDesigner()
    {
        return false;
    }

    // ---- role flags ----

    public boolean isSystemAdministrator()
    {
        return roleFlags.contains(ROLE_SYSTEM_ADMINISTRATOR);
    }

    public boolean isAuditor()
    {
        return roleFlags.contains(ROLE_AUDITOR);
    }

    /** May change many items at once (multiple update). */
    public boolean updateAllAllowed()
    {
        return isSystemAdministrator() || roleFlags.contains(ROLE_UPDATE_ALL);
    }

    public boolean defineViewsAllowed()
    {
        return isSystemAdministrator() || roleFlags.contains(ROLE_DEFINE_VIEWS);
    }

    public boolean changeOptionsAllowed()
    {
        return isSystemAdministrator() || roleFlags.contains(ROLE_CHANGE_OPTIONS);
    }

    // ---- entity access ----

    /**
     * The access items for ei, or for the nearest type it inherits from that has some; for a type the role
     * lists no access of, held as a dependent reference, its owners'.
     */
    private List<Access> accessOf(AppEntityInfo ei)
    {
        // The first type in the inheritance chain with any access items wins; its ancestors' items
        // are not merged in.
        for (AppEntityInfo e = ei; e != null; e = e.getInheritedFromInfo())
            if (access.containsKey(e.getID()))
                return access.get(e.getID());
        // The fallback collects the access of every other type that holds ei through a dependent
        // entity reference.
        List<Access> owners = new ArrayList<Access>();
        for (AppEntityInfo owner : AppObjectModel.getAllEntities())
            for (AppAttributeInfo ai : owner.getAttributes())
                if (owner != ei && ai.isDependent() && ai.getSystemType() == AppAttributeInfo.ENTITY_REF
                        && ai.getEntityToInfo() != null && ei.getID().equals(ai.getEntityToInfo().getID()))
                    owners.addAll(accessOf(owner));
        return owners;
    }

    private interface Right
    {
        boolean of(Access a);
    }

    private boolean allowed(AppEntityInfo ei, Right right)
    {
        // A system administrator has every right on every type.
        if (isSystemAdministrator())
            return true;
        // One access item granting the right is enough; items are not combined in any other way.
        for (Access a : accessOf(ei))
            if (right.of(a))
                return true;
        return false;
    }

    public boolean viewAllowed(AppEntityInfo ei)
    {
        return allowed(ei, a -> a.view);
    }

    public boolean insertAllowed(AppEntityInfo ei)
    {
        return allowed(ei, a -> a.insert);
    }

    public boolean modifyAllowed(AppEntityInfo ei)
    {
        return allowed(ei, a -> a.modify);
    }

    public boolean deleteAllowed(AppEntityInfo ei)
    {
        return allowed(ei, a -> a.delete);
    }

    /** May view the items of ei that belong to parent. */
    public boolean viewAllowed(AppEntityInfo ei, IAppEntity parent)
    {
        // parent must not be null here, unlike in insertAllowed.
        return viewAllowed(ei) && viewAllowed(parent.getEntityInfo());
    }

    /** May add items of ei to parent. */
    public boolean insertAllowed(AppEntityInfo ei, IAppEntity parent)
    {
        return insertAllowed(ei) && (parent == null || modifyAllowed(parent.getEntityInfo()));
    }

    /** May see attribute ai of items of ei: not hidden for the role. */
    public boolean viewAllowed(AppEntityInfo ei, AppAttributeInfo ai)
    {
        if (!viewAllowed(ei))
            return false;
        if (isSystemAdministrator())
            return true;
        for (Access a : accessOf(ei))
            if (a.view && !Boolean.TRUE.equals(a.attributes.get(ai.getID())))
                return true;
        return false;
    }

    /** May change attribute ai of items of ei: neither hidden nor read-only for the role. */
    public boolean modifyAllowed(AppEntityInfo ei, AppAttributeInfo ai)
    {
        if (!modifyAllowed(ei))
            return false;
        if (isSystemAdministrator())
            return true;
        for (Access a : accessOf(ei))
            if (a.modify && !a.attributes.containsKey(ai.getID()))
                return true;
        return false;
    }

    /** The attributes of ei whose access can be set: the visible ones; none before an item is chosen. */
    public AppAttributeInfo[] getAccessAttributes(AppEntityInfo ei)
    {
        List<AppAttributeInfo> list = new ArrayList<AppAttributeInfo>();
        // A null ei gives an empty array; the primary key is never offered.
        for (AppAttributeInfo ai : ei == null ? new AppAttributeInfo[0] : ei.getAttributes())
            if (ai.getVisible() && !ai.getID().equals(ei.getPrimaryKeyID()))
                list.add(ai);
        return list.toArray(new AppAttributeInfo[list.size()]);
    }

    // ---- folders ----

    /** True when folders restrict the items a role sees (general setting). */
    public boolean getFolderEntitlement()
    {
        return AppGeneralSettings.getValueAsBoolean(FOLDER_ENTITLEMENT);
    }

    /** The folders whose items of ei the role may view. */
    public AppOID[] getViewFolders(AppEntityInfo ei)
    {
        List<AppOID> folders = new ArrayList<AppOID>();
        for (Access a : accessOf(ei))
            if (a.view && a.folder != null && !folders.contains(a.folder))
                folders.add(a.folder);
        return folders.toArray(new AppOID[folders.size()]);
    }

    /** May add items of ei to folder. */
    public boolean insertFolderAllowed(AppEntityInfo ei, AppOID folder)
    {
        // Without folder entitlement, or for an administrator, only the type-level insert right
        // counts.
        if (!getFolderEntitlement() || isSystemAdministrator())
            return insertAllowed(ei);
        for (Access a : accessOf(ei))
            if (a.insert && folder != null && folder.equals(a.folder))
                return true;
        return false;
    }

    // ---- what the UI offers ----

    /** Shown in the lists of the advanced find: viewable types that stand on their own. */
    public boolean isShowInAdvancedFind(AppEntityInfo ei)
    {
        return viewAllowed(ei) && !ei.isOnlyDetail();
    }

    /** Shown in the console's open dialog: viewable master types. */
    public boolean isShowInConsole(AppEntityInfo ei)
    {
        return ei.isMaster() && viewAllowed(ei);
    }

    /** Templates are items too: changing them takes the right to modify templates. */
    public boolean modifyTemplateAllowed(AppEntityInfo ei)
    {
        // ei is not consulted: the right is the one on the template type itself.
        return modifyAllowed(AppObjectModel.getEntityInfo(TEMPLATE));
    }

    /**
     * The form that opens items of ei: the account's own choice, else the role's default form,
     * else the first form of the type or of the nearest type it inherits from.
     */
    public AppFormInfo getDefaultForm(AppEntityInfo ei)
    {
        AppOID chosen = uiAccess.get(UIAccess.FORMS, ei.getID());
        if (chosen != null)
            return AppForms.getFormInfo(chosen);
        // The first default form for this exact type wins; types it inherits from are left to
        // AppForms.
        for (AppOID oid : defaultForms) {
            AppFormInfo fi = AppForms.getFormInfo(oid);
            if (fi != null && ei.getID().equals(fi.getEntityInfoID()))
                return fi;
        }
        return AppForms.getDefaultForm(this, ei);
    }

    /** The template new items of ei start from: the account's own choice, else the role's, else none. */
    public AppOID getDefaultTemplate(AppEntityInfo ei)
    {
        AppOID chosen = uiAccess.get(UIAccess.TEMPLATES, ei.getID());
        return chosen != null ? chosen : defaultTemplates.get(ei.getID());
    }

    public UIAccess getUIAccess()
    {
        return uiAccess;
    }

    /**
     * True unless the attribute belongs to a licensed module the server's licence info does not
     * name. The role itself licenses nothing.
     */
    public boolean isLicensedForThisAttribute(AppAttributeInfo ai)
    {
        // All bits of the module must be licensed; for example module 6 passes with mask 7 and
        // fails with mask 5.
        return ai.module == 0 || (licensedModules & ai.module) == ai.module;
    }

    /** The account's own UI choices (default form and template per entity type), kept in the user settings. */
    public static class UIAccess implements Serializable
    {
        static final String FORMS = "DefaultForms";
        static final String TEMPLATES = "DefaultTemplates";

        AppOID get(String kind, AppOID entity)
        {
            // Keyed by the entity type's OID text within the kind's sub-group.
            String value = AppSettings.USER_SETTINGS.getSubGroup(kind, true).getProperty(entity.toString());
            return value == null ? null : new AppOID(value);
        }

        private void put(String kind, AppOID entity, AppOID item)
        {
            AppSettings.USER_SETTINGS.getSubGroup(kind, true).setProperty(entity.toString(), item.toString());
            // Saved on every change, so each choice persists immediately.
            AppSettings.USER_SETTINGS.save();
        }

        public void saveDefaultFormAccount(AppSession session, AppOID entity, AppOID form)
        {
            put(FORMS, entity, form);
        }

        public void saveDefaultTemplateAccount(AppSession session, AppOID entity, AppOID template)
        {
            put(TEMPLATES, entity, template);
        }
    }
}
