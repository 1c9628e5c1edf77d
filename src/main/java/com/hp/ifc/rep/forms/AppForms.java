package com.hp.ifc.rep.forms;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.types.AppRectangle;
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
 * The stored forms: items of entity type 208 on the server, each holding its name (28), entity
 * type (2083), subform flag (900000191) and the serialized form info (900000192); cached until AppCacheManager marks the
 * entity type unfresh. A master entity type without a stored form gets a form of all its
 * attributes. The repository's first forms are in repository/forms.xml.
 */
public final class AppForms {

    static final long ENTITY = 208L;
    static final long ID = 21L;
    static final long NAME = 28L;
    static final long FORM_ENTITY = 2083L;
    static final long SUBFORM = 900000191L;
    static final long DEFINITION = 900000192L;

    private static final AppForms singleton = new AppForms();

    private Map<AppOID, AppFormInfo> infos;
    /** Forms made up for entity types without a stored one, by entity type. */
    private final Map<AppOID, AppFormInfo> generated = new HashMap<AppOID, AppFormInfo>();
    private AppSession session;

    private AppForms() {
    }

    public static AppForms getSingleton() {
        return singleton;
    }

    /** Reads the forms through session unless the cache is still fresh. */
    public synchronized void initialize(AppSession session) {
        this.session = session;
        // With a fresh cache the server is not read, but the session is still kept for later
        // reads.
        if (infos != null && AppCacheManager.isFresh(ENTITY))
            return;
        // Field 0 is ID and field 1 the definition; a form's ID comes from the deserialized
        // object.
        AppAttributeSelection sel = new AppAttributeSelection(ID);
        sel.putValue(DEFINITION);
        AppRecordset rs = session.getEntityHome(ENTITY).load(sel, null);
        Map<AppOID, AppFormInfo> m = new LinkedHashMap<AppOID, AppFormInfo>();
        for (rs.moveFirst(); !rs.getEOF(); rs.moveNext()) {
            AppFormInfo fi = (AppFormInfo) AppUtilities.serializedStringToObject(rs.getField(1).getString());
            m.put(fi.getID(), fi);
        }
        // Replaced whole, so a map handed out earlier is not changed by this read.
        infos = m;
        // Made-up forms are built again from the current attributes.
        generated.clear();
        AppCacheManager.setAsFresh(ENTITY);
    }

    /** Reads the forms again. */
    public void refreshData(AppSession session) {
        // Marking unfresh makes initialize read even when a cache exists.
        AppCacheManager.setAsUnFresh(ENTITY);
        initialize(session);
    }

    /** The cached items, read through the session handed over or else the current one. */
    private synchronized Map<AppOID, AppFormInfo> infos() {
        // The session last handed to initialize, saveInfo or removeInfo wins over the current one.
        // With no session and nothing read, a new empty map is returned each time and nothing is
        // cached.
        AppSession s = session != null ? session : AppWorkflowManager.getCurrentSession();
        if (s != null && (infos == null || !AppCacheManager.isFresh(ENTITY)))
            initialize(s);
        return infos != null ? infos : new LinkedHashMap<AppOID, AppFormInfo>();
    }

    public static AppFormInfo[] getForms() {
        return singleton.infos().values().toArray(new AppFormInfo[0]);
    }

    public static AppFormInfo getFormInfo(AppOID id) {
        // Made-up forms are not in infos; their ID is their entity type's ID, and they are found
        // only once generate has run.
        AppFormInfo fi = singleton.infos().get(id);
        if (fi == null) {
            synchronized (singleton) {
                for (AppFormInfo g : singleton.generated.values())
                    if (g.getID().equals(id))
                        return g;
            }
        }
        return fi;
    }

    public static AppFormInfo getFormInfo(String name) {
        // The first form of that name, subforms included.
        for (AppFormInfo fi : singleton.infos().values())
            if (fi.toString().equals(name))
                return fi;
        return null;
    }

