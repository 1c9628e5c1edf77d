package com.hp.ifc.rep.views;

/** The categories of a view's settings, each edited by its own customizer. */
public final class AppViewInfoCategoryEnum {

    public static final int FIELDS = 1;
    public static final int GROUPS = 2;
    public static final int SORT = 3;
    public static final int FILTER = 4;
    public static final int FORMAT = 5;
    public static final int OTHER = 6;

    private AppViewInfoCategoryEnum() {
    }

    /**
     * True for 1 through 6; the constants must stay consecutive for this range check to cover them
     * all.
     */
    public static boolean valid(int category) {
        return category >= FIELDS && category <= OTHER;
    }
}
