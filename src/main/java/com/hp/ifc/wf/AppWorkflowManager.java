package com.hp.ifc.wf;

import com.hp.ifc.bus.ps.IAppServerSession;
import com.hp.ifc.net.AppConnectException;
import com.hp.ifc.net.mq.AppMessageQueueReader;
import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.sys.AppORB;
import com.hp.ifc.sys.AppSystem;

/** Begins sessions on the server of an account. */
public class AppWorkflowManager {

    /**
     * Replaced by every begin; the previous session is not ended.
     */
    private static AppSession currentSession;

    /** The session begun last, or null. */
    public static AppSession getCurrentSession() {
        return currentSession;
    }

    /**
     * Points the ORB at the account's server and checks that it answers; a logon dialog is needed
     * unless the account holds its password.
     */
    public static boolean explicitLoginNeeded(AppApplAccount account) {
        // The status text stays until begin clears it after logon.
        AppSystem.connecting("Connecting to " + account.getApplServer());
        AppORB.setDefaultServerAddress(account.getApplServer());
        IAppServerSession server = (IAppServerSession) AppORB.proxyOf(IAppServerSession.class);
        try {
            // A failed ping propagates out of this method; the proxy is disconnected either way.
            server.ping();
        } finally {
            AppORB.disconnect(server);
        }
        return account.getApplPassword() == null;
    }

    public static AppSession begin(boolean connectToServer, AppApplAccount account, int callbackPort) {
        return begin(connectToServer, account, callbackPort, null, null);
    }

    /** Logs on with the account's name and password, handing over a licence key when one is given. */
    public static AppSession begin(boolean connectToServer, AppApplAccount account, int callbackPort,
            String license, String annotation) {
        // Set again here, since begin can be called without explicitLoginNeeded.
        AppORB.setDefaultServerAddress(account.getApplServer());
        IAppServerSession server = (IAppServerSession) AppORB.proxyOf(IAppServerSession.class);
        long id;
        try {
            id = server.logon(account.getApplAccountName(), account.getApplPassword(), license, annotation);
        } catch (AppConnectException e) {
            // A server gone since the ping is told as an unreachable one, which the logon retries.
            throw AppMsg.create(69968L);
        }
        AppSystem.connecting(null);
        AppMessageQueueReader.start(id);
        // The session is made current before the loads. Each of them is handed the new session.
        currentSession = new AppSession(server, id, account);
        AppGeneralSettings.load(currentSession);
        AppObjectModel.load(currentSession);
        AppDictionary.load(currentSession);
        return currentSession;
    }
}
