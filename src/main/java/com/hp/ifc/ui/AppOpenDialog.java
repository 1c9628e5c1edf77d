/*
 * Extends the choose-form dialog with a lookup field and returns the lookup field's OID from
 * getItemID. createDialogArea places the field below the superclass's controls. A change listener
 * keeps OK enabled only while the field resolves to an OID. fillItems, after the superclass
 * refills, points the field at the current entity info. The entity passed to the constructor is
 * put back into the field only when the current entity info has the same ID as that entity's own;
 * otherwise the field is cleared.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.AppLookupField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.wf.IAppEntity;

import javax.swing.event.ChangeEvent;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The AppOpenDialog class.<br>
 * Lets the user to open an IFC entity using 'choose form' dialog.
 *
 */
public class AppOpenDialog extends AppChooseFormDialog
{
    
/**
 * Initial value for the lookup field; fillItems also compares its entity info ID with the current
 * one.
 */
protected IAppEntity entity;
/**
 * Created in createDialogArea, so it is null until the dialog area exists; fillItems and
 * setOKButtonEnabled check for that.
 */
protected AppLookupField lookupField;


public AppOpenDialog(Shell shell, AppEntityInfo entityInfo, IAppEntity entity)
{
    this(shell, entityInfo, entity, true);
}
/**
 * enableLookFor is only passed to the superclass; this class does not read it.
 */
public AppOpenDialog(Shell shell, AppEntityInfo entityInfo, IAppEntity entity, boolean enableLookFor)
{
    super(shell, entityInfo, enableLookFor);
    this.entity = entity;
    setText(1000076L);
}

protected boolean isEntityInfoVisible(AppEntityInfo entityInfo)
{
    // For open dialog, take all entities that should appear in console.
    return AppUIManager.getSession().getRoleInfo().isShowInConsole(entityInfo);
}

// -----------------------------------------------------------------------
public boolean getReadonly() { return false; }
protected void okPressed()
{
    // A lookup value that fails validation keeps the dialog open, because super.okPressed is never
    // reached.
    if (!lookupField.validate()) return;
    super.okPressed();
}

// -----------------------------------------------------------------------
// Override to add the ID field lookup.
protected Control createDialogArea(Composite parent)
    {
    // The superclass builds its controls first, so the lookup field added next becomes the
    // composite's last child.
    Composite composite = (Composite)super.createDialogArea(parent);

    lookupField = new AppLookupField(AppUIManager.getSession(), composite, SWT.NONE);
    lookupField.setLabelText(entityInfo.getText());
    lookupField.setEntityInfo(entityInfo);
    lookupField.setValue(entity);
    // The OK state is recomputed on every change, so clearing the field, or a value that gives no
    // OID, disables OK.
    lookupField.addChangeListener(new ChangeListener() {
        public void valueChanged(ChangeEvent e)
        {
            AppOpenDialog.this.getButton(IDialogConstants.OK_ID).setEnabled(lookupField.getValueAsOID() != null);
        }
    });

    // Adjust the layout to have field at the bottom.
    Control[] controls = composite.getChildren();
    // The lookup field was just appended as the last child, so length-2 picks the last control the
    // superclass created. The code assumes there are at least two children and that this control
    // uses FormData.
    Control bottomControl = controls[controls.length-2];
    FormData fd = new FormData();
    fd.left = new FormAttachment(0, 0);
    fd.right = new FormAttachment(100, 0);
    fd.bottom = new FormAttachment(100, 0);
    lookupField.setLayoutData(fd);
    fd = (FormData)bottomControl.getLayoutData();
    // The superclass's bottom control now ends 5 pixels above the lookup field, while the field is
    // pinned to the bottom edge and stretched full width.
    fd.bottom = new FormAttachment(lookupField, -5);

    lookupField.focusToDelegate();
    return composite;
    }
    
public AppOID getItemID()
{
    return lookupField.getValueAsOID();
}
    
protected void createButtonsForButtonBar(Composite parent)
    {
    super.createButtonsForButtonBar(parent);

    // The button bar is built after createDialogArea, so lookupField already exists here.
    getButton(IDialogConstants.OK_ID).setEnabled(lookupField.getValueAsOID() != null);
    }
    
protected void fillItems()
    {
    super.fillItems();
    // The null check lets fillItems run before createDialogArea has created the field, leaving the
    // field untouched in that case.
    if (lookupField != null)
        {
        AppEntityInfo entityInfo = getEntityInfo();
        lookupField.setLabelText(entityInfo.getText());
        lookupField.setEntityInfo(entityInfo);
        // Example: the dialog opened on an entity whose info ID is A. While the current info ID is
        // A, the entity is put back into the field; after switching to info ID B, the field is
        // cleared and OK is disabled.
        if (entity!= null && Utils.equals(entity.getEntityInfo().getID(), entityInfo.getID())) 
            lookupField.setValue(entity);
        else
            lookupField.setValue(null);
        getButton(IDialogConstants.OK_ID).setEnabled(lookupField.getValueAsOID() != null);
        }
	}

// -----------------------------------------------------------------------
protected void 	setOKButtonEnabled(StructuredSelection selection, boolean cond)
    {
    // The cond argument is ignored: OK depends only on whether the lookup field has a value,
    // whatever the selection is.
    super.setOKButtonEnabled(selection, lookupField != null && lookupField.getValue() != null);
    }
    
//-------------------------------------------------------------------------
}
