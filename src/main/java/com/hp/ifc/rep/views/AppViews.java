/*
 * Keeps one process-wide cache of the stored view definitions, keyed by view OID. Every read goes
 * through infos(), which reloads all definitions from the server whenever the cache is empty or
 * AppCacheManager reports it stale. saveInfo and removeInfo first write to the server and then
 * patch the cache. readView and its helpers turn XML view elements into view infos, which
 * loadRepositoryItems uses to build the items the server starts with. The singleton's monitor
 * guards all instance state.
 */
package com.hp.ifc.rep.views;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.sys.AppOIDFactory;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.types.AppColor;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.AppWorkflowManager;
import com.hp.ifc.wf.IAppEntity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The stored views: items of entity type 281478530138201 on the server, each holding its name,
 * entity type, view type and the serialized view info; cached until AppCacheManager marks the
 * entity type unfresh. The repository's first views are in repository/views.xml.
 */
public final class AppViews {

    /**
     * ENTITY is the entity type of the stored view items; the other constants are the ids of the
     * attributes read from and written to those items.
     */
    static final long ENTITY = 281478530138201L;
    static final long ID = 21L;
    static final long NAME = 28L;
    static final long DEFINITION = 900000190L;
    static final long VIEW_TYPE = 281478530138206L;
    static final long VIEW_ENTITY = 281478530138208L;

    private static final AppViews singleton = new AppViews();

    /**
     * Null until the first load. It is a LinkedHashMap so that getViews and getEntityViewIDs see
     * the views in the order the server returned them.
     */
    private Map<AppOID, IAppViewInfo> infos;
    /**
     * The session from the last initialize, saveInfo or removeInfo call, reused by infos() for
     * later reloads.
     */
    private AppSession session;

    private AppViews() {
    }

    public static AppViews getSingleton() {
        return singleton;
    }

    /** Reads the views through session unless the cache is still fresh. */
    public synchronized void initialize(AppSession session) {
        // Stored before the freshness check so that later reloads use this session even when
        // nothing is read now.
        this.session = session;
        if (infos != null && AppCacheManager.isFresh(ENTITY))
            return;
        AppAttributeSelection sel = new AppAttributeSelection(ID);
        sel.putValue(DEFINITION);
        // Selects ID and DEFINITION; the loop reads the definition string from field 1 of each
        // row.
        AppRecordset rs = session.getEntityHome(ENTITY).load(sel, null);
        // Filled separately and swapped in at the end, so a definition that fails to deserialize
        // leaves the old cache in place and not marked fresh.
        Map<AppOID, IAppViewInfo> m = new LinkedHashMap<AppOID, IAppViewInfo>();
        for (rs.moveFirst(); !rs.getEOF(); rs.moveNext()) {
            IAppViewInfo vi = (IAppViewInfo) AppUtilities.serializedStringToObject(rs.getField(1).getString());
            // Keyed by the view's own id; a repeated id keeps its first position but takes the
            // later view.
            m.put(vi.getID(), vi);
        }
        infos = m;
        AppCacheManager.setAsFresh(ENTITY);
    }

    /** The cached items, read through the session handed over or else the current one. */
    private synchronized Map<AppOID, IAppViewInfo> infos() {
        // Without a stored or current session nothing is loaded, and the cache is returned as it
        // is, even if stale.
        AppSession s = session != null ? session : AppWorkflowManager.getCurrentSession();
        if (s != null && (infos == null || !AppCacheManager.isFresh(ENTITY)))
            initialize(s);
        // The fallback is a new empty map on each call, so changes made to it are not kept.
        return infos != null ? infos : new LinkedHashMap<AppOID, IAppViewInfo>();
    }

    public static IAppViewInfo getView(AppOID id) {
        return singleton.infos().get(id);
    }

    public static IAppViewInfo[] getViews() {
        return singleton.infos().values().toArray(new IAppViewInfo[0]);
    }

