package com.hp.ifc.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** File name and file copy helpers. */
public class AppFile {

    public static final String separator = File.separator;

    /** The path with a trailing separator. */
    public static String addSeparator(String path) {
        // Either separator counts as trailing, so a path ending in "/" gets no second one. For
        // example, "dir" becomes "dir/" on Unix.
        return path.endsWith(separator) || path.endsWith("/") ? path : path + separator;
    }

    /** The last part of a path: the file name without its folder. */
    public static String getName(String path) {
        // Both separators are checked on every platform. With neither present, i + 1 is 0 and the
        // whole string is returned; "C:\a\b.txt" gives "b.txt".
        int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(i + 1);
    }

    public static void createDirectories(String path) throws IOException {
        // Parent folders are created as needed, and an existing folder is not an error.
        Files.createDirectories(Paths.get(path));
    }

    /** Copies source to target, replacing target if it exists. */
    public static void copyOver(String source, String target) throws IOException {
        Files.copy(Paths.get(source), Paths.get(target), StandardCopyOption.REPLACE_EXISTING);
    }
}
