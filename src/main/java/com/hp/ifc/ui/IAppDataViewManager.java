/*
 * Declares the manager that AppUIManager.getDataViewManager returns. It builds viewers for view
 * infos and looks up views by id or per entity type. It also keeps an active view per entity and
 * the views used by quick find and advanced find, and it registers, unregisters, clears and saves
 * system and user views.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;

import org.eclipse.swt.widgets.Composite;

/**
 * Hands out the views of each entity type and the viewers that show them. The start registers
 * the implementation with AppUIManager.setDataViewManager.
 */
public interface IAppDataViewManager {

    IAppDataViewer getDataViewer(IAppViewInfo viewInfo, Composite parent);

    /**
     * AppViewerDialog calls this overload with SWT.NONE and treats a null result as having no
     * viewer to show.
     */
    IAppDataViewer getDataViewer(IAppViewInfo viewInfo, Composite parent, int style);

    IAppViewInfo getView(AppOID viewID);

    IAppViewInfo[] getViews(AppEntityInfo entityInfo);

    IAppViewInfo getDefaultView(AppEntityInfo entityInfo);

    IAppViewInfo getActiveView(AppOID entityID);

    void setActiveView(IAppViewInfo viewInfo);

    IAppViewInfo getFindViewAdvancedFind(AppEntityInfo entityInfo);

    /**
     * Stores the view for advanced find by view id. getFindViewAdvancedFind returns it as a view
     * info.
     */
    void setFindViewAdvancedFind(AppEntityInfo entityInfo, AppOID viewID);

    IAppViewInfo getFindViewQuickFind(AppEntityInfo entityInfo);

    void setFindViewQuickFind(AppEntityInfo entityInfo, AppOID viewID);

    boolean customizeViewAllowed(IAppViewInfo viewInfo);

    boolean isSystemView(IAppViewInfo viewInfo);

    void registerSystemView(IAppViewInfo viewInfo);

    void registerUserView(IAppViewInfo viewInfo);

    void unRegisterView(IAppViewInfo viewInfo);

    void clearUserView(IAppViewInfo viewInfo);

    /**
     * The system flag selects whether the view is saved as a system view or as a user view.
     */
    void saveView(boolean system, IAppViewInfo viewInfo);
}
