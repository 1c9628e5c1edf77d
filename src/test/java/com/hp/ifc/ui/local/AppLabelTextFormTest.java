package com.hp.ifc.ui.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppColorProvider;
import com.hp.ifc.ui.AppDataViewManager;
import com.hp.ifc.ui.AppFontProvider;
import com.hp.ifc.ui.AppImageProvider;
import com.hp.ifc.ui.AppLabelProvider;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

import java.io.File;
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

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static void texts(Control c, List<Text> out) {
        if (c instanceof Text)
            out.add((Text) c);
        if (c instanceof Composite)
            for (Control child : ((Composite) c).getChildren())
                texts(child, out);
    }

    @Test
    public void changesTheEnglishTextOfALabel() throws Exception {
        AppSettings.setUserSettingsFile(new File(folder.getRoot(), "user_settings.xml").getPath());
        AppServerStub server = AppServerStub.start(0);
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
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
            AppOID text = new AppOID(900002421L);
            IAppDataWindow dw = AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(73949L), text, 0);
            assertTrue(String.valueOf(dw), dw instanceof AppLabelTextForm);
            dw.open(text, false);
            AppLabelTextForm form = (AppLabelTextForm) dw;
            List<Text> seen = new ArrayList<Text>();
            texts(form.getShell(), seen);
            List<String> shown = new ArrayList<String>();
            Text english = null;
            for (Text t : seen) {
                shown.add(t.getText());
                if (t.getEditable() && t.getText().equals("Role"))
                    english = t;
            }
            assertEquals("original text, then the English one: " + shown, "[Role, Role]", shown.subList(0, 2).toString());
            english.setText("Role (English)");
            english.notifyListeners(SWT.Modify, new Event());
            english.notifyListeners(SWT.FocusOut, new Event());
            assertTrue(form.save());
            form.close();
            AppRecordset rs = AppUIManager.getSession().getEntityHome(73949L)
                    .load(new AppAttributeSelection(281478465716320L), new AppWhere(21L, text));
            rs.moveFirst();
            assertEquals("Role (English)", rs.getField(0).getValue());
        } finally {
            shell.dispose();
            server.stop();
        }
    }
}
