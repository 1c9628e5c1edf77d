/*
 * Shows a dialog for the settings of an entity's computed custom fields: the user picks one field
 * in a combo box, and its settings entity is loaded into a data binder shared by the created
 * fields. createDialogArea builds and binds the fields, then init fills the combo and loads the
 * first item. Each later selection first runs checkChanged, so the user is asked about unsaved
 * edits of the previous field before the next one replaces it. saveChanges writes the settings and
 * the label text and records an audit line. It compares against valueString, which is captured at
 * load time, and reports failures to okPressed through saveFailed.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppDuration;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppDurationField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppNumberField;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppAudit;
import com.hp.ifc.wf.IAppEntity;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for settings of the Calculated field
 * 
 */
public class AppCalculatedFieldsDialog extends AppDialog
{
    /**
     * Combo items wrap the AppAttributeInfo of each computed custom field, so a selection gives
     * back the attribute itself.
     */
    private AppComboBoxField fItems;
    /**
     * Shared by every field created with it; its entity is swapped on each selection, and it is
     * disposed in close.
     */
    private AppDataBinder binder;
    private AppEditField fName;
    private IAppDataField fBasedOn;
    private IAppDataField fOperator;
    private StackLayout theLayout;
    private AppNumberField fValue;
    private AppDurationField fValueDuration;
    private IAppDataField fActivate;
    private IAppDataField fDisplayformat;
    private AppEntityInfo entityInfo;
    /**
     * Stays null until an attribute has been loaded; checkChanged and saveChanges do nothing while
     * it is null.
     */
    private AppAttributeInfo currentAttribute;
    /**
     * Formatted value at the time the attribute was loaded; saveChanges uses it as the "before"
     * side of the audit line.
     */
    private String valueString = null;
    /**
     * Set only in the catch block of saveChanges and reset by okPressed before each save.
     */
    private boolean saveFailed = false;

    public static final String REVISION = "$Revision: 2 $";

    /**
     * constructor
     * 
     * @param shell
     *            shell
     * @param entityInfo
     *            entity information
     */
    public AppCalculatedFieldsDialog(Shell shell, AppEntityInfo entityInfo)
    {
        super(shell);

        /*
         * Our shell icon
         */
        setIcon("CalculatedField"); //$NON-NLS-1$

        /*
         * Make the dialog resizable.
         */
        setResizable();

        /*
         * Set the help id.
         */
        setHelpContextID(54);

        this.entityInfo = entityInfo;
        // The title joins the entity's own text and a caption with " - ".
        setText(entityInfo.getText() + " - " + //$NON-NLS-1$
                AppUIManager.getCaptionText(281484053250782L, false)); //$NON-NLS-1$
    }

