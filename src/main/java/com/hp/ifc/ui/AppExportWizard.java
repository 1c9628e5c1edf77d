/*
 * Runs a multi-page export wizard that sends an exportable object's data either to a delimited
 * file or, for objects that can also print themselves as XML, to an XML file or an XSL-transformed
 * HTML report. The first page picks the route. The file route goes through the file-type page,
 * where the type is a standard one or one built in the custom dialog, and then to the save-as
 * page. The web route picks XML or HTML and a stylesheet. Pages keep their choices in their own
 * controls and in wizard fields, and performFinish reads them back through getFileName,
 * getExportType and the file-type page. Most pages restore the previous session in initialize from
 * user resource properties, which save writes after a successful export, so the property keys in
 * save and in those initializers must stay in step.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.print.AppPrintInfo;
import com.hp.ifc.ui.print.AppPrintUtilities;
import com.hp.ifc.ui.print.IAppXMLPrintable;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.rscman.AppResourceManager;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The class provides an export wizard for the common export functionalities.
 */
public class AppExportWizard extends AppWizard {

/**************************************************************************************
 *	CONSTANTS
 **************************************************************************************/
/**
 * Specifies that the data should be exported to a formatted file or XML file.
 */
private static final int EXPORT_TO_FILE = 0;

/**
 * Specifies that the data should be exported to an application.
 */
private static final int EXPORT_TO_PROGRAM = 1;

/**************************************************************************************
 *	Class: CustomFileTypeDialog
 * Description:
 *		Displays a dialog that defines the export file type.
 **************************************************************************************/
class CustomFileTypeDialog extends AppDialog {
    /**
     * The labels are kept as fields so that updateControls can enable and disable them together
     * with their combo boxes; lTextQualifier also supplies the title of the qualifier validation
     * error.
     */
    private Label lFieldDelim;

    private Label lRowDelim;

    private Label lTextQualifier;

    /**
     * Created disabled in createDialogArea, so the delimited radio, which starts selected, is the
     * only style the user can pick.
     */
    private Button rbFixedWidth;

    private Button rbDelimited;

    /**
     * Read-only preview area, laid out three text lines high below the headers checkbox.
     */
    private Text ePreview;

    /**
     * The file type the dialog starts from. okPressed replaces the reference with a new object
     * built from the controls, so the object the caller passed in is not changed, and getFileType
     * still returns that starting object after a cancel.
     */
    private AppExportFileTypeInfo eftInfo;

    /**
     * In each of the three combos, an item's display text is also the key under which setData
     * stores its underlying value, which is how getComboBoxValue and setComboBoxValue translate
     * between shown labels and delimiter strings.
     */
    private Combo cbFieldDelim;

    private Combo cbRowDelim;

    private Combo cbTextQualifier;

    private Button cbIncludeHeaders;

    /**
     * Description:
     * Constructs an instance of the dialog.
     *
     * @param shell The parent shell.
     * @param eftInfo The file type to customize.
     */
    CustomFileTypeDialog(Shell shell, AppExportFileTypeInfo eftInfo) {

        // The dialog only keeps the file type here; its controls are built later by
        // createDialogArea and filled in afterShow.
        super(shell);
        this.eftInfo = eftInfo;
        setText(3036151930L);
        setResizable();
    }

