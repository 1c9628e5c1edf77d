/*
 * Holds the settings of a tree view: a type hook that names the tree viewer class, the TREE type
 * number, and three display flags.
 */
package com.hp.ifc.rep.views;

import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppOID;

/** A tree view: the items of an entity type under their parents. */
public class AppTreeViewInfo extends AppAbstractViewInfo {

    private static final long serialVersionUID = 1L;

    public static class TypeInfo extends AppAbstractViewInfo.TypeInfo {
        private static final long serialVersionUID = 1L;

        public Class getViewerClass() {
            return forName("com.hp.ifc.ui.AppTreeView");
        }
    }

    /**
     * Starts true; this class has no setter for it, so only its initial or deserialized value is
     * ever read.
     */
    private boolean autoSort = true;
    /**
     * Starts false, while includeTopNode starts true.
     */
    private boolean expandTree;
    private boolean includeTopNode = true;

    public AppTreeViewInfo(AppOID entityID, AppOID viewID, AppRoleInfo role) {
        super(entityID, viewID, role);
    }

    public int getType() {
        return AppViewTypeEnum.TREE;
    }

    public boolean getAutoSort() {
        return autoSort;
    }

    public boolean getExpandTree() {
        return expandTree;
    }

    public void setExpandTree(boolean expandTree) {
        this.expandTree = expandTree;
    }

    public boolean getIncludeTopNode() {
        return includeTopNode;
    }

    public void setIncludeTopNode(boolean includeTopNode) {
        this.includeTopNode = includeTopNode;
    }
}
