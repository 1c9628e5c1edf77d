package com.hp.ifc.rep.templates;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.AppWorkflowManager;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The templates: items of entity type 81687 on the server (entity type 81692, name 81694),
 * whose values are the items of their set 81795 (entity type 900000140: attribute OID as text
 * 900000142, value as text 900000143, template 900000141); cached until AppCacheManager marks the type unfresh.
 */
public final class AppTemplates {

    /**
     * The loads below read fields 0, 1 and 2 in the order the attributes are put into each
     * selection, so the selections and the reads must stay in step.
     */
    static final long ENTITY = 81687L;
    static final long ID = 21L;
    static final long TEMPLATE_ENTITY = 81692L;
    static final long NAME = 81694L;
    static final long VALUES = 81795L;
    static final long VALUE_ENTITY = 900000140L;
    static final long VALUE_ATTRIBUTE = 900000142L;
    static final long VALUE = 900000143L;
    static final long VALUE_TEMPLATE = 900000141L;

    /**
     * infos and session are only touched under the class lock. infos is replaced whole after a
     * load and never changed in place.
     */
    private static Map<AppOID, AppTemplateInfo> infos;
    private static AppSession session;

    private AppTemplates() {
    }

    /** Reads the templates through session unless the cache is still fresh. */
    public static synchronized void initialize(AppSession s) {
        // The session is kept even when the cache is fresh, so later reloads in infos() use the
        // last session handed over.
        session = s;
        if (infos != null && AppCacheManager.isFresh(ENTITY))
            return;
        AppAttributeSelection vsel = new AppAttributeSelection(VALUE_TEMPLATE);
        vsel.putValue(VALUE_ATTRIBUTE);
        vsel.putValue(VALUE);
        // Values are read first and grouped by template, so each template is built in one pass
        // below.
        AppRecordset vrs = s.getEntityHome(VALUE_ENTITY).load(vsel, null);
        Map<AppOID, List<AppTemplateValueInfo>> values = new HashMap<AppOID, List<AppTemplateValueInfo>>();
        for (vrs.moveFirst(); !vrs.getEOF(); vrs.moveNext()) {
            AppOID template = new AppOID(vrs.getField(0).getLong());
            List<AppTemplateValueInfo> l = values.get(template);
            if (l == null)
                values.put(template, l = new ArrayList<AppTemplateValueInfo>());
            // The attribute comes back from the text that copyToTemplate wrote with
            // AppOID.toString, so the two forms must agree.
            l.add(new AppTemplateValueInfo(new AppOID(vrs.getField(1).getString()), vrs.getField(2).getString()));
        }
        AppAttributeSelection sel = new AppAttributeSelection(ID);
        sel.putValue(TEMPLATE_ENTITY);
        sel.putValue(NAME);
        AppRecordset rs = s.getEntityHome(ENTITY).load(sel, null);
        // LinkedHashMap keeps the load order, which getTemplates returns.
        Map<AppOID, AppTemplateInfo> m = new LinkedHashMap<AppOID, AppTemplateInfo>();
        for (rs.moveFirst(); !rs.getEOF(); rs.moveNext()) {
            AppOID id = new AppOID(rs.getField(0).getLong());
            List<AppTemplateValueInfo> l = values.get(id);
            m.put(id, new AppTemplateInfo(id, new AppOID(rs.getField(1).getLong()), rs.getField(2).getString(),
                    l == null ? new AppTemplateValueInfo[0] : l.toArray(new AppTemplateValueInfo[l.size()])));
        }
        // The map is published and marked fresh only after both loads finish; an exception keeps
        // the previous map.
        infos = m;
        AppCacheManager.setAsFresh(ENTITY);
    }

