package com.hp.ifc.rep.actions;

import com.hp.ifc.types.AppOID;

import java.io.Serializable;

/** A condition of an overview: the items shown have at toAttribute the item's value at fromAttribute. */
public class AppOverviewConditionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The arrays are kept and returned as given, so neither the caller nor the readers may change
     * them.
     */
    private final AppOID[] fromAttribute;
    private final AppOID[] toAttribute;

    public AppOverviewConditionInfo(AppOID[] fromAttribute, AppOID[] toAttribute) {
        this.fromAttribute = fromAttribute;
        this.toAttribute = toAttribute;
    }

    /** The path, from the item the action runs for, to the value. */
    public AppOID[] getFromAttribute() {
        return fromAttribute;
    }

    /** The path, from the items shown, that must hold the value. */
    AppOID[] getToAttribute() {
        return toAttribute;
    }
}
