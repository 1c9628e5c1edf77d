/*
 * Singleton that turns incoming entity messages into a system-tray alert. initialize must run
 * first with the main shell: it builds a notification popup, a hidden tray icon and a popup menu,
 * and subscribes to the message queue reader. Each qualifying message is queued. The tooltip and
 * popup show the count, and a background thread switches between two icons until flashing stops.
 * Opening items shows a data window for each queued message, removes those messages and hides the
 * icon. shutdown stops flashing and disposes the widgets.
 */
package com.hp.ifc.ui;

import com.hp.ifc.net.mq.AppEntityMessage;
import com.hp.ifc.net.mq.AppMessageQueueReader;
import com.hp.ifc.net.mq.IAppMessage;
import com.hp.ifc.net.mq.IAppMessageHandler;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.widgets.NotificationWindow;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.rscman.AppResourceManager;

import java.util.Vector;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

public final class AppTrayIconManager implements IAppMessageHandler {
    
    /**
     * The only instance; it is both the queue subscriber and the target of every menu and tray
     * listener.
     */
    private static final AppTrayIconManager self = new AppTrayIconManager();
    
    private static NotificationWindow notifWindow = null;
    private static TrayItem trayItem = null;
    private static Menu trayMenu = null;
    private static final Image icon1;
    private static final Image icon2;
    /**
     * Queued messages waiting to be opened; the flash and openItems methods both add to it and
     * remove from it.
     */
    private static final Vector messages;
    /**
     * Both tells whether a flasher thread is running and tells that thread when to stop.
     */
    private static boolean flash;
    private static Shell parentShell = null;

    static {
        icon1 = AppUIManager.getImageProvider().getImage("OpenView", 16); //$NON-NLS-1$
        icon2 = AppUIManager.getImageProvider().getImage("OpenView-Notify", 16); //$NON-NLS-1$
        messages = new Vector();
        flash = false;
    }

    private AppTrayIconManager() {}

