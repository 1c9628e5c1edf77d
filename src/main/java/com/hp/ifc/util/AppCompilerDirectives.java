package com.hp.ifc.util;

/** Build switches for diagnostics and designer modes; all off in the shipped client. */
public final class AppCompilerDirectives {

    /**
     * These are compile-time constants, inlined into the classes that read them, so those classes
     * must be recompiled after a change.
     */
    public static final boolean DEBUG = false;
    public static final boolean UIDEBUG = false;
    public static final boolean FIELDDEBUG = false;
    public static final boolean TIMEDEBUG = false;
    public static final boolean MEMDEBUG = false;
    public static final boolean CACHEDEBUG = false;
    public static final boolean SHOWIDINGRID = false;
    public static final boolean APPDESIGNER = false;
    public static final boolean KERNELDESIGNER = false;

    private AppCompilerDirectives() {
    }
}
