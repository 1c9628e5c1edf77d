package com.hp.ifc.util;

/** An ordering of objects for AppArrays.sort. */
public interface IAppComparator {

    /**
     * Returns negative, zero or positive as a comes before, equals or comes after b.
     */
    int compare(Object a, Object b);
}
