package com.hp.ifc.ui.print;

import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.ui.AppChartView;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppPrintPreviewer;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Utilities related to form printing.
 */
public class AppPrintUtilities {
    /**
     * Fixed temporary file names, so each print or preview overwrites the output of the one
     * before.
     */
    private final static String xmlFileName = AppSystem.getTempFolder() + "tmp.xml"; //$NON-NLS-1$   
    private final static String htmlFileName = AppSystem.getTempFolder() + "tmp.html"; //$NON-NLS-1$
    private final static String pngFileName = AppSystem.getTempFolder() + "tmp.png"; //$NON-NLS-1$
    
    /**
     * Create html file content for printing and print preview.
     * 
     * @param title
     * @param imageFile
     * @return htlm content.
     */
    private static String createHtmlFileContent(String title, String imageFile) {
        StringBuilder builder = new StringBuilder();
        builder.append("<html><head><title>"); //$NON-NLS-1$
        builder.append(title).append("</title>"); //$NON-NLS-1$
        builder.append("<body>"); //$NON-NLS-1$
        // The image path is appended without escaping; the width of 100% makes it fill the page
        // width.
        builder.append("<img src=\"file:///").append(imageFile); //$NON-NLS-1$
        builder.append("\" width=\"100%\">"); //$NON-NLS-1$
        builder.append("</body></html>"); //$NON-NLS-1$

        return builder.toString();
    }

    /**
     * Previews an instance of AppChartView.
     * 
     * @param chart
     *            A chart instance.
     */
    public static void preview(AppChartView chart) {
        try {
            chart.doSaveAsFile(pngFileName);
            // false overwrites any earlier temporary HTML file rather than appending to it.
            BufferedWriter writer = new BufferedWriter(new FileWriter(htmlFileName, false));
            writer.write(createHtmlFileContent(chart.getText(), pngFileName));
            writer.close();
        } catch (IOException e) {
            AppLog.log(e);
            AppMessageBox.showError(e);
            return;
        }

        AppPrintPreviewer pp = new AppPrintPreviewer(chart.getShell());
        pp.create();
        pp.setPublishEnabled(false);
        pp.setReportTitle(chart.getText());
        pp.setURL(htmlFileName);
        pp.open();
    }

    /**
     * Prints chart control.
     * @param chart Chart control.
     * @param showPrintDialog Set to true to show printer dialog box.
     */
    public static void print(AppChartView chart, boolean showPrintDialog) {
        try {
            AppHTMLPrinter printer = new AppHTMLPrinter(chart.getShell());
            printer.open();
            IProgressMonitor pm = printer.getProgressMonitor();
            // Progress is reported against a total of 100; the worked values below are the steps
            // the bar advances.
            pm.beginTask(AppUIManager.getLabelText(281479261847553L), 100);

            pm.worked(10);
            chart.doSaveAsFile(pngFileName);
            String fileContent = createHtmlFileContent(chart.getText(), pngFileName);
            pm.worked(50);
            BufferedWriter writer = new BufferedWriter(new FileWriter(htmlFileName, false));
            writer.write(fileContent);
            writer.close();
            pm.worked(80);
            // The browser loads the page asynchronously; the printer marks the progress done once
            // the page has loaded.
            printer.print("file://" + htmlFileName, showPrintDialog); //$NON-NLS-1$

        } catch (Throwable t) {
            AppLog.log(t);
            AppMessageBox.showError(t);
        }
    }

    /**
     * Prints an XML printable object.
     * 
     * @param frm
     *            Form to print.
     * @param showPrintDialog
     *            Set to true to show printer dialog box.
     */
    public static void print(IAppXMLPrintable frm, boolean showPrintDialog) {
        try {
            // The shell comes from a Dialog, then a report, then a Composite; any other
            // implementation fails the cast and is reported through the catch.
            Shell shell = (frm instanceof Dialog ? ((Dialog) frm).getShell() :
                            (frm instanceof AppAbstractReport ? ((AppAbstractReport) frm).getShell() : ((Composite) frm).getShell()));
            AppHTMLPrinter printer = new AppHTMLPrinter(shell);
            printer.open();
            IProgressMonitor pm = printer.getProgressMonitor();
            pm.beginTask(AppUIManager.getLabelText(281479261847553L), 100);
            pm.worked(10);
            
            String outFile = createReport(frm, frm.createPrintInfo(), xmlFileName);
            pm.worked(65);
            // outFile is never null from createReport, so in practice this check always passes.
            if (outFile != null) {
                pm.worked(80);
                printer.print("file://" + outFile, showPrintDialog); //$NON-NLS-1$
            }
        } catch (Throwable t) {
            AppMessageBox.showError(t);
        }
    }

    /**
     * Previews an XML printable object.
     * 
     * @param frm
     *            Form to print.
     */
    public static void preview(IAppXMLPrintable frm) {
        // parent stays null for anything that is not a Control, Dialog or report; line 573 then
        // throws, and the catch shows that as an error.
        Control parent = (frm instanceof Control ? (Control) frm : 
                            (frm instanceof Dialog ? ((Dialog) frm).getShell() : 
                                (frm instanceof AppAbstractReport ? ((AppAbstractReport) frm).getShell() : null)));

        try {

            AppCursor.openWaitCursor(parent);
            AppPrintInfo printInfo = frm.createPrintInfo();
            String outputFile = createReport(frm, printInfo, xmlFileName);
            if (outputFile != null) {
                Shell shell = (parent instanceof Shell ? (Shell) parent : parent.getShell());
                AppPrintPreviewer pp = new AppPrintPreviewer(shell);
                pp.create();
                pp.setReportTitle(printInfo.getHeader().getCenterText());
                pp.setURL(outputFile);
                // The previewer is handed the source XML file as well as the rendered output.
                pp.setXMLfileName(xmlFileName);
                pp.open();
            }
        } catch (Throwable t) {
            // The finally block closes the wait cursor again, so on failure closeWaitCursor is
            // called twice.
            AppCursor.closeWaitCursor(parent);
            AppMessageBox.showError(t);
        } finally {
            AppCursor.closeWaitCursor(parent);
        }
    }

