package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppViewTypeEnum;
import com.hp.ifc.rep.views.AppViews;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.sys.AppOIDFactory;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Defining views: a new view (type and name asked, then the view customizer), changing one in
 * the view customizer, copying one. The customizer stores the view when it closes with OK.
 */
public final class AppDefineViewsDialog {

    private AppDefineViewsDialog() {
    }

    /**
     * Asks for the type (only viewType when it is not -1) and the name of a new view of the entity
     * type and lets the user define it. Returns the stored view, or null when cancelled.
     */
    public static IAppViewInfo addView(AppEntityInfo ei, boolean sysMode, Shell shell, int viewType) {
        NewViewDialog dlg = new NewViewDialog(shell, sysMode);
        // -1 stands for any type. A single type is shown preselected in a disabled combo.
        dlg.setViewTypes(viewType != -1 ? new int[] { viewType } : AppViewTypeEnum.getAllTypes());
        // open() returns 0 only when the dialog is closed with OK.
        if (dlg.open() != 0) {
            return null;
        }
        IAppViewInfo vi = AppViews.create(dlg.getViewType(), ei, AppUIManager.getSession().getRoleInfo());
        // The name is set before the customizer opens, so the customizer starts with the name the
        // user typed.
        vi.setName(dlg.getViewName());
        // If the customizer is cancelled, this returns null and the new view is dropped without
        // being stored.
        return modifyView(vi, sysMode, shell);
    }

    /** Lets the user change the view in the view customizer; the view, or null when cancelled. */
    public static IAppViewInfo modifyView(IAppViewInfo vi, boolean sysMode, Shell shell) {
        AppDataViewCustomizer dlg = new AppDataViewCustomizer(shell, sysMode);
        dlg.setViewInfo(vi);
        return dlg.open() == 0 ? vi : null;
    }

    /** A copy of the view, under a new id and the name the user gives; null when cancelled. */
    public static IAppViewInfo copyView(Shell shell, IAppViewInfo orgVi, boolean sysMode) {
        NewViewDialog dlg = new NewViewDialog(shell, sysMode);
        // The copy keeps the original's type, so the combo shows only that type and is disabled.
        dlg.setViewTypes(new int[] { orgVi.getType() });
        // The name field starts with the original view's text, which the user may change.
        dlg.viewName = orgVi.toString();
        if (dlg.open() != 0) {
            return null;
        }
        AppAbstractViewInfo vi;
        try {
            // The clone carries every setting of the original, its id included.
            vi = (AppAbstractViewInfo) orgVi.clone();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // A fresh id keeps the copy from sharing the original's id.
        vi.setID(AppOIDFactory.create());
        vi.setName(dlg.getViewName());
        // The copy does not pass through the customizer; the caller receives it as it stands.
        return vi;
    }

    /**
     * Asks for the type and the name of a new view (sysMode: a system view of the admin console).
     */
    public static class NewViewDialog extends AppDialog {

        private int[] viewTypes = AppViewTypeEnum.getAllTypes();
        private int viewType;
        private String viewName = "";
        private Combo cbType;
        private Text eName;

        public NewViewDialog(Shell shell, boolean sysMode) {
            super(shell);
            setText(AppUIManager.getLabelText(2246L));
            setHelpContextID(26);
        }

        public void setViewTypes(int[] viewTypes) {
            this.viewTypes = viewTypes;
        }

        public int getViewType() {
            return viewType;
        }

        public String getViewName() {
            return viewName;
        }

        protected Control createDialogArea(Composite parent) {
            Composite composite = (Composite) super.createDialogArea(parent);
            GridLayout layout = new GridLayout(2, false);
            layout.marginWidth = 10;
            layout.marginHeight = 10;
            composite.setLayout(layout);

            new Label(composite, SWT.LEFT).setText(AppUIManager.getCaptionText(20740L, false));
            cbType = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
            for (int i = 0; i < viewTypes.length; i++) {
                cbType.add(AppViewTypeEnum.toString(viewTypes[i]));
            }
            // viewTypes must not be empty, because okPressed indexes it by the selection made
            // here.
            cbType.select(0);
            cbType.setEnabled(viewTypes.length > 1);
            cbType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            new Label(composite, SWT.LEFT).setText(AppUIManager.getCaptionText(20L, false));
            eName = new Text(composite, SWT.BORDER | SWT.SINGLE);
            eName.setText(viewName);
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.widthHint = 250;
            eName.setLayoutData(gd);
            eName.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    updateOK();
                }
            });
            eName.setFocus();
            return composite;
        }

        protected void createButtonsForButtonBar(Composite parent) {
            super.createButtonsForButtonBar(parent);
            // The OK button exists only from this point on, which is why updateOK checks it for
            // null.
            updateOK();
        }

        private void updateOK() {
            if (getButton(IDialogConstants.OK_ID) != null) {
                // OK stays disabled while the name is empty or only blanks.
                getButton(IDialogConstants.OK_ID).setEnabled(eName.getText().trim().length() > 0);
            }
        }

        protected void okPressed() {
            viewType = viewTypes[cbType.getSelectionIndex()];
            // The name is trimmed, so "  a  " is stored as "a".
            viewName = eName.getText().trim();
            super.okPressed();
        }
    }
}
