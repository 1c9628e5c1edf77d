/*
 * Two int mode codes, edit and search, with a range check.
 */
package com.hp.ifc.ui;

public final class AppMultiModeEnum {
    public static final int mmEdit = 0;
    public static final int mmSearch = 1;

    public static boolean valid(int value) {
        return value >= mmEdit && value <= mmSearch;
    }
}
