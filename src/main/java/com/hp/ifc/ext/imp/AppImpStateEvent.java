package com.hp.ifc.ext.imp;

/**
 * A step of an import: 1 XML file started, 2 stopped, 3 chunk started, further codes as
 * AppImpStateListenerForm2 lists them.
 */
public class AppImpStateEvent {

    /**
     * One of the step codes listed in the class comment.
     */
    public final int event;

    /**
     * The importer's live state, read when the listener gets to it.
     */
    public final AppImpState state;

    public AppImpStateEvent(int event, AppImpState state) {
        this.event = event;
        this.state = state;
    }
}
