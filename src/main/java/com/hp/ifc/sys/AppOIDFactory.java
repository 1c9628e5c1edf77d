package com.hp.ifc.sys;

import com.hp.ifc.bus.ps.IAppServerSession;
import com.hp.ifc.types.AppOID;

/** New object ids, handed out by the server. */
public class AppOIDFactory {

    public static AppOID create() {
        // Each call opens its own connection and always closes it, even when createOID throws.
        IAppServerSession server = (IAppServerSession) AppORB.proxyOf(IAppServerSession.class);
        try {
            return server.createOID();
        } finally {
            AppORB.disconnect(server);
        }
    }
}
