/*
 * Loads the three kinds of actions from the server into one map keyed by action ID and serves them
 * from there. initialize runs three load queries, builds a new map and installs it only after all
 * three succeed, then marks the three entity types fresh. infos() reloads through the stored or
 * current session whenever any of the three is no longer fresh. getEntityActions filters the
 * cached actions by entity type, its ancestors and a role, and returns sorted per-call copies.
 */
package com.hp.ifc.rep.actions;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.rep.views.AppViews;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.AppWorkflowManager;
import com.hp.ifc.wf.IAppEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The actions of the entity types: items of entity type 2720202755 (overviews), 416361
 * (smart links) and 2873688069 (system actions) on the server, edited in data forms; cached
 * until AppCacheManager marks their type unfresh.
 */
public final class AppActions {

    static final long OVERVIEW_ENTITY = 2720202755L;
    static final long SMART_LINK_ENTITY = 416361L;
    static final long SYSTEM_ENTITY = 2873688069L;
    static final long ID = 21L;
    static final long NAME = 281478465519712L;
    /** The entity type the action belongs to. */
    static final long ACTION_ENTITY = 416189L;
    static final long VIEW = 900000801L;
    static final long READ_ONLY = 900000802L;
    /** The overview's condition: the paths (OIDs joined by '.') from the item and from the items shown. */
    static final long FROM_ATTRIBUTE = 900000803L;
    static final long TO_ATTRIBUTE = 900000804L;
    static final long APPLICATION = 900000805L;
    static final long PARAMETERS = 900000806L;
    /** The system action's command: the class name of an IAppCommand. */
    static final long COMMAND = 900000807L;

    private static Map<AppOID, AppAbstractActionInfo> infos;
    private static AppSession session;

    private AppActions() {
    }

    /** Reads the actions through session unless the cache is still fresh. */
    public static synchronized void initialize(AppSession s) {
        // The session is kept even when the cache is fresh, so later reloads from infos() use it
        // instead of the current session.
        session = s;
        if (infos != null && AppCacheManager.isFresh(OVERVIEW_ENTITY) && AppCacheManager.isFresh(SMART_LINK_ENTITY)
                && AppCacheManager.isFresh(SYSTEM_ENTITY))
            return;
        // Built apart and assigned only at the end, so a load that throws leaves the previous
        // actions and freshness marks in place.
        Map<AppOID, AppAbstractActionInfo> m = new LinkedHashMap<AppOID, AppAbstractActionInfo>();
        AppAttributeSelection sel = new AppAttributeSelection(ID);
        sel.putValue(NAME);
        sel.putValue(ACTION_ENTITY);
        sel.putValue(VIEW);
        sel.putValue(READ_ONLY);
        sel.putValue(FROM_ATTRIBUTE);
        sel.putValue(TO_ATTRIBUTE);
        AppRecordset rs = s.getEntityHome(OVERVIEW_ENTITY).load(sel, null);
        for (rs.moveFirst(); !rs.getEOF(); rs.moveNext()) {
            // Fields are read by their place in the selection: 0 ID, 1 name, 2 owning entity type,
            // 3 view, 4 read-only, 5 and 6 the two paths.
            AppOID[] from = path(rs.getField(5));
            AppOID[] to = path(rs.getField(6));
            // Each stored item gives at most one condition; if either path is missing or blank the
            // overview has none.
            AppOverviewConditionInfo[] conditions = from == null || to == null ? new AppOverviewConditionInfo[0]
                    : new AppOverviewConditionInfo[] { new AppOverviewConditionInfo(from, to) };
            // A null read-only flag counts as false, and a null OID field becomes a null ID.
            AppOverviewActionInfo a = new AppOverviewActionInfo(oid(rs.getField(0)), oid(rs.getField(2)),
                    rs.getField(1).getString(), oid(rs.getField(3)), !rs.getField(4).isNull() && rs.getField(4).getBoolean(),
                    conditions);
            // All three kinds share one map, so an ID repeated in a later load replaces the
            // earlier action.
            m.put(a.getID(), a);
        }
        sel = new AppAttributeSelection(ID);
        sel.putValue(NAME);
        sel.putValue(ACTION_ENTITY);
        sel.putValue(APPLICATION);
        sel.putValue(PARAMETERS);
        rs = s.getEntityHome(SMART_LINK_ENTITY).load(sel, null);
        for (rs.moveFirst(); !rs.getEOF(); rs.moveNext()) {
            AppSmartLinkActionInfo a = new AppSmartLinkActionInfo(oid(rs.getField(0)), oid(rs.getField(2)),
                    rs.getField(1).getString(), oid(rs.getField(3)), rs.getField(4).getString());
            m.put(a.getID(), a);
        }
        sel = new AppAttributeSelection(ID);
        sel.putValue(NAME);
        sel.putValue(ACTION_ENTITY);
        sel.putValue(COMMAND);
        rs = s.getEntityHome(SYSTEM_ENTITY).load(sel, null);
        for (rs.moveFirst(); !rs.getEOF(); rs.moveNext()) {
            AppSystemActionInfo a = new AppSystemActionInfo(oid(rs.getField(0)), oid(rs.getField(2)),
                    rs.getField(1).getString(), rs.getField(3).getString());
            m.put(a.getID(), a);
        }
        infos = m;
        // Marked fresh only after all three loads, so a failure part way leaves the types unfresh
        // and the next call reloads everything.
        AppCacheManager.setAsFresh(OVERVIEW_ENTITY);
        AppCacheManager.setAsFresh(SMART_LINK_ENTITY);
        AppCacheManager.setAsFresh(SYSTEM_ENTITY);
    }

