package com.hp.ifc.types;

/** A point in time, shown in local time; a date alone is read as its midnight. */
public class AppDateTime extends AppAbstractDate {

    private static final long serialVersionUID = 1L;

    public AppDateTime() {
        // DATE_SHORT last lets a date alone be entered; it is read as local midnight.
        super(new int[] {DATETIME_SHORT, DATETIME_LONG, DATE_SHORT}, true);
    }

    public int getSystemType() {
        return 372965389;
    }
}
