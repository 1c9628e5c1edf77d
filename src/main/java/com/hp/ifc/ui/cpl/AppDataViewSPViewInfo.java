/*
 * A data view variant keyed by an entity, attribute and value. Its viewer shows only the type-9
 * views defined for the filtered entity and hides the second column. Both `setViewInfo` overloads
 * rebuild the row filter from the filtered entity after the superclass has run. `newItem` adds a
 * type-9 view through the define-views dialog, then reapplies the view info, reloads and selects
 * the new view.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppViews;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDefineViewsDialog;
import com.hp.ifc.ui.AppGridView;
import com.hp.ifc.ui.widgets.grid.GridViewer;
import com.hp.ifc.util.marshal.AppWhere;

import org.eclipse.swt.widgets.Composite;

public class AppDataViewSPViewInfo extends AppDataViewViewInfo
{
    public AppDataViewSPViewInfo(long entityID, long attributeID, AppOID value)
    {
        // The view ID is a sum: with entity 5, attribute 7 and value 3 it is 281481370468353 + 15.
        // Different triples with the same sum share an ID.
        super(281481370468353L + entityID + attributeID + value.longValue(), entityID, attributeID, value);
    }

    /**
     * Static class for the view info type.
     */
    public static class TypeInfo extends AppAbstractViewInfo.TypeInfo
    {
        public Class getViewerClass()
        {
            return DataViewTableView.class;
        }
    }

    protected static class DataViewTableView extends AppDataViewViewInfo.DataViewTableView
    {
        public DataViewTableView(Composite parent)
        {
            super(parent);
        }

        public void setViewInfo(IAppViewInfo vi)
        {
            // `updateWhere` runs after the superclass, so its filter is the last one set by this
            // call.
            super.setViewInfo(vi);

            updateWhere(vi);
        }

        public void setViewInfo(IAppViewInfo vi, boolean needPreLoadAutoFormat)
        {
            super.setViewInfo(vi, needPreLoadAutoFormat);

            updateWhere(vi);
        }

        protected void updateWhere(IAppViewInfo vi)
        {
            // Only filtered view infos change the filter; their filter value is used as the entity
            // OID.
            if (vi instanceof AppFilteredTableViewInfo)
            {
                AppFilteredTableViewInfo ftvi = (AppFilteredTableViewInfo) vi;
                AppOID entityID = ftvi.getFilteredAttributeValue();

                // This cache entry is marked unfresh before the entity's view IDs are fetched.
                AppCacheManager.setAsUnFresh(281478530138201L);

                // Type 9 is the same view type `newItem` passes to `addView`, so a newly added
                // view falls inside this filter.
                AppOID[] viewIDs = AppViews.getEntityViewIDs(entityID, new int []{9});

                AppWhere w = new AppWhere(21L, viewIDs);
                setWhere(w);
            }
        }

        /**
         * No extra columns are added. Column 1 is hidden in three steps: the column, the grid and
         * auto-fit are all switched off.
         */
        protected void addExtraColumns()
        {
            // hide the second column
            ((AppGridView.GridViewColumn) gCtrl.getColumnAt(1)).setVisible(false);
            ((GridViewer) gCtrl).setColumnInvisible(1);
            ((AppGridView.GridViewColumn) gCtrl.getColumnAt(1)).setAutoFit(false);
        }

        public void newItem()
        {
            // If the filter value is not an OID, nothing happens.
            Object value = getFilteredAttributeValue();
            if (value instanceof AppOID)
            {
                AppEntityInfo ei = AppObjectModel.getEntityInfo((AppOID) value);

                IAppViewInfo vi = AppDefineViewsDialog.addView(ei, true, null, 9);
                // A null result leaves the view unchanged. Otherwise `setViewInfo` reruns
                // `updateWhere`, so the new view ID is in the filter before `reload` and
                // `moveToID` select it.
                if (vi != null)
                {
                    setViewInfo(getViewInfo());
                    reload();
                    moveToID(vi.getID());
                }
            }
        }
    }
}
