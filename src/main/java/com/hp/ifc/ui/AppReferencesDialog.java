package com.hp.ifc.ui;

import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Actions > References: lists the items that refer to the current item; a double click opens one.
 */
public class AppReferencesDialog extends AppDialog {

    private final IAppEntitySet associations;

    public AppReferencesDialog(Shell shell, IAppEntitySet associations) {
        super(shell);
        this.associations = associations;
        // A list to look at and open from, with only a Close button.
        setOnlyCloseButton();
        setResizable();
        setText(AppUIManager.getLabelText(1000711L));
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 5;
        layout.marginHeight = 5;
        composite.setLayout(layout);

        AppGridView grid = new AppGridView(composite);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        // These hints give the initial size only. The grid grows with the resizable dialog.
        gd.widthHint = 500;
        gd.heightHint = 300;
        grid.setLayoutData(gd);
        // Read only: the references are listed and opened, not edited here.
        grid.setReadOnly(true);
        // the items' ID identifies the rows without a column of its own
        grid.setSuppressAttribute(associations.getEntityInfo().getPrimaryKeyID());
        grid.setEntitySet(associations);
        return composite;
    }
}
