package com.hp.ifc.util;

/** Diagnostic output: traces go to the console in debug builds, errors always reach the log. */
public final class AppDebug {

    private AppDebug() {
    }

    public static void println(Object message) {
        if (AppCompilerDirectives.DEBUG) {
            System.out.println(message);
        }
    }

    /**
     * The console trace appears only in debug builds; the log entry is always written.
     */
    public static void printStackTrace(Throwable t) {
        if (AppCompilerDirectives.DEBUG) {
            t.printStackTrace();
        }
        AppLog.log("Debug", t);
    }

    public static void error(Throwable t) {
        AppLog.log("Error", t);
    }

    /**
     * This writes two entries: the message line, then the exception with its stack trace.
     */
    public static void error(String message, Throwable t) {
        AppLog.log("Error", message);
        AppLog.log("Error", t);
    }
}
