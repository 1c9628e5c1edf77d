/*
 * Builds the entity-type and attribute catalogue from a class-path XML file on first use and keeps
 * it in two static maps. Every lookup goes through model(), which parses the file once under a
 * lock. load(session) and the two update methods then overlay the server's texts, icons and
 * attribute flags onto the parsed objects. loadItems reads a second XML file of starting items,
 * checked against the catalogue, and adds the items supplied by the views and forms registries.
 */
package com.hp.ifc.rep;

import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The entity types and attributes of the repository, read once from the object model file
 * (/repository/objectmodel.xml on the class path).
 */
public final class AppObjectModel
{
    /**
     * Both files are read with getResourceAsStream; if one is absent, reading fails with
     * IllegalStateException.
     */
    static final String RESOURCE = "/repository/objectmodel.xml";
    static final String ITEMS = "/repository/items.xml";

    /**
     * Stays null until a parse completes. model() uses it as the loaded flag, so a failed parse is
     * tried again on the next call.
     */
    private static Map<AppOID, AppEntityInfo> entities;
    private static Map<AppOID, AppAttributeInfo> attributes;

    private AppObjectModel()
    {
    }

    /**
     * A null oid or a type not in the file yields null.
     */
    public static AppEntityInfo getEntityInfo(AppOID oid)
    {
        return oid == null ? null : model().get(oid);
    }

    public static AppEntityInfo getEntityInfo(long oid)
    {
        return getEntityInfo(new AppOID(oid));
    }

    public static AppAttributeInfo getAttributeInfo(AppOID oid)
    {
        // model() runs first so that attributes is filled before the lookup, even when no entity
        // has been asked for yet.
        model();
        return oid == null ? null : attributes.get(oid);
    }

    public static AppAttributeInfo getAttributeInfo(long oid)
    {
        return getAttributeInfo(new AppOID(oid));
    }

    public static AppEntityInfo[] getAllEntities()
    {
        // Comes back in file order, because the map is a LinkedHashMap.
        return model().values().toArray(new AppEntityInfo[0]);
    }

    /** The entity types whose items access rights can be set for. */
    public static AppEntityInfo[] getAllAuthorizableEntities()
    {
        List<AppEntityInfo> list = new ArrayList<AppEntityInfo>();
        for (AppEntityInfo ei : model().values())
            if (ei.isAuthorizable())
                list.add(ei);
        return list.toArray(new AppEntityInfo[list.size()]);
    }

    public static AppCartridgeInfo[] getAllCartridges()
    {
        List<AppCartridgeInfo> list = new ArrayList<AppCartridgeInfo>();
        // Types without a cartridge are skipped, and a cartridge already in the list is not added
        // again. The result keeps model order.
        for (AppEntityInfo ei : model().values())
            if (ei.cartridgeInfo != null && !list.contains(ei.cartridgeInfo))
                list.add(ei.cartridgeInfo);
        return list.toArray(new AppCartridgeInfo[list.size()]);
    }

    /**
     * Takes over the object model as the server holds it: the text and icon of each entity type
     * (items of 102), the text and flags of each attribute (items of 104), so that what an admin
     * console page saved there takes effect from the next logon.
     */
    public static void load(com.hp.ifc.wf.AppSession session)
    {
        // The columns are read in the order the putValue calls added them: 0 is the item's OID, 1
        // the label text reached through the path, 2 the icon name.
        AppOID[] label = { new AppOID(281478465519712L) };
        AppAttributeSelection as = new AppAttributeSelection();
        as.putValue(21L);
        as.putValue(new AppOID[] { new AppOID(236781569L), label[0] });
        as.putValue(281478647382017L);
        AppRecordset rs = session.getEntityHome(102L).load(as, null);
        for (rs.moveFirst(); !rs.getEOF(); rs.moveNext())
            updateEntity(new AppOID(rs.getLong(0)), (String) rs.getValue(1), (String) rs.getValue(2));
        as = new AppAttributeSelection();
        as.putValue(21L);
        as.putValue(new AppOID[] { new AppOID(236781571L), label[0] });
        as.putValue(new AppOID[] { new AppOID(236781571L), new AppOID(281478465847387L) });
        as.putValue(1043L);
        // The flag columns start at index 4 in ATTRIBUTE_FLAGS order. The audited flag, at index
        // 2, is therefore read from column 6.
        for (long flag : ATTRIBUTE_FLAGS)
            as.putValue(flag);
        rs = session.getEntityHome(104L).load(as, null);
        for (rs.moveFirst(); !rs.getEOF(); rs.moveNext()) {
            boolean[] flags = new boolean[ATTRIBUTE_FLAGS.length];
            for (int i = 0; i < flags.length; i++)
                flags[i] = Boolean.TRUE.equals(rs.getValue(i + 4));
            // With no entity column, entity is null. getEntityInfo(null) then returns null, so
            // updateAttribute never creates a custom attribute for it.
            updateAttribute(new AppOID(rs.getLong(0)), rs.getValue(3) == null ? null : new AppOID(rs.getLong(3)),
                (String) rs.getValue(2), (String) rs.getValue(1), flags);
        }
    }

