/*
 * Integer constants for selection styles; valid accepts exactly 1 to 3, with ssAll as the upper
 * bound.
 */
package com.hp.ifc.ui;

public class AppSelectionStyleEnum {
    public static final int ssActive = 1;
    public static final int ssSelected = 2;

    public static final int ssAll = 3;

    public static final String REVISION = "$Revision: 1 $";

    public static boolean valid(int value) {
        if (value >= ssActive && value <= ssAll) return true;
        return false;
    }
}
