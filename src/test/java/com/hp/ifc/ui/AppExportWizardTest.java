/*
 * Drives File > Export of a view and report printing against a stub server that one log-on starts
 * for the class. The export helper queues a runnable that, every 200 ms inside the wizard's modal
 * loop, takes the active window, types the target path on the saveAs page and presses the next
 * button of a script by its label, recording the page of each push. The tests compare that record
 * and read back the written file. Saved export settings are cleared before each test, and tests
 * that need a saved file type write one first.
 */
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
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.IAppEntity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.window.Window;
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
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** File > Export of a view to a csv file, and the report styles views print with. */
public class AppExportWizardTest {

    /**
     * A class rule, so the folder is there before start runs and holds every file the tests write.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static AppServerStub server;

    @BeforeClass
    public static void start() throws Exception {
        // The stub server runs in the temporary folder for the whole class; the returned stub is
        // kept only so that stop can end it.
        server = TestClient.logOn(folder.getRoot());
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** Each test starts the export wizard from its defaults: file, the first standard type, XML. */
    @Before
    public void forgetExportSettings() {
        // Without this, a file type that saveFileType or a finished export stored would carry into
        // the next test's wizard and change its pages.
        for (String key : new String[] { "export.export_type", "export.filetype_index", "export.filetype_info", "export.xml_html" })
            AppUIManager.getUserResources().setProperty(key, null);
    }

    @Test
    public void exportsTheViewToACsvFileWithFinishOnTheLastPage() throws Exception {
        File target = new File(folder.getRoot(), "accounts.csv");
        // Four pushes give four pages in order; the file must start with the two column headers in
        // single quotes.
        assertEquals("[exportType, fileType, saveAs, completion]",
            export(target, "Next >", "Next >", "Next >", "Finish").toString());
        String csv = new String(Files.readAllBytes(target.toPath()), "UTF-8");
        assertTrue(csv, csv.startsWith("'Account name','Logon name'") && csv.contains("'Administrator','admin'"));
    }

    /** Going back from the web route to the file route writes the file, not the XML report. */
    @Test
    public void exportsToAFileAfterGoingBackFromTheWebRoute() throws Exception {
        File target = new File(folder.getRoot(), "back.csv");
        // To the web and File are radios and add no step, so the ten script entries record eight
        // pushes; both Backs lead to exportType, where File is chosen.
        assertEquals("[exportType, toTheWeb, saveAs, toTheWeb, exportType, fileType, saveAs, completion]",
            export(target, "To the web", "Next >", "Next >", "< Back", "< Back", "File", "Next >", "Next >", "Next >", "Finish").toString());
        String csv = new String(Files.readAllBytes(target.toPath()), "UTF-8");
        assertTrue(csv, csv.startsWith("'Account name','Logon name'"));
    }

    /** With a custom type saved, the standard radio alone chooses the first standard type, csv. */
    @Test
    public void standardRadioAfterASavedCustomTypeChoosesTheFirstStandardType() throws Exception {
        // Index -1 with a custom type saved; the target is typed without an extension, and the
        // file is read back as standard.csv.
        saveFileType(-1, new AppExportFileTypeInfo("Custom", ";", "\n", "\"", true, "txt"));
        File target = new File(folder.getRoot(), "standard");
        assertEquals("[exportType, fileType, saveAs, completion]",
            export(target, "Next >", "Standard", "Next >", "Next >", "Finish").toString());
        String csv = new String(Files.readAllBytes(new File(folder.getRoot(), "standard.csv").toPath()), "UTF-8");
        assertTrue(csv, csv.startsWith("'Account name','Logon name'"));
    }

    /** The saved Word type has no text qualifier; customizing it opens the dialog all the same. */
    @Test
    public void customizesASavedTypeWithoutTextQualifier() throws Exception {
        // Index 2 with a type whose qualifier is null; the steps show the dialog that Customize...
        // opened, named by its class, then the fileType page again after that dialog's Cancel.
        saveFileType(2, new AppExportFileTypeInfo("Word", "\t", "\n", null, true, "doc"));
        assertEquals("[exportType, fileType, CustomFileTypeDialog, fileType]",
            export(new File(folder.getRoot(), "word.doc"), "Next >", "Custom", "Customize...", "Cancel", "Cancel").toString());
    }

