package com.hp.ifc.types;

/** A calendar day without time of day or time zone. */
public class AppDate extends AppAbstractDate {

    private static final long serialVersionUID = 1L;

    public AppDate() {
        // UTC, so a date stays the same day in every time zone.
        super(new int[] {DATE_SHORT, DATE_LONG}, false);
    }

    public int getSystemType() {
        return 372965388;
    }
}
