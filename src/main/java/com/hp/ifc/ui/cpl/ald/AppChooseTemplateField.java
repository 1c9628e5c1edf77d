/*
 * Lets the user pick a template of the field's entity type through a chooser dialog and stores the
 * template's OID as the value. onChoose opens the dialog preselected with the current OID, stores
 * the pick, marks the field changed and validates it. onFormat looks the OID up and shows the
 * template's name. onValidate rejects a template with no values while the filled-template rule is
 * on.
 */
package com.hp.ifc.ui.cpl.ald;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.templates.AppTemplateInfo;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppChooseTemplateDialog;
import com.hp.ifc.ui.IAppChooser;
import com.hp.ifc.ui.fld.AppChooserField;
import com.hp.ifc.wf.AppSession;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

/**
 * Field whose value is a template (its OID) of the field's entity type, chosen in
 * AppChooseTemplateDialog and shown by name. With a filled template required, a template without
 * values is not valid.
 */
public class AppChooseTemplateField extends AppChooserField {

    /**
     * Defaults to true, so empty templates fail validation unless setFilledTemplateRequired(false)
     * is called.
     */
    private boolean filledTemplateRequired = true;

    public AppChooseTemplateField(AppSession session, Composite parent, int style) {
        super(session, parent, style);
    }

    public void setFilledTemplateRequired(boolean required) {
        filledTemplateRequired = required;
    }

    protected IAppChooser getChooser() {
        return new AppChooseTemplateDialog(getShell(), getEntityInfo(), false);
    }

    protected void onChoose() {
        AppEntityInfo ei = getEntityInfo();
        // Without an entity type there are no templates to offer, so the click is ignored.
        if (ei == null) {
            return;
        }
        AppChooseTemplateDialog dlg = (AppChooseTemplateDialog) getChooser();
        dlg.setSelectedID(getValueAsOID());
        // A result other than OK, or OK with nothing selected, leaves the current value and the
        // changed flag untouched.
        if (dlg.open() == Window.OK && dlg.getSelectedID() != null) {
            setValue(dlg.getSelectedID());
            setChanged(true);
            validate();
        }
    }

    protected void onFormat() {
        AppOID id = getValueAsOID();
        AppTemplateInfo template = id != null ? AppTemplates.getTemplate(id) : null;
        getEdit().setText(template != null ? template.toString() : "");
    }

    protected boolean onValidate() throws Exception {
        super.onValidate();
        AppOID id = getValueAsOID();
        if (id != null && filledTemplateRequired) {
            AppTemplateInfo template = AppTemplates.getTemplate(id);
            // An OID that no longer resolves to a template counts as empty, as does a null or
            // zero-length values array.
            if (template == null || template.getValues() == null || template.getValues().length == 0) {
                throw AppMsg.create(900000405L);
            }
        }
        return true;
    }
}