    /** The report style chosen from a view's menu, like the one it starts with, names a style sheet of the install folder. */
    @Test
    public void reportStylesOfTableAndTreeViewsNameExistingStyleSheets() {
        Shell shell = new Shell(Display.getDefault());
        try {
            AppDataViewPane pane = new AppDataViewPane(shell);
            // For views 900000601 and 900000604 the style sheet must exist both as the view starts
            // and after running the one entry the report-style menu offers.
            for (long view : new long[] { 900000601L, 900000604L }) {
                IAppDataViewer viewer = pane.setView(AppUIManager.getDataViewManager().getView(new AppOID(view)), null, false);
                IAppXMLPrintable printable = (IAppXMLPrintable) viewer;
                assertTrue(printable.createPrintInfo().getStyleSheet(), new File(printable.createPrintInfo().getStyleSheet()).exists());
                MenuManager menu = new MenuManager();
                new ReportStyleAction(viewer).menuAboutToShow(menu);
                assertEquals(1, menu.getItems().length);
                ((ActionContributionItem) menu.getItems()[0]).getAction().run();
                assertTrue(printable.createPrintInfo().getStyleSheet(), new File(printable.createPrintInfo().getStyleSheet()).exists());
            }
        } finally {
            shell.dispose();
        }
    }

    /** A report whose style sheet is missing or broken fails, rather than naming the HTML of an earlier report. */
    @Test
    public void reportWithAMissingOrBrokenStyleSheetFails() throws Exception {
        Shell shell = new Shell(Display.getDefault());
        try {
            AppDataViewPane pane = new AppDataViewPane(shell);
            IAppXMLPrintable printable = (IAppXMLPrintable) pane.setView(AppUIManager.getDataViewManager().getView(new AppOID(900000601L)), null, false);
            String xml = new File(folder.getRoot(), "report.xml").getPath();
            String html = new File(folder.getRoot(), "report.html").getPath();
            // A good report first writes report.html and returns its path, so a later call that
            // returned that path without making a report would find the file there.
            assertEquals(html, AppPrintUtilities.createReport(printable, printable.createPrintInfo(), xml, html));
            AppPrintInfo missing = printable.createPrintInfo();
            missing.setStyleSheet(new File(folder.getRoot(), "Missing.xsl").getPath());
            try {
                AppPrintUtilities.createReport(printable, missing, xml, html);
                fail("the earlier report was returned");
            } catch (IOException e) {
            }
            File broken = new File(folder.getRoot(), "Broken.xsl");
            // Well-formed XML, but an unknown xsl element in a version 1.0 sheet is an error for
            // an XSLT processor, so the transform itself must fail.
            Files.write(broken.toPath(), ("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:template match=\"/\"><xsl:bogus/></xsl:template></xsl:stylesheet>").getBytes("UTF-8"));
            missing.setStyleSheet(broken.getPath());
            try {
                AppPrintUtilities.createReport(printable, missing, xml, html);
                fail("a broken style sheet made a report");
            } catch (IOException e) {
            }
        } finally {
            shell.dispose();
        }
    }

    private static void saveFileType(int index, AppExportFileTypeInfo type) {
        // The type is stored serialized by AppUtilities.toByteArray, under the keys that the
        // @Before method clears.
        AppUIManager.getUserResources().setProperty("export.filetype_index", index);
        AppUIManager.getUserResources().setProperty("export.filetype_info", AppUtilities.toByteArray(type));
    }

