package com.hp.ifc.ui;

import com.hp.ifc.ui.util.MethodInvocationAction;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;

import java.io.File;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The AppPrintPreviewer class.
 */
public class AppPrintPreviewer extends AppDialog
{
    private AppCommandBar commandbar;
    private AppBrowser preview;
    private String url;
    private String xmlFileName;
    private String reportTitle;
    private boolean deleteFilesOnExit = true;
    
    
/** Constructs print preview dialog.
 * @param shell - parent.
 */

public AppPrintPreviewer(Shell shell)
{
    super(shell);
    setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.MAX | SWT.RESIZE | getDefaultOrientation());
    setText(AppUIManager.getCaptionText(4787208196L, false));
}

protected Point getPreferedSize()
{
    return new Point(800, 600);
}

public boolean close()
{
    try 
    {
        // The browser is disposed before the files are deleted, so it no longer holds the
        // previewed file open.
        if (preview!=null) preview.dispose(); // for safety on disposal
        if (deleteFilesOnExit)
        {
            if (this.url!=null) new File(this.url).delete();
            if (this.xmlFileName!=null) new File(this.xmlFileName).delete();
        }
        if (commandbar!=null) commandbar.dispose();
    } 
    catch (Throwable t) { }
    return super.close();
}


protected Control createDialogArea(Composite parent)
{
    Composite composite = (Composite)super.createDialogArea(parent);

    composite.setLayout(new RowLayout());
    
    commandbar = new AppCommandBar(composite, AppCommandBar.Type.PRINT_PREVIEW, new IAdaptable()
       {
       public Object getAdapter(Class adapter)
           {
           return null;
           }
       });
    initCommandBar();
    
    preview = new AppBrowser(composite, SWT.BORDER);
    preview.setLayoutData(new RowData(true));
    return composite;
}



private void initCommandBar()
{
    // Handlers are bound by method name through reflection; renaming pageSetup, print, publish or
    // close breaks the matching command.
    commandbar.registerActionHandler(CommandBarToolsEnum.cbFilePageSetup, new MethodInvocationAction(this,"pageSetup")); 
    commandbar.registerActionHandler(CommandBarToolsEnum.cbFilePrint, new MethodInvocationAction(this,"print"));
    commandbar.registerActionHandler(CommandBarToolsEnum.cbFilePublish, new MethodInvocationAction(this,"publish"));
    commandbar.registerActionHandler(CommandBarToolsEnum.cbFileClose, new MethodInvocationAction(this,"close"));
}

protected Control createButtonBar(Composite parent)
{
	// Returning null leaves the dialog without an OK or Cancel bar; the command bar's close item
	// is the way out.
	return null; // no buttons on the bar
}


/** Set the title for 'save as' dialog (in case of 'publish to file').
 * @param title
 */
public void setReportTitle(String title)
{
    this.reportTitle = title;
}

/** Set the filename name of preview in XML format.
 * @param xmlFileName
 */
public void setXMLfileName(String xmlFileName)
{
    this.xmlFileName = xmlFileName;
}

/** Set the url of preview in HTML format
 * @param url
 */
public void setURL(String url)
{
    this.url = url;
    // Needs createDialogArea to have run, because preview is null until then.
    preview.getBrowser().setUrl(url);
}

/** Get the url of the preview in HTML format
 * @return URL of the preview.
 */
public String getURL()
{
    return preview.getBrowser().getUrl();
}

/** Enables/disable the publish button (to file).
 * @param visible
 */
public void setPublishEnabled(boolean visible)
{
    commandbar.setEnabled(CommandBarToolsEnum.cbFilePublish, visible);
}

/** Prints the document. 
 */
public void print()
{
    preview.print(true);
}

/** Sets if the temporary files should be deleted on exit. 
 * @param deleteFilesOnExit - if true, temporary files would be deleted on exit.
 */
public void setDeleteFilesOnExit(boolean deleteFilesOnExit)
{
    this.deleteFilesOnExit = deleteFilesOnExit;
}

/** Call the Page Setup dialog. 
 */
public void pageSetup()
{
    preview.pageSetup();
}

/**
 * Offers a save dialog that lists only the formats that are set, then copies the chosen file to
 * the target.
 */
private void publish()
{
    try 
    {
        boolean bXML = (this.xmlFileName!=null) && this.xmlFileName.length()>0;
        // The HTML choice is offered only when url differs from the XML file, so the same file is
        // not listed twice.
        boolean bHTML = (this.url!=null) && this.url.length()>0 &&
            ( (this.xmlFileName==null) || !this.url.equals(this.xmlFileName) );
        // With neither file set, there is nothing to publish and no dialog is shown.
        if (!(bXML||bHTML)) return;
        FileDialog dlg = new FileDialog(getShell(), SWT.SAVE);
        dlg.setFilterPath(AppUIManager.getOutputFolder());
        dlg.setText(AppUIManager.getCaptionText(281479255883777L, false));

        if (reportTitle!=null) dlg.setFileName(reportTitle);
        String[] extensions = new String[0];
        String[] names = new String[0];
        if (bXML && bHTML)
        {
            extensions = new String[] {"*.htm","*.xml"};
            names = new String[]{
                   AppUIManager.getLabelText(281479255883779L),
                   AppUIManager.getLabelText(281479255883778L)
            };
        }
        else if (bXML)
        {
            extensions = new String[] {"*.xml"};
            names = new String[]{
                   AppUIManager.getLabelText(281479255883778L)
            };
        }
        else 
        {
            extensions = new String[] {"*.htm"};
            names = new String[]{
                   AppUIManager.getLabelText(281479255883779L)
            };
        }
        dlg.setFilterExtensions(extensions);
        dlg.setFilterNames(names);
        
        
       
        String fullpath = dlg.open();
        if (fullpath == null) return;
        int i;
        // Copy when the target is new or the user confirmed overwriting it.
        if ((!new File(fullpath).exists()) || ((i = AppMessageBox.showConfirm(
            281479655129090L, 
            3053846532L, 
            new Object[]{fullpath}
            )) == 3))
        {
            // A name ending in .xml gets the XML file only when one exists; any other choice
            // copies the HTML file at url.
            String fileSource = (fullpath.endsWith(".xml")&&bXML)?xmlFileName:url;
            com.hp.ifc.ui.AppUIManager.copyFile(fileSource, fullpath);
        }
    } 
    catch (Throwable t)
    {
        AppMessageBox.showError(t);
    }
}

}
