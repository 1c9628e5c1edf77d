package com.hp.ifc.ui.print;

import com.hp.ifc.ui.IAppPrintable;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Interface for printable objects, i.e., those objects that can be printed.
 */
public interface IAppXMLPrintable extends IAppPrintable {

    /**
     * The interface adds XML export and style sheet selection to printable objects; all printing
     * and previewing goes through createReport.
     */
    public static final String REVISION = "$Revision: 2 $"; //$NON-NLS-1$

    /**
     * Returns print information to control the printing of this report.
     * 
     * @return Print information.
     */
    public AppPrintInfo createPrintInfo();

    /**
     * Create an XML file for printing.
     * 
     * @param os
     * @param pi
     * @throws IOException
     */
    public void toXML(OutputStream os, AppPrintInfo pi) throws IOException;

    /**
     * Create an XML file for printing.
     * 
     * @param os
     * @param pi
     * @param xmlFileName
     * @throws IOException
     */
    public void toXML(OutputStream os, AppPrintInfo pi, String xmlFileName) throws IOException;

    /**
     * Returns style sheet folder.
     * 
     * @return Style sheet folder.
     */
    public String getStyleSheetFolder();

    /**
     * Returns the style sheet used for printing/previewing this object.
     * 
     * @return Style sheet.
     */
    public String getCurrentStyleSheet();

    /**
     * Sets current style sheet.
     * 
     * @param styleSheet
     */
    public void setCurrentStyleSheet(String styleSheet);

}
