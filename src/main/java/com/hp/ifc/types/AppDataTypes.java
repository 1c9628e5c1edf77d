/*
 * Caches one instance per data type class, created on first request through the class's
 * no-argument constructor; AppOID is built from 0 instead.
 */
package com.hp.ifc.types;

import java.util.concurrent.ConcurrentHashMap;

/** The shared instance of each data type class. */
public final class AppDataTypes {

    private static final ConcurrentHashMap<Class<?>, Object> types = new ConcurrentHashMap<Class<?>, Object>();

    private AppDataTypes() {
    }

    public static <T> T get(Class<T> type) {
        // computeIfAbsent creates each instance at most once, even with concurrent callers; a
        // failed creation is not cached, so a later call tries again.
        return type.cast(types.computeIfAbsent(type, AppDataTypes::create));
    }

    private static Object create(Class<?> type) {
        if (type == AppOID.class) {
            return new AppOID(0L);
        }
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("not a data type: " + type.getName(), e);
        }
    }
}
