package com.hp.ifc.util;

import java.util.Arrays;

/** Stable sorting of object arrays in place. */
public final class AppArrays {

    private AppArrays() {
    }

    /** Sorts items that are IAppComparable (or else Comparable). */
    @SuppressWarnings("unchecked")
    public static void sort(Object[] items) {
        // Arrays.sort on objects is stable, so equal items keep their order. An item that is
        // neither IAppComparable nor Comparable throws ClassCastException.
        Arrays.sort(items, (a, b) -> a instanceof IAppComparable
                ? ((IAppComparable) a).compareTo(b)
                : ((Comparable<Object>) a).compareTo(b));
    }

    public static void sort(Object[] items, IAppComparator comparator) {
        Arrays.sort(items, comparator::compare);
    }
}
