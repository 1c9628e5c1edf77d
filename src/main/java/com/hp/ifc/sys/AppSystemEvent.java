package com.hp.ifc.sys;

/** A system event: 1 connecting (text is the message, null when done), 3 clocks to be synchronized. */
public class AppSystemEvent {

    public static final int CONNECTING = 1;

    public static final int SYNCHRONIZE_TIME = 3;

    /**
     * CONNECTING or SYNCHRONIZE_TIME. The fields are final, so one event can go to every listener.
     */
    public final int event;

    public final String text;

    public AppSystemEvent(int event, String text) {
        this.event = event;
        this.text = text;
    }
}
