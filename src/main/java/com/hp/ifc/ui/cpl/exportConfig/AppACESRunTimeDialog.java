/*
 * Dialog that shows the tail of a log file in a read-only scrolling text box, with an OK button
 * and a default Cancel button. The text is read when the dialog area is created and again on each
 * refresh call, taking at most the last TAIL_BYTES bytes of the file.
 */
package com.hp.ifc.ui.cpl.exportConfig;

import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppUIManager;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the end of a running export's log file while the run goes on or is paused. OK (0) stops
 * the run, Cancel lets it continue.
 */
class AppACESRunTimeDialog extends AppDialog {

    /** How much of the log's end is shown. */
    private static final int TAIL_BYTES = 32 * 1024;

    /**
     * The path is kept and the file is reopened on each refresh, so new output appears.
     */
    private final String logFile;
    private Text eLog;

    AppACESRunTimeDialog(AppACES_ProgressPage page, String logFile) {
        super(page.getShell());
        this.logFile = logFile;
        setResizable();
        setText(AppUIManager.getLabelProvider().getLabelText(281478301876341L));
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 5;
        layout.marginHeight = 5;
        composite.setLayout(layout);
        eLog = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.widthHint = 600;
        gd.heightHint = 300;
        eLog.setLayoutData(gd);
        refresh();
        return composite;
    }

    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, AppUIManager.getLabelText(1000059L), false);
        // Cancel is the default button, so pressing Enter picks Cancel.
        createButton(parent, IDialogConstants.CANCEL_ID, AppUIManager.getLabelText(222877L), true);
    }

    /** Reads the end of the log file again. */
    void refresh() {
        // Before the dialog area exists or after it is disposed, the call does nothing.
        if (eLog == null || eLog.isDisposed()) {
            return;
        }
        String text;
        try (RandomAccessFile f = new RandomAccessFile(logFile, "r")) {
            // Reading starts 32 KB before the end, or at 0 for a shorter file: a 100000-byte log
            // is read from 67232, and a 5000-byte log is read whole.
            long start = Math.max(0, f.length() - TAIL_BYTES);
            byte[] bytes = new byte[(int) (f.length() - start)];
            f.seek(start);
            f.readFully(bytes);
            // The bytes are decoded with the platform default charset.
            text = new String(bytes);
        } catch (IOException e) {
            // If the file cannot be read, the exception message is shown in place of the log.
            text = e.getMessage();
        }
        eLog.setText(text);
        // The caret goes to the end so the newest lines are in view.
        eLog.setSelection(text.length());
    }
}
