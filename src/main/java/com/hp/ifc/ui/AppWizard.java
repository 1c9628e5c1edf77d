package com.hp.ifc.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Base wizard, run by AppWizardDialog: titled by a label id or text; its pages are AppWizardPage.
 */
public abstract class AppWizard extends Wizard {

    public AppWizard(String title) {
        setWindowTitle(title);
        setNeedsProgressMonitor(false);
    }

    public AppWizard(long title) {
        // The title is looked up by label id through the label provider.
        this(getLabel(title));
    }

    /** Label text of the dictionary, %1, %2... replaced by the parameters. */
    public static String getLabel(long id, String... params) {
        return AppUIManager.getLabelProvider().getLabelText(id, params);
    }

    /** Icon of the wizard's window; none by default. */
    protected Image getShellImage() {
        return null;
    }

    /** Picture shown in the page header; none by default. */
    protected Image getWizardImage() {
        return null;
    }

    /** The pages show the wizard's picture, or none. */
    public Image getDefaultPageImage() {
        return getWizardImage();
    }

    /**
     * A wizard page whose controls are made by createPageControls. It starts incomplete; it is
     * initialized when first shown, activated each time it is shown and deactivated when left;
     * leaving it forward runs validate() until the page is validated.
     */
    public abstract static class AppWizardPage extends WizardPage {

        private boolean initialized;
        private boolean validated;
        private boolean failed;
        private boolean frozen;

        protected AppWizardPage(String pageName) {
            super(pageName);
            // The page starts incomplete, so Next and Finish stay disabled until a subclass calls
            // setPageComplete(true).
            setPageComplete(false);
        }

        public void setTitle(long id) {
            setTitle(getLabel(id));
        }

        public void setMessage(long id) {
            setMessage(getLabel(id));
        }

        public void setTitle(long id, String[] params) {
            setTitle(getLabel(id, params));
        }

        public void setMessage(long id, String[] params) {
            setMessage(getLabel(id, params));
        }

        /**
         * This is final, so subclasses build their controls in createPageControls. The composite
         * made here becomes the page control.
         */
        public final void createControl(Composite parent) {
            Composite c = new Composite(parent, SWT.NONE);
            createPageControls(c);
            setControl(c);
        }

        protected abstract void createPageControls(Composite parent);

        /**
         * initialize() runs once, before the first activate(). deactivate() runs only for a page
         * that was shown before.
         */
        public void setVisible(boolean visible) {
            super.setVisible(visible);
            if (visible) {
                if (!initialized) {
                    initialized = true;
                    initialize();
                }
                activate();
            } else if (initialized) {
                deactivate();
            }
        }

        /** Called once, when the page is shown the first time. */
        public void initialize() {
        }

        /** Called each time the page is shown. */
        public void activate() {
        }

        /** Called each time the page is left. */
        public void deactivate() {
        }

        /**
         * Checks the page's input before the wizard leaves it forward; false, or an exception (shown
         * to the user), stays on the page.
         */
        public boolean validate() throws Throwable {
            return true;
        }

        /**
         * After a successful validation the page stays validated, and later Next or Finish presses
         * skip validate(). setValidated(false) makes validate() run again.
         */
        public void setValidated(boolean validated) {
            this.validated = validated;
        }

        /** Makes the running validation fail, whatever validate() returns. */
        public void fail() {
            failed = true;
        }

        /** Runs validate() unless the page is validated already. */
        boolean checkValidated() {
            if (!validated) {
                // The flag is reset first, so a fail() from an earlier run does not count. A
                // fail() during this run gives false even when validate() returns true.
                failed = false;
                try {
                    validated = validate() && !failed;
                } catch (Throwable t) {
                    // The exception is shown to the user and the page stays unvalidated, so the
                    // wizard does not leave it.
                    AppMessageBox.showError(t);
                    validated = false;
                }
            }
            return validated;
        }

        /** A frozen page can't be left backwards. */
        public void setPageFrozen(boolean frozen) {
            this.frozen = frozen;
            // Buttons are refreshed only once the container shows a page. Before that, only the
            // flag is set.
            if (getContainer() != null && getContainer().getCurrentPage() != null) {
                getContainer().updateButtons();
            }
        }

        public IWizardPage getPreviousPage() {
            // With no previous page, the Back button is disabled.
            return frozen ? null : super.getPreviousPage();
        }

        protected static boolean isEmpty(Text text) {
            // Text holding only whitespace counts as empty.
            return text.getText().trim().length() == 0;
        }

        protected static boolean isNotEmpty(Text text) {
            return !isEmpty(text);
        }

        /** Help topic of the page: none of its own. */
        public int getHelpContextID() {
            // 0 means the page has no help topic of its own.
            return 0;
        }
    }
}
