/*
 * Appends time-stamped, categorized lines to client.log in AppSystem's user folder, opening the
 * file lazily and keeping one shared writer for the process. Every write goes through entry, which
 * falls back to standard error when the file can't be opened. All writes run under the class lock,
 * so a line and its stack trace stay together across threads.
 */
package com.hp.ifc.util;

import com.hp.ifc.sys.AppSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The client's log file, client.log in the user folder; entries are appended with a time stamp. */
public final class AppLog {

    private static final String LOG_FILE_NAME = "client.log";

    private static PrintWriter writer;
    private static String logfile;

    private AppLog() {
    }

    public static synchronized String getLogfile() {
        // The path is built once and cached, so a later change of the user folder does not move
        // the log.
        if (logfile == null) {
            logfile = new File(AppSystem.getUserFolder(), LOG_FILE_NAME).getPath();
        }
        return logfile;
    }

    public static void log(Throwable t) {
        log("Exception", t);
    }

    public static synchronized void log(String category, Throwable t) {
        // A null Throwable is logged as the text "null" without a stack trace.
        PrintWriter w = entry(category, String.valueOf(t));
        if (w != null && t != null) {
            t.printStackTrace(w);
        }
    }

    public static synchronized void log(String category, String message) {
        entry(category, message);
    }

    public static void error(String message) {
        log("Error", message);
    }

    public static synchronized void flush() {
        if (writer != null) {
            writer.flush();
        }
    }

    private static PrintWriter entry(String category, String message) {
        PrintWriter w = open();
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())
                + " [" + category + "] " + message;
        if (w == null) {
            // Only this line reaches standard error; the caller gets null and skips the stack
            // trace.
            System.err.println(line);
            return null;
        }
        w.println(line);
        return w;
    }

    private static PrintWriter open() {
        // A failed open leaves writer null, so each later entry tries to open the file again.
        if (writer == null) {
            try {
                File file = new File(getLogfile());
                File dir = file.getAbsoluteFile().getParentFile();
                if (dir != null) {
                    // If the folder can't be created, the FileOutputStream below throws and the
                    // entry falls back to standard error.
                    dir.mkdirs();
                }
                // The file is opened in append mode and the writer flushes on each println, so
                // entries survive a crash without calling flush.
                writer = new PrintWriter(new OutputStreamWriter(
                        new FileOutputStream(file, true), StandardCharsets.UTF_8), true);
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }
        return writer;
    }
}
