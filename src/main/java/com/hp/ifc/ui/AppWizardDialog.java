package com.hp.ifc.ui;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that runs a wizard: the current AppWizardPage must validate before Next or Finish.
 * open() returns Window.OK when the wizard finished.
 */
public class AppWizardDialog extends WizardDialog {

    public AppWizardDialog(Shell parentShell, IWizard wizard) {
        super(parentShell, wizard);
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        if (getWizard() instanceof AppWizard) {
            AppWizard wizard = (AppWizard) getWizard();
            // The shell image is set only when the wizard gives one; otherwise the dialog's
            // default stays.
            if (wizard.getShellImage() != null) {
                shell.setImage(wizard.getShellImage());
            }
        }
    }

    /** The wizards run no operations in the dialog: its progress part has no stop button. */
    protected ProgressMonitorPart createProgressMonitorPart(Composite composite, GridLayout pmlayout) {
        // false leaves the progress part without its stop button.
        return new ProgressMonitorPart(composite, pmlayout, false);
    }

    private boolean currentPageValidated() {
        IWizardPage page = getCurrentPage();
        // Pages that are not AppWizardPage always pass.
        return !(page instanceof AppWizard.AppWizardPage)
            || ((AppWizard.AppWizardPage) page).checkValidated();
    }

    /**
     * If validation fails, the dialog stays on the current page. Back is never checked.
     */
    protected void nextPressed() {
        if (currentPageValidated()) {
            super.nextPressed();
        }
    }

    protected void finishPressed() {
        if (currentPageValidated()) {
            super.finishPressed();
        }
    }
}
