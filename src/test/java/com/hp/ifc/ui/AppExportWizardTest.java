package com.hp.ifc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.srv.stub.AppServerStub;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.cmd.FileExportAction;
import com.hp.ifc.ui.cmd.ReportStyleAction;
import com.hp.ifc.ui.print.AppPrintInfo;
import com.hp.ifc.ui.print.AppPrintUtilities;
import com.hp.ifc.ui.print.IAppXMLPrintable;
import com.hp.ifc.wf.IAppEntity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** File > Export of a view to a csv file, and the report styles views print with. */
public class AppExportWizardTest {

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
    public void exportsTheViewToACsvFileWithFinishOnTheLastPage() throws Exception {
        final Display display = Display.getDefault();
        final Shell shell = new Shell(display);
        final File target = new File(folder.getRoot(), "accounts.csv");
        final List<String> steps = new ArrayList<String>();
        try {
            AppDataViewPane pane = new AppDataViewPane(shell);
            final IAppDataViewer viewer = pane.setView(AppUIManager.getDataViewManager().getView(new AppOID(900000601L)), null, false);
            // Drives the modal export wizard from a timer. It waits for the wizard, types the
            // target path on the saveAs page, presses Next or Finish, and records each page it
            // leaves.
            display.timerExec(500, new Runnable() {
                int ticks;
                public void run() {
                    if (shell.isDisposed())
                        return;
                    Shell w = display.getActiveShell();
                    // ticks is 61 on the 62nd pass, about 500 + 61 * 200 ms after the start. That
                    // pass closes every other shell, so run returns and the steps assertion fails
                    // instead of hanging.
                    if (ticks++ > 60) {
                        for (Shell s : display.getShells())
                            if (s != shell)
                                s.close();
                        return;
                    }
                    // No wizard is active yet, so poll again.
                    if (w == null || !(w.getData() instanceof WizardDialog)) {
                        display.timerExec(200, this);
                        return;
                    }
                    String page = ((WizardDialog) w.getData()).getCurrentPage().getName();
                    if (page.equals("saveAs"))
                        for (Text t : find(w, Text.class, new ArrayList<Text>()))
                            if (t.isVisible() && (t.getStyle() & SWT.SINGLE) != 0 && !t.getText().equals(target.getPath()))
                                t.setText(target.getPath());
                    Button b = button(w, page.equals("completion") ? "Finish" : "Next >");
                    // A disabled button means the page is not complete yet, so it is tried again
                    // later.
                    if (!b.isEnabled()) {
                        display.timerExec(200, this);
                        return;
                    }
                    // A page is recorded only when its button is pressed, so each page appears
                    // once in steps.
                    steps.add(page);
                    b.notifyListeners(SWT.Selection, new Event());
                    display.timerExec(200, this);
                }
            });
            // The export gets the viewer's entity info and entity set, and no single entity.
            new FileExportAction(new IAppEntityInfoProvider() {
                public AppEntityInfo getEntityInfo() {
                    return ((IAppEntitySetControl) viewer).getEntityInfo();
                }
                public IAppEntity getEntity() {
                    return null;
                }
                public IAppEntitySetControl getEntitySetControl() {
                    return (IAppEntitySetControl) viewer;
                }
            }).run();
            assertEquals("[exportType, fileType, saveAs, completion]",
                steps.toString());
            String csv = new String(Files.readAllBytes(target.toPath()), "UTF-8");
            assertTrue(csv, csv.startsWith("'Account name','Logon name'") && csv.contains("'Administrator','admin'"));
        } finally {
            shell.dispose();
        }
    }

    /** The report style chosen from a view's menu, like the one it starts with, names a style sheet of the install folder. */
    @Test
    public void reportStylesOfTableAndTreeViewsNameExistingStyleSheets() {
        Shell shell = new Shell(Display.getDefault());
        try {
            AppDataViewPane pane = new AppDataViewPane(shell);
            for (long view : new long[] { 900000601L, 900000604L }) {
                IAppDataViewer viewer = pane.setView(AppUIManager.getDataViewManager().getView(new AppOID(view)), null, false);
                IAppXMLPrintable printable = (IAppXMLPrintable) viewer;
                // The style sheet must exist both before and after running the report style
                // action.
                assertTrue(printable.createPrintInfo().getStyleSheet(), new File(printable.createPrintInfo().getStyleSheet()).exists());
                MenuManager menu = new MenuManager();
                new ReportStyleAction(viewer).menuAboutToShow(menu);
                // Exactly one report style is offered for each view.
                assertEquals(1, menu.getItems().length);
                ((ActionContributionItem) menu.getItems()[0]).getAction().run();
                assertTrue(printable.createPrintInfo().getStyleSheet(), new File(printable.createPrintInfo().getStyleSheet()).exists());
            }
        } finally {
            shell.dispose();
        }
    }

    /** A report whose style sheet is missing fails, rather than naming the HTML of an earlier report. */
    @Test
    public void reportWithAMissingStyleSheetFails() throws Exception {
        Shell shell = new Shell(Display.getDefault());
        try {
            AppDataViewPane pane = new AppDataViewPane(shell);
            IAppXMLPrintable printable = (IAppXMLPrintable) pane.setView(AppUIManager.getDataViewManager().getView(new AppOID(900000601L)), null, false);
            String xml = new File(folder.getRoot(), "report.xml").getPath();
            String html = new File(folder.getRoot(), "report.html").getPath();
            // The first report returns the html path. The second one uses the same xml and html
            // paths, so only an exception shows that it did not return the earlier file.
            assertEquals(html, AppPrintUtilities.createReport(printable, printable.createPrintInfo(), xml, html));
            AppPrintInfo missing = printable.createPrintInfo();
            missing.setStyleSheet(new File(folder.getRoot(), "Missing.xsl").getPath());
            try {
                AppPrintUtilities.createReport(printable, missing, xml, html);
                fail("the earlier report was returned");
            } catch (IOException e) {
            }
        } finally {
            shell.dispose();
        }
    }

    private static Button button(Composite c, String text) {
        for (Button b : find(c, Button.class, new ArrayList<Button>()))
            if (b.getText().replace("&", "").equals(text))
                return b;
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> find(Control c, Class<T> type, List<T> found) {
        // The unchecked cast is guarded by isInstance.
        if (type.isInstance(c))
            found.add((T) c);
        if (c instanceof Composite)
            for (Control child : ((Composite) c).getChildren())
                find(child, type, found);
        return found;
    }
}
