package com.hp.ifc.util;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Objects;

/** An ordered list of items; array items compare by content. Also serves as a FIFO queue. */
public class AppList implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<Object> items;

    public AppList() {
        items = new ArrayList<Object>();
    }

    public AppList(int capacity) {
        items = new ArrayList<Object>(capacity);
    }

    public AppList(Object[] initial) {
        items = new ArrayList<Object>(initial == null ? 0 : initial.length);
        if (initial != null) {
            Collections.addAll(items, initial);
        }
    }

    public int getSize() {
        return items.size();
    }

    public Object getItem(int index) {
        return items.get(index);
    }

    public void addItem(Object item) {
        items.add(item);
    }

    public void addItems(AppList other) {
        items.addAll(other.items);
    }

    public boolean containsItem(Object item) {
        for (Object o : items) {
            // deepEquals compares arrays by content, so an equal int[] or Object[] counts as
            // contained. A null item matches null.
            if (Objects.deepEquals(o, item)) {
                return true;
            }
        }
        return false;
    }

    public void removeAllItems() {
        items.clear();
    }

    public void enqueueItem(Object item) {
        items.add(item);
    }

    /** Takes the oldest item off the list, or null when it is empty. */
    public Object dequeueItem() {
        // Removing index 0 shifts every remaining item, so each dequeue is linear in the size.
        return items.isEmpty() ? null : items.remove(0);
    }

    public Enumeration getItemEnumerator() {
        // The enumeration runs over a copy, so the list may change while it is in use.
        return Collections.enumeration(new ArrayList<Object>(items));
    }

    /** The items as an array whose component type is the given class. */
    public Object[] getAllItems(Class<?> type) {
        // An item not assignable to type throws ArrayStoreException.
        return items.toArray((Object[]) Array.newInstance(type, items.size()));
    }
}
