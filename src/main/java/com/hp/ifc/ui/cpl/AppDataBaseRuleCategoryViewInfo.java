/*
 * Shows a one-field table view whose viewer extends the database rule table view and groups its
 * rows by one category column, sorted ascending. `TypeInfo` connects the view info to that viewer,
 * and the grouping is set right after the superclass has built its columns.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.grid.GridViewer;

import org.eclipse.swt.widgets.Composite;

public class AppDataBaseRuleCategoryViewInfo extends AppTableViewInfo
{
    public AppDataBaseRuleCategoryViewInfo()
    {
        super(new AppOID(281481595191297L), new AppOID(281481595191298L), AppUIManager.getSession().getRoleInfo());

        AppFieldInfo field1 = new AppFieldInfo(new AppOID[] { new AppOID(28L) });

        AppFieldInfo[] fields = { field1 };
        setFields(fields);

        setName(AppUIManager.getLabelText(281484455641410L));
    }

    public  int getType()
    {
        return 8;
    }

    public  boolean isCustomizable()
    {
        return false;
    }

    public static class TypeInfo extends AppAbstractViewInfo.TypeInfo
    {
        /**
         * Tells the view framework to display this view info with the grouping viewer.
         */
        public Class getViewerClass()
        {
            return DatabaseRuleTableViewCategory.class;
        }
    }

    protected static class DatabaseRuleTableViewCategory extends AppDatabaseRuleViewInfo.DatabaseRuleTableView
    {
        public DatabaseRuleTableViewCategory(Composite parent)
        {
            super(parent);
        }

        protected void preLoadAutoFormat()
        {
            // The category column is counted from the end once the superclass columns exist: with
            // 10 columns it is index 6. If the superclass changes its trailing columns, the
            // grouping moves with them.
            super.preLoadAutoFormat();

            ((GridViewer) gCtrl).setCategoryColumns(new int[] {gCtrl.getColumnCount() -4}, new IColumn.Order[] {IColumn.Order.ASC});
        }
    }
}
