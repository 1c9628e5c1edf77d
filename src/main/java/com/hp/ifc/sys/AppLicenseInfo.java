package com.hp.ifc.sys;

import com.hp.ifc.wf.AppSession;

/** What the valid licences stored on the server allow; the server decides which are valid. */
public class AppLicenseInfo {

    private final int namedUsers;

    private final int concurrentUsers;

    private final int modules;

    public AppLicenseInfo(AppSession session) {
        // Read once here, so later licence changes need a new instance. The reply holds named
        // users, concurrent users and the module mask, in that order.
        int[] info = session.getServer().getLicenseInfo(session.getID());
        namedUsers = info[0];
        concurrentUsers = info[1];
        modules = info[2];
    }

    public int getNumberOfNamedUsers() {
        return namedUsers;
    }

    public int getNumberOfConcurrentUsers() {
        return concurrentUsers;
    }

    /** A mask of AppModuleEnum bits. */
    public int getModules() {
        return modules;
    }
}
