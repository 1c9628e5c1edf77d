/*
 * Lets the user type a template name and pick a folder for saving, on top of the template
 * chooser's list. Choosing a listed template copies its name into the name field. The OK button is
 * enabled only while the name text is non-empty. On OK, the typed name is checked against the
 * templates shown for this entity and the session's role; a match asks for confirmation, and if
 * confirmed that template's ID is kept. Callers then read getName, getExistingTemplateID and
 * getFolderOID.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.templates.AppTemplateInfo;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppTreeField;
import com.hp.ifc.ui.widgets.layout.RowData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AppSaveAsTemplateDialog extends AppChooseTemplateDialog {
    
    private AppEditField  oName;
    private AppTreeField  oFolder;

    private AppOID existingTemplateID = null;
    private String name;

    public static final String REVISION = "$Revision: 7 $";

    public AppSaveAsTemplateDialog(Shell parentShell, AppEntityInfo ei) {
        super(parentShell, ei, false);
        setText(AppUIManager.getCaptionText(4811718660L, false)
            + " " + AppUIManager.getCaptionText(81690L, false));
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        Control control = super.createButtonBar(parent);

        // The button bar is built after the dialog area, so the modify listener cannot set the
        // first state; it is taken here from a name preset through setName.
        getButton(OK).setEnabled(name != null && name.length() > 0);
        getButton(OK).setText(AppUIManager.getLabelText(1000075L));

        return control;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite)super.createDialogArea(parent);

        // The inherited default checkbox does not apply here; excluding it from the row layout
        // stops it leaving an empty gap.
        cbDefault.setVisible(false);
        ((RowData)cbDefault.getLayoutData()).exclude = true;

        oName = new AppEditField(AppUIManager.getSession(), composite, SWT.NONE);
        oName.setLabelText(20L);
        oName.setRequired(true);
        // Matches the 50-character cut that setName applies, so a preset name always fits the
        // field.
        oName.setMaxLength(50);

        AppEntityInfo ei = AppObjectModel.getEntityInfo(new AppOID(396748L));
        oFolder = new AppTreeField(AppUIManager.getSession(), composite, SWT.NONE);
        oFolder.setLabelText(111L);
        oFolder.setEntityInfo(ei);

        oName.setFocus();

        // The preset is written before the listener below is attached, so it raises no modify
        // event while the OK button does not exist yet.
        if (name != null) oName.setValue(name);

        final Text txtCtrl = (Text)oName.getDelegate();
        txtCtrl.addModifyListener(
            new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    String sName = txtCtrl.getText();
                    boolean bEnabled = (sName != null && sName.length() > 0);
                    getButton(OK).setEnabled(bEnabled);
                }
            }
        );

        return composite;
    }

    @Override
    protected void onTemplateSelected(AppOID templateID) {
        super.onTemplateSelected(templateID);
        AppTemplateInfo ti = AppTemplates.getTemplate(templateID);
        // Filling the name from the chosen template makes okPressed's duplicate check match that
        // template by default.
        if (ti != null) oName.setValue(ti.toString());
    }

    protected void okPressed() {
        // Taken from the Text widget itself so the value is exactly what is on screen.
        name = ((Text)oName.getDelegate()).getText();

        // check for existing template name
        AppTemplateInfo[] templates = AppTemplates.getTemplates(getEntityInfo().getID(),
            AppUIManager.getSession().getRoleInfo());

        if (templates != null) {
            for (int i = 0; i < templates.length; i++) {
                String sTemplateName = templates[i].toString();
                // The match is exact and case-sensitive; only the first template with the same
                // name is considered.
                if (name.equals(sTemplateName)) {
                    int ret = AppMessageBox.showConfirm(
                            getText(), 281478827606017L, new Object[] { name });
                    // Any answer other than 3 returns before super.okPressed, so the dialog stays
                    // open for a different name; on 3 the matched ID is recorded for the caller.
                    if (ret != 3) return;
                    existingTemplateID = templates[i].getID();
                    break;
                }
            }
        }

        super.okPressed();
    }

    public void setName(String name) {
        // A 60-character name keeps its first 50 characters; null is stored as is and leaves OK
        // disabled.
        if (name != null && name.length() > 50) name = name.substring(0, 50);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public AppOID getExistingTemplateID() {
        return existingTemplateID;
    }

    public AppOID getFolderOID() {
        return this.oFolder.getValueAsOID();
    }
}