    /** The cached items, read through the session handed over or else the current one. */
    private static synchronized Map<AppOID, AppTemplateInfo> infos() {
        // A session handed to initialize takes precedence over the current session.
        AppSession s = session != null ? session : AppWorkflowManager.getCurrentSession();
        // Without any session, the stale map is returned as it is, or an empty one if nothing was
        // ever loaded.
        if (s != null && (infos == null || !AppCacheManager.isFresh(ENTITY)))
            initialize(s);
        // Returns an empty map rather than null. That map is not stored, so nothing added to it is
        // kept.
        return infos != null ? infos : new LinkedHashMap<AppOID, AppTemplateInfo>();
    }

    public static AppTemplateInfo[] getTemplates() {
        return infos().values().toArray(new AppTemplateInfo[0]);
    }

    /** The templates of the entity type, none when the role may not see the type. */
    public static AppTemplateInfo[] getTemplates(AppOID entityID, AppRoleInfo role) {
        List<AppTemplateInfo> l = new ArrayList<AppTemplateInfo>();
        AppEntityInfo ei = AppObjectModel.getEntityInfo(entityID);
        // An unknown entity type, or one the role may not view, gives an empty array.
        if (ei != null && role.viewAllowed(ei))
            for (AppTemplateInfo t : infos().values())
                if (entityID.equals(t.getEntityID()))
                    l.add(t);
        return l.toArray(new AppTemplateInfo[l.size()]);
    }

    public static AppTemplateInfo getTemplate(AppOID id) {
        return infos().get(id);
    }

    /** Whether a template of this name exists. */
    public static boolean exists(String name) {
        for (AppTemplateInfo t : infos().values())
            if (t.toString() != null && t.toString().equalsIgnoreCase(name))
                return true;
        return false;
    }

    /**
     * Whether a template may hold a value of the attribute: not the primary key, a set, a
     * computed attribute or the entity type's template attribute.
     */
    public static boolean isTemplatable(AppAttributeInfo ai, AppEntityHome home) {
        long st = ai.getSystemType();
        return st != 372965381L && st != 372965378L && !ai.isComputed()
                && !ai.getID().equals(home.getEntityInfo().getTemplateAttributeID());
    }

    /**
     * Stores the item's values of templatable attributes as the template's values (an item of
     * the template's value set each) and saves the template.
     */
    public static void copyToTemplate(IAppEntity entity, IAppEntity eTemplate) {
        AppAttributeSelection sel = new AppAttributeSelection(VALUE_ATTRIBUTE);
        sel.putValue(VALUE);
        // Every value row is added between beginEdit and saveEdit, so all of them are saved
        // together with the template.
        eTemplate.beginEdit();
        IAppEntitySet set = eTemplate.getValueAsSet(VALUES);
        AppAttributeInfo[] attribs = entity.getEntityInfo().getAttributes();
        for (int i = 0; i < attribs.length; i++) {
            Object value = entity.getValue(attribs[i].getID());
            // Null values are not stored, so applying a template never sets an attribute to empty.
            if (value == null || !isTemplatable(attribs[i], entity.getHome()))
                continue;
            IAppEntity v = set.addNew(sel);
            v.setValue(VALUE_ATTRIBUTE, attribs[i].getID().toString());
            v.setValue(VALUE, toText(entity.getSession(), attribs[i], value));
            // Each row's changes are handed over before the next row is added.
            v.transferChanges();
        }
        eTemplate.saveEdit();
        // Marks the cache stale, so the next infos() call reloads and sees the new values.
        AppCacheManager.setAsUnFresh(ENTITY);
    }

    /** The value as text that the attribute's toObject reads back: a reference as its OID. */
    private static String toText(AppSession s, AppAttributeInfo ai, Object value) {
        // An entity is reduced to its ID and then to the OID's long value, e.g. an OID of 42 gives
        // "42".
        if (value instanceof IAppEntity)
            value = ((IAppEntity) value).getID();
        if (value instanceof AppOID)
            return String.valueOf(((AppOID) value).longValue());
        // Primitive type 1 is formatted by the attribute with the session. Every other value uses
        // its own toString.
        if (ai.getPrimitiveType() == 1)
            return ai.format(s, value);
        return value.toString();
    }
}
