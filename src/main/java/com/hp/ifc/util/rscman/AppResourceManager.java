/*
 * Keeps one preferences store per absolute file path. get returns the shared instance for a path,
 * creating it on first request; its constructor loads the serialized Hashtable from the file, or
 * starts empty when the file is absent or unreadable. setProperty marks the store as changed, and
 * save writes the whole table and clears that mark. A shutdown hook registered when the class
 * loads saves every store still marked as changed. Each store's methods synchronize on the
 * instance, while the registry is guarded by the class lock.
 */
package com.hp.ifc.util.rscman;

import com.hp.ifc.util.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * A preferences file (e.g. USER.dat in the user folder): named values of any serializable type,
 * read from the file on first use and written back by save(); changes not yet saved are written
 * when the program ends.
 */
public class AppResourceManager {

    /**
     * The registry is keyed by absolute path. It is only touched under the class lock, in get and
     * saveChanged.
     */
    private static final Map<String, AppResourceManager> managers = new HashMap<String, AppResourceManager>();

    static {
        // Runs once, when the class is initialized, so there is a single hook for all stores.
        Runtime.getRuntime().addShutdownHook(new Thread(AppResourceManager::saveChanged, "save preferences"));
    }

    private final File file;
    private final Hashtable<String, Object> properties;
    private boolean changed;

    private AppResourceManager(File file) {
        this.file = file;
        this.properties = load(file);
    }

    /** The preferences kept in the given file, one shared instance per file. */
    public static synchronized AppResourceManager get(String filename) {
        // Resolving to an absolute path lets a relative name and its full path share one instance.
        String key = new File(filename).getAbsolutePath();
        return managers.computeIfAbsent(key, k -> new AppResourceManager(new File(k)));
    }

    public synchronized Object getProperty(String name) {
        return properties.get(name);
    }

    public synchronized Object getProperty(String name, Object defaultValue) {
        Object value = properties.get(name);
        return value != null ? value : defaultValue;
    }

    public synchronized int getProperty(String name, int defaultValue) {
        Object value = properties.get(name);
        // A stored Long is narrowed by intValue. A value that is not a Number, such as a String,
        // yields the default.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public synchronized boolean getProperty(String name, boolean defaultValue) {
        Object value = properties.get(name);
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : defaultValue;
    }

    /** Sets a value; null removes it. */
    public synchronized void setProperty(String name, Object value) {
        if (value == null) {
            properties.remove(name);
        } else {
            properties.put(name, value);
        }
        // The store is marked as changed even when removing a name that was not present.
        changed = true;
    }

    /** Writes the values to the file. */
    public synchronized void save() {
        try {
            File dir = file.getParentFile();
            if (dir != null) {
                // The result of mkdirs is not checked. If the folder cannot be made, opening the
                // stream throws an IOException, which is logged below.
                dir.mkdirs();
            }
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(properties);
            }
            // This is reached only after the stream closes without error, so a failed write leaves
            // the store marked as changed for the shutdown hook to try again.
            changed = false;
        } catch (IOException e) {
            AppLog.log("Preferences", e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Hashtable<String, Object> load(File file) {
        if (file.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return (Hashtable<String, Object>) in.readObject();
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                AppLog.log("Preferences", "cannot read " + file + ": " + e);
            }
        }
        return new Hashtable<String, Object>();
    }

    private static void saveChanged() {
        AppResourceManager[] all;
        synchronized (AppResourceManager.class) {
            // The stores are copied under the class lock. Files are then written while holding
            // only each store's own lock.
            all = managers.values().toArray(new AppResourceManager[0]);
        }
        for (AppResourceManager m : all) {
            synchronized (m) {
                if (m.changed) {
                    m.save();
                }
            }
        }
    }
}
