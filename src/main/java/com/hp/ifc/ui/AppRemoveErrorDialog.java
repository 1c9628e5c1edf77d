package com.hp.ifc.ui;

import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * An item could not be deleted because others depend on it: shows why and the dependent items,
 * which can be opened and changed or deleted from the list. OK tries the deletion again.
 */
public class AppRemoveErrorDialog extends AppDialog {

    private final IAppEntitySet dependencies;
    private final String message;

    public AppRemoveErrorDialog(Shell shell, IAppEntitySet dependencies, String message, String entityText) {
        super(shell);
        this.dependencies = dependencies;
        this.message = message;
        setResizable();
        setText(entityText);
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 5;
        layout.marginHeight = 5;
        composite.setLayout(layout);

        // The label wraps at the 500 width hint instead of widening the dialog to the message's
        // length.
        Label label = new Label(composite, SWT.LEFT | SWT.WRAP);
        label.setText(message);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 500;
        label.setLayoutData(gd);

        // Unlike the references list, this grid is not read only. Dependent items can be changed
        // or deleted here before OK retries.
        AppGridView grid = new AppGridView(composite);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Only the height is hinted. The width follows the label's 500.
        gd.heightHint = 250;
        grid.setLayoutData(gd);
        // the items' ID identifies the rows without a column of its own
        grid.setSuppressAttribute(dependencies.getEntityInfo().getPrimaryKeyID());
        grid.setEntitySet(dependencies);
        return composite;
    }
}
