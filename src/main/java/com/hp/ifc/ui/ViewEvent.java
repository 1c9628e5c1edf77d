package com.hp.ifc.ui;

import java.util.EventObject;

/** A change of a view: of how it shows its rows, or of its view info. */
public class ViewEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public static final int VIEW_CHANGED = 1;
    public static final int VIEW_INFO_CHANGED = 2;

    private final int type;

    /**
     * The type should be VIEW_CHANGED or VIEW_INFO_CHANGED, but other values are not rejected.
     */
    public ViewEvent(Object source, int type) {
        super(source);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
