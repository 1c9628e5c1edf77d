package com.hp.ifc.util;

/** An object that AppArrays.sort can order. */
public interface IAppComparable {

    /**
     * Returns negative, zero or positive, as for Comparable. AppArrays.sort passes other
     * unchecked, so it may be of any type.
     */
    int compareTo(Object other);
}
