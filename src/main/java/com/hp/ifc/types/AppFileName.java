/*
 * Text type for file paths, limited to 255 characters.
 */
package com.hp.ifc.types;

/** A file path. */
public class AppFileName extends AppText {

    private static final long serialVersionUID = 1L;

    public AppFileName() {
        super(372965384, 255);
    }
}
