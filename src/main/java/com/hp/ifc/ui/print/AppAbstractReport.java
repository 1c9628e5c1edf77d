package com.hp.ifc.ui.print;

import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.sys.AppSystem;

import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.swt.widgets.Shell;

/**
 * Abstract report.
 */
public abstract class AppAbstractReport implements IAppXMLPrintable {

    /**
     * Kept only so print(IAppXMLPrintable) and preview can find a parent shell for their progress
     * box and previewer.
     */
    private Shell shell;
    private String styleSheet = "Explorer"; //$NON-NLS-1$
    private String styleSheetFolder = "explorer"; //$NON-NLS-1$
    public static final String REVISION = "$Revision: 7 $"; //$NON-NLS-1$
    /**
     * The default title is looked up from the dictionary when the instance is created; setTitle
     * replaces it, and nothing in this class reads it back.
     */
    private String title = AppDictionary.getInstance().getLabelText(281484647400158L);



    /**
     * Constructor.
     * @param shell A shell.
     */
    public AppAbstractReport(Shell shell) {
        this.shell = shell;
    }


    
    /**
     * @see com.hp.ifc.ui.print.IAppXMLPrintable#createPrintInfo()
     */
    public AppPrintInfo createPrintInfo() {
        //create a print info objects
        AppPrintInfo pi = new AppPrintInfo();
        // A null style sheet name leaves the print info without a style sheet, so createReport
        // returns the raw XML file instead of HTML.
        if (getCurrentStyleSheet() != null) {
            // The folder already ends with a file separator, so with the defaults this gives the
            // style sheet root + "explorer" + separator + "Explorer.xsl".
            pi.setStyleSheet(getStyleSheetFolder() + getCurrentStyleSheet() + ".xsl"); //$NON-NLS-1$
        } else {
            pi.setStyleSheet(null);
        }
        return pi;
    }
    
   
    

    /**
     * Returns a shell.
     * @return a shell.
     */
    public Shell getShell() {
        return shell;
    }

    /**
     * {@inheritDoc}
     *
     * @param styleSheet
     * @see com.hp.ifc.ui.print.IAppXMLPrintable#setCurrentStyleSheet(java.lang.String)
     */
    public void setCurrentStyleSheet(String styleSheet) {
        this.styleSheet = styleSheet;
    }

    /**
     * Sets the name of the style sheet sub folder.
     *
     * @param styleSheetFolder
     */
    public void setCurrentStyleSheetFolder(String styleSheetFolder) {
        this.styleSheetFolder = styleSheetFolder;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.hp.ifc.ui.print.IAppXMLPrintable#getCurrentStyleSheet()
     */
    public String getCurrentStyleSheet() {
        return styleSheet;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.hp.ifc.ui.print.IAppXMLPrintable#getStyleSheetFolder()
     */
    public String getStyleSheetFolder() {
        // The result always ends with AppSystem.FILE_SEPARATOR, so callers can append a file name
        // straight onto it.
        return AppSystem.getStyleSheetFolder() + styleSheetFolder + AppSystem.FILE_SEPARATOR;
    }

    /**
     * {@inheritDoc}
     *
     * @param os
     * @param pi
     * @throws IOException
     * @see com.hp.ifc.ui.print.IAppXMLPrintable#toXML(java.io.OutputStream, com.hp.ifc.ui.print.AppPrintInfo)
     */
    public abstract void toXML(OutputStream os, AppPrintInfo pi) throws IOException;
    
    /**
     * Prints this form.
     * @param showPrintDialog Set to true to show printer dialog box.
     */
    public void print(boolean showPrintDialog) {
        AppPrintUtilities.print(this, showPrintDialog);
    }

    /**
     * Preview this form.
     */
    public void preview() {
        AppPrintUtilities.preview(this);
    }
    
    public void setTitle (String title){
    	this.title = title;
    }
    
    /**
     * Returns whether print preview is enabled.
     * 
     * @return always false.
     */
    public boolean getEnablePrintPreview() {
    	return false;
    }
    
}
