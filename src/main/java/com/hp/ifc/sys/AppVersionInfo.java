/*
 * Holds a product name, acronym and version as immutable values. The application's own info is a
 * single static instance returned by the static getters, and toString joins name and version with
 * a space.
 */
package com.hp.ifc.sys;

import java.io.Serializable;

/** Name and version of the application or of a cartridge. */
public class AppVersionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The instance that getApplicationVersion hands out and getApplAcronym reads; AppSystem builds
     * its banner from it.
     */
    private static final AppVersionInfo APPLICATION = new AppVersionInfo("Service Management Client", "SMC", "1.0.0");

    private final String productName;

    private final String acronym;

    private final String version;

    public AppVersionInfo(String productName, String acronym, String version) {
        this.productName = productName;
        this.acronym = acronym;
        this.version = version;
    }

    public static AppVersionInfo getApplicationVersion() {
        return APPLICATION;
    }

    /** The short name, also the name of the application icon. */
    public static String getApplAcronym() {
        return APPLICATION.acronym;
    }

    public String getProductName() {
        return productName;
    }

    public String getVersion() {
        return version;
    }

    public String toString() {
        return productName + " " + version;
    }
}