    /** The attributes of an attribute item (104) that set its flags: required, copy field, audited, custom field. */
    public static final long[] ATTRIBUTE_FLAGS = { 369245L, 900000511L, 900000512L, 1080295425L };

    /**
     * The indexes match ATTRIBUTE_FLAGS: updateAttribute reads flags[0] as required and flags[3]
     * as custom.
     */
    private static final String[] FLAG_NAMES = { "required", "copyField", "audited", "custom" };

    /**
     * An OID the model lacks is ignored. A null text keeps the file's text, but iconName is
     * replaced even when null.
     */
    public static synchronized void updateEntity(AppOID oid, String text, String iconName)
    {
        AppEntityInfo ei = getEntityInfo(oid);
        if (ei == null)
            return;
        if (text != null)
            ei.text = text;
        ei.iconName = iconName;
    }

    /**
     * Sets an attribute's text and flags (ATTRIBUTE_FLAGS); not required also takes it off every entity
     * type's required list. A custom field not in the model yet (made in the admin console) becomes a
     * text attribute of its entity type, named by its key.
     */
    public static synchronized void updateAttribute(AppOID oid, AppOID entity, String key, String text, boolean[] flags)
    {
        // flags must hold one entry per FLAG_NAMES name, in ATTRIBUTE_FLAGS order, because
        // flags[0], flags[3] and FLAG_NAMES[i] are all read.
        AppAttributeInfo ai = getAttributeInfo(oid);
        // A new attribute is made only when the OID is unknown, the custom flag is set and the
        // entity type exists.
        if (ai == null && flags[3] && getEntityInfo(entity) != null) {
            ai = new AppAttributeInfo(oid, key, text);
            ai.entityID = entity;
            ai.typeClass = com.hp.ifc.types.AppText.class;
            ai.maxLength = 255;
            attributes.put(oid, ai);
            getEntityInfo(entity).ownAttributes.add(ai);
        }
        if (ai == null)
            return;
        if (text != null)
            ai.text = text;
        // Each named flag is set or cleared, so the server's value replaces whatever the model
        // file gave.
        for (int i = 0; i < flags.length; i++)
            if (flags[i])
                ai.flags.add(FLAG_NAMES[i]);
            else
                ai.flags.remove(FLAG_NAMES[i]);
        // Clearing required removes the attribute from every type's required list. Setting it does
        // not add the attribute to any list.
        if (!flags[0])
            for (AppEntityInfo ei : entities.values())
                ei.requiredAttributes.remove(oid);
    }

