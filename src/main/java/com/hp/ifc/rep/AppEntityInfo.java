package com.hp.ifc.rep;

import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.IAppComparable;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Metadata of one entity type, as the object model file describes it. */
public class AppEntityInfo extends AppAbstractInfo implements IAppComparable
{
    /**
     * Null for a root type. The parent chain must not loop, or isInheritedFrom, isRequired, role,
     * getIconName and getAttributes never end.
     */
    AppEntityInfo parent;
    final List<AppEntityInfo> children = new ArrayList<AppEntityInfo>();
    final List<AppAttributeInfo> ownAttributes = new ArrayList<AppAttributeInfo>();
    final Set<String> flags = new HashSet<String>();
    final Set<AppOID> requiredAttributes = new HashSet<AppOID>();
    /** Attribute roles (primaryKey, search, functionalId, ...) by role name. */
    final java.util.Map<String, AppOID> roles = new java.util.HashMap<String, AppOID>();
    String iconName;
    int queryRestriction = -1;
    AppOID findTableViewID;
    AppCartridgeInfo cartridgeInfo;
    private AppAttributeSelection quickViewSelection;
    private AppAttributeSelection standardSearchSelection;

    AppEntityInfo(AppOID id, String name, String text)
    {
        super(id, name, text);
    }

    // ---- inheritance ----

    public AppEntityInfo getInheritedFromInfo()
    {
        return parent;
    }

    /** True when this entity type is other or one of its descendants. */
    public boolean isInheritedFrom(AppEntityInfo other)
    {
        if (other == null)
            return false;
        // Types are compared by id, not by reference, so a copy of either info still matches.
        for (AppEntityInfo e = this; e != null; e = e.parent)
            if (e.id.equals(other.id))
                return true;
        return false;
    }

    public boolean isInheritedFrom(AppOID other)
    {
        // An OID the model doesn't know gives null, so the answer is false.
        return isInheritedFrom(AppObjectModel.getEntityInfo(other));
    }

    /** True when entity type oid is this type or a descendant of it. */
    public boolean isAssignableFrom(AppOID oid)
    {
        AppEntityInfo other = AppObjectModel.getEntityInfo(oid);
        // The reverse question: whether oid's type descends from this one.
        return other != null && other.isInheritedFrom(this);
    }

    public AppEntityInfo[] getChildren()
    {
        // A copy, so callers cannot change the children list.
        return children.toArray(new AppEntityInfo[children.size()]);
    }

    public AppEntityInfo[] getChildrenRecursive()
    {
        return getChildrenRecursive(false);
    }

    /** All descendants; with includeThis the type itself comes first. */
    public AppEntityInfo[] getChildrenRecursive(boolean includeThis)
    {
        List<AppEntityInfo> all = new ArrayList<AppEntityInfo>();
        if (includeThis)
            all.add(this);
        addDescendants(all);
        return all.toArray(new AppEntityInfo[all.size()]);
    }

    private void addDescendants(List<AppEntityInfo> all)
    {
        // Depth first: each child is followed by all its descendants before the next sibling.
        for (AppEntityInfo c : children) {
            all.add(c);
            c.addDescendants(all);
        }
    }

    // ---- attributes ----

    /** The attributes of this type, inherited ones first. */
    public AppAttributeInfo[] getAttributes()
    {
        List<AppAttributeInfo> all = new ArrayList<AppAttributeInfo>();
        // Recursion up the chain puts the root's attributes first. Each call builds new arrays, so
        // the cost grows with depth.
        if (parent != null)
            for (AppAttributeInfo ai : parent.getAttributes())
                all.add(ai);
        all.addAll(ownAttributes);
        return all.toArray(new AppAttributeInfo[all.size()]);
    }

    public AppAttributeInfo[] getOwnAttributes()
    {
        return ownAttributes.toArray(new AppAttributeInfo[ownAttributes.size()]);
    }

    public AppOID[] getAttributeIds()
    {
        AppAttributeInfo[] ais = getAttributes();
        AppOID[] ids = new AppOID[ais.length];
        for (int i = 0; i < ais.length; i++)
            ids[i] = ais[i].getID();
        return ids;
    }

    public AppAttributeInfo[] getCustomFieldAttributes()
    {
        List<AppAttributeInfo> list = new ArrayList<AppAttributeInfo>();
        for (AppAttributeInfo ai : getAttributes())
            if (ai.isCustomField())
                list.add(ai);
        return list.toArray(new AppAttributeInfo[list.size()]);
    }

    /** The attribute path named by texts or names separated by ";", or null. */
    public AppOID[] getAttribute(String path)
    {
        return getAttribute(path, ";");
    }

