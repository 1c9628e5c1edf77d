package com.hp.ifc.types;

/** The name of an icon image. */
public class AppImageName extends AppText {

    private static final long serialVersionUID = 1L;

    public AppImageName() {
        super(372965384, 255);
    }
}