    /**
     * File > Export of the table view 900000601, pressing in turn the buttons of the script in the
     * wizard or dialog in front (radios get selected), with target typed on the save-as page.
     * Returns the pages, or dialogs, whose push buttons were pressed; an error of a press, or a
     * stalled script, closes the windows and fails.
     */
    private static List<String> export(final File target, final String... script) throws Exception {
        final Display display = Display.getDefault();
        final Shell shell = new Shell(display);
        final List<String> steps = new ArrayList<String>();
        final Throwable[] error = new Throwable[1];
        try {
            AppDataViewPane pane = new AppDataViewPane(shell);
            final IAppDataViewer viewer = pane.setView(AppUIManager.getDataViewManager().getView(new AppOID(900000601L)), null, false);
            // First run after 500 ms, then every 200 ms; the fields keep the tick count and script
            // position across runs.
            display.timerExec(500, new Runnable() {
                int ticks, next;
                public void run() {
                    if (shell.isDisposed())
                        return;
                    // Again before pressing, so a dialog the press opens is seen to as well.
                    display.timerExec(200, this);
                    // After more than 60 ticks, about 12 s, or once a press has failed, every
                    // other shell is closed, so FileExportAction.run returns and the test can
                    // fail.
                    if (ticks++ > 60 || error[0] != null) {
                        for (Shell s : display.getShells())
                            if (s != shell && !s.isDisposed())
                                s.close();
                        return;
                    }
                    // Acts only on an active shell whose data is a JFace Window; with the script
                    // done, or no such window, it waits for the next tick.
                    Shell w = display.getActiveShell();
                    if (next == script.length || w == null || !(w.getData() instanceof Window))
                        return;
                    // Wizard pages are named by their page name, other dialogs by their class's
                    // simple name.
                    String page = w.getData() instanceof WizardDialog ? ((WizardDialog) w.getData()).getCurrentPage().getName()
                        : w.getData().getClass().getSimpleName();
                    // On saveAs, each visible single-line text not yet holding the path gets it;
                    // the check keeps it from being set again on every tick.
                    if (page.equals("saveAs"))
                        for (Text t : find(w, Text.class, new ArrayList<Text>()))
                            if (t.isVisible() && (t.getStyle() & SWT.SINGLE) != 0 && !t.getText().equals(target.getPath()))
                                t.setText(target.getPath());
                    // The label match drops the & of mnemonics; a missing or disabled button
                    // waits, so a page can enable its button before the press.
                    Button b = button(w, script[next]);
                    if (b == null || !b.isEnabled())
                        return;
                    next++;
                    // Push buttons record the page; for a radio, setSelection sends no event, so
                    // it and its sibling radios are set by hand before the Selection event is
                    // sent.
                    if ((b.getStyle() & SWT.RADIO) == 0)
                        steps.add(page);
                    else
                        for (Control c : b.getParent().getChildren())
                            if (c instanceof Button && (c.getStyle() & SWT.RADIO) != 0)
                                ((Button) c).setSelection(c == b);
                    try {
                        // A press that throws is kept, so the next tick closes the windows and the
                        // error reaches the test.
                        b.notifyListeners(SWT.Selection, new Event());
                    } catch (Throwable t) {
                        error[0] = t;
                    }
                    // Closing a dialog the press opened leaves no shell active under Xvfb.
                    if (!w.isDisposed())
                        w.forceActive();
                }
            });
            // run blocks in the wizard until the script ends or the timer closes it; the provider
            // gives the wizard the viewer's entity info and set, and no single entity.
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
        } finally {
            shell.dispose();
        }
        // A failed press fails the test with the steps so far as its message and the press's error
        // as its cause.
        if (error[0] != null)
            throw new AssertionError(steps.toString(), error[0]);
        return steps;
    }

    private static Button button(Composite c, String text) {
        // The first button in depth-first order with the label wins; null when none has it.
        for (Button b : find(c, Button.class, new ArrayList<Button>()))
            if (b.getText().replace("&", "").equals(text))
                return b;
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> find(Control c, Class<T> type, List<T> found) {
        // The cast is unchecked but follows isInstance; found is filled and returned, so callers
        // pass in a new list.
        if (type.isInstance(c))
            found.add((T) c);
        if (c instanceof Composite)
            for (Control child : ((Composite) c).getChildren())
                find(child, type, found);
        return found;
    }
}
