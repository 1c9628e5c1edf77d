package com.hp.ifc.ui.print;

import com.hp.ifc.rep.db.ps.IAppDataDictionaryReport;
import com.hp.ifc.sys.AppORB;
import com.hp.ifc.ui.AppUIManager;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.swt.widgets.Shell;

/**
 * Management model report.
 */
public class AppObjectModelReport extends AppAbstractReport {
    /**
     * Default module used when the single-argument constructor is called.
     */
    public long module = 281478385500257L;
    public boolean tabledescription = false;
    
    public static final String REVISION = "$Revision: 1 $"; //$NON-NLS-1$
    /**
     * Constructor.
     * 
     * @param shell
     *            A shell.
     */
    public AppObjectModelReport(Shell shell) {
        super(shell);
    }

    /**
     * Constructor.
     * 
     * @param shell
     *            A shell.
     * @param module
     *            The selected module.
     * @param tabledescription
     *            Include description for all tables.
     */
    public AppObjectModelReport(Shell shell, long module, boolean tabledescription) {
        this(shell);
        this.module = module;
        this.tabledescription =  tabledescription;
            
    }
    
    /**
     * Writes the report XML fetched from the server directly to the given file.
     * 
     * @see com.hp.ifc.ui.print.IAppXMLPrintable#toXML(java.io.OutputStream, com.hp.ifc.ui.print.AppPrintInfo, java.lang.String)
     */
    public void toXML(OutputStream os, AppPrintInfo pi, String xmlFileName) throws IOException {
        IAppDataDictionaryReport rp = (IAppDataDictionaryReport)AppORB.proxyOf(IAppDataDictionaryReport.class);
        // The whole report is fetched from the server as one byte array for the current session.
        byte[] bis = rp.toXMLItemDetail(module, tabledescription, AppUIManager.getSession().getID());
        
        // Writes to the named file rather than to os; createReport has already opened os on this
        // same file, so both streams target it and the data written here is what ends up on disk.
        FileOutputStream fos = new FileOutputStream(xmlFileName);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        bos.write(bis);
        bos.flush();
        bos.close();
    }
    
    /**
     * @see com.hp.ifc.ui.print.AppAbstractReport#toXML(java.io.OutputStream, com.hp.ifc.ui.print.AppPrintInfo)
     */
    @Override
    public void toXML(OutputStream os, AppPrintInfo pi) throws IOException {
        // Always writes to the shared temporary XML file, whatever path the caller meant for os.
        toXML(os, pi, AppPrintUtilities.getXMLFileName());
    }
    
}
