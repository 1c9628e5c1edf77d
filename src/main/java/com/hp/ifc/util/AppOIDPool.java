package com.hp.ifc.util;

import com.hp.ifc.types.AppOID;

import java.util.concurrent.ConcurrentHashMap;

/** Shared AppOID instances for the well-known ids the code names. */
public final class AppOIDPool {

    private static final ConcurrentHashMap<Long, AppOID> pool = new ConcurrentHashMap<Long, AppOID>();

    private AppOIDPool() {
    }

    public static AppOID getOID(long value) {
        // computeIfAbsent keeps one instance per value, even when first calls run concurrently.
        return pool.computeIfAbsent(value, AppOID::new);
    }
}
