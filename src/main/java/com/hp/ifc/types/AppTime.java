package com.hp.ifc.types;

/** A time of day, shown in local time. */
public class AppTime extends AppAbstractDate {

    private static final long serialVersionUID = 1L;

    public AppTime() {
        // Short and long time formats, in that order.
        super(new int[] {TIME_SHORT, TIME_LONG}, true);
    }

    public int getSystemType() {
        return 372965390;
    }
}
