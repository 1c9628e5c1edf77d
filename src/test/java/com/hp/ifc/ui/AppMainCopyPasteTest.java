package com.hp.ifc.ui;

import static org.junit.Assert.assertEquals;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.AppEntityHome;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The main window's Edit > Copy and Edit > Paste on its Accounts list store a copy of the selected account. */
public class AppMainCopyPasteTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static AppServerStub server;

    @BeforeClass
    public static void start() throws Exception {
        server = TestClient.logOn(folder.getRoot());
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void editCopyAndPasteStoreACopyOfTheSelectedAccount() {
        AppEntityHome accounts = AppUIManager.getSession().getEntityHome(new AppOID(201L));
        int before = accounts.count(null);
        AppMain main = new AppMain();
        main.setBlockOnOpen(false);
        main.open();
        try {
            Tree entities = (Tree) find(main.getShell(), Tree.class);
            for (TreeItem item : entities.getItems())
                if (((AppEntityInfo) item.getData()).getID().longValue() == 201L) {
                    Event e = new Event();
                    e.item = item;
                    entities.notifyListeners(SWT.Selection, e);
                }
            Tree list = (Tree) find(find(main.getShell(), AppTableView.class), Tree.class);
            assertEquals(before, list.getItemCount());
            list.forceFocus();
            run(main, CommandBarToolsEnum.cbEditCopy);
            run(main, CommandBarToolsEnum.cbEditPaste);
            assertEquals(before + 1, accounts.count(null));
        } finally {
            main.close();
            AppTrayIconManager.shutdown();
        }
    }

    /** Runs the Edit menu's command as its menu item does. */
    private static void run(AppMain main, CommandBarToolsEnum command) {
        for (IContributionItem menu : main.getMenuBarManager().getItems())
            if (menu instanceof MenuManager && ((MenuManager) menu).find(command.toString()) != null)
                ((ActionContributionItem) ((MenuManager) menu).find(command.toString())).getAction().run();
    }

    private static Control find(Control c, Class<?> type) {
        if (type.isInstance(c))
            return c;
        if (c instanceof Composite)
            for (Control child : ((Composite) c).getChildren())
                if (find(child, type) != null)
                    return find(child, type);
        return null;
    }
}