    /** The IDs of the entity type's views of the given types. */
    public static AppOID[] getEntityViewIDs(AppOID entityID, int[] types) {
        List<AppOID> ids = new ArrayList<AppOID>();
        for (IAppViewInfo vi : singleton.infos().values()) {
            // Views without an entity type are skipped rather than compared.
            if (vi.getEntityInfo() == null || !vi.getEntityInfo().getID().equals(entityID))
                continue;
            for (int i = 0; i < types.length; i++)
                if (types[i] == vi.getType()) {
                    ids.add(vi.getID());
                    break;
                }
        }
        return ids.toArray(new AppOID[ids.size()]);
    }

    /** A new view of the type for the entity type, with a new OID; stored by saveInfo. */
    public static IAppViewInfo create(int type, AppEntityInfo ei, AppRoleInfo role) {
        // The OID comes from the server through AppOIDFactory; saveInfo later replaces it with the
        // new item's id.
        return newView(type, ei.getID(), AppOIDFactory.create(), role);
    }

    private static AppAbstractViewInfo newView(int type, AppOID entityID, AppOID id, AppRoleInfo role) {
        switch (type) {
        case AppViewTypeEnum.TREE:
            return new AppTreeViewInfo(entityID, id, role);
        case AppViewTypeEnum.CARD:
            return new AppCardViewInfo(entityID, id, role);
        case AppViewTypeEnum.CHART:
            return new AppChartViewInfo(entityID, id, role);
        case AppViewTypeEnum.PROJECT:
            return new AppProjectViewInfo(entityID, id, role);
        case AppViewTypeEnum.GANTT:
            return new AppGanttViewInfo(entityID, id, role);
        case AppViewTypeEnum.EXPLORER:
            return new AppExplorerViewInfo(entityID, id, role);
        // TABLE and every other number, such as SYSTEM or PORTAL, become a table view that keeps
        // the requested type, so newView(9, ...) yields an AppTableViewInfo whose getType returns
        // 9.
        default:
            AppTableViewInfo tvi = new AppTableViewInfo(entityID, id, role);
            tvi.setType(type);
            return tvi;
        }
    }

    /** Stores the view as a new item (the view takes the item's OID) or over its item. */
    public synchronized void saveInfo(AppSession session, IAppViewInfo vi) {
        this.session = session;
        AppEntityHome home = session.getEntityHome(ENTITY);
        AppAttributeSelection sel = new AppAttributeSelection(NAME);
        sel.putValue(VIEW_ENTITY);
        sel.putValue(VIEW_TYPE);
        sel.putValue(DEFINITION);
        // Whether an item exists is judged from the cache alone: a view whose id is not cached,
        // like one from create, gets a new item.
        boolean stored = infos().containsKey(vi.getID());
        IAppEntity item = stored ? home.open(vi.getID(), sel) : home.openNew(sel);
        // Values are set between beginEdit and saveEdit, which writes them to the server.
        item.beginEdit(false);
        if (!stored)
            ((AppAbstractViewInfo) vi).setID(item.getID());
        item.setValue(NAME, vi.toString());
        item.setValue(VIEW_ENTITY, vi.getEntityInfo().getID());
        item.setValue(VIEW_TYPE, Long.valueOf(vi.getType()));
        // The whole view is serialized here; initialize deserializes this string back.
        item.setValue(DEFINITION, AppUtilities.objectToSerializedString(vi));
        item.saveEdit();
        // Patched after saveEdit, so a failed save leaves the cache as it was.
        infos.put(vi.getID(), vi);
    }

    public synchronized void removeInfo(AppSession session, IAppViewInfo vi) {
        this.session = session;
        // The server item is deleted first; if that throws, the view stays cached.
        session.getEntityHome(ENTITY).delete(vi.getID());
        infos().remove(vi.getID());
    }