    /**
     * Description:
     * Creates the contents of the dialog.
     *
     * @param parent The dialog's parent control (composite).
     * @return The top level control.
     */
    public Composite createDialogArea(Composite parent) {

        // Constants
        final int columnMargin = 10;
        // columnMargin is the gap between a label and its combo, and labels themselves start
        // columnMargin + 5 pixels in from the left, so the delimiter rows appear indented under
        // the delimited radio; topOffset is the vertical gap between rows.
        final int topOffset = 10;
        // Locals
        int[] offsets;
        // One width shared by all three delimiter labels, so that every combo starts at the same x
        // position.
        int width;
        FormData fd;
        // TopLevel control
        Composite top = (Composite) super.createDialogArea(parent);
        // ----------------------------------------------------------------
        // Step 1
        // ----------------------------------------------------------------
        // Fixed width
        rbFixedWidth = new Button(top, SWT.RADIO);
        rbFixedWidth.setText(getLabel(3036151871L));
        // Fixed width can't be chosen, so updateControls always sees the delimited radio selected
        // and leaves the delimiter rows enabled.
        rbFixedWidth.setEnabled(false);
        // Responds to a selection change.
        rbFixedWidth.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Both radios route through updateControls, which enables or disables the
                // delimiter rows to match the delimited radio.
                updateControls();
            }
        });

        // Delimited
        rbDelimited = new Button(top, SWT.RADIO);
        rbDelimited.setText(getLabel(3036151872L));
        // Delimited starts selected, so the delimiter rows are enabled when init calls
        // updateControls.
        rbDelimited.setSelection(true);
        rbDelimited.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                updateControls();
            }
        });

        // Combo box: Field delimiter
        cbFieldDelim = new Combo(top, SWT.DROP_DOWN);

        // Combo box: Row delimiter
        cbRowDelim = new Combo(top, SWT.DROP_DOWN);

        // Combo box: Text qualifier
        cbTextQualifier = new Combo(top, SWT.DROP_DOWN);

        // Checkbox: Headers
        cbIncludeHeaders = new Button(top, SWT.CHECK);
        cbIncludeHeaders.setText(getLabel(3036151873L));

        // Text: preview.
        ePreview = new Text(top, SWT.MULTI | SWT.BORDER);
        ePreview.setEditable(false);

        // labels
        lFieldDelim = new Label(top, SWT.LEFT);
        lFieldDelim.setText(getLabel(3036151874L));
        lRowDelim = new Label(top, SWT.LEFT);
        lRowDelim.setText(getLabel(3044737114L));
        lTextQualifier = new Label(top, SWT.LEFT);
        lTextQualifier.setText(getLabel(3036151875L));
        Label lPreview = new Label(top, SWT.LEFT);
        lPreview.setText(getLabel(3036151876L));
        // Define the layout.
        FormLayout layout = new FormLayout();
        // A 10-pixel margin on each side of the form, in addition to the per-control offsets
        // below.
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        top.setLayout(layout);
        // top: rb fixed width
        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(0, 0);
        rbFixedWidth.setLayoutData(fd);
        // top: rb delimited
        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(rbFixedWidth, topOffset);
        rbDelimited.setLayoutData(fd);
        // label: field delimiter
        width = SWTUtils.getMaximumWidth(new Control[] { lFieldDelim, lRowDelim, lTextQualifier });
        // Two offsets for aligning a label with its combo: offsets[0] is added to each label's top
        // and offsets[1] to each combo's top, both on top of topOffset.
        offsets = SWTUtils.getVerticalAlignmentOffsets(lFieldDelim, cbFieldDelim);
        fd = new FormData();
        fd.left = new FormAttachment(0, columnMargin + 5);
        // The first delimiter row hangs below the delimited radio.
        fd.top = new FormAttachment(rbDelimited, topOffset + offsets[0]);
        fd.width = width;
        lFieldDelim.setLayoutData(fd);
        // combo box: field delimiter
        fd = new FormData();
        fd.left = new FormAttachment(lFieldDelim, columnMargin);
        fd.top = new FormAttachment(rbDelimited, topOffset + offsets[1]);
        // Each combo stretches from its label to the right edge of the form.
        fd.right = new FormAttachment(100, 0);
        cbFieldDelim.setLayoutData(fd);
        // label: row delimiter
        fd = new FormData();
        fd.left = new FormAttachment(0, columnMargin + 5);
        // Each following row is attached below the previous row's combo, so the three rows stack
        // in order field, row, qualifier.
        fd.top = new FormAttachment(cbFieldDelim, topOffset + offsets[0]);
        fd.width = width;
        lRowDelim.setLayoutData(fd);
        // combo box: row delimiter
        fd = new FormData();
        fd.left = new FormAttachment(lRowDelim, columnMargin);
        fd.top = new FormAttachment(cbFieldDelim, topOffset + offsets[1]);
        fd.right = new FormAttachment(100, 0);
        cbRowDelim.setLayoutData(fd);
        // label: text qualifier
        fd = new FormData();
        fd.left = new FormAttachment(0, columnMargin + 5);
        fd.top = new FormAttachment(cbRowDelim, topOffset + offsets[0]);
        fd.width = width;
        lTextQualifier.setLayoutData(fd);
        // combo box: text qualifier
        fd = new FormData();
        fd.left = new FormAttachment(lFieldDelim, columnMargin);
        fd.top = new FormAttachment(cbRowDelim, topOffset + offsets[1]);
        fd.right = new FormAttachment(100, 0);
        cbTextQualifier.setLayoutData(fd);
        // checkbox: headers
        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        // The headers checkbox goes back to the left edge, 15 pixels below the qualifier combo.
        fd.top = new FormAttachment(cbTextQualifier, 15);
        cbIncludeHeaders.setLayoutData(fd);
        // label preview.
        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(cbIncludeHeaders, 15);
        lPreview.setLayoutData(fd);
        // text preview.
        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(lPreview, 5);
        fd.right = new FormAttachment(100, 0);
        // Three times the height the text box computes for its default content; its width comes
        // from the left and right attachments.
        fd.height = ePreview.computeSize(-1, -1).y * 3;
        ePreview.setLayoutData(fd);
        // Return the top level control.
        return top;
    }

    /**
     * Description:
     *  Called after the dialog was shown.
     */
    protected void afterShow() {

        // Runs after the dialog is visible, so the controls from createDialogArea already exist.
        super.afterShow();
        // Fill the combo boxes, then show the values of the file type.
        init();
        // init must run before initUI: setComboBoxValue searches the items that init adds, and
        // without them every stored value would only be written as plain combo text.
        initUI();
    }

    /**
     * Description:
     * Responds to the ok button by saving the settings of the dialog.
     */
    protected void okPressed() {

        // Get the values from the controls.
        eftInfo = new AppExportFileTypeInfo("Custom", getComboBoxValue(cbFieldDelim),
                getComboBoxValue(cbRowDelim), getComboBoxValue(cbTextQualifier),
                cbIncludeHeaders.getSelection(),
                "txt");
        // eftInfo is replaced before the base okPressed runs, so a caller that reads getFileType
        // after the dialog returns OK gets the new values.
        super.okPressed();
    }

    /**
     * Description:
     * Returns the selected file type.
     *
     * @return The selected file type.
     */
    public AppExportFileTypeInfo getFileType() {

        // Returns the starting object when OK was never pressed, for example after a cancel.
        return eftInfo;
    }

    /**
     * Description:
     * Initalizes the UI with data.
     */
    private void initUI() {

        // Set the values in the controls.
        setComboBoxValue(cbFieldDelim, eftInfo.fieldDelim);
        // The row delimiter value is looked up by data, so a stored "\n" selects the single row
        // item.
        setComboBoxValue(cbRowDelim, eftInfo.rowDelim);
        // A null qualifier, as in one of the standard types, becomes an empty string, because
        // setComboBoxValue calls value.equals and would throw on null; an empty string matches no
        // item and is written as the combo text.
        setComboBoxValue(cbTextQualifier, eftInfo.textQualifier == null ? "" : eftInfo.textQualifier);
        // The headers checkbox follows the stored flag directly.
        cbIncludeHeaders.setSelection(eftInfo.includeHeaders);
    }

    /**
     * Description:
     * Returns the value from the combo box.
     *
     * @param cb The combo box.
     * @return The value.
     */
    private String getComboBoxValue(Combo cb) {

        // The result is the delimiter string, not the label the user sees.
        String value = null;
        // A negative selection index means the combo holds typed text, which is itself the value.
        // Otherwise the text is an item label, and the data stored under it is returned; for
        // example, the label "CRLF" gives "\n".
        if (cb.getSelectionIndex() < 0) {
            value = cb.getText();
        }
        else {
            value = (String) cb.getData(cb.getText());
        }
        return value;
    }

    /**
     * Description:
     * Sets the value in the combo box.
     *
     * @param cb The combobox.
     * @param value The value to set.
     */
    private void setComboBoxValue(Combo cb, String value) {

        // The index stays -1 unless an item's stored data equals the value.
        int index = -1;
        // We search in the items to get the index of the selected value.
        String[] items = cb.getItems();
        for (int i = 0; i < items.length; i++) {
            // The search compares against the stored data, not the labels, because the file type
            // holds delimiter strings; for example, a value of ";" matches the item whose data is
            // ";" and selects it, so its label is shown.
            if (value.equals(cb.getData(items[i]))) {
                index = i;
                break;
            }
        }
        // If the value was found, the we select it, else we set the text
        // property.
        if (index == -1) {
            // A value that no item holds, such as "|", is shown as typed text.
            cb.setText(value);
        }
        else {
            cb.select(index);
        }
    }

    /**
     * Description:
     * Updates the controls in the dialog.
     */
    private void updateControls() {

        // The field, row and qualifier labels and combos are enabled exactly when the delimited
        // radio is selected.
        boolean flag = rbDelimited.getSelection();
        cbFieldDelim.setEnabled(flag);
        lFieldDelim.setEnabled(flag);
        cbRowDelim.setEnabled(flag);
        lRowDelim.setEnabled(flag);
        cbTextQualifier.setEnabled(flag);
        lTextQualifier.setEnabled(flag);
    }

    /**
     * Description:
     * Adds data to all the comboboxes on the dialog.
     */
    private void init() {

        // field delimiter
        addComboItem(cbFieldDelim, getLabel(3036151910L), "\t");
        // The four field delimiter items map to a tab, a space, a semicolon and a comma, in that
        // order.
        addComboItem(cbFieldDelim, getLabel(3036151911L), " ");
        addComboItem(cbFieldDelim, getLabel(3036151913L), ";");
        addComboItem(cbFieldDelim, getLabel(3036151912L), ",");
        // row delimiter
        addComboItem(cbRowDelim, "CRLF", "\n");
        // text qualifier
        addComboItem(cbTextQualifier, "\"", "\"");
        addComboItem(cbTextQualifier, "'", "'");
        // Qualifiers can be one or two characters; the pairs "()" and "<>" are stored as
        // two-character strings.
        addComboItem(cbTextQualifier, "()", "()");
        addComboItem(cbTextQualifier, "<>", "<>");
        // A limit of 2 matches the longest qualifier in the list and the length that
        // textQualifierLeave accepts.
        cbTextQualifier.setTextLimit(2);

        // Respond to losing focus.
        cbTextQualifier.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {

                // Checking on focus loss catches text that the key filter below did not stop.
                textQualifierLeave();
            }
        });
        cbTextQualifier.addKeyListener(new KeyAdapter() {

            // The filter looks only at the key code of each key press; textQualifierLeave checks
            // the finished text when focus leaves.
            public void keyPressed(KeyEvent e) {

                // Validate the keys.
                e.doit = !Character.isLetterOrDigit(e.keyCode);
            }
        });
        // Update the controls.
        updateControls();
    }

    /**
     * Description:
     * Validate and process when the focus is leaving the text qualifier
     * combobox.
     */
    private void textQualifierLeave() {

        // The text is checked as typed, not the mapped item value; item labels such as "()" equal
        // their values, so selected items pass.
        String text = cbTextQualifier.getText();
        // More than two characters or any letter or digit fails; for example, "ab" and "a" fail
        // while "[]" and "|" pass.
        if ((text.length() > 2) || AppUtilities.containsLetterOrDigit(text)) {
            // The dialog title is the qualifier label with "&" removed, since "&" marks a mnemonic
            // in SWT label text.
            AppMessageBox.showError(AppUtilities.replace(lTextQualifier.getText(), "&", "", false),
                    AppMsg.create(15L));
            // Focus goes back to the combo, so the user is returned to the text that failed.
            cbTextQualifier.setFocus();
        }
    }

    /**
     * Description:
     * Adds an item into a particular combo box.
     *
     * @param combo The Combo widget
     * @param text The text to display
     * @param data The associated data.
     */
    private void addComboItem(Combo combo, String text, String data) {

        // Add the text to the combo box.
        combo.add(text);
        // Set the associated data.
        combo.setData(text, data);
    }

}

    // Static data members
    private static final AppExportFileTypeInfo[] expFileTypes = new AppExportFileTypeInfo[] {
            new AppExportFileTypeInfo(AppUIManager.getLabelText(281483626087061L), ",", "\n",
                    "'", true, "csv"),
            new AppExportFileTypeInfo(AppUIManager.getLabelText(281483626087062L), "\t", "\n",
                    "\"", true, "xls"),
            new AppExportFileTypeInfo(AppUIManager.getLabelText(281483626087063L), "\t", "\n",
                    null, true, "doc"),
            new AppExportFileTypeInfo(AppUIManager.getLabelText(281483626087064L), "\t", "\n",
                    "'", true, "txt"), };

    // Instance variables
    private ExportTypePage wpExportType;

    /**
     * The wizard keeps each page in a field because pages reach into one another: the file-type
     * and web pages push the extension into wpSaveAs, and performFinish and save read controls on
     * several pages.
     */
    private FileTypePage wpFileType;

    private ApplicationPage wpApplication;
    
    private ToTheWebPage wpToTheWeb;

    private SaveAsPage wpSaveAs;

    private CompletionPage wpCompletion;

    /**
     * Set only by ToTheWebPage.validate. performFinish uses bXML to choose between the XML and
     * HTML result, and save stores it; the flags keep their last values if the user goes back and
     * changes route.
     */
    private boolean bXML = false, bHTML = false;
    
    /**
     * Resolved path of the XSL stylesheet found by ToTheWebPage.validate, or null when XML is
     * chosen; performFinish passes it to the print info.
     */
    private String sXSLStyleSheet;
    
    /**
     * Source of the exported data. The web route casts it to IAppXMLPrintable, and the web radio
     * is only enabled when it is one.
     */
    private IAppExportable exportable;

    /***********************************************************************************
     * Description:
     * Constructs an instance of the class.
     ***********************************************************************************/
    public AppExportWizard(IAppExportable exportable) {

        // The page fields are assigned inside the addPage calls, so every page exists before any
        // page code runs.
        super(3033006085L);
        this.exportable = exportable;
        // Initialize the data.
        addPage(wpExportType = new ExportTypePage());
        addPage(wpFileType = new FileTypePage());
        addPage(wpApplication = new ApplicationPage());
        addPage(wpToTheWeb = new ToTheWebPage());
        addPage(wpSaveAs = new SaveAsPage());
        addPage(wpCompletion = new CompletionPage());
    }

    /***********************************************************************************
     * Description:
     * Performs the finish. This is called when the user clicks
     * the finish button.
     ***********************************************************************************/
    public boolean performFinish() {

        // The progress box and target are set up before the try, so the catch and finally blocks
        // can close the box and name the target in an error.
        final AppProgressBox pb = new AppProgressBox(getShell());
        // getFileName already has the file type's extension appended, so the target shown and
        // written includes it.
        final String target = getFileName();
        try {
            IProgressMonitor monitor = pb.getProgressMonitor();
            // Add the work into the progress monitor and start it.
            if (exportable != null) {
                // The progress box is created and opened only when there is something to export.
                pb.create();
                // The task name joins two dictionary labels, the second lowercased, then ": " and
                // the target path.
                String targetName = AppDictionary.getInstance().getLabelText(
                        1000061L)
                        + " "
                        + AppDictionary.getInstance().getLabelText(1000111L)
                                .toLowerCase() + ": " + target;
                // The task has 100 units: 90 are reported after the export and done completes it.
                monitor.beginTask(targetName, 100);
                pb.open();
                // Plain file export writes straight to the target. The XML and HTML routes instead
                // build a report in the temp folder and copy the chosen result over the target. The
                // chosen export type decides, since the web page's flags stay set after going back.
                if (getExportType() == EXPORT_TO_FILE) {
                    File file = new File(target);
                    // A missing target is created empty, so the exporter always receives an
                    // existing file; an existing file is passed as it is, and overwriting it was
                    // confirmed on the save-as page.
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // The exporter gets the file, the file type from the file-type page and the
                    // progress box.
                    exportable.export(file, wpFileType.getExportFileType(), pb);
                }
                else {
                    // This cast throws if the exportable is not an IAppXMLPrintable; the throwable
                    // is caught below and shown as an error.
                    IAppXMLPrintable xmlPrintable = (IAppXMLPrintable) exportable;
                    AppPrintInfo printInfo = xmlPrintable.createPrintInfo();
                    // sXSLStyleSheet is null on the XML route, since ToTheWebPage.validate resets
                    // it and fills it only for HTML.
                    printInfo.setStyleSheet(sXSLStyleSheet);
                    // The temp folder path is joined directly with a fixed name, so every web
                    // export uses the same temp XML file name.
                    String xmlFileName = AppSystem.getTempFolder() + "rep0001.xml";
                    // createReport is given the XML file name and returns the name of the HTML
                    // file it produced.
                    String htmlFile = AppPrintUtilities.createReport(xmlPrintable, printInfo, xmlFileName);
                    // With XML chosen, the intermediate XML file itself becomes the result;
                    // otherwise the HTML file is copied to the target.
                    AppUIManager.copyFile((bXML)?xmlFileName:htmlFile, target);
                }
            }
            monitor.worked(90);
            // Settings are saved only after a successful export, so a failed export leaves the
            // previous session's settings in place.
            save();
            monitor.done();
        }
        catch (Throwable e) {
            // Any throwable, including errors, closes the box and shows the target with the cause;
            // returning false tells the wizard the finish did not succeed.
            pb.close();
            AppMessageBox.showError(target, e);
            return false;
        }
        finally {
            // Runs on both paths, so the box is closed after success as well.
            pb.close();
        }
        return true;
    }

    /***********************************************************************************
     * Description:
     * Saves data for future sessions.
     ***********************************************************************************/
    private void save() {

        try {
            // These keys are read back by the page initializers: export_type by ExportTypePage,
            // filename by SaveAsPage, application by ApplicationPage, the two filetype keys by
            // FileTypePage and xml_html by ToTheWebPage.
            AppResourceManager userOptions = AppUIManager.getUserResources();
            userOptions.setProperty("export.export_type", new Integer(
                    getExportType()));
            userOptions.setProperty("export.filename", getFileName());
            userOptions.setProperty("export.application", getApplicationName());
            // A custom type is stored as index -1; for example, picking the second standard type
            // stores 1, and FileTypePage.setExportFileType treats any negative index as custom.
            int index = ((wpFileType.rbCustom.getSelection()) ? -1
                    : wpFileType.lbStandardTypes.getSelectionIndex());
            userOptions.setProperty("export.filetype_index", new Integer(index));
            // The current file type is stored as bytes; FileTypePage.initialize turns them back
            // with toObject and falls back to a tab-delimited custom type if that throws.
            userOptions.setProperty("export.filetype_info", AppUtilities
                    .toByteArray(wpFileType.getExportFileType()));
            // "HTML" is also written for plain file exports that never passed the web page, since
            // bXML is false then. ToTheWebPage treats anything other than "HTML" as XML.
            userOptions.setProperty("export.xml_html", (bXML)?"XML":"HTML");
        }
        catch (Exception e) {
            // A failure to save settings is only logged, so performFinish still reports success.
            AppLog.log(e);
        }
    }

    /**
     * Gets the shell image.
     */
    protected Image getShellImage() {

        // 16-pixel image for the wizard shell.
        return AppUIManager.getImageProvider().getImage("ExportSettings", 16);
    }

    /**
     * Gets the wizard image.
     */
    protected Image getWizardImage() {

        return AppUIManager.getImageProvider().getImage("wizard/WizardExport");
    }

    /**
     * Returns the file output folder, ending with a path separator.
     */
    private String getOutputFolder() {

        // The separator comes from the running platform; for example, an output folder "exports"
        // with "/" as separator becomes "exports/", and one already ending in "/" is returned
        // unchanged.
        String pathSep = System.getProperty("file.separator");
        String output = AppUIManager.getOutputFolder();
        if (!output.endsWith(pathSep)) {
            output += pathSep;
        }
        return output;
    }

    /**************************************************************************************
     *	Method: getFileName()
     *
     * Description:
     *		return the name of the file to be saved.
     *
     *
     **************************************************************************************/
    public String getFileName() {

        // Includes the extension that SaveAsPage appends when missing.
        return (wpSaveAs.getFileName());
    }

    /**************************************************************************************
     *	Method: getApplicationName()
     *
     * Description:
     *		return a name of the application to be launched.
     *
     *
     **************************************************************************************/
    public String getApplicationName() {

        // Returned as typed, without trimming.
        return (wpApplication.eAppName.getText());
    }

    /**************************************************************************************
     *	Method: getExportType()
     *
     * Description:
     *		return the export type option selected by the user.
     *
     *
     **************************************************************************************/
    public int getExportType() {

        // Only two results: EXPORT_TO_FILE when the file radio is selected, and EXPORT_TO_PROGRAM
        // for any other state, which includes the web radio.
        if (wpExportType.rbFile.getSelection())
            return (EXPORT_TO_FILE);
        else
            return (EXPORT_TO_PROGRAM);
    }

    /***********************************************************************************
     * Class: ExportTypePage
     ***********************************************************************************/
    final class ExportTypePage extends AppWizardPage {

        /**
         * Page name passed to the base page constructor.
         */
        public static final String PAGENAME = "exportType";

        private Button rbFile, rbToTheWeb;

        ExportTypePage() {

            super(PAGENAME);
            setTitle(3033006085L);
            setMessage(3036151813L);
            setPageComplete(true);
        }

        public void initialize() {

            super.initialize();
            // The stored export type defaults to EXPORT_TO_FILE when no earlier session saved one.
            AppResourceManager userOptions = AppUIManager.getUserResources();
            Integer type = (Integer) userOptions.getProperty(
                    "export.export_type", new Integer(EXPORT_TO_FILE));
            // The web route is offered only for exportables that can print as XML.
            rbToTheWeb.setEnabled(exportable instanceof IAppXMLPrintable);
            // A stored non-file type selects the web radio only when that radio is enabled. For
            // example, a stored 1 with a plain exportable falls back to the file radio, so one
            // radio is always selected.
            if (type.intValue() != EXPORT_TO_FILE && rbToTheWeb.getEnabled()) {
                rbToTheWeb.setSelection(true);
            } else {
                rbFile.setSelection(true);
            }
        }

        protected final void createPageControls(Composite parent) {

            Label label = new Label(parent, SWT.LEFT);
            label.setLocation(0, 40);
            label.setText(getLabel(3036151813L));
            // File
            rbFile = new Button(parent, SWT.RADIO);
            rbFile.setText(getLabel(3036151814L));
            rbFile.addSelectionListener(new SelectionAdapter() {

                public void widgetSelected(SelectionEvent e) {

                    typeChanged();
                }
            });
            // To the web
            rbToTheWeb = new Button(parent, SWT.RADIO);
            // The web radio's text is a literal, not a dictionary label; getExportTypeAsString
            // returns it and the completion page shows it lowercased.
            rbToTheWeb.setText("To the web");
            rbToTheWeb.addSelectionListener(new SelectionAdapter() {

                public void widgetSelected(SelectionEvent e) {

                    typeChanged();
                }
            });
            // Position controls
            parent.setLayout(new FormLayout());
            FormData fd = new FormData();
            fd.left = new FormAttachment(0, 0);
            fd.top = new FormAttachment(0, 10);
            fd.right = new FormAttachment(100, 0);
            label.setLayoutData(fd);
            fd = new FormData();
            fd.left = new FormAttachment(0, 10);
            fd.top = new FormAttachment(label, 10);
            fd.right = new FormAttachment(100, 0);
            rbFile.setLayoutData(fd);
            fd = new FormData();
            fd.left = new FormAttachment(0, 10);
            fd.top = new FormAttachment(rbFile, 10);
            fd.right = new FormAttachment(100, 0);
            rbToTheWeb.setLayoutData(fd);
        }

        /***********************************************************************************
         * Description:
         * Returns the type export type as a string for display purposes.
         *
         * @return The export type as a string.
         ***********************************************************************************/
        public String getExportTypeAsString() {

            // Returns the selected radio's text; the completion page uses it in its first line.
            if (rbFile.getSelection())
                return (rbFile.getText());
            return (rbToTheWeb.getText());
        }

        /***********************************************************************************
         * Description:
         * Returns the next page.
         ***********************************************************************************/
        public IWizardPage getNextPage() {

            // The file radio leads to the file-type page; anything else leads to the web page.
            if (rbFile.getSelection())
                return (wpFileType);
            else
                return (wpToTheWeb);
        }

        /***********************************************************************************
         * Description:
         * Responds to the user changing the export type.
         ***********************************************************************************/
        private void typeChanged() {
            // A change of export type clears the page's validated flag.
            setValidated(false);
        }

    }

    /***********************************************************************************
     * Class: FileTypePage
     ***********************************************************************************/
    final class FileTypePage extends AppWizardPage {

        public static final String PAGENAME = "fileType";

        /**
         * rbCustom and lbStandardTypes are read directly by the wizard's save method.
         */
        private Button rbStandard, rbCustom, bCustomize;

        private List lbStandardTypes;

        private Text eCustomFileType;

        /**
         * The custom file type, replaced when the customize dialog returns OK and returned by
         * getExportFileType while the custom radio is selected.
         */
        private AppExportFileTypeInfo eftInfo;

        FileTypePage() {

            super(PAGENAME);
            setTitle(3033006085L);
            setMessage(3036151818L);
            setPageComplete(true);
        }

        public void initialize() {

            super.initialize();
            // get the export file type information from the user's option.
            AppResourceManager userOptions = AppUIManager.getUserResources();
            // Index 0, the first standard type, is used when no session stored an index.
            Integer index = (Integer) userOptions.getProperty("export.filetype_index",
                new Integer(0));
            AppExportFileTypeInfo eftInfo = null;
            byte[] buf = (byte[]) userOptions.getProperty("export.filetype_info", null);
            if (buf == null) {
                // Without stored bytes the first standard type also serves as the starting custom
                // type.
                eftInfo = expFileTypes[0];
            }
            else {
                try {
                    eftInfo = (AppExportFileTypeInfo) AppUtilities.toObject(buf);
                }
                catch (Throwable t) {
                    // Unreadable stored bytes fall back to a tab-delimited custom type with double
                    // quotes and no headers; the failure is logged and the page still opens.
                    eftInfo = new AppExportFileTypeInfo("Custom", "\t", "\n", "\"", false, "txt");
                    AppLog.log(t);
                }
            }
            // A negative stored index selects the custom radio, and the list is then synced with
            // the radios' enabled state.
            setExportFileType(index.intValue(), eftInfo);
            styleCheckedChanged();
        }

        protected final void createPageControls(Composite parent) {

            // Controls
            rbStandard = new Button(parent, SWT.RADIO);
            rbStandard.setText(getLabel(3036151819L));
            rbStandard.addSelectionListener(new SelectionAdapter() {

                public void widgetSelected(SelectionEvent e) {

                    styleCheckedChanged();
                }
            });
            lbStandardTypes = new List(parent, SWT.SINGLE | SWT.BORDER);
            // The list shows the four standard types from expFileTypes: comma with single quotes
            // for "csv", tab with double quotes for "xls", tab with no qualifier for "doc", and
            // tab with single quotes for "txt", all with headers.
            for (int i = 0; i < expFileTypes.length; i++) {
                AppExportFileTypeInfo expFileType = expFileTypes[i];
                lbStandardTypes.add(expFileType.toString());
                // Each type is stored under its index as a string and under its display text;
                // getExportFileType looks it up by index, so selecting the second item gives key
                // "1" and the "xls" entry.
                lbStandardTypes.setData(Integer.toString(i), expFileType);
                lbStandardTypes.setData(expFileType.toString(), expFileType);
            }
            rbCustom = new Button(parent, SWT.RADIO);
            rbCustom.setText(getLabel(3036151820L));
            rbCustom.addSelectionListener(new SelectionAdapter() {

                public void widgetSelected(SelectionEvent e) {

                    styleCheckedChanged();
                }
            });
            // Read-only text area, three lines high, above the customize button.
            eCustomFileType = new Text(parent, SWT.MULTI | SWT.BORDER);
            eCustomFileType.setEditable(false);
            bCustomize = new Button(parent, SWT.PUSH);
            bCustomize.setText(getLabel(1000068L) + "...");
            bCustomize.addSelectionListener(new SelectionAdapter() {

                public void widgetSelected(SelectionEvent e) {

                    // The dialog starts from the current custom type; on cancel eftInfo keeps its
                    // old value.
                    CustomFileTypeDialog dlg = new CustomFileTypeDialog(
                            getShell(), eftInfo);
                    if (dlg.open() == Window.OK) {
                        eftInfo = dlg.getFileType();
                    }
                }
            });
            // Position controls
            parent.setLayout(new FormLayout());
            FormData fd = new FormData();
            fd.left = new FormAttachment(0, 0);
            fd.top = new FormAttachment(0, 0);
            fd.right = new FormAttachment(100, 0);
            rbStandard.setLayoutData(fd);
            fd = new FormData();
            fd.left = new FormAttachment(0, 10);
            fd.top = new FormAttachment(rbStandard, 5);
            fd.right = new FormAttachment(100, 0);
            // The list fills the space between the standard radio and the custom section, which is
            // anchored to the bottom of the page.
            fd.bottom = new FormAttachment(rbCustom, -10);
            lbStandardTypes.setLayoutData(fd);
            fd = new FormData();
            // The custom section is built bottom-up: the button sits at the bottom right, the text
            // area above it, and the custom radio above the text.
            fd.bottom = new FormAttachment(100, 0);
            fd.right = new FormAttachment(100, 0);
            fd.width = SWTUtils.getMaximumWidth(80, new Control[] { bCustomize });
            bCustomize.setLayoutData(fd);
            fd = new FormData();
            fd.left = new FormAttachment(0, 10);
            fd.bottom = new FormAttachment(bCustomize, -5);
            fd.right = new FormAttachment(100, 0);
            fd.height = eCustomFileType.computeSize(-1, -1).y * 3;
            eCustomFileType.setLayoutData(fd);
            fd = new FormData();
            fd.left = new FormAttachment(0, 0);
            fd.bottom = new FormAttachment(eCustomFileType, -5);
            fd.right = new FormAttachment(100, 0);
            rbCustom.setLayoutData(fd);
        }

        /***********************************************************************************
         * Description:
         * Returns the user selected export file type.
         *
         * @return The export file type.
         ***********************************************************************************/
        public AppExportFileTypeInfo getExportFileType() {

            // For a standard type, the selection index is turned into the string key used when the
            // list was filled; for example, index 2 gives "2" and the "doc" entry.
            if (rbStandard.getSelection()) {
                return ((AppExportFileTypeInfo) lbStandardTypes
                        .getData(Integer.toString(lbStandardTypes
                                .getSelectionIndex())));
            }
            else {
                // For a custom type, the type from the session or the dialog is returned.
                return (eftInfo);
            }
        }

        /***********************************************************************************
         * Description:
         * Starts the page whith a predefined file type.
         *
         * @param index The index of the selected file type.
         * @param eftInfo The predefined export file information.
         ***********************************************************************************/
        public void setExportFileType(int index,
            AppExportFileTypeInfo eftInfo) {

            // Set the file type.
            this.eftInfo = eftInfo;
            // A negative index marks a custom type, as written by save.
            if (index < 0) {
                rbCustom.setSelection(true);
                // The first standard type stays chosen in the list, for a switch to the standard
                // radio.
                lbStandardTypes.select(0);
            }
            else {
                rbStandard.setSelection(true);
                // A non-negative index selects that standard type in the list.
                lbStandardTypes.select(index);
            }
        }

        /***********************************************************************************
         * Description:
         * Responds to a change in the page's style radio buttons.
         ***********************************************************************************/
        private void styleCheckedChanged() {

            // The standard radio enables the list; the custom radio enables the customize button.
            boolean flag = rbStandard.getSelection();
            lbStandardTypes.setEnabled(flag);
            bCustomize.setEnabled(!flag);
        }

        public IWizardPage getNextPage() {

            // Leaving this page pushes the type's extension into the save-as page, which rewrites
            // the target name to the output folder plus the exportable's entity text plus that
            // extension; for example, "csv" gives a name ending in ".csv".
            AppExportFileTypeInfo type = getExportFileType();
            wpSaveAs.setFileType(type.extension);
            return (wpSaveAs);
        }
    }

    /***********************************************************************************
     * Class: ApplicationPage
     ***********************************************************************************/
    final class ApplicationPage extends AppWizardPage {

        public static final String PAGENAME = "application";

        /**
         * The wizard's getApplicationName reads this field directly.
         */
        private Text eAppName;

        ApplicationPage() {

            super(PAGENAME);
            setTitle(3033006085L);
            setMessage(3036151854L);
            setPageComplete(true);
        }

        public void initialize() {

            super.initialize();
            AppResourceManager userOptions = AppUIManager.getUserResources();
            // Restores the last application name, or an empty string when none was stored.
            eAppName.setText((String) userOptions.getProperty(
                    "export.application", ""));
            appNameTextChanged();
        }

        protected final void createPageControls(Composite parent) {

            Label label = new Label(parent, SWT.LEFT);
            label.setText(getLabel(3036151854L));
            eAppName = new Text(parent, SWT.SINGLE | SWT.BORDER);
            eAppName.addModifyListener(new ModifyListener() {

                public void modifyText(ModifyEvent e) {

                    appNameTextChanged();
                }
            });
            Button bBrowse = new Button(parent, SWT.PUSH);
            bBrowse.setText(getLabel(1000007L) + "...");
            bBrowse.addSelectionListener(new SelectionAdapter() {

                public void widgetSelected(SelectionEvent e) {

                    browseClick();
                }
            });
            RowLayout lo = new RowLayout();
            parent.setLayout(lo);
            // The browse button's width is taken from SWTUtils.getMaximumWidth over the button,
            // with 80 passed in as well.
            int width = SWTUtils.getMaximumWidth(80, new Control[] { bBrowse });
            bBrowse.setLayoutData(new RowData(width, -1, 3));
        }

        /*******************************************************************************
         * Description:
         * Displays the browse dialog.
         *******************************************************************************/
        private void browseClick() {

            // The open dialog starts in the output folder with the current name filled in; a
            // cancel leaves the text as it was.
            FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
            dlg.setFilterPath(getOutputFolder());
            dlg.setFileName(eAppName.getText());
            String filename = dlg.open();
            if (filename != null) {

                eAppName.setText(filename);
            }
        }

        /*******************************************************************************
         * Description:
         * Responds to a text change on the file name control.
         *******************************************************************************/
        private void appNameTextChanged() {

            // Any edit to the name clears the page's validated flag.
            setValidated(false);
            setPageComplete(eAppName.getText().trim().length() != 0);
            setPageComplete(true);
        }

        /*******************************************************************************
         * Description:
         * Checks if the user can go to the next wizard page.
         *******************************************************************************/
        public boolean validate() {

            // The trimmed name must name an existing file; an empty name gives an empty path, for
            // which exists() is false, so it fails too.
            String filename = eAppName.getText().trim();
            if (!new File(filename).exists()) {
                // On failure a warning names the file and the page keeps the user from moving on.
                AppMessageBox.showWarning(filename, 3053846533L);
                return false;
            }
            return true;
        }
    }

    /***********************************************************************************
     * Description:
     * Saves the characteristics of the export to the web.
     *
     * 
     ***********************************************************************************/
    final class ToTheWebPage extends AppWizardPage {

        public static final String PAGENAME = "toTheWeb";

        private Button rbXML, rbHTML;

        /**
         * Stylesheet chooser, marked required and enabled only while HTML is selected.
         */
        private AppComboBoxField cbXslStyleSheet;

        ToTheWebPage() {

            super(PAGENAME);
            setTitle(3033006085L);
            setMessage(20740L);
            setPageComplete(true);
        }

        public void initialize() {

            super.initialize();
            AppResourceManager userOptions = AppUIManager.getUserResources();
            // Only a stored "HTML" selects the HTML radio; anything else, including the empty
            // default, selects XML.
            String sXMLHTML = (String)userOptions.getProperty("export.xml_html", "");
            if (sXMLHTML != null && sXMLHTML.equals("HTML")){
                rbHTML.setSelection(true);
            } else {
                rbXML.setSelection(true);
            }
            // Brings the stylesheet combo's enabled state in line with the restored radio.
            typeChanged();
        }

        protected final void createPageControls(Composite parent) {

            Label label = new Label(parent, SWT.LEFT);
            label.setText(getLabel(20740L) + ":");
            // XML
            rbXML = new Button(parent, SWT.RADIO);
            rbXML.setText(getLabel(281479255883778L));
            rbXML.addSelectionListener(new SelectionAdapter() {

                public void widgetSelected(SelectionEvent e) {

                    typeChanged();
                }
            });
            // HTML
            rbHTML = new Button(parent, SWT.RADIO);
            rbHTML.setText(getLabel(281479255883779L));
            rbHTML.addSelectionListener(new SelectionAdapter() {

                public void widgetSelected(SelectionEvent e) {

                    typeChanged();
                }
            });
            // XSL stylesheet
            cbXslStyleSheet = new AppComboBoxField(AppUIManager.getSession(), parent, SWT.NONE);
            // The field's label comes from a dictionary id.
            cbXslStyleSheet.setLabelText(281479275610113L);
            cbXslStyleSheet.setRequired(true);
            // Position controls
            parent.setLayout(new FormLayout());
            FormData fd = new FormData();
            fd.left = new FormAttachment(0, 0);
            fd.top = new FormAttachment(0, 0);
            fd.right = new FormAttachment(100, 0);
            label.setLayoutData(fd);
            fd = new FormData();
            fd.left = new FormAttachment(0, 0);
            fd.top = new FormAttachment(label, 10);
            fd.right = new FormAttachment(100, 0);
            rbXML.setLayoutData(fd);
            fd = new FormData();
            fd.left = new FormAttachment(0, 0);
            fd.top = new FormAttachment(rbXML, 10);
            fd.right = new FormAttachment(100, 0);
            rbHTML.setLayoutData(fd);
            fd = new FormData();
            fd.left = new FormAttachment(0, 10);
            fd.top = new FormAttachment(rbHTML, 10);
            fd.right = new FormAttachment(100, 0);
            cbXslStyleSheet.setLayoutData(fd);
        }

        /**
         * Description:
         * Called when the user changes the html/xml selection.
         */
        private void typeChanged() {

            // The stylesheet choice only matters for HTML, so the combo is enabled just then.
            boolean enabled = rbHTML.getSelection();
            cbXslStyleSheet.setEnabled(enabled);
            if (enabled) {
                cbXslStyleSheet.select(cbXslStyleSheet.getSelectedIndex());
            }
        }

        /**
         * Description:
         * Called when the page is shown.
         */
        public void activate() {

            super.activate();
            // The stylesheet list is filled when the page is shown, and the validated flag is
            // cleared so that validate runs again before the user leaves.
            updateControls();
            setValidated(false);
        }

        /**
         * Description:
         * Updates the controls on the page.
         */
        private void updateControls() {

            if (exportable instanceof IAppXMLPrintable) {
                IAppXMLPrintable xmlPrintable = (IAppXMLPrintable) exportable;
                // The list is filled only while empty, so later visits keep the user's stylesheet
                // choice; items come from the exportable's own stylesheet folder and the first is
                // selected.
                if (cbXslStyleSheet.getItemCount() == 0) {
                    String[] styleSheets = AppPrintUtilities
                            .getStyleSheets(xmlPrintable.getStyleSheetFolder());
                    cbXslStyleSheet.setItems(styleSheets);
                    cbXslStyleSheet.select(0);
                }
            }
        }
        
        public boolean validate(){
            // Set the flags
            bXML = rbXML.getSelection();
            bHTML = rbHTML.getSelection();
            sXSLStyleSheet = null;
            if (rbHTML.getSelection()){
                // The system stylesheet folder is the default, replaced by the exportable's own
                // folder when it can print as XML.
                String styleSheetFolder = AppSystem.getStyleSheetFolder();
                if (exportable instanceof IAppXMLPrintable){
                    IAppXMLPrintable xmlPrintable = (IAppXMLPrintable) exportable;
                    styleSheetFolder = xmlPrintable.getStyleSheetFolder();
                }
                // Three forms are tried in order: the name as given, the name plus ".xsl", and the
                // folder plus the name plus ".xsl". For example, "report" is tried as "report",
                // then "report.xsl", then folder + "report.xsl", with the folder joined directly.
                String filename = cbXslStyleSheet.getValueAsString().trim();
                if (new File(filename).exists()){
                    sXSLStyleSheet = filename;
                } else if (new File(filename + ".xsl").exists()){
                    sXSLStyleSheet = filename + ".xsl";
                } else if (new File(styleSheetFolder + filename + ".xsl").exists()){
                    sXSLStyleSheet = styleSheetFolder + filename + ".xsl";
                } else {
                    // When none of the three exists, a warning shows the name as entered.
                    AppMessageBox.showWarning(cbXslStyleSheet.getValueAsString(), 281479275085826L);
                    fail();
                }
            }
            // Sets the save-as page's extension to "xml" or "htm", which also rewrites its target
            // name.
            wpSaveAs.setFileType((bXML?"xml":"htm"));
            return true;
        }
    }

    /***********************************************************************************
     * Class: SaveAsPage
     ***********************************************************************************/
    final class SaveAsPage extends AppWizardPage {

        public static final String PAGENAME = "saveAs";

        /**
         * Target file name as typed; getFileName adds the extension.
         */
        private Text eTargetFile;

        /**
         * Extension without a dot. It is "txt" until the file-type or web page sets it, and it is
         * used by getFileName and by the browse filter.
         */
        private String fileType;

        SaveAsPage() {

            super(PAGENAME);
            fileType = "txt";
            setTitle(3033006085L);
            setMessage(3036151855L);
        }

        public void initialize() {

            super.initialize();
            AppResourceManager userOptions = AppUIManager.getUserResources();
            // Restores the last target name, then updates page completion from it.
            eTargetFile.setText((String) userOptions.getProperty(
                    "export.filename", ""));
            targetFileTextChanged();
        }

        protected final void createPageControls(Composite parent) {

            Label label = new Label(parent, SWT.LEFT);
            label.setText(getLabel(3036151855L));
            eTargetFile = new Text(parent, SWT.SINGLE | SWT.BORDER);
            eTargetFile.addModifyListener(new ModifyListener() {

                public void modifyText(ModifyEvent e) {

                    targetFileTextChanged();
                }
            });
            Button bBrowse = new Button(parent, SWT.PUSH);
            bBrowse.setText(getLabel(1000007L) + "...");
            bBrowse.addSelectionListener(new SelectionAdapter() {

                public void widgetSelected(SelectionEvent e) {

                    browseClick();
                }
            });
            RowLayout lo = new RowLayout();
            parent.setLayout(lo);
            int width = SWTUtils.getMaximumWidth(80, new Control[] { bBrowse });
            bBrowse.setLayoutData(new RowData(width, -1, 3));
        }

        /***********************************************************************************
         * Description:
         * Returns the target file name, with the file type's extension appended
         * when it is missing.
         ***********************************************************************************/
        public String getFileName() {

            // The extension check ignores case; for example, with fileType "csv", "report" becomes
            // "report.csv" and "report.CSV" is returned as is.
            String fileName = eTargetFile.getText().trim();
            if ((fileName != null)
                    && (!fileName.toUpperCase().endsWith("."
                            + fileType.toUpperCase()))) {
                fileName += "." + fileType;
            }
            return (fileName);
        }

        /***********************************************************************************
         * Description:
         * Saves the file type for future use.
         *
         * @param type The selected file type.
         ***********************************************************************************/
        public void setFileType(String type) {

            fileType = type;
            // Replaces whatever the user typed with the output folder, the exportable's entity
            // text, a dot and the new type.
            String fileName = getOutputFolder()
                    + exportable.getEntityInfo().getText() + "." + type;
            eTargetFile.setText(fileName);
        }

        /*******************************************************************************
         * Description:
         * Responds to a text change on the file name control.
         *******************************************************************************/
        private void targetFileTextChanged() {

            setValidated(false);
            // The page is complete only when the name has a non-blank character.
            setPageComplete(eTargetFile.getText().trim().length() != 0);
        }

        /*******************************************************************************
         * Description:
         * Displays the browse dialog.
         *******************************************************************************/
        private void browseClick() {

            // The save dialog starts in the output folder, filtered on the current file type, with
            // the current name filled in.
            FileDialog dlg = new FileDialog(getShell(), SWT.SAVE);
            dlg.setFilterPath(getOutputFolder());
            dlg.setFilterExtensions(new String[] { fileType });
            dlg.setFilterNames(new String[] { fileType.toUpperCase() });
            dlg.setFileName(eTargetFile.getText());
            String filename = dlg.open();
            if (filename != null) {

                eTargetFile.setText(filename);
            }
        }

        /*******************************************************************************
         * Description:
         * Checks if the user can go to the next wizard page.
         *******************************************************************************/
        public boolean validate() {

            // The check uses getFileName, so it tests the name with the extension that will
            // actually be written.
            String filename = getFileName();
            if (new File(filename).exists()) {
                int n = AppMessageBox.showConfirm(filename,
                    AppMsg.translate(3053846532L, null, null, filename));
                // Only a confirm result of 4 keeps the user on the page; any other result lets an
                // existing file be overwritten.
                if (n == 4) {
                    return false;
                }
            }
            return true;
        }

    }

    /***********************************************************************************
     * Description:
     * The last page of the wizard.
     ***********************************************************************************/
    final class CompletionPage extends AppWizardPage {

        /**
         * Page name passed to the base page constructor.
         */
        public static final String PAGENAME = "completion";

        CompletionPage() {

            super(PAGENAME);
            setTitle(3033006085L);
            setMessage(3036151856L);
        }

        public void activate() {

            super.activate();
            // The completion page is complete only while it is shown.
            setPageComplete(true);
        }

        public void deactivate() {

            super.deactivate();
            // Leaving the page clears completion again, for example when the user goes back to
            // change a choice.
            setPageComplete(false);
        }

        protected final void createPageControls(Composite parent) {

            Label label1 = new Label(parent, SWT.LEFT);
            // The export type text is read once, when the controls are created; a later change of
            // export type does not update this label.
            String addText = wpExportType.getExportTypeAsString().toLowerCase();
            label1.setText(getLabel(3036151856L) + addText + ".");
            Label label2 = new Label(parent, SWT.LEFT | SWT.WRAP);
            label2.setText(getLabel(3036151870L));
            Label label3 = new Label(parent, SWT.LEFT);
            label3.setText(getLabel(3036151869L));
            parent.setLayout(new FormLayout());
            FormData fd = new FormData();
            fd.left = new FormAttachment(0, 0);
            fd.top = new FormAttachment(0, 0);
            fd.right = new FormAttachment(100, 0);
            label1.setLayoutData(fd);
            fd = new FormData();
            fd.left = new FormAttachment(0, 0);
            // The wrapping middle label starts 15 pixels above the vertical midpoint of the page.
            fd.top = new FormAttachment(50, -15);
            fd.right = new FormAttachment(100, 0);
            label2.setLayoutData(fd);
            fd = new FormData();
            fd.left = new FormAttachment(0, 0);
            // The last label is pinned to the bottom edge.
            fd.bottom = new FormAttachment(100, 0);
            fd.right = new FormAttachment(100, 0);
            label3.setLayoutData(fd);
        }
    }
}
