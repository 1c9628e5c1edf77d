/*
 * Embeds a data viewer, obtained from the data view manager, in a resizable dialog with only a
 * close button. Callers set the view info, the where clause, the read-only flag and the
 * description before the window is built, because createDialogArea reads them once when it builds
 * the contents. getEntitySet builds the window on demand so that the viewer exists. When modal is
 * true, show() blocks until the dialog closes; otherwise it returns at once.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the items of a data view, restricted by a where clause, in a window of its own:
 * modal or not.
 */
public class AppViewerDialog extends AppDialog {

    private final boolean modal;
    private IAppViewInfo viewInfo;
    private AppWhere where;
    private boolean readOnly;
    private String description;
    /**
     * Created in createDialogArea. It stays null until the window is built, and also when no view
     * info was set or the manager returned no viewer.
     */
    private IAppDataViewer viewer;

    public AppViewerDialog(Shell shell, boolean modal) {
        super(shell);
        this.modal = modal;
        setOnlyCloseButton();
        // The modal flag chooses between application-modal and modeless shell styles.
        // setBlockOnOpen is given the same flag so that open() waits only for a modal window.
        setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.BORDER | SWT.RESIZE
            | (modal ? SWT.APPLICATION_MODAL : SWT.MODELESS) | getDefaultOrientation());
        setBlockOnOpen(modal);
    }

    public void setViewInfo(IAppViewInfo viewInfo, AppWhere where) {
        this.viewInfo = viewInfo;
        this.where = where;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** Window title and, above the view, a description (none if empty). */
    public void setText(String title, String description) {
        setText(title);
        this.description = description;
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 5;
        layout.marginHeight = 5;
        composite.setLayout(layout);

        if (description != null && description.length() > 0) {
            Label label = new Label(composite, SWT.LEFT | SWT.WRAP);
            label.setText(description);
            label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        }

        if (viewInfo != null) {
            viewer = AppUIManager.getDataViewManager().getDataViewer(viewInfo, composite, SWT.NONE);
            if (viewer != null) {
                GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
                gd.widthHint = 600;
                gd.heightHint = 350;
                viewer.getControl().setLayoutData(gd);
                // Only viewers that are an AppAbstractView receive the read-only flag. Other
                // viewers never get it.
                if (viewer instanceof AppAbstractView) {
                    ((AppAbstractView) viewer).setReadOnly(readOnly);
                }
                if (where != null) {
                    // The merge is done on a clone of the caller's where, not on the caller's
                    // object. Any where the viewer already holds is merged in. Without a caller
                    // where, the viewer's own where stays as it is.
                    AppWhere w = (AppWhere) where.clone();
                    if (viewer.getWhere() != null) {
                        w.merge(viewer.getWhere());
                    }
                    viewer.setWhere(w);
                }
                // The where is set before the view info and load, so the first load is already
                // restricted.
                viewer.setViewInfo(viewInfo);
                viewer.load();
            }
        }
        return composite;
    }

    /** The items shown; builds the window when not built yet. */
    public IAppEntitySet getEntitySet() {
        // JFace create() builds the shell and runs createDialogArea without opening the window, so
        // the entity set can be read without showing the dialog.
        if (getShell() == null) {
            create();
        }
        return viewer != null ? viewer.getEntitySet() : null;
    }

    /** Opens the window: waits for it to close when modal. */
    public int show() {
        return open();
    }
}
