package com.hp.ifc.ui.fld;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import com.hp.ifc.ui.cqf.CustomQuickFind;

/**
 * The custom quick finds that lookup fields offer in their context menu, kept per attribute
 * of the field; a customization (cartridge) adds its own.
 */
public final class CustomQuickFindHook {

    private static final CustomQuickFindHook MANAGER = new CustomQuickFindHook();

    private final Map<Long, Vector<CustomQuickFind>> finds = new HashMap<Long, Vector<CustomQuickFind>>();

    private CustomQuickFindHook() {
    }

    public static CustomQuickFindHook getCustomQuickFindManager() {
        return MANAGER;
    }

    /** The quick finds of the field of the attribute, in the order added. */
    public synchronized Vector<CustomQuickFind> getCustomQuickFinds(long attributeId) {
        Vector<CustomQuickFind> v = finds.get(attributeId);
        // Returns a copy that callers may iterate or change without holding this lock. An unknown
        // attribute gives an empty vector.
        return v == null ? new Vector<CustomQuickFind>() : new Vector<CustomQuickFind>(v);
    }

    public synchronized void addCustomQuickFind(long attributeId, CustomQuickFind find) {
        Vector<CustomQuickFind> v = finds.get(attributeId);
        // The first find for an attribute creates its list. Duplicates are not checked and are
        // kept twice.
        if (v == null)
            finds.put(attributeId, v = new Vector<CustomQuickFind>());
        v.add(find);
    }
}
