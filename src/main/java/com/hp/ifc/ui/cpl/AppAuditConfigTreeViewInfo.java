/*
 * Shows a checkable tree of auditable nodes and stores which ones are checked as a comma-separated
 * list of node OIDs in one general setting. load rebuilds the tree, checks leaves whose IDs are
 * stored and derives each folder's check from its children. A user check propagates down to all
 * descendants and up through the ancestors, and then save writes every checked node's ID back.
 * Because each click saves, reload and refresh just rebuild from the stored setting.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppAbstractView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTreeNode;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IEntityInfoView;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Admin console, Security > Enhanced auditing > configuration: the tree of auditable settings
 * and entity types (AdminConsoleTreeBuilder.getAuditViewAdminTree); a checked node is audited.
 * The audited keys are kept in general setting 900000520, comma separated, saved at each check;
 * AppAudit writes audit lines for them.
 */
public class AppAuditConfigTreeViewInfo extends AppAbstractViewInfo {

    /** General setting holding the audited keys. */
    static final long AUDITED_KEYS = 900000520L;

    public AppAuditConfigTreeViewInfo() {
        super(new AppOID(102L), new AppOID(633318749110353L), AppUIManager.getSession().getRoleInfo());
    }

    public int getType() {
        return 8;
    }

    public boolean validate() {
        return true;
    }

    public static class TypeInfo extends AppAbstractViewInfo.TypeInfo {
        public Class getViewerClass() {
            return AuditConfigTree.class;
        }
    }

    /** The audited keys stored in the settings. */
    static Set<String> getAuditedKeys() {
        // A LinkedHashSet keeps the stored order and drops repeats; the value " a, ,b,a" yields a
        // and b. A missing setting gives an empty set.
        Set<String> keys = new LinkedHashSet<String>();
        String value = AppGeneralSettings.getValueAsString(AUDITED_KEYS);
        if (value != null) {
            for (String s : value.split(",")) {
                if (s.trim().length() > 0) {
                    keys.add(s.trim());
                }
            }
        }
        return keys;
    }

    public static class AuditConfigTree extends AppAbstractView implements IEntityInfoView {

        private IAppViewInfo viewInfo;
        private final Tree tree;

        public AuditConfigTree(Composite parent) {
            super(parent);
            setLayout(new FillLayout());
            tree = new Tree(this, SWT.CHECK | SWT.SINGLE | SWT.BORDER);
            // Only clicks on a check box (detail CHECK) change the audit configuration; selecting
            // a row does nothing.
            tree.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event e) {
                    if (e.detail == SWT.CHECK) {
                        checked((TreeItem) e.item);
                    }
                }
            });
        }

        public void setViewInfo(IAppViewInfo vi) {
            viewInfo = vi;
        }

        public IAppViewInfo getViewInfo() {
            return viewInfo;
        }

        public void load() {
            tree.removeAll();
            AdminConsoleTreeBuilder.getAuditViewAdminTree(tree);
            Set<String> keys = getAuditedKeys();
            // Only top-level items are expanded; checkStored walks the whole subtree of each.
            for (TreeItem item : tree.getItems()) {
                checkStored(item, keys);
                item.setExpanded(true);
            }
        }

        /** Checks the stored nodes; a folder is checked when all its children are. */
        private boolean checkStored(TreeItem item, Set<String> keys) {
            AppOID id = ((AppTreeNode) item.getData()).getID();
            boolean checked;
            // A node with no children is treated as a leaf even if it is a folder, and without an
            // ID it is never checked.
            if (item.getItemCount() == 0) {
                checked = id != null && keys.contains(id.toString());
            } else {
                checked = true;
                for (TreeItem child : item.getItems()) {
                    // The non-short-circuit &= visits every child, so each child's check is set
                    // even after one is found unchecked; a folder ends up checked only when all of
                    // its children are.
                    checked &= checkStored(child, keys);
                }
            }
            item.setChecked(checked);
            return checked;
        }

        private void checked(TreeItem item) {
            setChecked(item, item.getChecked());
            // After a change, each ancestor up to the root is recomputed as checked only when
            // every one of its children is checked, matching the rule load uses.
            for (TreeItem parent = item.getParentItem(); parent != null; parent = parent.getParentItem()) {
                boolean all = true;
                for (TreeItem child : parent.getItems()) {
                    all &= child.getChecked();
                }
                parent.setChecked(all);
            }
            // The setting is written on every check change, so there is no separate apply step.
            save();
        }

        private static void setChecked(TreeItem item, boolean checked) {
            item.setChecked(checked);
            for (TreeItem child : item.getItems()) {
                setChecked(child, checked);
            }
        }

        private void save() {
            Set<String> keys = new LinkedHashSet<String>();
            for (TreeItem item : tree.getItems()) {
                collect(item, keys);
            }
            StringBuilder sb = new StringBuilder();
            for (String key : keys) {
                sb.append(sb.length() > 0 ? "," : "").append(key);
            }
            try {
                AppGeneralSettings.saveStringSetting(AppUIManager.getSession(), AUDITED_KEYS, sb.toString());
            } catch (Throwable t) {
                AppMessageBox.showError(t);
            }
        }

        private static void collect(TreeItem item, Set<String> keys) {
            AppOID id = ((AppTreeNode) item.getData()).getID();
            // Any checked node with an ID is stored, folders included, and keys follow the tree's
            // depth-first order.
            if (id != null && item.getChecked()) {
                keys.add(id.toString());
            }
            for (TreeItem child : item.getItems()) {
                collect(child, keys);
            }
        }

        public void reload() {
            load();
        }

        public void clearAll() {
            tree.removeAll();
        }

        public void refresh() {
            load();
        }

        public String getText() {
            return AppUIManager.getLabelText(633318749110353L);
        }

        public String getImage() {
            return "AuditRule";
        }

        public boolean insertAllowed() {
            return false;
        }

        public int getHelpContextID() {
            return 16;
        }
    }
}
