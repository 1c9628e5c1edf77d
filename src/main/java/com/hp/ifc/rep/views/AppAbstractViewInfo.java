/*
 * Holds the shared state of a view: its entity type, displayed fields, sort keys, groups, filter,
 * format conditions and one attribute/value filter pair. The role constructor seeds the fields
 * with the entity's default show attribute. toAttributeSelection turns the fields into the
 * attributes to load and adds the primary key and ordering attribute. getViewTypeInfo finds the
 * viewer description by reflection on nested TypeInfo classes, and clone passes the whole object
 * to AppUtilities.clone.
 */
package com.hp.ifc.rep.views;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import java.io.Serializable;
import java.lang.reflect.Constructor;

/** The common part of all view infos. */
public abstract class AppAbstractViewInfo implements IAppViewInfo {

    private static final long serialVersionUID = 1L;

    /**
     * Names the viewer class of a kind of view. A view info finds its type info as the nested
     * class TypeInfo of its own class or of the nearest superclass that has one.
     */
    public abstract static class TypeInfo implements IAppViewTypeInfo, Serializable {
        private static final long serialVersionUID = 1L;

        public abstract Class getViewerClass();

        /** The viewer class named, or null when it is not there. */
        protected static Class forName(String name) {
            try {
                // A class missing from the class path gives null instead of an exception.
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
    }

    private AppOID id;
    private AppOID entityID;
    private String name;
    /**
     * The array fields start empty rather than null. setFields and setSortKeys turn null into an
     * empty array, while setGroups and setFmtConditions store whatever they are given.
     */
    private AppFieldInfo[] fields = new AppFieldInfo[0];
    private AppOrderInfo[] sortKeys = new AppOrderInfo[0];
    private AppOrderInfo[] groups = new AppOrderInfo[0];
    private AppFilterInfo filterInfo;
    private AppFormatInfo[] fmtConditions = new AppFormatInfo[0];
    /**
     * Set together by setFilter; both stay null until then.
     */
    private AppOID filteredAttributeID;
    private AppOID filteredAttributeValue;

    protected AppAbstractViewInfo() {
    }

    /**
     * A view of an entity type showing the entity's default show attribute, when the role may
     * see it.
     */
    protected AppAbstractViewInfo(AppOID entityID, AppOID viewID, AppRoleInfo role) {
        this.entityID = entityID;
        this.id = viewID;
        // Every view built through this constructor starts with a filter for its entity type.
        this.filterInfo = new AppFilterInfo(entityID);
        AppEntityInfo ei = getEntityInfo();
        if (ei != null && ei.getDefaultShowAttributeID() != null) {
            AppFieldInfo fi = new AppFieldInfo(ei.getDefaultShowAttributeID());
            // Without a role the field is always kept. With a role it is kept only if visible;
            // otherwise the view starts with no fields, and validate returns false until fields
            // are set.
            if (role == null || fi.getVisible(role, ei))
                fields = new AppFieldInfo[] { fi };
        }
    }

    public AppOID getID() {
        return id;
    }

    public void setID(AppOID id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AppEntityInfo getEntityInfo() {
        return entityID == null ? null : AppObjectModel.getEntityInfo(entityID);
    }

    public IAppViewTypeInfo getViewTypeInfo() {
        // Walks from the runtime class up through its superclasses, trying Name$TypeInfo at each
        // level. For Y extending X, where only X declares TypeInfo, the lookup of Y$TypeInfo fails
        // and X$TypeInfo is instantiated.
        for (Class c = getClass(); c != null; c = c.getSuperclass()) {
            try {
                Class t = Class.forName(c.getName() + "$TypeInfo", true, c.getClassLoader());
                Constructor ctor = t.getDeclaredConstructor();
                // Allows a non-public no-argument constructor of the nested class to be called.
                ctor.setAccessible(true);
                return (IAppViewTypeInfo) ctor.newInstance();
            } catch (ClassNotFoundException e) {
                // no type info of its own: ask the superclass
            } catch (Exception e) {
                // Any other failure, such as a missing no-argument constructor, a constructor that
                // throws or a result that is not an IAppViewTypeInfo, is rethrown with the class
                // name that failed.
                throw new IllegalStateException(c.getName() + "$TypeInfo", e);
            }
        }
        // Null only when no class in the chain has a nested TypeInfo.
        return null;
    }

    public AppFieldInfo[] getFields() {
        return fields;
    }

    public void setFields(AppFieldInfo[] fields) {
        this.fields = fields == null ? new AppFieldInfo[0] : fields;
        // Renumbers the column positions of the given field objects from 0 in array order, so
        // colPosition always equals the array index.
        for (int i = 0; i < this.fields.length; i++)
            this.fields[i].setColPosition((short) i);
    }

    public AppFieldInfo[] getAvailableFields(AppRoleInfo role) {
        return AppFieldInfo.getAvailableFields(role, getEntityInfo());
    }

    /** 1-based position of the field showing the attribute path, 0 when none does. */
    public int getColumnIndexForAttribute(AppOID[] attribute) {
        // With fields for [A] and [B], a query for [B] gives 2; the +1 leaves 0 free to mean none.
        for (int i = 0; i < fields.length; i++)
            if (fields[i].equalAttribute(attribute))
                return i + 1;
        return 0;
    }

    public AppOrderInfo[] getSortKeys() {
        return sortKeys;
    }

    public void setSortKeys(AppOrderInfo[] sortKeys) {
        this.sortKeys = sortKeys == null ? new AppOrderInfo[0] : sortKeys;
    }

    public AppOrderInfo[] getGroups() {
        return groups;
    }

    public void setGroups(AppOrderInfo[] groups) {
        this.groups = groups;
    }

    public AppFilterInfo getFilterInfo() {
        return filterInfo;
    }

    public void setFilterInfo(AppFilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }

    public AppFormatInfo[] getFmtConditions() {
        return fmtConditions;
    }

    void setFmtConditions(AppFormatInfo[] fmtConditions) {
        this.fmtConditions = fmtConditions;
    }

    public void setFilter(AppOID attributeID, AppOID value) {
        this.filteredAttributeID = attributeID;
        this.filteredAttributeValue = value;
    }

    public AppOID getFilteredAttributeID() {
        return filteredAttributeID;
    }

    public AppOID getFilteredAttributeValue() {
        return filteredAttributeValue;
    }

    public void setSearchView() {
        // Replaces any existing filter with a fresh one for the entity type. entityID is still
        // null in a view made with the no-argument constructor.
        filterInfo = new AppFilterInfo(entityID);
    }

    public boolean isCustomizable() {
        return true;
    }

    /** Valid when its entity type exists and it shows at least one existing attribute. */
    public boolean validate() {
        // An unknown entity type or an empty field list fails at once. After that, every step of
        // every field path must name a known attribute.
        if (getEntityInfo() == null || fields.length == 0)
            return false;
        for (int i = 0; i < fields.length; i++) {
            AppOID[] path = fields[i].getAttribute();
            for (int j = 0; j < path.length; j++)
                if (AppObjectModel.getAttributeInfo(path[j]) == null)
                    return false;
        }
        return true;
    }

    /** The fields' attribute paths, in field order. */
    public AppAttributeSelection toAttributeSelection() {
        AppAttributeSelection as = new AppAttributeSelection();
        for (int i = 0; i < fields.length; i++)
            as.putValue(fields[i].getAttribute());
        AppEntityInfo ei = getEntityInfo();
        // The primary key is added only when no field already selects it, so it is always loaded.
        // The ordering attribute follows the same rule.
        if (ei != null)
            as.putValueIfNotExists(new AppOID[] {ei.getPrimaryKeyID()});
        if (ei != null && ei.getOrderingAttributeID() != null)
            as.putValueIfNotExists(new AppOID[] {ei.getOrderingAttributeID()});
        return as;
    }

    public String toString() {
        // An unnamed view shows its OID, or "null" when that is unset too.
        return name != null ? name : String.valueOf(id);
    }

    public String toStringEx() {
        AppEntityInfo ei = getEntityInfo();
        // Entity text "Incident" and name "Open" give "Incident - Open".
        return ei == null ? toString() : ei.getText() + " - " + toString();
    }

    /** A deep copy. */
    public Object clone() {
        return AppUtilities.clone(this);
    }
}