    public static void initialize(Shell shell) {
        parentShell = shell;

        notifWindow = new NotificationWindow(shell.getDisplay());
        notifWindow.setImage(AppUIManager.getImageProvider().getImage("ServiceToday", 32)); //$NON-NLS-1$

        Tray tray = parentShell.getDisplay().getSystemTray();

        trayItem = new TrayItem(tray, SWT.NONE);
        trayItem.setImage(icon1);
        // The icon stays hidden until the first qualifying message arrives.
        trayItem.setVisible(false);

        trayMenu = new Menu(parentShell, SWT.POP_UP);
        final MenuItem mnOpenItems = new MenuItem(trayMenu, SWT.PUSH);
        new MenuItem(trayMenu, SWT.SEPARATOR);
        final MenuItem mnHelp = new MenuItem(trayMenu, SWT.PUSH);
        final MenuItem mnAbout = new MenuItem(trayMenu, SWT.PUSH);
        final MenuItem mnExit = new MenuItem(trayMenu, SWT.PUSH);

        AppMessageQueueReader.subscribe(self);

        mnOpenItems.setText(AppUIManager.getLabelText(3479765002L));
        mnOpenItems.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                self.openItems();
            }
        });
        // The default item marks this action as the menu's main entry; the tray double-click below
        // runs the same action.
        trayMenu.setDefaultItem(mnOpenItems);
        
        notifWindow.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                self.openItems();
            }
        });
        
        mnHelp.setText(AppUIManager.getLabelText(74121L));
        mnHelp.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                self.showHelp();
            }
        });

        mnAbout.setText(AppUIManager.getLabelText(1000083L));
        mnAbout.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                self.showAbout();
            }
        });

        mnExit.setText(AppUIManager.getLabelText(3478978576L));
        mnExit.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                self.dismissItems();
            }
        });

        trayItem.addMenuDetectListener(new MenuDetectListener() {
            public void menuDetected(MenuDetectEvent e) {
                trayMenu.setVisible(true);
            }
        });

        // widgetDefaultSelected fires when the tray icon is double-clicked, not on a single click.
        trayItem.addSelectionListener(new SelectionAdapter() {
            public void widgetDefaultSelected(SelectionEvent e) {
                self.openItems();
            }
        });
    }

    /**
     * Each widget is disposed only if it is still alive and then set to null, so the null checks
     * elsewhere skip it afterwards.
     */
    private void dispose() {
        if (trayItem != null && !trayItem.isDisposed()) {
            trayItem.dispose();
            trayItem = null;
        }
        if (trayMenu != null && !trayMenu.isDisposed()) {
            trayMenu.dispose();
            trayMenu = null;
        }
        if (notifWindow != null && !notifWindow.isDisposed()) {
            notifWindow.dispose();
            notifWindow = null;
        }
        messages.clear();
    }

    public static void shutdown() {
        // Clearing flash first makes the flasher thread leave its loop; its UI runnables also skip
        // a null or disposed tray item.
        self.stopFlashing();
        self.dispose();
    }

    private void showHelp() {
        AppHelpManager.showContextHelp(self, 24);
    }

    private void showAbout() {
        AppHelpAbout dlg = new AppHelpAbout(parentShell);
        dlg.open();
    }

    /**
     * Discards every queued message without opening any, then hides the icon.
     */
    private void dismissItems() {
        messages.clear();
        stopFlashing();
    }

    private void stopFlashing() {
        flash = false;
        // Hides the icon; the flasher thread stops after it next checks the flag.
        if (trayItem != null) trayItem.setVisible(false);
    }

    private void flash(IAppMessage msg) {

        AppResourceManager rm = AppUIManager.getUserResources();
        AppEntityMessage content = (AppEntityMessage)msg;

        // A message is queued only if FlashTrayIcon is on and its information is "p", or
        // FlashTrayIcon4Group is on and its information is "w"; any other message is ignored.
        if ((rm.getProperty("Notification.FlashTrayIcon", false) //$NON-NLS-1$
                && content.getInformation().equals("p")) //$NON-NLS-1$
            || (rm.getProperty("Notification.FlashTrayIcon4Group", false) //$NON-NLS-1$
                && content.getInformation().equals("w"))) { //$NON-NLS-1$

            messages.add(msg);

            int size = messages.size();
            String s = null;

            // With one message the singular label is used; with 3, the plural label's %1 becomes
            // "3".
            if (size == 1) {
                s = AppUIManager.getLabelText(4518182935L);
            } else if (size > 1) {
                s = AppUIManager.getLabelText(4518182937L);
                s = AppUtilities.replace(s, "%1", String.valueOf(size), true); //$NON-NLS-1$
            } else return;

            final String text = s;

            // Widget updates must run on the display thread; syncExec runs them there and waits
            // for them to finish.
            parentShell.getDisplay().syncExec(new Runnable() {
                public void run() {
                    trayItem.setToolTipText(text);
                    notifWindow.setNotification(text);
                    notifWindow.setVisible(true, true);
                    if (!trayItem.getVisible()) {
                        trayItem.setVisible(true);
                    }
                }
            });

            // A thread is started only if none is running. flash is set before start so the loop's
            // first check passes, and later messages do not start a second thread.
            if (!flash) {
                Thread flasher = new Thread(new Runnable() {
                    public void run() {
                        while (flash) {
                            // If the main shell is gone, the thread clears the flag and ends, so a
                            // later message can start a new flasher.
                            if (parentShell.isDisposed()) {
                                flash = false;
                                return;
                            }
                            parentShell.getDisplay().syncExec(new Runnable() {
                                public void run() {
                                    // flash is checked again on the UI thread because stopFlashing
                                    // may have run after the loop's own check.
                                    if (flash && trayItem != null && !trayItem.isDisposed()) {
                                        trayItem.setImage(icon1);
                                    }
                                }
                            });
                            try {
                                // One blink is 350 ms on icon1 and then 450 ms on icon2, about 800
                                // ms per cycle; interrupts are ignored.
                                Thread.sleep(350);
                            } catch (InterruptedException e) {
                            }
                            if (parentShell.isDisposed()) {
                                flash = false;
                                return;
                            }
                            parentShell.getDisplay().syncExec(new Runnable() {
                                public void run() {
                                    if (flash && trayItem != null && !trayItem.isDisposed()) {
                                        trayItem.setImage(icon2);
                                    }
                                }
                            });
                            try {
                                Thread.sleep(450);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                });

                flash = true;
                flasher.start();
            }

            if (AppCompilerDirectives.DEBUG) {
                try {
                    // In debug builds the calling thread waits 1250 ms before the beep.
                    Thread.sleep(1250);
                } catch (Exception e) {
                }
            }

            // asyncExec queues the beep on the display thread without waiting for it.
            parentShell.getDisplay().asyncExec(new Runnable() {
                public void run() {
                    parentShell.getDisplay().beep();
                }
            });
        }
    }

    /**
     * synchronized is reentrant, so this flag turns away a nested call on the same thread while
     * windows are opening; the finally block always resets it, even if opening fails.
     */
    private static boolean lock = false;
    private synchronized void openItems() {
        if (lock) return;

        lock = true;

        try {
            // Only the messages present now are opened and then removed from the front. For
            // example, with 2 queued and 1 arriving meanwhile, 2 are removed, 1 stays and the icon
            // keeps flashing.
            int size = messages.size();

            for (int i = 0; i < size; i++) {
                try {
                    AppEntityMessage msg = (AppEntityMessage)messages.elementAt(i);
                    IAppDataWindow dw = AppUIManager.createDataWindow(parentShell,
                        AppObjectModel.getEntityInfo(new AppOID(msg.getEntityID())),
                        new AppOID(msg.getInstanceID()));
                    // Non-blocking open lets the loop go on to the next message without waiting
                    // for the window to close.
                    if ((dw instanceof Window)) ((Window)dw).setBlockOnOpen(false);
                    if (dw.open(new AppOID(msg.getInstanceID()), false)) dw.show();
                } catch (Throwable t) {
                    // A failure for one message is shown and the loop moves on to the rest.
                    AppMessageBox.showError(t);
                }
            }

            // remove messages
            for (int i = 0; i < size; i++) {
                try {
                    // Errors are ignored in case the queue was cleared while the windows were
                    // opening.
                    messages.remove(0);
                } catch (Exception ex) {}
            }

            if (messages.size() == 0) {
                stopFlashing();
            }
        } finally {
            lock = false;
        }
    }

    public void handleMessage(IAppMessage msg) {

        // flash casts to AppEntityMessage, so this check is what keeps other message types away
        // from it.
        if (!(msg instanceof AppEntityMessage)) return;

        flash(msg);
    }
}
