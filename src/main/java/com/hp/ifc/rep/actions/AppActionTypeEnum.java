package com.hp.ifc.rep.actions;

/** The action types. */
public final class AppActionTypeEnum {

    /** Shows the items related to the item in a view (AppOverviewActionInfo). */
    public static final int OVERVIEW = 1;
    /** Starts an application with the item's values (AppSmartLinkActionInfo). */
    public static final int SMART_LINK = 2;
    /** Runs a command of the program. */
    public static final int COMMAND = 5;

    private AppActionTypeEnum() {
    }

    /**
     * Unknown types print as their number, e.g. 3 gives "3".
     */
    public static String toString(int type) {
        switch (type) {
        case OVERVIEW:
            return "Overview";
        case SMART_LINK:
            return "Smart link";
        case COMMAND:
            return "Command";
        default:
            return String.valueOf(type);
        }
    }
}
