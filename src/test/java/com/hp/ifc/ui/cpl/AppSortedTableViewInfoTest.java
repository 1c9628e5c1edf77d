/*
 * Checks that AppSortedTableViewInfo, built from the entity info of type 900000300, loads the
 * stored items of that type into a table viewer. Setup points the user settings file into a
 * temporary folder and starts a stub server. It then installs the label, image and data view
 * providers that AppUIManager uses, and opens an admin session. The test compares the first column
 * as a sorted set of names, so the result does not depend on row order.
 */
package com.hp.ifc.ui.cpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.ui.AppDataViewManager;
import com.hp.ifc.ui.AppImageProvider;
import com.hp.ifc.ui.AppLabelProvider;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataViewer;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** An admin console view info shows the stored items of its entity type in its viewer. */
public class AppSortedTableViewInfoTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static AppServerStub server;

    @BeforeClass
    public static void start() throws Exception {
        AppSettings.setUserSettingsFile(new File(folder.getRoot(), "user_settings.xml").getPath());
        server = AppServerStub.start(0);
        // Creates the display on this thread before any Shell or provider needs it.
        Display.getDefault();
        AppUIManager.setLabelProvider(new AppLabelProvider());
        AppUIManager.setImageProvider(new AppImageProvider());
        AppUIManager.setDataViewManager(new AppDataViewManager());
        AppApplAccount account = new AppApplAccount();
        account.setApplServer(server.getAddress());
        account.setApplAccountName("admin");
        account.setApplPassword("admin");
        // Setup fails, and with it the whole class, when no session can be opened with this
        // account.
        assertNotNull(AppUIManager.getSession(null, true, account));
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void showsTheStoredMonths() {
        AppSortedTableViewInfo vi = new AppSortedTableViewInfo(AppObjectModel.getEntityInfo(900000300L));
        Shell shell = new Shell(Display.getDefault());
        try {
            // The view manager picks the viewer for this view info; setViewInfo must come before
            // load.
            IAppDataViewer viewer = AppUIManager.getDataViewManager().getDataViewer(vi, shell);
            viewer.setViewInfo(vi);
            viewer.load();
            AppTableView table = (AppTableView) viewer;
            // The row count is checked separately, because the TreeSet below would merge duplicate
            // names and could hide an extra row.
            assertEquals(12, table.getItemCount());
            Set<String> names = new TreeSet<String>();
            for (int i = 0; i < table.getItemCount(); i++) {
                names.add(table.getFieldValueAsString(i, 0));
            }
            assertEquals(new TreeSet<String>(java.util.Arrays.asList("January", "February", "March", "April",
                "May", "June", "July", "August", "September", "October", "November", "December")), names);
        } finally {
            shell.dispose();
        }
    }
}
