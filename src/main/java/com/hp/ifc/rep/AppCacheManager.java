package com.hp.ifc.rep;

import com.hp.ifc.types.AppOID;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps which cached metadata is still fresh, by the OID of the entity type it is read from.
 * A cache reads its data again when isFresh says no, then calls setAsFresh.
 */
public final class AppCacheManager
{
    /**
     * An OID absent from the set counts as unfresh, so every cache reads its data the first time
     * it asks.
     */
    private static final Set<Long> fresh = new HashSet<Long>();

    private AppCacheManager()
    {
    }

    public static synchronized boolean isFresh(long entityOID)
    {
        return fresh.contains(entityOID);
    }

    public static synchronized void setAsFresh(long entityOID)
    {
        fresh.add(entityOID);
    }

    public static synchronized void setAsUnFresh(long entityOID)
    {
        fresh.remove(entityOID);
    }

    /**
     * Takes no lock of its own; the long overload holds the class lock. A null entityOID throws
     * NullPointerException.
     */
    public static void setAsUnFresh(AppOID entityOID)
    {
        setAsUnFresh(entityOID.longValue());
    }

    /** Marks every cache unfresh. */
    public static synchronized void purgeCache()
    {
        fresh.clear();
    }
}
