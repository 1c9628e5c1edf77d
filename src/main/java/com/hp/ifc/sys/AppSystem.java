/*
 * Builds the folder paths of the installation and the user from the settings and the JVM
 * properties, each ending in the file separator so callers can append file names directly. The
 * system, images, stylesheet and locale folders all sit under the root folder. It also builds the
 * banner from the application version info. It keeps one process-wide list of system listeners,
 * and connecting sends a CONNECTING event to them synchronously on the caller's thread.
 */
package com.hp.ifc.sys;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

import com.hp.ifc.rep.AppSettings;

/** Folders of the installation and the user, the banner, and system-wide events. */
public class AppSystem {

    public static final String FILE_SEPARATOR = File.separator;

    /**
     * Copy-on-write, so fire can iterate while listeners add or remove themselves during a
     * callback; addIfAbsent keeps each listener only once.
     */
    private static final CopyOnWriteArrayList<IAppSystemListener> listeners = new CopyOnWriteArrayList<IAppSystemListener>();

    public static String getRootFolder() {
        return AppSettings.getRootFolder();
    }

    public static String getSystemFolder() {
        return getRootFolder() + "system" + FILE_SEPARATOR;
    }

    /** The user's data folder, created when missing. */
    public static String getUserFolder() {
        String folder = AppSettings.getUserFolder();
        // mkdirs also creates missing parent folders; its result is ignored, so the path is
        // returned even if the folder could not be created.
        new File(folder).mkdirs();
        return folder;
    }

    public static String getTempFolder() {
        String tmp = System.getProperty("java.io.tmpdir");
        // java.io.tmpdir may or may not end with the separator, so one is added only when it is
        // missing.
        return tmp.endsWith(FILE_SEPARATOR) ? tmp : tmp + FILE_SEPARATOR;
    }

    public static String getImagesFolder() {
        return getSystemFolder() + "images" + FILE_SEPARATOR;
    }

    public static String getStyleSheetFolder() {
        return getSystemFolder() + "stylesheets" + FILE_SEPARATOR;
    }

    public static String getLocaleFolder(int lcid) {
        // Example: lcid 1033 gives <root>system/locale/1033/, with the platform's separator.
        return getSystemFolder() + "locale" + FILE_SEPARATOR + lcid + FILE_SEPARATOR;
    }

    public static AppVersionInfo getVersionInfo() {
        return AppVersionInfo.getApplicationVersion();
    }

    public static String getBanner() {
        AppVersionInfo v = getVersionInfo();
        return v.getProductName() + " " + v.getVersion() + " (Java " + System.getProperty("java.version") + ")";
    }

    public static void addListener(IAppSystemListener listener) {
        listeners.addIfAbsent(listener);
    }

    public static void removeListener(IAppSystemListener listener) {
        listeners.remove(listener);
    }

    /** Tells the listeners what the connection is doing; null when it is done. */
    public static void connecting(String message) {
        fire(new AppSystemEvent(AppSystemEvent.CONNECTING, message));
    }

    static void fire(AppSystemEvent event) {
        // Listeners run in registration order on the caller's thread; an exception thrown by one
        // stops the rest from being called.
        for (IAppSystemListener l : listeners)
            l.systemEvent(event);
    }
}
