package com.hp.ifc.types;

/** Multi-line text without a practical limit. */
public class AppMemoText extends AppText {

    private static final long serialVersionUID = 1L;

    /**
     * Integer.MAX_VALUE as the limit, so any String length fits.
     */
    public AppMemoText() {
        super(372965379, Integer.MAX_VALUE);
    }
}
