/*
 * Checks that an admin session may open AppSystemPanelViewInfo and that its viewer lists six
 * settings sheets. Setup points the user settings file into a temporary folder, starts a stub
 * server, installs the providers that AppUIManager uses and opens a session as admin.
 */
package com.hp.ifc.ui.cpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.ui.AppDataViewManager;
import com.hp.ifc.ui.AppImageProvider;
import com.hp.ifc.ui.AppLabelProvider;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataViewer;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The administrator may open the admin console's System Panel, which lists the settings sheets. */
public class AppSystemPanelViewInfoTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static AppServerStub server;

    @BeforeClass
    public static void start() throws Exception {
        AppSettings.setUserSettingsFile(new File(folder.getRoot(), "user_settings.xml").getPath());
        server = AppServerStub.start(0);
        Display.getDefault();
        AppUIManager.setLabelProvider(new AppLabelProvider());
        AppUIManager.setImageProvider(new AppImageProvider());
        AppUIManager.setDataViewManager(new AppDataViewManager());
        AppApplAccount account = new AppApplAccount();
        account.setApplServer(server.getAddress());
        account.setApplAccountName("admin");
        account.setApplPassword("admin");
        // Setup fails for the whole class when the admin session cannot be opened.
        assertNotNull(AppUIManager.getSession(null, true, account));
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void listsTheSettingsSheets() {
        AppSystemPanelViewInfo vi = new AppSystemPanelViewInfo();
        // The admin console tree must allow this view for the logged-on admin before it is shown.
        assertTrue(AdminConsoleTreeBuilder.viewAllowed(vi));
        Shell shell = new Shell(Display.getDefault());
        try {
            IAppDataViewer viewer = AppUIManager.getDataViewManager().getDataViewer(vi, shell);
            viewer.setViewInfo(vi);
            viewer.load();
            // The viewer's control is taken to be a composite whose first child is the table of
            // sheets; any other layout throws ClassCastException here.
            Table table = (Table) ((org.eclipse.swt.widgets.Composite) viewer.getControl()).getChildren()[0];
            assertEquals(6, table.getItemCount());
        } finally {
            shell.dispose();
        }
    }
}
