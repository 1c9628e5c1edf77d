/*
 * Dialog that shows and edits three permission flags (add new, edit, delete) of a view
 * description. createDialogArea builds a group and three check boxes, then calls updateControls,
 * which disables them when no view info was given and otherwise loads their states from a table or
 * card view info. okPressed writes the check states back into that same view info object before
 * handing over to the base class, so the change is made in place.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.views.AppCardViewInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.ui.widgets.layout.RowLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to set system dataview settings such as allow add on the view etc.
 *
 */
class DataViewSystemDialog extends AppDialog
{
    /**
     * May be null; the controls are then shown disabled, and okPressed writes nothing because
     * neither instanceof test matches null.
     */
    private final IAppViewInfo viewInfo;
    private Group gbSummary;
    private Button cbAllowAddNew;
    private Button cbAllowEdit;
    private Button cbAllowDelete;

    /**
     * 
     * @param shell
     * @param viewInfo
     */
    public DataViewSystemDialog(Shell shell, IAppViewInfo viewInfo)
    {
        super(shell);

        this.viewInfo = viewInfo;
        setText(AppUIManager.getLabelText(1000047L));
    }

    public IAppViewInfo getViewInfo()
    {
        return viewInfo;
    }

    /**
     * 
     * @param parent
     * @return
     */
    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite) super.createDialogArea(parent);

        RowLayout layout = new RowLayout();
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        layout.spacing = 10;
        composite.setLayout(layout);

        gbSummary = new Group(composite, SWT.NONE);
        gbSummary.setText(AppUIManager.getLabelText(1000057L));

        cbAllowAddNew = AppUIManager.createAppButton(composite,
			 476381264L, SWT.CHECK);
        cbAllowEdit = AppUIManager.createAppButton(composite,
			 476381261L, SWT.CHECK);
        cbAllowDelete = AppUIManager.createAppButton(composite,
			 1000060L, SWT.CHECK);

        // Must run after all four controls are created, since it calls methods on each of them.
        updateControls();

        return composite;
    }

    private void updateControls()
    {
        // True only when a view info was given; it both enables the controls and decides whether
        // their states are loaded.
        boolean flag = viewInfo != null;

        gbSummary.setEnabled(flag);
        cbAllowAddNew.setEnabled(flag);
        cbAllowEdit.setEnabled(flag);
        cbAllowDelete.setEnabled(flag);

        // A view info that is neither a table view nor a card view leaves the boxes enabled at
        // their initial state, and okPressed then also writes nothing back.
        if (flag)
        {
            if (viewInfo instanceof AppTableViewInfo)
            {
                AppTableViewInfo tvi = (AppTableViewInfo) viewInfo;
                cbAllowAddNew.setSelection(tvi.getAllowAddNew());
                cbAllowEdit.setSelection(tvi.getAllowEdit());
                cbAllowDelete.setSelection(tvi.getAllowDelete());
            }
            else if (viewInfo instanceof AppCardViewInfo)
            {
                AppCardViewInfo cvi = (AppCardViewInfo) viewInfo;
                cbAllowAddNew.setSelection(cvi.getAllowAddNew());
                cbAllowEdit.setSelection(cvi.getAllowEdit());
                cbAllowDelete.setSelection(cvi.getAllowDelete());
            }
        }
    }

    protected void okPressed()
    {
        if (viewInfo instanceof AppTableViewInfo)
        {
            AppTableViewInfo tvi = (AppTableViewInfo) viewInfo;
            tvi.setAllowAddNew(cbAllowAddNew.getSelection());
            tvi.setAllowDelete(cbAllowDelete.getSelection());
            tvi.setAllowEdit(cbAllowEdit.getSelection());
        }
        else if (viewInfo instanceof AppCardViewInfo)
        {
            AppCardViewInfo cvi = (AppCardViewInfo) viewInfo;
            cvi.setAllowAddNew(cbAllowAddNew.getSelection());
            cvi.setAllowDelete(cbAllowDelete.getSelection());
            cvi.setAllowEdit(cbAllowEdit.getSelection());
        }

        super.okPressed();
    }

}
