/*
 * Wraps a ListViewer of ListItem rows built on the given parent. Each addColumn call appends an
 * ItemColumn whose index is the table's column count at that moment, so columns must be added in
 * display order. The first column reads an item's text and icons, and each later one reads a
 * sub-item. Key and mouse listeners go to the underlying table, and the selection is returned as a
 * typed array.
 */
package com.hp.ifc.ui;

import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.list.AbstractColumn;
import com.hp.ifc.ui.widgets.list.ListViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * A list of {@link ListItem}s on a {@link ListViewer} made on the parent: the first column
 * shows an item's text and icon, each further column one of its sub-items.
 */
public class AppListView {

    private final ListViewer<ListItem> delegate;

    public AppListView(Composite parent) {
        // The default style is bordered and multi-select, with full-row selection and both scroll
        // bars.
        this(parent, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
    }

    public AppListView(Composite parent, int style) {
        delegate = new ListViewer<ListItem>(parent, style);
    }

    public ListViewer<ListItem> getDelegate() {
        return delegate;
    }

    /** A column without a header. */
    public void addColumn() {
        addColumn("");
    }

    public void addColumn(String caption) {
        addColumn(caption, -1, SWT.LEFT);
    }

    /** A column with a header, a width in pixels (-1 for the default) and an SWT alignment. */
    public void addColumn(String caption, int width, int alignment) {
        // The index is taken before the column is added. For example, with two columns present the
        // new one gets index 2 and shows sub-item 1.
        ItemColumn column = new ItemColumn(delegate.getTable().getColumnCount());
        column.setColumnHeaderText(caption);
        column.setWidth(width);
        column.setAlignment(IColumn.Alignment.valueOf(alignment));
        // This is the list package's IColumn, a different type from the imported widgets IColumn
        // whose Alignment is used above.
        delegate.addColumns(new com.hp.ifc.ui.widgets.list.IColumn[] { column });
    }

    public ListItem[] getSelectedItems() {
        // The viewer's Object array is copied into a ListItem array, so every selected element
        // must be a ListItem or the copy throws ArrayStoreException.
        Object[] selected = delegate.getSelected();
        ListItem[] items = new ListItem[selected.length];
        System.arraycopy(selected, 0, items, 0, selected.length);
        return items;
    }

    public void addKeyListener(KeyListener listener) {
        delegate.getTable().addKeyListener(listener);
    }

    public void addMouseListener(MouseListener listener) {
        delegate.getTable().addMouseListener(listener);
    }

    /** Column 0 is the item's text; column n its sub-item n - 1. */
    private static final class ItemColumn extends AbstractColumn {
        private final int index;

        ItemColumn(int index) {
            this.index = index;
        }

        public Object getValue(Object element) {
            ListItem item = (ListItem) element;
            // An index past a row's last sub-item yields null, so short rows leave their later
            // cells empty.
            return index == 0 ? item.text : item.getSubItem(index - 1);
        }

        public Image getImage(Object element) {
            // Only the first column carries icons: the small one here and the normal one below.
            return index == 0 ? ((ListItem) element).image : null;
        }

        public Image getNormalImage(Object element) {
            return index == 0 ? ((ListItem) element).normalImage : null;
        }
    }

    /** A row: text, description, a small and a large icon, sub-items and any data. */
    public static class ListItem {
        private final String text;
        private final String description;
        private final Image image;
        private final Image normalImage;
        /**
         * Never null, because setSubItems replaces a null argument with an empty array.
         */
        private Object[] subItems = new Object[0];
        private Object data;

        public ListItem(String text, Image image) {
            this(text, null, image, null);
        }

        public ListItem(String text, Image image, Image normalImage) {
            this(text, null, image, normalImage);
        }

        public ListItem(String text, String description, Image image, Image normalImage) {
            this.text = text;
            this.description = description;
            this.image = image;
            this.normalImage = normalImage;
        }

        public String getText() {
            return text;
        }

        public String getDescription() {
            return description;
        }

        public Image getImage() {
            return image;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public void setSubItems(Object... subItems) {
            // Copies the argument, so later changes to the caller's array do not reach the row.
            this.subItems = subItems == null ? new Object[0] : subItems.clone();
        }

        public int getSubItemCount() {
            return subItems.length;
        }

        /** The sub-item, or null past the last one. */
        public Object getSubItem(int index) {
            return index < subItems.length ? subItems[index] : null;
        }

        public void setSubItem(int index, Object value) {
            // Grows the array to exactly index + 1 entries and leaves the gap slots null. For
            // example, with one sub-item, setSubItem(3, x) gives length 4 with slots 1 and 2 null.
            if (index >= subItems.length) {
                Object[] grown = new Object[index + 1];
                System.arraycopy(subItems, 0, grown, 0, subItems.length);
                subItems = grown;
            }
            subItems[index] = value;
        }
    }
}