    /** The forms (not subforms) of the master entity types the role may see. */
    public static AppFormInfo[] getMasterForms(AppRoleInfo role) {
        List<AppFormInfo> l = new ArrayList<AppFormInfo>();
        for (AppFormInfo fi : singleton.infos().values())
            if (!fi.isSubForm() && fi.getEntityInfo() != null && fi.getEntityInfo().isMaster()
                    && role.viewAllowed(fi.getEntityInfo()))
                l.add(fi);
        AppEntityInfo[] all = AppObjectModel.getAllEntities();
        for (int i = 0; i < all.length; i++)
            if (all[i].isMaster() && role.viewAllowed(all[i]) && stored(all[i]).isEmpty())
                l.add(singleton.generate(all[i]));
        return l.toArray(new AppFormInfo[l.size()]);
    }

    /**
     * The form the role opens items of the entity type with when it chose none: the first
     * stored form (not subform) of the type or of the nearest type it inherits from, else one
     * made up of all its attributes; null when the role may not see the type.
     */
    public static AppFormInfo getDefaultForm(AppRoleInfo role, AppEntityInfo ei) {
        if (!role.viewAllowed(ei))
            return null;
        // First stored form of the nearest type up the inheritance chain that has one, in cache
        // order.
        for (AppEntityInfo e = ei; e != null; e = e.getInheritedFromInfo()) {
            List<AppFormInfo> forms = stored(e);
            if (!forms.isEmpty())
                return forms.get(0);
        }
        // The made-up form is of ei itself, never of a type it inherits from.
        return singleton.generate(ei);
    }

    private static List<AppFormInfo> stored(AppEntityInfo ei) {
        List<AppFormInfo> l = new ArrayList<AppFormInfo>();
        for (AppFormInfo fi : singleton.infos().values())
            if (!fi.isSubForm() && ei.getID().equals(fi.getEntityInfoID()))
                l.add(fi);
        return l;
    }

    /** One page of all the entity type's attributes but its primary key, one under the other. */
    private synchronized AppFormInfo generate(AppEntityInfo ei) {
        // One per type, kept until initialize reads again.
        AppFormInfo fi = generated.get(ei.getID());
        if (fi == null) {
            AppAttributeInfo[] attribs = ei.getAttributes();
            List<AppPageAttributeInfo> l = new ArrayList<AppPageAttributeInfo>();
            for (int i = 0; attribs != null && i < attribs.length; i++)
                if (!attribs[i].getID().equals(ei.getPrimaryKeyID()))
                    l.add(new AppPageAttributeInfo(attribs[i].getID(), null, new AppRectangle(8, 8 + 28 * l.size(), 400, 24)));
            // The form's ID is the entity type's ID.
            fi = new AppFormInfo(ei.getID(), ei.getID(), ei.getText(), false,
                    new AppPageInfo[] { new AppPageInfo(ei.getText(), l.toArray(new AppPageAttributeInfo[l.size()])) });
            generated.put(ei.getID(), fi);
        }
        return fi;
    }

    /** Stores the form as a new item (the form takes the item's OID) or over its item. */
    public synchronized void saveInfo(AppSession session, AppFormInfo fi) {
        this.session = session;
        AppEntityHome home = session.getEntityHome(ENTITY);
        AppAttributeSelection sel = new AppAttributeSelection(NAME);
        sel.putValue(FORM_ENTITY);
        sel.putValue(SUBFORM);
        sel.putValue(DEFINITION);
        // A made-up form is not in infos, so saving it creates a new item under a new ID.
        boolean stored = infos().containsKey(fi.getID());
        IAppEntity item = stored ? home.open(fi.getID(), sel) : home.openNew(sel);
        item.beginEdit();
        if (!stored)
            fi.setID(item.getID());
        item.setValue(NAME, fi.toString());
        item.setValue(FORM_ENTITY, fi.getEntityInfoID());
        item.setValue(SUBFORM, Boolean.valueOf(fi.isSubForm()));
        item.setValue(DEFINITION, AppUtilities.objectToSerializedString(fi));
        item.saveEdit();
        // The cache is updated in place, with no change to its freshness.
        infos.put(fi.getID(), fi);
    }

