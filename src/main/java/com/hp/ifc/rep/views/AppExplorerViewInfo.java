/*
 * Holds the settings of an explorer view: the OIDs of a navigation view and a base view, the
 * attribute path whose values drive navigation, and whether that pane shows as a tree. It adds no
 * logic beyond plain accessors and reports the explorer type code through getType.
 */
package com.hp.ifc.rep.views;

import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppOID;

/**
 * An explorer view: a navigation pane (the values of a navigation attribute, as a list or as
 * a tree) beside a base view showing the items of the chosen value.
 */
public class AppExplorerViewInfo extends AppAbstractViewInfo {

    private static final long serialVersionUID = 1L;

    public static class TypeInfo extends AppAbstractViewInfo.TypeInfo {
        private static final long serialVersionUID = 1L;

        public Class getViewerClass() {
            // Resolves the explorer viewer class by name through the inherited forName helper.
            return forName("com.hp.ifc.ui.AppExplorerView");
        }
    }

    private AppOID navigationView;
    private AppOID baseViewInfo;
    private AppOID[] navigationAttribute;
    /**
     * False by default, so a new explorer view shows its navigation values as a list.
     */
    private boolean tree;

    public AppExplorerViewInfo(AppOID entityID, AppOID viewID, AppRoleInfo role) {
        super(entityID, viewID, role);
    }

    public int getType() {
        return AppViewTypeEnum.EXPLORER;
    }

    public AppOID getNavigationView() {
        return navigationView;
    }

    public void setNavigationView(AppOID navigationView) {
        this.navigationView = navigationView;
    }

    public AppOID getBaseViewInfo() {
        return baseViewInfo;
    }

    public void setBaseViewInfo(AppOID baseViewInfo) {
        this.baseViewInfo = baseViewInfo;
    }

    public AppOID[] getNavigationAttribute() {
        return navigationAttribute;
    }

    public void setNavigationAttribute(AppOID[] navigationAttribute) {
        this.navigationAttribute = navigationAttribute;
    }

    public boolean getTree() {
        return tree;
    }

    public void setTree(boolean tree) {
        this.tree = tree;
    }
}
