package com.hp.ifc.ui;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Progress dialog of a long operation: run(fork, cancelable, runnable), or
 * create/open/close around work reported to getProgressMonitor().
 */
public class AppProgressBox extends ProgressMonitorDialog {

    private final String title;

    public AppProgressBox(Shell shell) {
        this(shell, null);
    }

    public AppProgressBox(Shell shell, String title) {
        super(shell);
        this.title = title;
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        if (title != null) {
            shell.setText(title);
        }
    }
}