    /** The attribute path named by texts or names separated by separator, or null. */
    public AppOID[] getAttribute(String path, String separator)
    {
        // Several paths can match; the first found is taken, in attribute order with inherited
        // attributes first.
        AppOID[][] all = findPaths(split(path, separator));
        return all.length == 0 ? null : all[0];
    }

    /**
     * Every attribute path whose texts (or names) match the ";"-separated text. A text ending in
     * ";" names the reference before it. Texts need not be unique, so several paths may match.
     */
    public AppOID[][] getAttribsSetFromAttributeName(String path)
    {
        AppOID[][] all = findPaths(split(path, ";"));
        return all.length == 0 ? null : all;
    }

    private static String[] split(String path, String separator)
    {
        List<String> parts = new ArrayList<String>();
        int from = 0;
        int at;
        // The separator is matched literally, not as a regex. It must not be empty: "" is found at
        // every index and from never advances.
        while ((at = path.indexOf(separator, from)) >= 0) {
            parts.add(path.substring(from, at).trim());
            from = at + separator.length();
        }
        String last = path.substring(from).trim();
        // A trailing empty part is dropped, so "Owner;" gives ["Owner"] and names the reference
        // itself. Inner empty parts stay, and "" gives [""].
        if (last.length() > 0 || parts.isEmpty())
            parts.add(last);
        return parts.toArray(new String[parts.size()]);
    }

    private AppOID[][] findPaths(String[] parts)
    {
        List<AppOID[]> found = new ArrayList<AppOID[]>();
        collect(this, parts, 0, new AppOID[0], found);
        return found.toArray(new AppOID[found.size()][]);
    }

    private static void collect(AppEntityInfo ei, String[] parts, int level, AppOID[] prefix, List<AppOID[]> found)
    {
        for (AppAttributeInfo ai : ei.getAttributes()) {
            // A match on text or name, ignoring case.
            if (!ai.getText().equalsIgnoreCase(parts[level]) && !ai.getName().equalsIgnoreCase(parts[level]))
                continue;
            // Each match gets its own copy of the prefix, so sibling branches never share an
            // array.
            AppOID[] path = new AppOID[prefix.length + 1];
            System.arraycopy(prefix, 0, path, 0, prefix.length);
            path[prefix.length] = ai.getID();
            // A path is complete only when every part has matched. A middle part that is not a
            // reference to another type ends that branch.
            if (level == parts.length - 1)
                found.add(path);
            else if (ai.getEntityToInfo() != null)
                collect(ai.getEntityToInfo(), parts, level + 1, path, found);
        }
    }

    /** True when the attribute is required in this entity type. */
    public boolean isRequired(AppAttributeInfo ai)
    {
        // An attribute required in an ancestor is required here too.
        for (AppEntityInfo e = this; e != null; e = e.parent)
            if (e.requiredAttributes.contains(ai.getID()))
                return true;
        return false;
    }

    /** The foreign keys of a relating entity (one that links two others), else null. */
    public AppAttributeInfo[] isRelatingEntity()
    {
        if (!flags.contains("relating"))
            return null;
        List<AppAttributeInfo> keys = new ArrayList<AppAttributeInfo>();
        // Inherited attributes count. Only ENTITY_REF attributes are taken as the foreign keys.
        for (AppAttributeInfo ai : getAttributes())
            if (ai.getSystemType() == AppAttributeInfo.ENTITY_REF)
                keys.add(ai);
        return keys.toArray(new AppAttributeInfo[keys.size()]);
    }

    /** The entity types that have an attribute pointing to this one. */
    public AppEntityInfo[] getUsedBy()
    {
        Set<AppEntityInfo> users = new LinkedHashSet<AppEntityInfo>();
        // Only own attributes are scanned, so an inherited reference counts for its declaring
        // type, not for each descendant. Targets are compared by reference. The linked set keeps
        // model order and lists a type with several pointing attributes once.
        for (AppEntityInfo ei : AppObjectModel.getAllEntities())
            for (AppAttributeInfo ai : ei.ownAttributes)
                if (ai.getEntityToInfo() == this)
                    users.add(ei);
        return users.toArray(new AppEntityInfo[users.size()]);
    }

    // ---- attribute roles ----

    private AppOID role(String role)
    {
        // The nearest type declaring the role wins. containsKey is used so that a role mapped to
        // null in a child ends the search with null, not the ancestor's value.
        for (AppEntityInfo e = this; e != null; e = e.parent)
            if (e.roles.containsKey(role))
                return e.roles.get(role);
        return null;
    }

