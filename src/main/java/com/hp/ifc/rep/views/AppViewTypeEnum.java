package com.hp.ifc.rep.views;

/** The view types. */
public final class AppViewTypeEnum {

    public static final int TABLE = 1;
    public static final int TREE = 2;
    public static final int CARD = 3;
    public static final int CHART = 4;
    public static final int PROJECT = 5;
    public static final int GANTT = 6;
    public static final int EXPLORER = 7;
    /** The views the system builds itself (admin console lists and panels). */
    public static final int SYSTEM = 8;
    /** Table views of the self-service portal. */
    public static final int PORTAL = 9;

    /**
     * Indexed by type value. Index 0 fills the gap because types start at 1. A new type needs its
     * name added at its own index.
     */
    private static final String[] NAMES = { "", "Table", "Tree", "Card", "Chart", "Project", "Gantt", "Explorer",
            "System", "Portal" };

    private AppViewTypeEnum() {
    }

    /** The types a user may define views of. */
    public static int[] getAllTypes() {
        // EXPLORER, SYSTEM and PORTAL are left out.
        return new int[] { TABLE, TREE, CARD, CHART, PROJECT, GANTT };
    }

    public static String toString(int type) {
        // A number outside the table, such as 0 or 12, comes back as its digits, "12".
        return type > 0 && type < NAMES.length ? NAMES[type] : String.valueOf(type);
    }
}
