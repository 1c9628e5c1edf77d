/*
 * Opens a label's text record in a data window and checks that the window is an AppLabelTextForm.
 * The two first text fields must show the label's own text and then its English text. The test
 * edits the English one, saves, and reads the value back from the server through the session's
 * entity home. A stub server is started for the test and stopped in its finally block.
 */
package com.hp.ifc.ui.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.TestClient;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The English text of a label opens in AppLabelTextForm beside the label's own text; a changed text is saved. */
public class AppLabelTextFormTest {

    /**
     * Class rule, so one folder serves as the stub server's working root.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Collects every Text in the tree rooted at c, including c itself, in depth-first child order.
     * The assertion on the first two entries depends on that order.
     */
    private static void texts(Control c, List<Text> out) {
        if (c instanceof Text)
            out.add((Text) c);
        if (c instanceof Composite)
            for (Control child : ((Composite) c).getChildren())
                texts(child, out);
    }

    @Test
    public void changesTheEnglishTextOfALabel() throws Exception {
        // Started per test rather than per class, so the finally block stops it.
        AppServerStub server = TestClient.logOn(folder.getRoot());
        Shell shell = new Shell(Display.getDefault());
        try {
            AppOID text = new AppOID(900002421L);
            IAppDataWindow dw = AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(73949L), text, 0);
            // Puts the window's string in the message, so a failure names the class that was
            // actually created.
            assertTrue(String.valueOf(dw), dw instanceof AppLabelTextForm);
            dw.open(text, false);
            AppLabelTextForm form = (AppLabelTextForm) dw;
            List<Text> seen = new ArrayList<Text>();
            texts(form.getShell(), seen);
            List<String> shown = new ArrayList<String>();
            Text english = null;
            for (Text t : seen) {
                shown.add(t.getText());
                // The loop keeps going after a match, so when several editable fields show "Role",
                // english ends up as the last of them.
                if (t.getEditable() && t.getText().equals("Role"))
                    english = t;
            }
            // Fails with the full list of shown texts if the first two fields in traversal order
            // are not both "Role".
            assertEquals("original text, then the English one: " + shown, "[Role, Role]", shown.subList(0, 2).toString());
            english.setText("Role (English)");
            english.notifyListeners(SWT.Modify, new Event());
            // The Modify and FocusOut events stand in for a user's typing and leaving the field,
            // so the form registers the new value before save.
            english.notifyListeners(SWT.FocusOut, new Event());
            assertTrue(form.save());
            form.close();
            // Reloads from the server, with a where on attribute 21 equal to the edited OID, so
            // the check reads stored data and not the form's copy.
            AppRecordset rs = AppUIManager.getSession().getEntityHome(73949L)
                    .load(new AppAttributeSelection(281478465716320L), new AppWhere(21L, text));
            rs.moveFirst();
            assertEquals("Role (English)", rs.getField(0).getValue());
        } finally {
            // The shell is disposed before the server stops, and both happen even when an
            // assertion fails.
            shell.dispose();
            server.stop();
        }
    }
}
