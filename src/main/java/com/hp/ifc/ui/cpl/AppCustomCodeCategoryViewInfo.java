/*
 * Reuses the custom code view under its own ID and localized name. Its viewer runs the inherited
 * auto-format and then groups the grid rows by the second-to-last column in ascending order.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.grid.GridViewer;
import com.hp.ifc.util.AppOIDPool;

import org.eclipse.swt.widgets.Composite;

/**
 * Represents Custom Code view
 * 
 */
public class AppCustomCodeCategoryViewInfo extends AppCustomCodeViewInfo
{

    public AppCustomCodeCategoryViewInfo()
    {
        super();
        setID(AppOIDPool.getOID(633318814646815L));
        setName(AppUIManager.getLabelProvider().getLabelText(633318814646817L));
    }

    public static class TypeInfo extends AppAbstractViewInfo.TypeInfo
    {
        public Class getViewerClass()
        {
            return AppCustomCodeCategoryView.class;
        }
    }

    /** 
     * Viewer
     */
    protected static class AppCustomCodeCategoryView extends AppCustomCodeViewInfo.AppCustomCodeView
    {
        public AppCustomCodeCategoryView(Composite parent)
        {
            super(parent);
        }

        protected void postLoadAutoFormat()
        {
            // The base formatting runs first, so the column count is read afterwards; with five
            // columns, grouping uses index 3.
            super.postLoadAutoFormat();

            // group rows by the second-to-last column
            ((GridViewer) gCtrl).setCategoryColumns(new int[]
            { gCtrl.getColumnCount() - 2 }, new IColumn.Order[]
            { IColumn.Order.ASC });
        }
    }
}
