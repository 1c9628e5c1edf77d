/*
 * Logs an admin session on against a newly started server and sets up the tray icon manager on a
 * shell. A second, separately logged-on helpdesk session then saves an item whose attribute
 * 900000450 holds the admin account's ID. The test pumps the SWT event loop until the tray item
 * gets a tooltip, compares it with a label text, then sends DefaultSelection to the tray item. A
 * repeating timer closes other shells so an opened form cannot hold the test up. The finally block
 * shuts down the manager, then the shell, then the server.
 */
package com.hp.ifc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.ifc.bus.ps.IAppServerSession;
import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.sys.AppORB;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.io.File;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TrayItem;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** An item another account assigns to the user is announced in the tray, and opening it hides the icon. */
public class AppTrayIconManagerTest {

    /**
     * Temporary folder for the user settings file written during the test.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs the event loop for about ms milliseconds. When the queue is empty, a 50 ms no-op timer
     * is scheduled before sleep so that sleep wakes again and the end time is rechecked instead of
     * waiting for some unrelated event.
     */
    private static void pump(Display display, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end)
            if (!display.readAndDispatch()) {
                display.timerExec(50, () -> { });
                display.sleep();
            }
    }

    @Test
    public void assignedItemIsAnnouncedAndOpened() throws Exception {
        // Points the user settings file into the temporary folder before the server starts or the
        // client logs on.
        AppSettings.setUserSettingsFile(new File(folder.getRoot(), "user_settings.xml").getPath());
        AppServerStub server = AppServerStub.start(0);
        final Display display = Display.getDefault();
        // The same providers TestClient.logOn installs, set here by hand because this test starts
        // and stops its own server.
        AppUIManager.setLabelProvider(new AppLabelProvider());
        AppUIManager.setImageProvider(new AppImageProvider());
        AppUIManager.setFontProvider(new AppFontProvider(display));
        AppUIManager.setColorProvider(new AppColorProvider(display));
        AppUIManager.setDataViewManager(new AppDataViewManager());
        Shell shell = new Shell(display);
        try {
            AppApplAccount account = new AppApplAccount();
            account.setApplServer(server.getAddress());
            account.setApplAccountName("admin");
            account.setApplPassword("admin");
            AppSession session = AppUIManager.getSession(null, true, account);
            // Turns on flashing of the tray icon before the manager is initialized.
            AppUIManager.getUserResources().setProperty("Notification.FlashTrayIcon", true);
            AppTrayIconManager.initialize(shell);
            // Takes the last item of the system tray, on the assumption that initialize appended
            // the manager's item there.
            TrayItem tray = display.getSystemTray().getItem(display.getSystemTray().getItemCount() - 1);

            // Creates an account through the admin session with the values helpdesk and hd, which
            // the second logon below uses as name and password.
            IAppEntity helpdesk = session.getEntityHome(201L).openNew(new AppAttributeSelection(), false);
            helpdesk.setValue(2012L, "helpdesk");
            helpdesk.setValue(900000101L, "hd");
            helpdesk.saveEdit();
            // A proxy that bypasses AppUIManager, so the save comes from another account and not
            // from the session the tray manager watches.
            IAppServerSession other = (IAppServerSession) AppORB.proxyOf(IAppServerSession.class, server.getAddress());
            HashMap<AppOID, Object> service = new HashMap<AppOID, Object>();
            service.put(new AppOID(28L), "Printer broken");
            service.put(new AppOID(900000450L), session.getAccountID());
            other.save(other.logon("helpdesk", "hd", null, null), new AppOID(281478453133419L), other.createOID(), service, true);

            // Waits at most 15 seconds, pumping 100 ms at a time; if nothing arrives, the
            // assertion fails with a null tooltip.
            long deadline = System.currentTimeMillis() + 15000;
            while (tray.getToolTipText() == null && System.currentTimeMillis() < deadline)
                pump(display, 100);
            assertEquals(AppUIManager.getLabelText(4518182935L), tray.getToolTipText());

            // Closes every shell except the test's own and reschedules itself every 3 seconds. Its
            // first run comes 5 seconds after scheduling, which is later than the 1.5 second check
            // below.
            Runnable closer = new Runnable() {
                public void run() {
                    for (Shell s : display.getShells())
                        if (s != shell)
                            s.close();
                    display.timerExec(3000, this);
                }
            };
            display.timerExec(5000, closer);
            // DefaultSelection is the event a tray item receives when the user activates it.
            tray.notifyListeners(SWT.DefaultSelection, new Event());
            pump(display, 1500);
            boolean opened = false;
            for (Shell s : display.getShells())
                opened |= s.isVisible() && s.getText().toLowerCase().startsWith("printer broken");
            assertTrue("no form of the item", opened);
            // Opening the item must have hidden the icon.
            assertFalse(tray.getVisible());
            // A negative delay cancels the pending closer timer so it cannot fire after this test.
            display.timerExec(-1, closer);
        } finally {
            AppTrayIconManager.shutdown();
            shell.dispose();
            server.stop();
        }
    }
}
