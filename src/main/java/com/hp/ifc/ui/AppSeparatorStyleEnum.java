/*
 * Integer constants for two separator styles; valid accepts only 1 and 2.
 */
package com.hp.ifc.ui;

public class AppSeparatorStyleEnum {
    public static final int ssInset = 1;
    public static final int ssTitleBar = 2;

    public static final String REVISION = "$Revision: 1 $";

    public static boolean valid(int value) {
        if (value >= ssInset && value <= ssTitleBar) return true;
        return false;
    }
}
