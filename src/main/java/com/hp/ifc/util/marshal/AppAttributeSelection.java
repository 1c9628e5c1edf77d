package com.hp.ifc.util.marshal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.hp.ifc.types.AppOID;

/**
 * The attributes a query returns: entries of an attribute and, for a relation, the selection of
 * the related item's attributes. A recordset has one column per path of getAttribsSet, in order.
 */
public class AppAttributeSelection implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * These lists are parallel: index i holds an attribute and its sub-selection, which is null
     * for a plain attribute.
     */
    private ArrayList<AppOID> attributes;
    private ArrayList<AppAttributeSelection> subSelections;

    public AppAttributeSelection() {
        this(10, 10);
    }

    /** An empty selection sized for initialCapacity entries (the increment is a sizing hint only). */
    public AppAttributeSelection(int initialCapacity, int capacityIncrement) {
        attributes = new ArrayList<AppOID>(initialCapacity);
        subSelections = new ArrayList<AppAttributeSelection>(initialCapacity);
    }

    public AppAttributeSelection(long attribute) {
        this();
        putValue(attribute);
    }

    public AppAttributeSelection(AppOID attribute) {
        this();
        putValue(attribute);
    }

    public AppAttributeSelection(long attribute, AppAttributeSelection subSelection) {
        this();
        putValue(attribute, subSelection);
    }

    public AppAttributeSelection(AppOID attribute, AppAttributeSelection subSelection) {
        this();
        putValue(attribute, subSelection);
    }

    public void putValue(long attribute) {
        putValue(new AppOID(attribute), null);
    }

    public void putValue(AppOID attribute) {
        putValue(attribute, null);
    }

    public void putValue(long attribute, AppAttributeSelection subSelection) {
        putValue(new AppOID(attribute), subSelection);
    }

    /** Appends an entry, even if the attribute is selected already (see condense). */
    public void putValue(AppOID attribute, AppAttributeSelection subSelection) {
        attributes.add(attribute);
        subSelections.add(subSelection);
    }

    /** Appends a path: its first attribute with a sub-selection holding the rest. */
    public void putValue(AppOID[] path) {
        // For example, [a, b, c] becomes entry a with sub-selection {b with {c}}. An empty path
        // throws.
        putValue(path[0], path.length > 1 ? pathSelection(path, 1) : null);
    }

    private static AppAttributeSelection pathSelection(AppOID[] path, int from) {
        AppAttributeSelection sel = new AppAttributeSelection();
        sel.putValue(Arrays.copyOfRange(path, from, path.length));
        return sel;
    }

    /** Adds the attribute unless it is selected already or null (an entity type without that role). */
    public void putValueIfNotExists(AppOID attribute) {
        if (attribute != null && indexOf(attribute) < 0)
            putValue(attribute, null);
    }

    /** Adds the entry unless the attribute is selected already; an existing entry is kept as it is. */
    public void putValueIfNotExists(AppOID attribute, AppAttributeSelection subSelection) {
        if (indexOf(attribute) < 0)
            putValue(attribute, subSelection);
    }

    /** Adds what the selection lacks of the path. */
    public void putValueIfNotExists(AppOID[] path) {
        int i = -1;
        // A match must be of the same kind: a plain entry for a one-element path, a relation entry
        // for a longer one.
        for (int k = 0; k < attributes.size() && i < 0; k++)
            if (path[0].equals(attributes.get(k)) && isLeaf(subSelections.get(k)) == (path.length == 1))
                i = k;
        if (i < 0) {
            putValue(path);
        } else if (path.length > 1) {
            if (subSelections.get(i) == null)
                subSelections.set(i, new AppAttributeSelection());
            // The rest of the path is added inside the matching relation entry.
            subSelections.get(i).putValueIfNotExists(Arrays.copyOfRange(path, 1, path.length));
        }
    }

    /** Number of entries. */
    public int getSize() {
        return attributes.size();
    }

    /** Number of paths (recordset columns). */
    public int getTotalSize() {
        // This counts columns, not entries. For example, {a, b with {c, d}} has 2 entries and 3
        // columns.
        return getAttribsSet().length;
    }

    public AppOID getAttributeId(int index) {
        return attributes.get(index);
    }

    public AppAttributeSelection getSubSelection(int index) {
        return subSelections.get(index);
    }

    public void delete(int index) {
        attributes.remove(index);
        subSelections.remove(index);
    }

    /** Index of the first entry of the attribute, or -1. */
    public int indexOf(AppOID attribute) {
        // Plain and relation entries match alike. Only the first of repeated entries is found.
        return attributes.indexOf(attribute);
    }

    /** Column of the path (index in getAttribsSet), or -1. */
    public int indexOf(AppOID[] path) {
        AppOID[][] set = getAttribsSet();
        // getAttribsSet rebuilds every path on each call.
        for (int i = 0; i < set.length; i++)
            if (Arrays.equals(set[i], path))
                return i;
        return -1;
    }

    /** Column of the first path starting with the attribute, or -1. */
    public int getPlace(AppOID attribute) {
        AppOID[][] set = getAttribsSet();
        for (int i = 0; i < set.length; i++)
            if (set[i][0].equals(attribute))
                return i;
        return -1;
    }

    /** The selected paths, one per recordset column: an entry without (or with an empty) sub-selection is a path of its own. */
    public AppOID[][] getAttribsSet() {
        List<AppOID[]> paths = new ArrayList<AppOID[]>();
        for (int i = 0; i < attributes.size(); i++) {
            AppAttributeSelection sub = subSelections.get(i);
            // An empty sub-selection counts as a plain attribute, so the entry still gives one
            // column.
            if (sub == null || sub.getSize() == 0) {
                paths.add(new AppOID[] { attributes.get(i) });
            } else {
                // Sub-paths follow depth first with this entry's attribute in front, keeping entry
                // order.
                for (AppOID[] subPath : sub.getAttribsSet()) {
                    AppOID[] path = new AppOID[subPath.length + 1];
                    path[0] = attributes.get(i);
                    System.arraycopy(subPath, 0, path, 1, subPath.length);
                    paths.add(path);
                }
            }
        }
        return paths.toArray(new AppOID[paths.size()][]);
    }

    /** The first attribute of each path of getAttribsSet (one per recordset column). */
    public AppOID[] getAttributesArray() {
        AppOID[][] set = getAttribsSet();
        AppOID[] result = new AppOID[set.length];
        for (int i = 0; i < set.length; i++)
            result[i] = set[i][0];
        return result;
    }

    /** Appends the entries of another selection to this one, which it returns. */
    public AppAttributeSelection merge(AppAttributeSelection selection) {
        // Sub-selections are cloned so later changes to the other selection do not reach this one.
        // The attribute OIDs are shared.
        for (int i = 0; i < selection.getSize(); i++) {
            AppAttributeSelection sub = selection.getSubSelection(i);
            putValue(selection.getAttributeId(i), sub == null ? null : sub.clone());
        }
        return this;
    }

    /**
     * A copy with one entry per attribute, or two when it is selected both itself and through a
     * sub-selection: the sub-selections of repeated entries merged and condensed, the paths in order.
     */
    public AppAttributeSelection condense() {
        AppAttributeSelection result = new AppAttributeSelection(attributes.size(), 10);
        for (int i = 0; i < attributes.size(); i++) {
            AppAttributeSelection sub = subSelections.get(i);
            int j = -1;
            // A repeat merges only with an entry of the same kind, so an attribute that is both
            // plain and related keeps two entries.
            for (int k = 0; k < result.getSize() && j < 0; k++)
                if (result.attributes.get(k).equals(attributes.get(i)) && isLeaf(result.subSelections.get(k)) == isLeaf(sub))
                    j = k;
            if (j < 0) {
                result.putValue(attributes.get(i), sub == null ? null : sub.clone());
            } else if (sub != null) {
                AppAttributeSelection existing = result.getSubSelection(j);
                // existing belongs to result and is already a clone, so merging into it leaves
                // this selection unchanged.
                result.subSelections.set(j, existing == null ? sub.clone() : existing.merge(sub));
            }
        }
        // Merged sub-selections are condensed afterwards. For example, {b{c}, b{c}} merges to b{c,
        // c}, which condenses to b{c}.
        for (int i = 0; i < result.getSize(); i++)
            if (result.getSubSelection(i) != null)
                result.subSelections.set(i, result.getSubSelection(i).condense());
        return result;
    }

    private static boolean isLeaf(AppAttributeSelection sub) {
        return sub == null || sub.getSize() == 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public AppAttributeSelection clone() {
        try {
            AppAttributeSelection sel = (AppAttributeSelection) super.clone();
            // The attribute list is copied shallowly, sharing the OIDs. Sub-selections are cloned
            // deeply.
            sel.attributes = (ArrayList<AppOID>) attributes.clone();
            sel.subSelections = new ArrayList<AppAttributeSelection>(subSelections.size());
            for (AppAttributeSelection sub : subSelections)
                sel.subSelections.add(sub == null ? null : sub.clone());
            return sel;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