    public AppOID getPrimaryKeyID()
    {
        return role("primaryKey");
    }

    public AppOID getSearchAttributeID()
    {
        return role("search");
    }

    public AppOID getFunctionalIDAttributeID()
    {
        return role("functionalId");
    }

    public AppOID getDefaultShowAttributeID()
    {
        return role("defaultShow");
    }

    public AppOID getIconAttributeID()
    {
        return role("iconAttribute");
    }

    public AppOID getOrderingAttributeID()
    {
        return role("ordering");
    }

    public AppOID getParentAttributeID()
    {
        return role("parentAttribute");
    }

    public AppOID getTemplateAttributeID()
    {
        return role("template");
    }

    public AppOID getAttachmentAttributeID()
    {
        return role("attachment");
    }

    public AppOID getHistoryLineAttributeID()
    {
        return role("historyLineAttribute");
    }

    // ---- selections ----

    /** The fields shown in a quick view of this type's items, or null. */
    public AppAttributeSelection getQuickViewSelection()
    {
        return quickViewSelection;
    }

    public void setQuickViewSelection(AppFieldInfo[] fields)
    {
        quickViewSelection = toSelection(fields);
    }

    /** The fields of the standard page of the find pane. */
    public AppAttributeSelection getStandardSearchSelection()
    {
        // Built once from the search attribute and kept. A later change of that role is not picked
        // up; only setStandardSearchSelection replaces it.
        if (standardSearchSelection == null) {
            standardSearchSelection = new AppAttributeSelection();
            if (getSearchAttributeID() != null)
                standardSearchSelection.putValue(getSearchAttributeID());
        }
        return standardSearchSelection;
    }

    public void setStandardSearchSelection(AppFieldInfo[] fields)
    {
        standardSearchSelection = toSelection(fields);
    }

    private static AppAttributeSelection toSelection(AppFieldInfo[] fields)
    {
        // Null fields give an empty selection, never null.
        AppAttributeSelection as = new AppAttributeSelection();
        if (fields != null)
            for (AppFieldInfo fi : fields)
                as.putValue(fi.getAttribute());
        return as;
    }

    // ---- plain properties ----

    public String getIconName()
    {
        // The icon of the nearest ancestor that has one is used.
        if (iconName == null && parent != null)
            return parent.getIconName();
        return iconName;
    }

    /** The largest number of items a find may return before the user is warned; -1 for none. */
    public int getQueryRestriction()
    {
        return queryRestriction;
    }

    public AppOID getFindTableViewID()
    {
        return findTableViewID;
    }

    public AppCartridgeInfo getCartridgeInfo()
    {
        return cartridgeInfo;
    }

    public String getFormsContextTopicString()
    {
        return "FRM" + id;
    }

    public String getDataViewsContextTopicString()
    {
        return "DV" + id;
    }

    public boolean isMaster()
    {
        return flags.contains("master");
    }

    public boolean isOnlyDetail()
    {
        return flags.contains("onlyDetail");
    }

    public boolean isAuthorizable()
    {
        return flags.contains("authorizable");
    }

    public boolean isAbstract()
    {
        return flags.contains("abstract");
    }

    public boolean isCode()
    {
        return flags.contains("code");
    }

    public boolean isCustomCode()
    {
        return flags.contains("customCode");
    }

    public boolean isCustomEntity()
    {
        return flags.contains("customEntity");
    }

    public boolean isCustomEntityActivate()
    {
        return flags.contains("customEntityActivate");
    }

    public boolean isHistoryLine()
    {
        return flags.contains("historyLine");
    }

    public boolean isUsedInDesigner()
    {
        return flags.contains("usedInDesigner");
    }

    public boolean isShowInCodeScreen()
    {
        return flags.contains("showInCodeScreen");
    }

    /** True when the items of this type keep a user-defined order. */
    public boolean isOrdered()
    {
        // The ordering role may come from an ancestor.
        return getOrderingAttributeID() != null;
    }

    /** A copy from the other side of the wire stands for the model's own info. */
    private Object readResolve()
    {
        // A deserialized copy is replaced by the model's own info with the same id, so reference
        // comparisons such as getUsedBy's still hold. When the model doesn't know the id, the copy
        // is kept.
        AppEntityInfo own = AppObjectModel.getEntityInfo(id);
        return own != null ? own : this;
    }

    public int compareTo(Object other)
    {
        // Ordered by text, ignoring case. Anything but an AppEntityInfo throws ClassCastException.
        return getText().compareToIgnoreCase(((AppEntityInfo) other).getText());
    }
}
