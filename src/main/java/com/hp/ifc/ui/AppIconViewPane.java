/*
 * Composite that shows the children of a tree node as a large-icon list, one cached page per node,
 * stacked so only the current page is visible. setView looks up the page for an IconViewData,
 * whose instances are equal when their nodes are equal, creating and filling it on first use. It
 * then reports the item count through the optional status listener and brings the page to the top.
 * Double-clicking a single selected icon forwards the event to the IconViewData's mouse listener,
 * with the event's widget replaced by the matching tree item.
 */
package com.hp.ifc.ui;

import com.hp.ifc.ui.widgets.list.IColumn;
import com.hp.ifc.ui.widgets.list.ListViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;

public class AppIconViewPane extends Composite {

    /**
     * Pages are only added here; a page's list is filled once, when setView first creates it,
     * while its status count is read from the tree on each call.
     */
    private Map<IconViewData, IconView> viewCache = new HashMap<IconViewData, IconView>();

    private Listener ehStatusTextChanged;

    public AppIconViewPane(Composite parent) {
        super(parent, SWT.NONE);

        setLayout(new StackLayout());
    }

    public void setView(IconViewData viewData) {
        // A cache hit depends only on the node, so a later IconViewData with the same node but
        // another listener reuses the page and its first listener.
        IconView view = viewCache.get(viewData);
        if (view == null) {
            view = new IconView(this);
            viewCache.put(viewData, view);
            view.setViewData(viewData);
        }

        if (ehStatusTextChanged != null) {
            Event event = new Event();
            event.widget = this;
            // Status text is the item count, a space and the text of label 350522.
            event.data = view.getItemCount() + " " + AppUIManager.getLabelText(350522L);
            ehStatusTextChanged.handleEvent(event);
        }

        ((StackLayout) getLayout()).topControl = view;
        // StackLayout shows the new top control only after this relayout.
        layout(true);
    }

    public void setOnStatusTextChanged(Listener listener) {
        ehStatusTextChanged = listener;
    }
    
    public static class IconViewData {
        private AppTreeNode node;
        
        private MouseListener listener;
        
        public IconViewData(AppTreeNode node, MouseListener listener) {
            super();
            this.node = node;
            this.listener = listener;
        }

        public AppTreeNode getNode() {
            return node;
        }

        public MouseListener getListener() {
            return listener;
        }

        /**
         * Only node takes part in hashing and equality, and the listener is ignored, so the class
         * works as a per-node cache key.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((node == null) ? 0 : node.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            IconViewData other = (IconViewData) obj;
            if (node == null) {
                if (other.node != null) {
                    return false;
                }
            } else if (!node.equals(other.node)) {
                return false;
            }
            return true;
        }

    }

    static class IconView extends Composite {

        AppListView listview;

        IconViewData viewData;
        
        private final List<AppListView.ListItem> model = new ArrayList<AppListView.ListItem>();

        public IconView(Composite parent) {
            super(parent, SWT.NONE);

            setLayout(new FillLayout());

            listview = new AppListView(this);
            listview.addColumn();
            listview.getDelegate().setColumnSorting(0, IColumn.Order.ASC);

            listview.addMouseListener(new MouseAdapter() {
                public void mouseDoubleClick(MouseEvent e) {
                    AppListView.ListItem[] items = listview.getSelectedItems();

                    if (items != null && items.length == 1) {
                        // Each item's data is the TreeItem stored in setViewData, so this cast
                        // holds for items the page created.
                        TreeItem item = (TreeItem) items[0].getData();

                        // The listener receives the tree item as the event widget instead of the
                        // list view.
                        e.widget = item;
                        viewData.getListener().mouseDoubleClick(e);
                    }
                }
            });
        }

        public int getItemCount() {
            AppTreeNode node = viewData.getNode();
            // Counts the node's current tree children, not the entries in the list model.
            TreeItem[] items = node.getTreeItem().getItems();

            return items.length;
        }

        public void setViewData(IconViewData viewData) {
            this.viewData = viewData;
            AppTreeNode node = viewData.getNode();

            TreeItem[] items = node.getTreeItem().getItems();

            for (TreeItem subItem : items) {
                String text = subItem.getText();
                Image image = subItem.getImage();
                // Each child's data must be an AppTreeNode; its large icon is passed along with
                // the small tree image.
                Image normalImage = ((AppTreeNode) subItem.getData()).getLargeIcon();

                AppListView.ListItem li = new AppListView.ListItem(text, text, image, normalImage);
                li.setData(subItem);

                model.add(li);

            }

            listview.getDelegate().setModel(model);
            // Switches the list to icon layout.
            listview.getDelegate().setType(ListViewer.Type.LVS_ICON);
        }
    }

}