    /**
     * The items the repository data starts with (/repository/items.xml), by entity type: each a map
     * of attribute OID to plain value, the item's OID under its type's primary key attribute.
     */
    public static Map<AppOID, List<Map<AppOID, Object>>> loadItems()
    {
        // Types stay in the order their first item appears in the file.
        Map<AppOID, List<Map<AppOID, Object>>> items = new LinkedHashMap<AppOID, List<Map<AppOID, Object>>>();
        try (InputStream in = AppObjectModel.class.getResourceAsStream(ITEMS)) {
            if (in == null)
                throw new IllegalStateException("missing " + ITEMS);
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            NodeList itemNodes = root.getElementsByTagName("item");
            for (int i = 0; i < itemNodes.getLength(); i++) {
                Element e = (Element) itemNodes.item(i);
                AppEntityInfo ei = getEntityInfo(oid(e, "entity"));
                if (ei == null)
                    throw new IllegalStateException(ITEMS + ": no entity type " + e.getAttribute("entity"));
                Map<AppOID, Object> values = new LinkedHashMap<AppOID, Object>();
                // The primary key entry goes in first, so it leads each item's map.
                values.put(ei.getPrimaryKeyID(), oid(e, "oid"));
                NodeList valueNodes = e.getElementsByTagName("value");
                for (int j = 0; j < valueNodes.getLength(); j++) {
                    Element v = (Element) valueNodes.item(j);
                    AppAttributeInfo ai = getAttributeInfo(oid(v, "attribute"));
                    if (ai == null)
                        throw new IllegalStateException(ITEMS + ": no attribute " + v.getAttribute("attribute"));
                    // When the same attribute appears twice, the later value replaces the earlier
                    // one.
                    values.put(ai.getID(), value(ai, v.getTextContent().trim()));
                }
                if (!items.containsKey(ei.getID()))
                    items.put(ei.getID(), new ArrayList<Map<AppOID, Object>>());
                items.get(ei.getID()).add(values);
            }
        } catch (RuntimeException e) {
            // Runtime exceptions pass through unchanged; only checked parser and I/O exceptions
            // are wrapped.
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + ITEMS, e);
        }
        // putAll replaces whole lists, so a type key that also comes from views or forms loses the
        // lists read above.
        items.putAll(com.hp.ifc.rep.views.AppViews.loadRepositoryItems());
        items.putAll(com.hp.ifc.rep.forms.AppForms.loadRepositoryItems());
        return items;
    }

    /** A value as written in the items file, as the attribute's plain Java value. */
    private static Object value(AppAttributeInfo ai, String text)
    {
        // With primitive type 0, the text "12" becomes Integer 12 for an AppInteger attribute and
        // Double 12.0 otherwise. Type 1 always gives a Double, 3 a Boolean, 4 an AppOID, and any
        // other type keeps the text.
        switch (ai.getPrimitiveType()) {
            case 0:
                return ai.getTypeClass() == com.hp.ifc.types.AppInteger.class ? (Object) Integer.valueOf(text) : Double.valueOf(text);
            case 1:
                return Double.valueOf(text);
            case 3:
                return Boolean.valueOf(text);
            case 4:
                return new AppOID(text);
            case 5:
                throw new IllegalStateException(ITEMS + ": set attribute " + ai.getID() + " holds no value; its members point back");
            default:
                return text;
        }
    }

    /**
     * Synchronized, so only one thread parses. Because entities is assigned last, an exception
     * leaves it null.
     */
    private static synchronized Map<AppOID, AppEntityInfo> model()
    {
        if (entities == null) {
            try (InputStream in = AppObjectModel.class.getResourceAsStream(RESOURCE)) {
                if (in == null)
                    throw new IllegalStateException("missing " + RESOURCE);
                load(in);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException("cannot read " + RESOURCE, e);
            }
        }
        return entities;
    }

    private static void load(InputStream in) throws Exception
    {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        Map<AppOID, AppEntityInfo> ents = new LinkedHashMap<AppOID, AppEntityInfo>();
        Map<AppOID, AppAttributeInfo> attrs = new LinkedHashMap<AppOID, AppAttributeInfo>();
        // Parents are linked only after every type is read, so a child may come before its parent
        // in the file.
        Map<AppEntityInfo, AppOID> parents = new LinkedHashMap<AppEntityInfo, AppOID>();

        NodeList entityNodes = root.getElementsByTagName("entity");
        for (int i = 0; i < entityNodes.getLength(); i++) {
            Element e = (Element) entityNodes.item(i);
            AppEntityInfo ei = new AppEntityInfo(oid(e, "oid"), e.getAttribute("name"), text(e));
            flags(e, ei.flags);
            // Each of these XML attributes that is present is stored as an OID under its own name
            // in roles.
            for (String role : new String[] {"primaryKey", "search", "functionalId", "defaultShow", "iconAttribute",
                    "ordering", "parentAttribute", "template", "attachment", "historyLineAttribute"})
                if (e.hasAttribute(role))
                    ei.roles.put(role, oid(e, role));
            // required holds whitespace-separated OIDs.
            if (e.hasAttribute("required"))
                for (String s : e.getAttribute("required").trim().split("\\s+"))
                    ei.requiredAttributes.add(new AppOID(s));
            if (e.hasAttribute("iconName"))
                ei.iconName = e.getAttribute("iconName");
            if (e.hasAttribute("queryRestriction"))
                ei.queryRestriction = Integer.parseInt(e.getAttribute("queryRestriction"));
            if (e.hasAttribute("findTableView"))
                ei.findTableViewID = oid(e, "findTableView");
            if (e.hasAttribute("cartridge"))
                ei.cartridgeInfo = new AppCartridgeInfo(e.getAttribute("cartridge"));
            if (e.hasAttribute("quickView")) {
                List<AppFieldInfo> fields = new ArrayList<AppFieldInfo>();
                // quickView holds space-separated paths of dot-separated OIDs. For example, "5.7"
                // becomes one field built from two OIDs.
                for (String path : e.getAttribute("quickView").trim().split("\\s+")) {
                    String[] ids = path.split("\\.");
                    AppOID[] oids = new AppOID[ids.length];
                    for (int k = 0; k < ids.length; k++)
                        oids[k] = new AppOID(ids[k]);
                    fields.add(new AppFieldInfo(oids));
                }
                ei.setQuickViewSelection(fields.toArray(new AppFieldInfo[fields.size()]));
            }
            if (e.hasAttribute("parent"))
                parents.put(ei, oid(e, "parent"));
            ents.put(ei.getID(), ei);

            // getElementsByTagName collects every attribute element below e, not only its direct
            // children.
            NodeList attributeNodes = e.getElementsByTagName("attribute");
            for (int j = 0; j < attributeNodes.getLength(); j++) {
                Element a = (Element) attributeNodes.item(j);
                AppAttributeInfo ai = new AppAttributeInfo(oid(a, "oid"), a.getAttribute("name"), text(a));
                ai.entityID = ei.getID();
                // The type names a class in com.hp.ifc.types. An unknown name throws
                // ClassNotFoundException, which model() wraps in IllegalStateException.
                ai.typeClass = Class.forName("com.hp.ifc.types." + a.getAttribute("type"));
                flags(a, ai.flags);
                if (a.hasAttribute("length"))
                    ai.maxLength = Integer.parseInt(a.getAttribute("length"));
                if (a.hasAttribute("systemType"))
                    ai.systemType = Integer.parseInt(a.getAttribute("systemType"));
                if (a.hasAttribute("format"))
                    ai.displayFormat = Integer.parseInt(a.getAttribute("format"));
                if (a.hasAttribute("to"))
                    ai.entityToID = oid(a, "to");
                if (a.hasAttribute("reverse"))
                    ai.relationToParent = oid(a, "reverse");
                if (a.hasAttribute("min"))
                    ai.minValue = Integer.valueOf(a.getAttribute("min"));
                if (a.hasAttribute("max"))
                    ai.maxValue = Integer.valueOf(a.getAttribute("max"));
                if (a.hasAttribute("module"))
                    ai.module = Long.parseLong(a.getAttribute("module"));
                if (a.hasAttribute("ui"))
                    ai.uiClassName = a.getAttribute("ui");
                if (a.hasAttribute("help"))
                    ai.whatsThisHelpID = Long.parseLong(a.getAttribute("help"));
                // An attribute OID may appear only once across the whole file.
                if (attrs.put(ai.getID(), ai) != null)
                    throw new IllegalStateException("attribute " + ai.getID() + " twice in " + RESOURCE);
                ei.ownAttributes.add(ai);
            }
        }
        // A parent OID that names no type stops the load.
        for (Map.Entry<AppEntityInfo, AppOID> p : parents.entrySet()) {
            AppEntityInfo parent = ents.get(p.getValue());
            if (parent == null)
                throw new IllegalStateException("entity " + p.getKey().getID() + ": no parent " + p.getValue());
            p.getKey().parent = parent;
            parent.children.add(p.getKey());
        }
        // Sets the back link on the attribute that reverse names. A reverse pointing to an
        // attribute outside the file is skipped.
        for (AppAttributeInfo set : attrs.values())
            if (set.relationToParent != null && attrs.containsKey(set.relationToParent))
                attrs.get(set.relationToParent).parentOfRelation = set.getID();
        // attributes is published before entities, so once model() sees entities set, attribute
        // lookups find a filled map.
        attributes = attrs;
        entities = ents;
    }

    private static AppOID oid(Element e, String name)
    {
        return new AppOID(e.getAttribute(name));
    }

    private static String text(Element e)
    {
        // Without a text attribute the result is null, and updateEntity and updateAttribute later
        // keep their own text unless the server sends one.
        return e.hasAttribute("text") ? e.getAttribute("text") : null;
    }

    private static void flags(Element e, java.util.Set<String> into)
    {
        // Flags are whitespace-separated names; an element without any adds nothing.
        String s = e.getAttribute("flags").trim();
        if (s.length() > 0)
            for (String f : s.split("\\s+"))
                into.add(f);
    }
}
