/*
 * Defines a table view listing the authorizable entity types that have at least one computed
 * custom field. It has two columns and is sorted by the second one. The constructor collects the
 * IDs of entity types without computed fields and adds them to the view's filter. The nested
 * viewer opens AppCalculatedFieldsDialog for the selected row's entity type.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.util.AppList;

import org.eclipse.swt.widgets.Composite;

/**
 * Calculated Fields view definition .
 * 
 */
public class AppCalculatedFieldsViewInfo extends AppTableViewInfo 
{

    /**
     * Constructor
     */
    public AppCalculatedFieldsViewInfo()
    {
        super(new AppOID(102L), new AppOID(281484053250781L), //$NON-NLS-1$
                AppUIManager.getSession().getRoleInfo());

        AppFieldInfo field1 = new AppFieldInfo(new AppOID[]
        { new AppOID(281478647382017L) });
        AppFieldInfo field2 = new AppFieldInfo(new AppOID[]
        { new AppOID(236781569L), new AppOID(281478465519712L) });
        // The second field is a two-step attribute path; it is also used as the sort key below.
        AppFieldInfo[] fields = new AppFieldInfo[]
        { field1, field2 };
        setFields(fields);

        setSortKeys(new AppOrderInfo[] {
                new AppOrderInfo(field2, 1, 0)
        });

        /*
         * Generate the condition "EntityInfo.ID NOT IN (,)" for filtering
         * entities which has no calculated fields.
         */
        AppEntityInfo[] allInfos = AppObjectModel.getAllAuthorizableEntities();
        // A null result from getAllAuthorizableEntities is treated as having no entity types.
        int noOfInfos = (allInfos == null) ? 0 : allInfos.length;
        AppList emptyEIs = new AppList();
        for (int i = 0; i < noOfInfos; i++)
        {
            AppAttributeInfo[] custFields = allInfos[i].getCustomFieldAttributes();
            int j;
            // The empty-bodied loop stops at the first computed field. j equals the length only if
            // none is computed. Example: three fields, none computed, gives j = 3, so the ID is
            // collected; a null field array is collected too.
            for (j = 0; (custFields != null) && j < custFields.length
                    && !custFields[j].isComputed(); j++);
            if ((custFields == null) || j == custFields.length)
            {
                emptyEIs.addItem(allInfos[i].getID());
            }
        }

        // The collected IDs become the value list of the condition added to this view's filter.
        getFilterInfo().add(
                new AppConditionInfo(new AppOID[]
                { new AppOID(21L) }, 9,
                        (AppOID[]) emptyEIs.getAllItems(AppOID.class)));
    }

    public int getType()
    {
        return 8;
    }

    public static class TypeInfo extends AppAbstractViewInfo.TypeInfo
    {
        public Class getViewerClass()
        {
            return ItemTableView.class;
        }
    }

    /**
     * ItemTableView
     * 
     */
    protected static class ItemTableView extends AppIconsViewInfo.ItemTableView
    {
        /**
         * constructor
         * 
         * @param parent
         *            composite
         */
        public ItemTableView(Composite parent)
        {
            super(parent);
        }

        /**
         * The selection argument is not used; the row comes from getSelectedID. Rows without
         * entity info open nothing. The wait cursor is closed in finally, even if the dialog
         * throws.
         */
        public void openItems(int selection)
        {
            try
            {
                AppCursor.openWaitCursor(getShell());

                AppEntityInfo ei = AppObjectModel.getEntityInfo(getSelectedID());

                if (ei != null)
                {
                    AppCalculatedFieldsDialog ps = new AppCalculatedFieldsDialog(getShell(), ei);
                    ps.open();
                }
            }
            finally
            {
                AppCursor.closeWaitCursor(getShell());
            }
        }

        public String getText()
        {
            return AppUIManager.getLabelText(281484053250781L); // Calculated
            // Fields
        }

        public String getImage()
        {
            return "CalculatedField"; //$NON-NLS-1$
        }

        public int getHelpContextID()
        {
            return 54;
        }
    }

}
