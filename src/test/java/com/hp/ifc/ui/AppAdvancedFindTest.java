package com.hp.ifc.ui;

import static org.junit.Assert.assertEquals;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.ui.cpl.ald.AppViewListField;


import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The stand-alone advanced find of Tools > Advanced Find opens on the entity type's default view
 * and finds the items matching a typed condition.
 */
public class AppAdvancedFindTest {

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

    private static <T extends Control> T find(Composite c, Class<T> type) {
        for (Control child : c.getChildren()) {
            if (type.isInstance(child))
                return type.cast(child);
            if (child instanceof Composite) {
                T t = find((Composite) child, type);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    private static Button button(Composite c, String text) {
        for (Control child : c.getChildren()) {
            if (child instanceof Button && text.equals(((Button) child).getText()))
                return (Button) child;
            if (child instanceof Composite) {
                Button b = button((Composite) child, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    @Test
    public void findsTheMatchingAccounts() {
        AppAdvancedFind dlg = new AppAdvancedFind(null, false, false);
        dlg.setBlockOnOpen(false);
        dlg.setStandAlone(true);
        dlg.setMultiSelect(true);
        dlg.setEntityInfo(AppObjectModel.getEntityInfo(new com.hp.ifc.types.AppOID(201L)), true);
        dlg.show();
        Composite shell = dlg.getShell();
        assertEquals("Accounts", ((Combo) find(shell, AppViewListField.class).getDelegate()).getText());
        find(find(shell, AppCriteriumField.class), Text.class).setText("adm*");
        Button findNow = button(shell, AppUIManager.getCaptionText(1000009L, true));
        findNow.notifyListeners(SWT.Selection, new Event());
        Display display = Display.getDefault();
        while (!findNow.isEnabled() || dlg.getResultsViewer() == null || dlg.getResultsViewer().getItemCount() == 0)
            if (!display.readAndDispatch())
                display.sleep();
        assertEquals(1, dlg.getResultsViewer().getItemCount());
        dlg.close();
    }
}
