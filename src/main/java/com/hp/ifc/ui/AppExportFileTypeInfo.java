package com.hp.ifc.ui;

import java.io.Serializable;

/** How an export file is written: delimiters, text qualifier, header row and extension. */
public class AppExportFileTypeInfo implements Serializable {

    /**
     * The id is fixed, so serialized file types stay readable as long as the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    public final String name;
    public final String fieldDelim;
    public final String rowDelim;
    /** Put around text values; null for none. */
    public final String textQualifier;
    public final boolean includeHeaders;
    public final String extension;

    /**
     * All fields are final, and nothing is checked; values are kept as given.
     */
    public AppExportFileTypeInfo(String name, String fieldDelim, String rowDelim, String textQualifier,
            boolean includeHeaders, String extension) {
        this.name = name;
        this.fieldDelim = fieldDelim;
        this.rowDelim = rowDelim;
        this.textQualifier = textQualifier;
        this.includeHeaders = includeHeaders;
        this.extension = extension;
    }

    public String toString() {
        // The text shown for a file type is its name.
        return name;
    }
}
