/*
 * Null-aware equality: two nulls are equal, and null never equals a non-null value.
 */
package com.hp.ifc.ui;

public final class Utils {

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
