/*
 * A data dialog over the single password attribute of one account entity. It lays out three masked
 * fields (old, new, confirm) as label and text rows of a two-column grid. On OK it checks the old
 * text against the entity's stored value, then the new text against the confirmation. Only when
 * both match does it write the new value to the entity and let the base dialog finish.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Changes the password of an account (entity type 201): the old password must match the stored
 * one and the new one must be typed twice alike; OK saves it.
 */
public class AppChangePasswordDialog extends AppDataDialog {

    /**
     * The same OID is both the attribute selection handed to the base dialog and the key that
     * okPressed reads and writes, so the stored and edited values are one attribute.
     */
    private static final AppOID PASSWORD = new AppOID(900000101L);

    private Text eOld;
    private Text eNew;
    private Text eConfirm;

    public AppChangePasswordDialog(Shell shell) {
        super(shell, AppObjectModel.getEntityInfo(new AppOID(201L)), new AppAttributeSelection(PASSWORD),
            AppUIManager.getLabelText(900000401L));
        setHelpContextID(37);
    }

    protected Control createDataPane(Composite parent, AppDataBinder binder) {
        createBaseSelection(getAttributeSelection(), getEntityInfo());
        Composite pane = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        pane.setLayout(layout);
        // Each call adds a label and then a text, which fill one row of the two-column grid; the
        // call order fixes the row order.
        eOld = addPasswordField(pane, 900000402L);
        eNew = addPasswordField(pane, 900000403L);
        eConfirm = addPasswordField(pane, 900000404L);
        // Typing starts in the old-password field.
        eOld.setFocus();
        return pane;
    }

    private static Text addPasswordField(Composite parent, long labelId) {
        new Label(parent, SWT.LEFT).setText(AppUIManager.getLabelText(labelId));
        Text t = new Text(parent, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 200;
        t.setLayoutData(gd);
        return t;
    }

    protected void okPressed() {
        IAppEntity entity = getDataEntity().getEntity();
        Object stored = entity.getValue(PASSWORD);
        // A null stored value counts as the empty string, so an entity without a password accepts
        // an empty old field.
        if (!eOld.getText().equals(stored != null ? stored.toString() : "")) {
            AppMessageBox.showWarning(900000401L, 900000401L, new String[0]);
            // Returning without calling super.okPressed keeps the dialog open; selecting the text
            // lets the user retype over it.
            eOld.selectAll();
            eOld.setFocus();
            return;
        }
        if (!eNew.getText().equals(eConfirm.getText())) {
            AppMessageBox.showWarning(900000401L, 900000402L, new String[0]);
            eConfirm.selectAll();
            eConfirm.setFocus();
            return;
        }
        // The value is set on the entity before the base dialog's OK handling runs, so that
        // handling sees the new password.
        entity.setValue(PASSWORD, eNew.getText());
        super.okPressed();
    }
}