    /**
     * Creates a report, using the default HTML output file.
     * 
     * @param frm
     *            Object to print.
     * @param pi
     *            Print information.
     * @param xmlFileName
     *            XML file name.
     * @return Output file.
     * @throws IOException
     */
    public static String createReport(IAppXMLPrintable frm, AppPrintInfo pi, String xmlFileName) throws IOException {
        return createReport(frm, pi, xmlFileName, getHTMLFileName());
    }

    /**
     * Creates a report. The XML is converted to HTML when a style sheet is set.
     * 
     * @param frm
     *            Object to print.
     * @param pi
     *            Print information.
     * @param xmlFileName
     *            XML file name.
     * @param htmlFileName
     *            HTML file name.
     * @return HTML output file, or the XML file when no style sheet is set.
     * @throws IOException
     */
    public static String createReport(IAppXMLPrintable frm, AppPrintInfo pi, String xmlFileName, String htmlFileName) throws IOException {
        FileOutputStream fos = null;
        try {
            // This opens and truncates the XML file before toXML runs; implementations may write
            // through os or reopen the file by name.
            fos = new java.io.FileOutputStream(xmlFileName);
            frm.toXML(fos, pi, xmlFileName);
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        String xslFileName = pi.getStyleSheet();
        // If the style sheet is missing from disk or cannot be applied, XMLtoHTML returns false
        // and an IOException is thrown.
        if (xslFileName != null)  {
            if (!XMLtoHTML(xmlFileName, xslFileName, htmlFileName)) {
                throw new IOException(xslFileName);
            }
            return htmlFileName;
        } else {
            return xmlFileName;
        }

    }

    /**
     * Converts XML to HTML.
     * 
     * @param xmlFileName
     *            XML file.
     * @param xslFileName
     *            XSL file.
     * @param htmlFileName
     *            Output HTML file.
     * @return true on success, false otherwise.
     * @throws IOException
     */
    public static boolean XMLtoHTML(String xmlFileName, String xslFileName, String htmlFileName) throws IOException {

        // A null or missing style sheet is not an error; it only returns false.
        if (xslFileName != null && new File(xslFileName).exists()) {
            File xslFile = new File(xslFileName);
            File htmlFile = new File(htmlFileName);
            File xmlFile = new File(xmlFileName);
            return XMLtoHTML(xslFile, xmlFile, htmlFile);
        }

        return false;

    }

    /**
     * Converts XML to HTML.
     * 
     * @param xslFile
     *            XSL file.
     * @param in
     *            XML file.
     * @param out
     *            HTML output file.
     * @return true on success, false otherwise.
     * @throws IOException
     */
    public static boolean XMLtoHTML(File xslFile, File in, File out) throws IOException {
        final InputStream input = new BufferedInputStream(new FileInputStream(xslFile));
        // Wrap the style sheet as a transformation source
        final StreamSource styleSource = new StreamSource(input);
        // Compile errors in the style sheet print a stack trace and return false rather than
        // throwing.
        Templates templates;
        try {
            // templates will pre-compile stylesheet to help optimize calculations
            templates = TransformerFactory.newInstance().newTemplates(styleSource);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            input.close();
        }

        // Identify the structured source to be transformed
        StreamSource xmlSource = new StreamSource(in);

        // Specify where output is to be stored
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        StreamResult streamResult = new StreamResult(byteStream);

        // Do the transformation step, generating the output
        try {
            templates.newTransformer().transform(xmlSource, streamResult);
        } catch (TransformerException e) {
            e.printStackTrace();
            return false;
        }

        final FileOutputStream output = new java.io.FileOutputStream(out);
        try {
            byteStream.writeTo(output);
        } finally {
            output.close();
        }
        byteStream.flush();
        byteStream.close();

        return true;
    }

    /**
     * Returns the names of the style sheets in the given folder, without extension.
     * 
     * @param styleSheetFolder
     *            Style sheet folder.
     * @return Style sheet names.
     */
    public static String[] getStyleSheets(String styleSheetFolder) {
        File dir = new File(styleSheetFolder);
        String[] files = dir.list(new FilenameFilter() {
            public boolean accept(final File dir, final String name) {
                return (name.endsWith(".xsl")); //$NON-NLS-1$
            }
        });

        // dir.list returns null when the folder does not exist; that is treated as no style sheets.
        if (files == null) {
            files = new String[0];
        }
        String[] filesWithoutExtension = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            // Drops the four-character ".xsl" suffix, so "explorer.xsl" becomes "Explorer" after
            // capitalization.
            filesWithoutExtension[i] = AppUtilities.capitalizeAllWords(files[i].substring(0, files[i].length() - 4));
        }

        return filesWithoutExtension;
    }

    /**
     * Returns XML file name used in this class.
     * @return XML file name.
     */
    public static String getXMLFileName() {
        return xmlFileName;
    }
    
    /**
     * Returns HTML file name used in this class.
     * @return HTML file name.
     */
    public static String getHTMLFileName() {
        return htmlFileName;
    }    

}
