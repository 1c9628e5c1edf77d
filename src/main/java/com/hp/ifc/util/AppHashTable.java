package com.hp.ifc.util;

import java.lang.reflect.Array;
import java.util.Hashtable;

/** A synchronized map with its keys and values as arrays. */
public class AppHashTable extends Hashtable<Object, Object> {

    private static final long serialVersionUID = 1L;

    public AppHashTable() {
        super();
    }

    public AppHashTable(int capacity) {
        super(capacity);
    }

    public synchronized Object[] getKeyList() {
        return keySet().toArray();
    }

    /** The values as an array whose component type is the given class. */
    public synchronized Object[] getValueList(Class<?> type) {
        // The array has exactly size() slots of the given type. A value not assignable to that
        // type throws ArrayStoreException.
        return values().toArray((Object[]) Array.newInstance(type, size()));
    }
}