    /**
     * The repository's views as items of entity type 281478530138201, by entity type, for the
     * server to start with.
     */
    public static Map<AppOID, List<Map<AppOID, Object>>> loadRepositoryItems() {
        List<Map<AppOID, Object>> items = new ArrayList<Map<AppOID, Object>>();
        // The stream is closed when the block ends. A missing resource makes parse fail, and that
        // failure is reported like any other error below.
        try (InputStream in = AppViews.class.getResourceAsStream("/repository/views.xml")) {
            NodeList views = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getDocumentElement().getElementsByTagName("view");
            for (int i = 0; i < views.getLength(); i++) {
                IAppViewInfo vi = readView((Element) views.item(i));
                Map<AppOID, Object> item = new HashMap<AppOID, Object>();
                // Each item map uses the same attribute ids that saveInfo writes, plus ID taken
                // from the element's oid.
                item.put(new AppOID(ID), vi.getID());
                item.put(new AppOID(NAME), vi.toString());
                item.put(new AppOID(VIEW_ENTITY), vi.getEntityInfo().getID());
                item.put(new AppOID(VIEW_TYPE), Long.valueOf(vi.getType()));
                item.put(new AppOID(DEFINITION), AppUtilities.objectToSerializedString(vi));
                items.add(item);
            }
        } catch (Exception e) {
            // Any bad view stops the whole load; no partial list is returned.
            throw new IllegalStateException("repository/views.xml", e);
        }
        Map<AppOID, List<Map<AppOID, Object>>> m = new HashMap<AppOID, List<Map<AppOID, Object>>>();
        m.put(new AppOID(ENTITY), items);
        return m;
    }