    protected Point getMinimumSize()
    {
        return new Point(370, 260);
    }

    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite) super.createDialogArea(parent);

        RowLayout layout = new RowLayout();
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        layout.spacing = 5;
        composite.setLayout(layout);

        // Both plain and default selection reload the settings, so confirming with Enter also
        // switches attributes.
        fItems = new AppComboBoxField(AppUIManager.getSession(), composite, SWT.NONE);
        binder = new AppDataBinder();
        fItems.setLabelText(AppUIManager.getLabelText(2464153907L) + ":"); //$NON-NLS-1$
        fItems.setRequired(true);
        ((Combo) fItems.getDelegate()).addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                attributesSelectedIndexChanged();
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
                attributesSelectedIndexChanged();
            }
        });
        setWhatsThisHelpID(fItems, 281478271401987L);

        fName = new AppEditField(AppUIManager.getSession(), composite, SWT.NONE);
        fName.setLabelText(AppUIManager.getLabelText(20L));

        // Fields created through createDataField are bound to the attribute with the given ID, so
        // the binder fills them when an entity is set.
        Control cBasedOn = AppUIManager.createDataField(composite, 281484035489799L, binder);
        fBasedOn = (IAppDataField) cBasedOn;

        // final format should be displayed before
        // the values...
        Control cDisplayFormat = AppUIManager.createDataField(composite, 352039L, binder);
        fDisplayformat = (IAppDataField) cDisplayFormat;

        Control cOperator = AppUIManager.createDataField(composite, 281484041126182L, binder);
        fOperator = (IAppDataField) cOperator;

        // The number and duration editors share this StackLayout container;
        // attributesSelectedIndexChanged picks which one is on top.
        Composite valueContainer = new Composite(composite, SWT.NONE);
        valueContainer.setLayout(new StackLayout());
        fValue = (AppNumberField) AppUIManager.createDataField(valueContainer, 281484041126184L, binder);
        fValue.setLabelText(474546207L); // Value
        fValueDuration = new AppDurationField(AppUIManager.getSession(), valueContainer, SWT.NONE);

        fValueDuration.setDataType(AppDataTypes.get(AppDuration.class));
        // The duration editor is bound to the same value attribute as fValue, so either editor
        // shows and edits the one stored value.
        binder.addBinding(new AppOID(281484041126184L), fValueDuration);
        fValueDuration.setDataType(AppDataTypes.get(AppDuration.class));
        fValueDuration.setLabelText(474546207L); // Value

        Control cActivate = AppUIManager.createDataField(composite, 1080295428L, binder);
        fActivate = (IAppDataField) cActivate;

        // Must run after every field above exists, because init sets values and read-only states
        // on them.
        init();
        return composite;
    }

    /**
     * Initiate the controls...
     */
    public void init()
    {
        // Clears the binder before the list is rebuilt, so no earlier entity stays attached.
        binder.setEntity(null, false);

        //
        // Fill the ComboBoxField where the item can be selected...
        //
        Vector vItems = new Vector();
        AppAttributeInfo[] custFields = entityInfo.getCustomFieldAttributes();
        for (int i = 0; i < custFields.length; i++)
        {
            // Only computed attributes are offered; a field list without any gives an empty combo.
            if (custFields[i].isComputed())
            {
                String sType;
                long primitiveType = custFields[i].getPrimitiveType();
                // The type suffix is chosen in this order, and code entities are tested before
                // other references. For example, a primitive type of 2 with a maximum length of 50
                // gives the label text followed by " 50".
                if (primitiveType == 4L && custFields[i].getEntityToInfo() != null && custFields[i].getEntityToInfo().isCode())
                {
                    sType = AppUIManager.getLabelText(213L);
                }
                else if (primitiveType == 4L && custFields[i].getEntityToInfo() != null)
                {
                    sType = custFields[i].getEntityToInfo().getText();
                }
                else if (primitiveType == 0L)
                {
                    sType = AppUIManager.getLabelText(1110L);
                }
                else if (primitiveType == 2L)
                {
                    sType = AppUIManager.getLabelText(11140L) + " " + custFields[i].getMaxLength(); //$NON-NLS-1$
                }
                else if (primitiveType == 1L)
                {
                    sType = AppUIManager.getLabelText(281478702039041L);
                }
                else
                {
                    sType = custFields[i].getAttributeTypeName();
                }

                // Shown as the field text with its type in brackets, e.g. "Total (Number)".
                String text = custFields[i].toString() + " (" + sType + ")"; //$NON-NLS-1$ //$NON-NLS-2$
                AppComboBoxField.ListItem li = new AppComboBoxField.ListItem(text, custFields[i]);
                vItems.addElement(li);
            }
        }

        AppComboBoxField.ListItem[] listItems = new AppComboBoxField.ListItem[vItems.size()];
        vItems.copyInto(listItems);
        fItems.setItems(listItems);

        // Name and activation stay empty and read-only until an attribute is loaded.
        fName.setValue(null);
        fName.setReadonly(true);
        fActivate.setValue(null);
        fActivate.setReadonly(true);
        fDisplayformat.setValue(null);
        fItems.setSelectedIndex(0);

        // Called directly so the first item's settings are loaded when the dialog opens.
        attributesSelectedIndexChanged();
    }

    /**
     * getting data, showing it on the screen
     */
    private void attributesSelectedIndexChanged()
    {
        // Runs before currentAttribute is replaced, so the prompt concerns the attribute still on
        // screen.
        checkChanged();

        // The selection may be a raw AppAttributeInfo or a ListItem wrapping one. Anything else
        // leaves the fields and currentAttribute unchanged.
        Object li = fItems.getSelectedItem();
        AppAttributeInfo selAttrInfo = null;
        if (li != null)
        {
            if (li instanceof AppAttributeInfo)
            {
                selAttrInfo = (AppAttributeInfo) li;
            }
            else if (li instanceof AppComboBoxField.ListItem && ((AppComboBoxField.ListItem) li).getValue() instanceof AppAttributeInfo)
            {
                selAttrInfo = (AppAttributeInfo) ((AppComboBoxField.ListItem) li).getValue();
            }
        }

        if (selAttrInfo != null)
        {
            currentAttribute = selAttrInfo;

            /*
             * Get the entity
             */
            AppAttributeSelection sel = new AppAttributeSelection(7, 1);

            AppAttributeSelection subSel = new AppAttributeSelection(4, 1);
            subSel.putValue(281478465519712L);
            subSel.putValue(21L);

            sel.putValue(236781571L, subSel); // Attribute.Label
            sel.putValue(1080295428L); // Enabled
            sel.putValue(281484035489799L, new AppAttributeSelection(1042L)); // Object
            sel.putValue(281484041126182L, new AppAttributeSelection(281478465519712L)); // Operator
            sel.putValue(281484041126184L); // Value

            AppAttributeSelection subSelDF = new AppAttributeSelection(4, 1);
            subSelDF.putValue(351478L);
            subSelDF.putValue(370409487L);
            sel.putValue(352039L, subSelDF); // Attribute.displayformat

            IAppEntity entity = AppUIManager.getSession().getEntityHome(new AppOID(104L)).open(currentAttribute.getID(), sel);

            // Editing starts before binding, so user input goes into the edit and isChanged
            // reports it.
            entity.beginEdit();

            // Set the name of the field...
            AppOID labelID = entity.getSubOID(236781571L);//.Label
            // The field name is the text of the label entity that the loaded label sub-object
            // points to.
            fName.setValue(AppUIManager.getSession().getDictionary().getLabelText(labelID));
            
            // Binding fills the fields from the new entity; only then are they made writable and
            // the display format required.
            binder.setEntity(entity, false);
            binder.setFieldsReadonly(false);
            fName.setReadonly(false);
            fDisplayformat.setRequired(true);

            // A primitive type of 1 or a duration type class gets the duration editor; everything
            // else gets the number field. valueString is formatted from whichever is shown after
            // binding.
            if (currentAttribute.getPrimitiveType() == 1
                    || currentAttribute.getTypeClass().equals(AppDuration.class))
            {
                ((StackLayout) fValueDuration.getParent().getLayout()).topControl = fValueDuration;
                valueString = fValueDuration.getDataType().format(AppUIManager.getSession(),
                        fValueDuration.getValue());
            }
            else
            {
                ((StackLayout) fValue.getParent().getLayout()).topControl = fValue;
                valueString = fValue.getDataType().format(AppUIManager.getSession(),
                        fValue.getValue());
            }
            // The StackLayout only shows the new top control after its container is laid out
            // again.
            fValueDuration.getParent().layout(true);
        }
    }

    /**
     * 
     * checks if the changes are done
     */
    private void checkChanged()
    {
        // Nothing has been loaded on the first call, so there is nothing to check.
        if (currentAttribute != null)
        {
            // Counts as changed if the entity has edits or the name text differs from the
            // attribute's text.
            boolean bChanged = binder.getEntity().isChanged();
            if (!bChanged)
            {
                String sName = (String) fName.getValue();
                bChanged = !currentAttribute.getText().equals(sName);
            }

            if (bChanged)
            {
                int n = AppMessageBox.showMessage(getText(), 158581L, AppMessageBox.Type.YESNO,
                        AppMessageBox.Severity.WARNING);
                // Only a return value of 3 saves; otherwise the edits are not saved once the
                // binder moves to the next entity.
                if (n == 3)
                {
                    saveChanges();
                }
            }
        }
    }

    protected void okPressed()
    {
        // Reset so that a failure from an earlier save does not block closing now.
        saveFailed = false;
        saveChanges();
        // After a failure the dialog stays open with the user's input intact.
        if (!saveFailed)
        {
            super.okPressed();
        }
    }

    public boolean close()
    {
        binder.dispose();
        return super.close();
    }

    private void saveChanges()
    {
        // With nothing loaded there is nothing to save; saveFailed stays false, so OK closes the
        // dialog.
        if (currentAttribute == null)
        {
            return;
        }

        // Static AppAudit context used while the saves below run; the finally block clears it
        // again.
        AppAudit.PROPERTYSHEET_CONTEXT = entityInfo.getText() + " " + AppUIManager.getCaptionText(281484053250782L, false);//$NON-NLS-1$
        AppAudit.FIELD.put(new AppOID(281478465519712L), AppUIManager.getLabelText(20L));
        AppAudit.setting = AppAudit.CalculatedFieldSetting;
        try
        {
            // save changes in the entity
            if (binder.getEntity().isChanged())
            {
                binder.getEntity().saveEdit();
            }

            /* save also the "name" of the attribute which is a label.. */
            String sName = (String) fName.getValue();
            // The name lives in a separate label entity, which is opened by the attribute's label
            // ID and rewritten only when the text differs.
            if (!currentAttribute.getText().equals(sName))
            {
                AppAttributeSelection sel = new AppAttributeSelection();
                sel.putValue(281478465519712L);

                // load the attribute(label)
                IAppEntity oLabel = AppUIManager.getEntityHome(new AppOID(205L)).open(
                        currentAttribute.getLabelID(), sel);
                oLabel.beginEdit();
                oLabel.setValue(281478465519712L, sName); // .Text
                oLabel.saveEdit();
            }

            IAppDataField someField = null;
            // Same editor choice as when loading, so the value is read from the editor that was
            // shown.
            if (currentAttribute.getPrimitiveType() == 1
                    || currentAttribute.getTypeClass().equals(AppDuration.class))
            {
                someField = fValueDuration;
            }
            else
            {
                someField = fValue;
            }
            String newValueString = (someField.getDataType().format(
                    AppUIManager.getSession(), someField.getValue()));

            String auditLine = "Field '" + someField.getLabelText() + "' of " + AppAudit.PROPERTYSHEET_CONTEXT + " '" + currentAttribute + "'";
            boolean shouldAudit = false;
            // Empty to non-empty gives "set to", non-empty to empty gives "cleared from", and both
            // non-empty gives "changed from … to". Both empty writes no audit. Example: "" then
            // "5" appends " set to '5'.".
            if ((valueString == null || valueString.length() == 0) && (newValueString != null && newValueString
                    .length() > 0))
            {
                auditLine += " set to '" + newValueString + "'.";
                shouldAudit = true;
            }
            else if (valueString != null && valueString.length() > 0
                    && (newValueString == null || newValueString.length() == 0))
            {
                auditLine += " cleared from '" + valueString + "'.";
                shouldAudit = true;
            }
            else if (valueString != null && valueString.length() > 0
                    && newValueString != null && newValueString.length() > 0)
            {
                auditLine += " changed from '" + valueString + "' to '" + newValueString + "'.";
                shouldAudit = true;                
            }
            if (shouldAudit)
            {
                AppAudit.audit(AppUIManager.getSession(), entityInfo.getID(),
                        AppAudit.EMPTYID, 633318752190542L, auditLine);
            }
        }
        catch (Throwable t)
        {
            // Any throwable from the saves or the audit marks the save as failed and is shown to
            // the user.
            saveFailed = true;
            AppMessageBox.showError(t);
        }
        finally
        {
            // Clears the shared static audit state on both success and failure, so later saves
            // elsewhere do not inherit this context.
            AppAudit.PROPERTYSHEET_CONTEXT = null;
            AppAudit.FIELD.remove(new AppOID(281478465519712L));
            AppAudit.setting = null;
        }
    }
}
