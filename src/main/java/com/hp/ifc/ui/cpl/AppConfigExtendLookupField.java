package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.fld.AppCheckedListBoxField;
import com.hp.ifc.ui.widgets.CheckableList;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A checked listbox of lookup fields defined for the current category The fields are checked, in case that
 * they extend the syscommitment field defined for the category
 * 
 * 
 */
public class AppConfigExtendLookupField extends AppCheckedListBoxField
{
    public static final String REVISION = "$Revision: 1 $";

    /**
     * Constructor
     * 
     * @param session
     *            session
     * @param parent
     *            parent of the field
     * @param style
     *            SWT style
     */
    public AppConfigExtendLookupField(AppSession session, Composite parent, int style)
    {
        // The style flag is OR-ed into whatever style the caller passes in.
        super(session, parent, style | 0x80000000); 
    }

    /**
     * Fills checked list box with all lookup fields
     * 
     */
    protected void fillCheckedListBox()
    {
        CheckableList clbField = (CheckableList) getDelegate();
        try
        {
            // The list is cleared first, so refilling it never leaves duplicates, and it stays
            // empty when there is no parent entity.
            clbField.removeAll();

            IAppEntitySet es = getEntitySet();
            if (es == null || es.getParent() == null) return;

            AppEntityInfo ei = AppObjectModel.getEntityInfo(es.getParent().getID());
            AppAttributeInfo[] ais = ei.getAttributes();
            Class cLookup = Class.forName("com.hp.ifc.ui.fld.AppLookupField"); //$NON-NLS-1$
            for (int i = 0; i < ais.length; i++)
            {
                AppAttributeInfo ai = ais[i];
                // An attribute counts as a lookup field when its UI class is AppLookupField or a
                // direct subclass of it; deeper subclasses are left out.
                if (cLookup.equals(ai.getUIClass())
                        || (ai.getUIClass() != null && cLookup.equals(ai.getUIClass().getSuperclass())))
                {
                    clbField.add(ai.getText(), ai.getID(), false);
                }
            }
        }
        catch (Throwable t)
        {
            AppMessageBox.showError(t);
        }
    }

    /**
     * Sets checked items - according to the mapped entity set of this field
     */
    protected void setCurrentChecked()
    {

        CheckableList clbField = (CheckableList) getDelegate();
        IAppEntitySet oEntitySet = getEntitySet();
        if (clbField == null || oEntitySet == null) { return; }

        AppOID[] idList = oEntitySet.getIdList();
        if (idList == null) { return; }
        for (int i = 0; i < idList.length; i++)
        {
            AppAttributeInfo ai = getAttributeInfo();
            IAppEntity entity = oEntitySet.open(idList[i], getSubSelection(ai));

            Object oExtendLookup = entity.getValue(281481099935748L); //.ExtendLookup
            // Only rows with ExtendLookup set to true are checked; false and missing values leave
            // the item unchecked.
            if (oExtendLookup instanceof Boolean && ((Boolean) oExtendLookup).booleanValue())
            {
                AppOID iAttr = (entity.getSubOID(getCheckAttribute(ai)));
                TreeItem[] items = clbField.getTree().getItems();
                // This skips only the current row, not the remaining ones.
                if (items == null || iAttr == null) continue;
                for (int j = 0; j < items.length; j++)
                {
                    // Tree items hold the attribute ID as their data, as set in
                    // fillCheckedListBox.
                    if (iAttr.equals(items[j].getData()))
                    {
                        items[j].setChecked(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Saves changes into entity set. This function is called, when the checked listbox checked element is
     * changed.
     * 
     * @param oidItem
     *            ID of the changed item
     * @param bChecked
     *            new state of the item
     */
    protected boolean saveToEntitySet(AppOID oidItem, boolean bChecked)
    {
        IAppEntity entity = null;
        try
        {
            IAppEntitySet oEntitySet = getEntitySet();
            if (oidItem != null)
            {
                AppAttributeInfo ai = getAttributeInfo();

                AppOID[] idList = oEntitySet.getIdList();
                if (idList != null)
                {
                    // search the entity the field contains
                    for (int i = 0; i < idList.length; i++)
                    {
                        entity = oEntitySet.open(idList[i], getSubSelection(ai));
                        AppOID iAttr = entity.getSubOID(getCheckAttribute(ai));

                        // After the loop, entity holds the matching row, or null when no row
                        // matches.
                        if (iAttr.equals(oidItem))
                        {
                            break;
                        }
                        entity = null;
                    }
                }

                // A new row is created only when an item is checked; unchecking an item with no
                // row stores nothing.
                if (bChecked && entity == null)
                {
                    // The item was not found in the entityset, we must create a new one
                    entity = oEntitySet.addNew(getSubSelection(ai));
                    entity.beginEdit();
                    entity.setValue(getCheckAttribute(ai), oidItem);
                    entity.setValue(281481099935748L, new Boolean(bChecked)); //.ExtendLookup
                    entity.transferChanges();
                }
                else if (entity != null)
                {
                    entity.beginEdit();
                    entity.setValue(281481099935748L, new Boolean(bChecked)); //.ExtendLookup
                    entity.transferChanges();
                }
                validate();
            }
        }
        catch (Throwable t)
        {
            if (entity != null)
            {
                entity.cancelEdit();
            }
            focusToDelegate();
            AppMessageBox.showError(getLabelText(), t);
        }
        // This always returns true, even after an error.
        return true;
    }

    /**
     * Gets sub selection for data set that defines this field.
     * 
     * @param attributeInfo
     *            AppAttributeInfo
     */
    public AppAttributeSelection getSubSelection(AppAttributeInfo attributeInfo)
    {
        // ExtendLookup is added to the inherited selection so opened rows carry the flag read and
        // written above.
        AppAttributeSelection sel = super.getSubSelection(attributeInfo);
        sel.putValue(281481099935748L); //.ExtendLookup
        return sel;
    }
}
