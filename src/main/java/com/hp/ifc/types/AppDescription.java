package com.hp.ifc.types;

/** A description text up to 4000 characters. */
public class AppDescription extends AppText {

    private static final long serialVersionUID = 1L;

    public AppDescription() {
        // The system type, and 4000 as the maximum length.
        super(372965382, 4000);
    }
}
