/*
 * Text type allowing up to 4000 characters.
 */
package com.hp.ifc.types;

/** Text up to 4000 characters. */
public class AppLongText extends AppText {

    private static final long serialVersionUID = 1L;

    public AppLongText() {
        super(372965382, 4000);
    }
}
