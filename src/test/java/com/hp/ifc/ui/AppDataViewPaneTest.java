package com.hp.ifc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.types.AppOID;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The main window's view pane shows each view type of the repository's views without an error message. */
public class AppDataViewPaneTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static AppServerStub server;

    @BeforeClass
    public static void start() throws Exception {
        AppSettings.setUserSettingsFile(new File(folder.getRoot(), "user_settings.xml").getPath());
        server = AppServerStub.start(0);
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
        assertNotNull(AppUIManager.getSession(null, true, account));
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void showsTableChartTreeCardProjectAndGanttViews() {
        final Display display = Display.getDefault();
        final Shell shell = new Shell(display);
        shell.setSize(800, 600);
        final List<String> messages = new ArrayList<String>();
        Runnable closeDialogs = new Runnable() {
            public void run() {
                for (Shell s : display.getShells())
                    if (s != shell && s.isVisible()) {
                        messages.add("dialog '" + s.getText() + "'");
                        s.close();
                    }
                if (!shell.isDisposed())
                    display.timerExec(200, this);
            }
        };
        display.timerExec(200, closeDialogs);
        try {
            AppDataViewPane pane = new AppDataViewPane(shell);
            Class<?>[] expected = { AppTableView.class, AppTableView.class, AppChartView.class, AppTreeView.class,
                AppCardView.class, AppProjectView.class, AppProjectView.class };
            for (int i = 0; i < expected.length; i++) {
                AppOID id = new AppOID(900000601L + i);
                IAppDataViewer viewer = pane.setView(AppUIManager.getDataViewManager().getView(id), null, false);
                assertNotNull(id.toString(), viewer);
                assertEquals(expected[i], viewer.getClass());
                if (viewer instanceof AppProjectView)
                    assertEquals(Arrays.asList("900000473"), itemIDs((AppProjectView) viewer));
            }
            assertEquals(new ArrayList<String>(), messages);
        } finally {
            shell.dispose();
        }
    }

    /** The items offered by the project view's selector: the services, with their tasks. */
    private static List<String> itemIDs(Composite c) {
        List<String> ids = new ArrayList<String>();
        for (Control child : c.getChildren())
            if (child instanceof Combo)
                for (String item : ((Combo) child).getItems())
                    ids.add(new AppOID(item.substring(0, item.indexOf(' '))).toString());
            else if (child instanceof Composite)
                ids.addAll(itemIDs((Composite) child));
        return ids;
    }
}