    private static AppOID oid(AppField f) {
        return f.isNull() ? null : new AppOID(f.getLong());
    }

    /**
     * For example " 12. 34 " gives the IDs 12 and 34; a null or blank field gives null, and a
     * non-numeric part throws NumberFormatException out of initialize.
     */
    private static AppOID[] path(AppField f) {
        String s = f.isNull() ? null : f.getString();
        if (s == null || s.trim().length() == 0)
            return null;
        String[] parts = s.trim().split("\\.");
        AppOID[] p = new AppOID[parts.length];
        for (int i = 0; i < parts.length; i++)
            p[i] = new AppOID(Long.parseLong(parts[i].trim()));
        return p;
    }

    /** The cached items, read through the session handed over or else the current one. */
    private static synchronized Map<AppOID, AppAbstractActionInfo> infos() {
        // Without a stored or current session nothing is loaded: a cached map is returned even if
        // stale, else an empty one.
        AppSession s = session != null ? session : AppWorkflowManager.getCurrentSession();
        if (s != null && (infos == null || !AppCacheManager.isFresh(OVERVIEW_ENTITY) || !AppCacheManager.isFresh(SMART_LINK_ENTITY)
                || !AppCacheManager.isFresh(SYSTEM_ENTITY)))
            initialize(s);
        return infos != null ? infos : new LinkedHashMap<AppOID, AppAbstractActionInfo>();
    }

    public static IAppActionInfo getAction(AppOID id) {
        return infos().get(id);
    }

    public static IAppActionInfo[] getActions() {
        // Returns the cached actions themselves, not per-call copies.
        return infos().values().toArray(new IAppActionInfo[0]);
    }

    /**
     * The enabled actions of the entity type and the types it inherits from, that the role may
     * use (an overview only when the role may see its view's items), by type and name; each a
     * copy holding the item and the window it runs from.
     */
    public static IAppActionInfo[] getEntityActions(AppRoleInfo role, Object paramParentControl, IAppEntity entity,
            AppOID entityID) {
        List<AppOID> types = new ArrayList<AppOID>();
        // Walks the inheritance chain upward, so actions defined on an ancestor also apply; an
        // unknown type yields no actions.
        for (AppEntityInfo ei = AppObjectModel.getEntityInfo(entityID); ei != null; ei = ei.getInheritedFromInfo())
            types.add(ei.getID());
        List<AppAbstractActionInfo> l = new ArrayList<AppAbstractActionInfo>();
        for (AppAbstractActionInfo a : infos().values()) {
            if (!a.isEnabled() || !types.contains(a.getEntityID()))
                continue;
            if (a instanceof AppOverviewActionInfo) {
                IAppViewInfo vi = AppViews.getView(((AppOverviewActionInfo) a).getViewID());
                // An overview is dropped both when its view is missing and when the role may not
                // see that view's entity.
                if (vi == null || !role.viewAllowed(vi.getEntityInfo()))
                    continue;
            }
            // Copies keep the item and window off the cached action that other callers share.
            AppAbstractActionInfo c = a.copy();
            c.setParamEntity(entity);
            c.setParamParentControl(paramParentControl);
            l.add(c);
        }
        Collections.sort(l, new Comparator<AppAbstractActionInfo>() {
            public int compare(AppAbstractActionInfo a, AppAbstractActionInfo b) {
                // Types order by their numbers (1 overview, 2 smart link, 5 command), so overviews
                // come first; within a type, names compare ignoring case, a null name as the text
                // "null".
                int d = a.getType() - b.getType();
                return d != 0 ? d : String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
            }
        });
        return l.toArray(new IAppActionInfo[l.size()]);
    }
}