    public synchronized void removeInfo(AppSession session, AppFormInfo fi) {
        this.session = session;
        // Deleted on the server first, then dropped from the cache.
        session.getEntityHome(ENTITY).delete(fi.getID());
        infos().remove(fi.getID());
    }

    /**
     * The repository's forms as items of entity type 208, by entity type, for the server to
     * start with. A form element: oid, entity, name, subform; page elements (name) holding
     * field elements (attr, x, y, width, height) and marker elements (title, x, y, width, height).
     */
    public static Map<AppOID, List<Map<AppOID, Object>>> loadRepositoryItems() {
        List<Map<AppOID, Object>> items = new ArrayList<Map<AppOID, Object>>();
        // Any read or parse failure, a missing resource included, becomes an
        // IllegalStateException.
        try (InputStream in = AppForms.class.getResourceAsStream("/repository/forms.xml")) {
            // Finds form elements at any depth, not only under the root.
            NodeList forms = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getDocumentElement().getElementsByTagName("form");
            for (int i = 0; i < forms.getLength(); i++) {
                AppFormInfo fi = readForm((Element) forms.item(i));
                Map<AppOID, Object> item = new HashMap<AppOID, Object>();
                item.put(new AppOID(ID), fi.getID());
                item.put(new AppOID(NAME), fi.toString());
                item.put(new AppOID(FORM_ENTITY), fi.getEntityInfoID());
                item.put(new AppOID(SUBFORM), Boolean.valueOf(fi.isSubForm()));
                item.put(new AppOID(DEFINITION), AppUtilities.objectToSerializedString(fi));
                items.add(item);
            }
        } catch (Exception e) {
            throw new IllegalStateException("repository/forms.xml", e);
        }
        Map<AppOID, List<Map<AppOID, Object>>> m = new HashMap<AppOID, List<Map<AppOID, Object>>>();
        m.put(new AppOID(ENTITY), items);
        return m;
    }

    static AppFormInfo readForm(Element e) {
        // Finds page elements at any depth within the form.
        NodeList pageNodes = e.getElementsByTagName("page");
        AppPageInfo[] pages = new AppPageInfo[pageNodes.getLength()];
        for (int i = 0; i < pages.length; i++) {
            Element p = (Element) pageNodes.item(i);
            List<AppPageAttributeInfo> l = new ArrayList<AppPageAttributeInfo>();
            NodeList children = p.getChildNodes();
            // Only direct children of the page count; text nodes and unknown tags are skipped.
            for (int j = 0; j < children.getLength(); j++) {
                if (!(children.item(j) instanceof Element))
                    continue;
                Element c = (Element) children.item(j);
                // A missing coordinate reads as 0; a non-number throws NumberFormatException.
                AppRectangle r = new AppRectangle(num(c, "x"), num(c, "y"), num(c, "width"), num(c, "height"));
                if (c.getTagName().equals("field"))
                    l.add(new AppPageAttributeInfo(new AppOID(Long.parseLong(c.getAttribute("attr"))), null, r));
                else if (c.getTagName().equals("marker"))
                    l.add(new AppPageAttributeInfo(null, c.getAttribute("title"), r));
            }
            pages[i] = new AppPageInfo(p.getAttribute("name"), l.toArray(new AppPageAttributeInfo[l.size()]));
        }
        // A missing subform attribute reads as false; a missing oid or entity throws
        // NumberFormatException.
        return new AppFormInfo(new AppOID(Long.parseLong(e.getAttribute("oid"))),
                new AppOID(Long.parseLong(e.getAttribute("entity"))), e.getAttribute("name"),
                Boolean.parseBoolean(e.getAttribute("subform")), pages);
    }

    private static int num(Element e, String name) {
        return e.hasAttribute(name) ? Integer.parseInt(e.getAttribute(name)) : 0;
    }
}
