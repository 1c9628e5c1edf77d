/*
 * Two orientation codes, 0 and 1; valid() accepts exactly that range.
 */
package com.hp.ifc.ui;

public final class Orientation {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public static boolean valid(int value) {
        return value >= HORIZONTAL && value <= VERTICAL;
    }
}