    /**
     * A view element: oid, entity, type, name; field (attr = path of OIDs joined by '.', width,
     * alignment, visible), sort and group (attr, order), condition (attr, operator, value,
     * value2, valueType oid|long|double|boolean|string), format (a condition's attributes plus
     * color r,g,b and bold/italic/underline/strikethru); chart views x, y, y2, series,
     * yFunction, xFunction, title; project views start and end; explorer views base (view),
     * navigation (attribute path) and tree.
     */
    static IAppViewInfo readView(Element e) {
        // No role is given; type, entity and oid must be decimal numbers, or parseInt/parseLong
        // throws.
        AppAbstractViewInfo vi = newView(Integer.parseInt(e.getAttribute("type")), oid(e, "entity"), oid(e, "oid"), null);
        vi.setName(e.getAttribute("name"));
        List<AppFieldInfo> fields = new ArrayList<AppFieldInfo>();
        List<AppOrderInfo> sort = new ArrayList<AppOrderInfo>();
        List<AppOrderInfo> groups = new ArrayList<AppOrderInfo>();
        List<AppFormatInfo> formats = new ArrayList<AppFormatInfo>();
        AppFilterInfo filter = new AppFilterInfo(oid(e, "entity"));
        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // Skips the text, whitespace and comment nodes between the child elements.
            if (!(children.item(i) instanceof Element))
                continue;
            Element c = (Element) children.item(i);
            String tag = c.getTagName();
            if (tag.equals("field")) {
                AppFieldInfo fi = new AppFieldInfo(path(c.getAttribute("attr")));
                // An absent width, alignment or visible leaves the field's default unchanged.
                if (c.hasAttribute("width"))
                    fi.setWidth(Integer.parseInt(c.getAttribute("width")));
                if (c.hasAttribute("alignment"))
                    fi.setAlignment(Integer.parseInt(c.getAttribute("alignment")));
                if (c.hasAttribute("visible"))
                    fi.setVisible(Boolean.parseBoolean(c.getAttribute("visible")));
                fields.add(fi);
            } else if (tag.equals("sort") || tag.equals("group")) {
                List<AppOrderInfo> l = tag.equals("sort") ? sort : groups;
                // Order defaults to 1 (ascending). The level is the list size before adding,
                // counted separately for sort and group, so the first sort key gets 0 and the
                // second gets 1.
                l.add(new AppOrderInfo(new AppFieldInfo(path(c.getAttribute("attr"))),
                        c.hasAttribute("order") ? Integer.parseInt(c.getAttribute("order")) : 1, l.size()));
            } else if (tag.equals("condition")) {
                filter.add(condition(c));
            } else if (tag.equals("format")) {
                // Missing bold, italic, underline or strikethru attributes read as false, and a
                // missing color passes null.
                formats.add(new AppFormatInfo(condition(c), true,
                        c.hasAttribute("color") ? color(c.getAttribute("color")) : null,
                        Boolean.parseBoolean(c.getAttribute("bold")), Boolean.parseBoolean(c.getAttribute("italic")),
                        Boolean.parseBoolean(c.getAttribute("underline")),
                        Boolean.parseBoolean(c.getAttribute("strikethru"))));
            }
        }
        // Fields replace the view's defaults only when at least one is given; sort keys, groups,
        // formats and filter are always set, whether empty or not.
        if (!fields.isEmpty())
            vi.setFields(fields.toArray(new AppFieldInfo[fields.size()]));
        vi.setSortKeys(sort.toArray(new AppOrderInfo[sort.size()]));
        vi.setGroups(groups.toArray(new AppOrderInfo[groups.size()]));
        vi.setFmtConditions(formats.toArray(new AppFormatInfo[formats.size()]));
        vi.setFilterInfo(filter);
        if (vi instanceof AppChartViewInfo) {
            AppChartViewInfo cvi = (AppChartViewInfo) vi;
            if (e.hasAttribute("x"))
                cvi.setXaxisAttribute(path(e.getAttribute("x")));
            if (e.hasAttribute("y"))
                cvi.setYaxisAttribute(path(e.getAttribute("y")));
            if (e.hasAttribute("y2"))
                cvi.setY2Attribute(path(e.getAttribute("y2")));
            if (e.hasAttribute("series"))
                cvi.setSeriesAttribute(path(e.getAttribute("series")));
            if (e.hasAttribute("yFunction"))
                cvi.setYaxisFunction(Integer.parseInt(e.getAttribute("yFunction")));
            if (e.hasAttribute("xFunction"))
                cvi.setXaxisFunction(Integer.parseInt(e.getAttribute("xFunction")));
            if (e.hasAttribute("title"))
                cvi.setTitle(e.getAttribute("title"));
        } else if (vi instanceof AppProjectViewInfo) {
            // AppGanttViewInfo extends AppProjectViewInfo, so Gantt elements take this branch too.
            // Start and end are required, because a missing one yields an empty path part that
            // parseLong rejects.
            AppProjectViewInfo pvi = (AppProjectViewInfo) vi;
            pvi.setStartDate(new AppFieldInfo(path(e.getAttribute("start"))));
            pvi.setEndDate(new AppFieldInfo(path(e.getAttribute("end"))));
        } else if (vi instanceof AppExplorerViewInfo) {
            AppExplorerViewInfo evi = (AppExplorerViewInfo) vi;
            // base and navigation are required in the same way; tree is false when absent.
            evi.setBaseViewInfo(oid(e, "base"));
            evi.setNavigationAttribute(path(e.getAttribute("navigation")));
            evi.setTree(Boolean.parseBoolean(e.getAttribute("tree")));
        }
        return vi;
    }

    private static AppOID oid(Element e, String name) {
        return new AppOID(Long.parseLong(e.getAttribute(name)));
    }

    /**
     * Splits on dots and trims each part, so "12. 34" gives the path 12, 34; any non-numeric part
     * throws NumberFormatException.
     */
    private static AppOID[] path(String s) {
        String[] parts = s.split("\\.");
        AppOID[] p = new AppOID[parts.length];
        for (int i = 0; i < parts.length; i++)
            p[i] = new AppOID(Long.parseLong(parts[i].trim()));
        return p;
    }

    private static AppColor color(String rgb) {
        // Reads the first three comma-separated parts as red, green and blue, e.g. "255, 0, 0";
        // extra parts are ignored, and fewer than three throw.
        String[] c = rgb.split(",");
        return new AppColor(Integer.parseInt(c[0].trim()), Integer.parseInt(c[1].trim()), Integer.parseInt(c[2].trim()));
    }

    private static AppConditionInfo condition(Element c) {
        String type = c.getAttribute("valueType");
        // value2 is optional and null when absent; both values are converted by the same
        // valueType.
        return new AppConditionInfo(path(c.getAttribute("attr")), Integer.parseInt(c.getAttribute("operator")),
                value(type, c.getAttribute("value")), c.hasAttribute("value2") ? value(type, c.getAttribute("value2")) : null);
    }

    private static Object value(String type, String s) {
        if (type.equals("oid"))
            return new AppOID(Long.parseLong(s));
        if (type.equals("long"))
            return Long.valueOf(s);
        if (type.equals("double"))
            return Double.valueOf(s);
        if (type.equals("boolean"))
            return Boolean.valueOf(s);
        // Any other or missing valueType keeps the text as a String.
        return s;
    }
}
