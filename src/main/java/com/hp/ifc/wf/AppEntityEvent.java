package com.hp.ifc.wf;

import com.hp.ifc.types.AppOID;

/**
 * What happened to an entity. Reasons: 1 value changed, 2 saved (progress 0 before, 100 after),
 * 3 reload all, 4 changes cancelled, 5/6 enabled/disabled, 7/8 required/optional, 9/10 read-only
 * on/off, 11 list available, 14 activate list.
 */
public class AppEntityEvent {

    public final int reason;

    public final AppOID[] attribute;

    public final Object argument;

    /**
     * This is the only field that is not final, so a sender can move it after the event is built.
     */
    public int progress;

    public AppEntityEvent(int reason, AppOID[] attribute, Object argument) {
        this.reason = reason;
        this.attribute = attribute;
        this.argument = argument;
    }

    public AppEntityEvent(int reason, AppOID attribute, Object argument) {
        // A null attribute gives an empty array, not one holding null, so readers never meet a
        // null element built here.
        this(reason, attribute == null ? new AppOID[0] : new AppOID[] { attribute }, argument);
    }
}
