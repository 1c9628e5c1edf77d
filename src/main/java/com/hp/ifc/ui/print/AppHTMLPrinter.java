package com.hp.ifc.ui.print;

import com.hp.ifc.ui.AppBrowser;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppProgressBox;
import com.hp.ifc.ui.AppUIManager;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Progress box that loads an HTML page into a browser and prints it.
 */
public class AppHTMLPrinter extends AppProgressBox {
    public AppHTMLPrinter(Shell shell) {
        // The progress box title comes from the UI label dictionary.
        super(shell, AppUIManager.getLabelText(4455989264L));
    }
    
    /**
     * Prints the page at the given url once the browser has loaded it.
     * @param url Url source.
     * @param showPrintDialog Set to true to show printer dialog box.
     */
    public void print(String url, final boolean showPrintDialog) {
        final String htmlUrl = url;
        // The browser lives on its own hidden shell so the page can be loaded and printed without
        // being shown.
        Shell shell = new Shell(Display.getCurrent());
        final AppBrowser browser = new AppBrowser(shell, SWT.NULL);
        // Printing waits for the completed event, because calling print before the page has loaded
        // would print an empty or partial page.
        browser.getBrowser().addProgressListener(new ProgressAdapter() {
            public void completed(ProgressEvent event) {
                browser.print(showPrintDialog);
                getProgressMonitor().done();
            }
        });
        
        try {
            // run is called with fork false, so setUrl runs on the UI thread, which SWT requires
            // for browser access; cancel is disabled.
            run(false, false, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    browser.getBrowser().setUrl(htmlUrl);
                }
            });
        } catch (Exception e) {
            // On failure the hidden shell is disposed here; on success it is left open.
            shell.dispose();
            AppMessageBox.showError(e);
            e.printStackTrace();
        }
    }
    
    /**
     * Shows the print preview of the page at the given url.
     * @param url Url source.
     */
    public void printPeview(String url) {
        final String htmlUrl = url;
        Shell shell = new Shell(Display.getCurrent());
        final AppBrowser browser = new AppBrowser(shell, SWT.NULL);
        browser.getBrowser().addProgressListener(new ProgressAdapter() {
            public void completed(ProgressEvent event) {
                browser.printPreview();
                
                getProgressMonitor().done();
            }
        });
        
        try {
            run(false, false, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    browser.getBrowser().setUrl(htmlUrl);
                }
            });
        } catch (Exception e) {
            shell.dispose();
            AppMessageBox.showError(e);
            e.printStackTrace();
        }
    }
    
    /**
     * {@inheritDoc}
     *
     * @param b
     * @see com.hp.ifc.ui.AppProgressBox#setOperationCancelButtonEnabled(boolean)
     */
    @Override
    protected void setOperationCancelButtonEnabled(boolean b) {
        // An SWTException raised while toggling the cancel button is swallowed so that it cannot
        // abort the print or preview run.
        try {
            super.setOperationCancelButtonEnabled(b);
        } catch (SWTException e) {
            // ignore
        }
    }
}
