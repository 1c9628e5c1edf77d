package com.hp.ifc.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/**
 * Progress dialog of a long operation: run(fork, cancelable, runnable), or
 * create/open/close around work reported to getProgressMonitor(). The operation always runs in
 * the UI thread, as the operations handed to it work on the caller's widgets and items.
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

    public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
            throws InvocationTargetException, InterruptedException {
        // The caller's fork flag is ignored and false is always passed. The runnable therefore
        // runs in the UI thread while the dialog stays open.
        super.run(false, cancelable, runnable);
    }
}
