package com.hp.ifc.ui;

import static org.junit.Assert.assertNotNull;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.srv.stub.AppServerStub;

import java.io.File;

import org.eclipse.swt.widgets.Display;

/** Logs the client on as admin to a new server stand-in, set up as AppMain sets it up, with its settings in the folder. */
public final class TestClient {

    private TestClient() {
    }

    public static AppServerStub logOn(File folder) throws Exception {
        AppSettings.setUserSettingsFile(new File(folder, "user_settings.xml").getPath());
        AppServerStub server = AppServerStub.start(0);
        Display display = Display.getDefault();
        AppUIManager.setLabelProvider(new AppLabelProvider());
        AppUIManager.setImageProvider(new AppImageProvider());
        AppUIManager.setFontProvider(new AppFontProvider(display));
        AppUIManager.setColorProvider(new AppColorProvider(display));
        AppUIManager.setDataViewManager(new AppDataViewManager());
        AppApplAccount account = new AppApplAccount();
        account.setApplServer(server.getAddress());
        account.setApplAccountName("admin");
        account.setApplPassword("admin");
        // No owner shell; the assertion fails the caller's setup if the logon is refused.
        assertNotNull(AppUIManager.getSession(null, true, account));
        return server;
    }
}
