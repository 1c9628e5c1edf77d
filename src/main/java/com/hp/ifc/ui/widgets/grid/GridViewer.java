/*
 * Shows a list of rows in an SWT tree as a sortable grid whose rows can be grouped. setModel
 * stores the list and refresh redraws it: JFace asks the content provider for elements, and that
 * call rebuilds a Structure from a sorted copy of the rows, split into nested Group parents by any
 * category columns. The label provider takes text, images and colours from the columns and the
 * format provider. traverse, updateSelected and getParent all read the structure built last.
 * Clicks on a column header toggle the sorter and refresh, and single selection is enforced by a
 * tree listener that reads a flag kept in the tree's data.
 */
package com.hp.ifc.ui.widgets.grid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.IColumn.Order;
import com.hp.ifc.ui.widgets.IGridControl;
import com.hp.ifc.ui.widgets.list.IFormatProvider;
import com.hp.ifc.ui.widgets.util.ColumnSorter;
import com.hp.ifc.ui.widgets.util.WidgetUtil;

/**
 * A multi-column grid on a Tree. Its model is a list of rows; columns give each row's labels
 * and values. Rows can be sorted by several columns and grouped by category columns, whose
 * groups show as the tree's parent rows.
 */
public class GridViewer extends TreeViewer implements IGridControl
{
    /**
     * Key of the single-selection flag in the tree's data; both the tree's own listener and
     * isSingle read it.
     */
    private static final String SINGLE = "GridViewer.single";
    /**
     * Pixel width used when a visible column gives a width of zero or less.
     */
    private static final int DEFAULT_WIDTH = 100;

    /** A group of rows sharing the label of a category column. */
    private static final class Group
    {
        final Group parent;
        final int level;
        final String key;
        /**
         * The first row found with this key; groups are ordered by comparing these rows, so this
         * row stands for the whole group.
         */
        final Object first;
        final List<Object> rows = new ArrayList<Object>();
        /**
         * Set during grouping: the nested groups for an inner level, or the group's own rows at
         * the last level.
         */
        List<?> children;
        String label;

        Group(Group parent, int level, String key, Object first)
        {
            this.parent = parent;
            this.level = level;
            this.key = key;
            this.first = first;
        }

        public boolean equals(Object o)
        {
            if (!(o instanceof Group))
                return false;
            Group g = (Group) o;
            // Groups are equal when they have the same level, the same key and equal parents, so a
            // group rebuilt by a later build matches its earlier copy; updateSelected relies on
            // this when it compares parents, and the viewer's comparer calls it.
            return level == g.level && key.equals(g.key) && Objects.equals(parent, g.parent);
        }

        public int hashCode()
        {
            // Parent is left out, which is consistent with equals because equal groups always
            // share key and level; key "A" at level 1 hashes to "A".hashCode() * 31 + 1.
            return key.hashCode() * 31 + level;
        }
    }

    /** The rows as shown: the top level, the group of each row, and all rows in order. */
    private static final class Structure
    {
        List<?> roots = Collections.emptyList();
        /**
         * Maps each leaf row to its innermost group by reference, so rows with equal contents, or
         * with no usable hash code, still map separately.
         */
        final Map<Object, Group> parents = new IdentityHashMap<Object, Group>();
        /**
         * Every row in display order; when the rows are grouped, this is filled group by group.
         */
        final List<Object> rows = new ArrayList<Object>();
    }

    /**
     * A fixed input object: the real rows come from model, which the content provider reads on
     * each refresh.
     */
    private final Object input = new Object();
    private final List<IColumn> columns = new ArrayList<IColumn>();
    private final ColumnSorter sorter = new ColumnSorter();
    /**
     * Indexes into columns; build stops counting levels at the first index that is out of range.
     */
    private int[] categoryColumns = new int[0];
    /**
     * The order of each grouping level by position; a level with no entry here is sorted
     * ascending.
     */
    private Order[] categoryOrders = new Order[0];
    private List<?> model;
    /**
     * The structure built last, replaced each time the content provider returns the top-level
     * elements.
     */
    private Structure structure = new Structure();
    private IFormatProvider formatProvider;
    /**
     * Starts true, so resizes are reported until setInColumnResize(false) is called.
     */
    private boolean inColumnResize = true;
    private final List<Listener> colResizeListeners = new ArrayList<Listener>();
    private final List<Listener> colSelectionListeners = new ArrayList<Listener>();

    public GridViewer(Composite parent)
    {
        this(parent, false);
    }

    public GridViewer(Composite parent, boolean multiSelection)
    {
        super(createTree(parent));
        getTree().setHeaderVisible(true);
        getTree().setLinesVisible(true);
        setMultiSelect(multiSelection);
        // The providers and comparer must be set before setInput, because setInput fills the tree
        // for the first time.
        setContentProvider(new ContentProvider());
        setLabelProvider(new GridLabelProvider());
        setComparer(new RowComparer());
        setInput(input);
    }

    /** The tree allows many rows; in single mode a listener, run first, keeps only the clicked one. */
    private static Tree createTree(Composite parent)
    {
        final Tree tree = new Tree(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        tree.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event e)
            {
                // A click that leaves a single item selected passes unchanged; only a selection
                // grown past one item is trimmed back to the clicked item.
                if (Boolean.TRUE.equals(tree.getData(SINGLE)) && e.item instanceof TreeItem
                    && tree.getSelectionCount() > 1)
                    tree.setSelection((TreeItem) e.item);
            }
        });
        return tree;
    }

    private boolean isSingle()
    {
        return Boolean.TRUE.equals(getTree().getData(SINGLE));
    }

    public void setMultiSelect(boolean multi)
    {
        // Stored inverted, as the single flag. Switching to single mode keeps only the first
        // selected item, so three selected items become the first one.
        getTree().setData(SINGLE, !multi);
        TreeItem[] selection = getTree().getSelection();
        if (!multi && selection.length > 1)
            getTree().setSelection(selection[0]);
    }

    // ----- columns -----

    public void addColumns(IColumn[] cols)
    {
        for (IColumn column : cols)
        {
            // The captured index is the column's position in both columns and the tree, which stay
            // aligned because both are appended together; the listeners below use it later.
            final int index = columns.size();
            columns.add(column);
            final TreeColumn tc = new TreeColumn(getTree(), column.getAlignment().getValue());
            tc.setText(column.getColumnHeaderText() == null ? "" : column.getColumnHeaderText());
            tc.setToolTipText(column.getDescription());
            if (column.isVisible())
            {
                // A width of -1 opens the column at 100 pixels.
                tc.setWidth(column.getWidth() > 0 ? column.getWidth() : DEFAULT_WIDTH);
                tc.setResizable(column.isResizable());
            }
            else
                hide(tc);
            tc.addListener(SWT.Resize, new Listener()
            {
                public void handleEvent(Event e)
                {
                    onColumnResize(index, tc, e);
                }
            });
            tc.addListener(SWT.Selection, new Listener()
            {
                public void handleEvent(Event e)
                {
                    onColumnSelection(index, e);
                }
            });
        }
    }

    private static void hide(TreeColumn tc)
    {
        // A hidden column is kept but shrunk to zero width and locked, so the indexes of later
        // columns don't shift.
        tc.setWidth(0);
        tc.setResizable(false);
    }

    private void onColumnResize(int index, TreeColumn tc, Event e)
    {
        // Skipping invisible columns keeps a hidden column's zero width from being stored as its
        // width; an index beyond columns is ignored.
        if (index >= columns.size() || !columns.get(index).isVisible())
            return;
        // The width is stored even while reporting is switched off; only the listeners are
        // skipped.
        columns.get(index).setWidth(tc.getWidth());
        if (inColumnResize)
            notify(colResizeListeners, index, e);
    }

    private void onColumnSelection(int index, Event e)
    {
        if (index < columns.size() && columns.get(index).isSortable())
        {
            // A click on a sortable header changes the sort order and redraws; the listeners below
            // are told of the click whether the column is sortable or not.
            sorter.toggle(index);
            refresh();
        }
        notify(colSelectionListeners, index, e);
    }

    private static void notify(List<Listener> listeners, int index, Event e)
    {
        // The event's index is overwritten with the column index, and the loop runs over a copy so
        // a listener may add or remove listeners while it handles the event.
        e.index = index;
        for (Listener l : new ArrayList<Listener>(listeners))
            l.handleEvent(e);
    }

    public void clearColumns()
    {
        // Disposing the tree columns also drops their listeners; sorting and grouping are reset
        // because their indexes would point at the removed columns.
        for (TreeColumn tc : getTree().getColumns())
            tc.dispose();
        columns.clear();
        sorter.clear();
        categoryColumns = new int[0];
        categoryOrders = new Order[0];
        refresh();
    }

    public IColumn[] getColumns()
    {
        return columns.toArray(new IColumn[columns.size()]);
    }

    public IColumn getColumnAt(int index)
    {
        return index >= 0 && index < columns.size() ? columns.get(index) : null;
    }

    public int getColumnCount()
    {
        return columns.size();
    }

    public void setColumnCaption(int index, String caption)
    {
        getTree().getColumn(index).setText(caption);
    }

    public void setColumnInvisible(int index)
    {
        // Only the tree column changes here; the IColumn keeps its own visible flag and width.
        hide(getTree().getColumn(index));
    }

    /** Sizes the column to its contents now. */
    public void setColumnAutoFit(int index)
    {
        getTree().getColumn(index).pack();
    }

    /** Sizes the visible auto-fit columns to their contents. */
    public void arrange()
    {
        // Only columns that are both visible and auto-fit are packed; the rest keep their current
        // widths.
        for (int i = 0; i < columns.size(); i++)
            if (columns.get(i).isVisible() && columns.get(i).isAutoFit())
                getTree().getColumn(i).pack();
    }

    /** While false, column resizes are not reported to the column resize listeners. */
    public void setInColumnResize(boolean inColumnResize)
    {
        this.inColumnResize = inColumnResize;
    }

    public void addColResizeListener(Listener listener)
    {
        colResizeListeners.add(listener);
    }

    public void removeColResizeListener(Listener listener)
    {
        colResizeListeners.remove(listener);
    }

    /** Listeners told of a click on a column header, with the column's index in event.index. */
    public void addColSelectionListener(Listener listener)
    {
        colSelectionListeners.add(listener);
    }

    public void removeColSelectionListener(Listener listener)
    {
        colSelectionListeners.remove(listener);
    }

    // ----- sorting and grouping -----

    public void setColumnSorting(int index, Order order)
    {
        // The change shows at once, because the sort arrow and the row order are both set in
        // refresh.
        sorter.setColumnSorting(index, order);
        refresh();
    }

    public Order getColumnSorting(int index)
    {
        return sorter.getColumnSorting(index);
    }

    public void setSortColumns(int[] cols, Order[] orders)
    {
        sorter.setSortColumns(cols, orders);
        refresh();
    }

    /** Groups the rows by the labels of these columns, the first the outermost; groups start collapsed. */
    public void setCategoryColumns(int[] cols, Order[] orders)
    {
        // The arrays are cloned, so later changes by the caller don't alter the grouping.
        categoryColumns = cols.clone();
        categoryOrders = orders.clone();
        refresh();
    }

    public void setFormatProvider(IFormatProvider formatProvider)
    {
        this.formatProvider = formatProvider;
        refresh();
    }

    /** Rows compare by equality; a row that can't give a hash code yet (no key: a merge's, a new one's) hashes to 0. */
    private static final class RowComparer implements IElementComparer
    {
        public boolean equals(Object a, Object b)
        {
            // Null equals only null; otherwise the first row's equals decides.
            return a == b || a != null && a.equals(b);
        }

        public int hashCode(Object element)
        {
            try
            {
                return element.hashCode();
            }
            catch (NullPointerException e)
            {
                return 0;
            }
        }
    }

    /** Rows are found by equality only: some rows (a merge's) have no key to hash, and the input is set already. */
    @Override
    public void setUseHashlookup(boolean enable)
    {
    }

    /** A double click or Enter tells the selection made with the rows' comparer: JFace's own is made without it. */
    @Override
    protected void handleDoubleSelect(SelectionEvent event)
    {
        // Nothing is fired once the tree is disposed.
        if (!getControl().isDisposed())
            fireDoubleClick(new DoubleClickEvent(this, getSelection()));
    }

    // ----- model -----

    /** The list is kept, not copied: refresh shows what it holds then. */
    public void setModel(List<?> rows)
    {
        // A null list shows an empty grid.
        model = rows;
        refresh();
    }

    public void clearModel()
    {
        setModel(null);
    }

    @Override
    public void refresh()
    {
        // The sort arrow follows the primary sort column.
        int primary = sorter.getPrimaryColumn();
        Tree tree = getTree();
        // DESC shows a down arrow and any other order an up arrow; with no primary column, or one
        // beyond the tree's columns, the arrow is removed.
        if (primary >= 0 && primary < tree.getColumnCount())
        {
            tree.setSortColumn(tree.getColumn(primary));
            tree.setSortDirection(sorter.getColumnSorting(primary) == Order.DESC ? SWT.DOWN : SWT.UP);
        }
        else
        {
            tree.setSortColumn(null);
            tree.setSortDirection(SWT.NONE);
        }
        // super.refresh makes the content provider rebuild the structure through getElements.
        super.refresh();
    }

    private Structure build()
    {
        Structure s = new Structure();
        // The model is copied, so sorting never reorders the caller's list.
        List<Object> rows = model == null ? new ArrayList<Object>() : new ArrayList<Object>(model);
        sorter.sort(rows, columns);
        int levels = 0;
        // Counts the leading valid category indexes: categories {2, 9, 0} with 4 columns give 1
        // level, because 9 stops the count and the 0 after it is never reached.
        while (levels < categoryColumns.length && categoryColumns[levels] >= 0
            && categoryColumns[levels] < columns.size())
            levels++;
        if (levels == 0)
        {
            // Without grouping, the sorted rows are the roots themselves and no row has a parent.
            s.roots = rows;
            s.rows.addAll(rows);
        }
        else
            s.roots = group(s, rows, null, 0, levels);
        return s;
    }

    private List<Group> group(Structure s, List<Object> rows, Group parent, int level, int levels)
    {
        final IColumn column = columns.get(categoryColumns[level]);
        // LinkedHashMap keeps keys in first-seen order, and rows inside a group keep the order the
        // sorter gave them.
        Map<String, Group> byKey = new LinkedHashMap<String, Group>();
        for (Object row : rows)
        {
            String key = column.getLabel(row);
            // A null label falls into the group whose key is the empty string.
            if (key == null)
                key = "";
            Group g = byKey.get(key);
            if (g == null)
                byKey.put(key, g = new Group(parent, level, key, row));
            g.rows.add(row);
        }
        List<Group> groups = new ArrayList<Group>(byKey.values());
        final Order order = level < categoryOrders.length ? categoryOrders[level] : Order.ASC;
        // With NONE, groups stay in first-seen order; otherwise they are ordered by comparing the
        // column's values of their first rows, reversed for DESC.
        if (order != Order.NONE)
            Collections.sort(groups, (a, b) -> {
                int c = ColumnSorter.compareValues(column, a.first, b.first);
                return order == Order.DESC ? -c : c;
            });
        for (Group g : groups)
        {
            String header = column.getColumnHeaderText();
            // Header "City", key "Oslo" and 3 rows give "City: Oslo (3)"; with no header the label
            // is "Oslo (3)".
            g.label = (header == null || header.length() == 0 ? "" : header + ": ") + g.key
                + " (" + g.rows.size() + ")";
            // Inner levels recurse on this group's rows. At the last level, each row is registered
            // with its group and appended to s.rows, so s.rows ends up in display order.
            if (level + 1 < levels)
                g.children = group(s, g.rows, g, level + 1, levels);
            else
            {
                g.children = g.rows;
                for (Object row : g.rows)
                    s.parents.put(row, g);
                s.rows.addAll(g.rows);
            }
        }
        return groups;
    }

    private class ContentProvider implements ITreeContentProvider
    {
        public Object[] getElements(Object inputElement)
        {
            // Every call rebuilds the structure, so getParent and traverse follow the latest
            // refresh.
            structure = build();
            return structure.roots.toArray();
        }

        public Object[] getChildren(Object parentElement)
        {
            return parentElement instanceof Group ? ((Group) parentElement).children.toArray() : new Object[0];
        }

        public Object getParent(Object element)
        {
            // A row outside any group, as in an ungrouped grid, gives null and so counts as top
            // level.
            return element instanceof Group ? ((Group) element).parent : structure.parents.get(element);
        }

        public boolean hasChildren(Object element)
        {
            return element instanceof Group;
        }

        public void dispose()
        {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }
    }

    private class GridLabelProvider extends LabelProvider
        implements ITableLabelProvider, ITableColorProvider, ITableFontProvider
    {
        /** A grid without columns shows the first column's text. */
        @Override
        public String getText(Object element)
        {
            return getColumnText(element, 0);
        }

        public String getColumnText(Object element, int index)
        {
            if (element instanceof Group)
                return index == firstVisibleColumn() ? ((Group) element).label : "";
            IColumn column = getColumnAt(index);
            // Unknown, hidden and icon columns show no text.
            if (column == null || !column.isVisible() || column.isIconColumn())
                return "";
            String label = column.getLabel(element);
            return label == null ? "" : label;
        }

        public Image getColumnImage(Object element, int index)
        {
            IColumn column = getColumnAt(index);
            if (element instanceof Group || column == null || !column.isVisible())
                return null;
            // A checkable column shows a check image chosen by whether the row's value is true, in
            // place of the column's own image.
            if (column.isCheckable())
                return WidgetUtil.getCheckImage(getTree().getDisplay(), WidgetUtil.isTrue(column.getValue(element)));
            return column.getImage(element);
        }

        public Color getForeground(Object element, int index)
        {
            // The format provider works per row, so all cells of a row get the same colour; groups
            // keep the tree's defaults.
            return element instanceof Group || formatProvider == null ? null : formatProvider.getForeground(element);
        }

        public Color getBackground(Object element, int index)
        {
            return element instanceof Group || formatProvider == null ? null : formatProvider.getBackground(element);
        }

        public Font getFont(Object element, int index)
        {
            return element instanceof Group || formatProvider == null ? null : formatProvider.getFont(element);
        }
    }

    private int firstVisibleColumn()
    {
        for (int i = 0; i < columns.size(); i++)
            if (columns.get(i).isVisible())
                return i;
        // With no visible column, group labels go in column 0.
        return 0;
    }

    // ----- rows and selection -----

    /** The rows in the order shown, groups expanded or not. */
    public List<Object> traverse()
    {
        // A copy of the last built structure, so callers can't change it.
        return new ArrayList<Object>(structure.rows);
    }

    private List<TreeItem> shownItems()
    {
        List<TreeItem> items = new ArrayList<TreeItem>();
        addShown(getTree().getItems(), items);
        return items;
    }

    private static void addShown(TreeItem[] level, List<TreeItem> items)
    {
        for (TreeItem item : level)
        {
            // Depth first: each item, then its children if it is expanded, which matches the lines
            // on screen; rows of collapsed groups are skipped.
            items.add(item);
            if (item.getExpanded())
                addShown(item.getItems(), items);
        }
    }

    /** The row (or group) on the given line of the tree as shown; null beyond its ends. */
    public Object getElementAtRow(int row)
    {
        List<TreeItem> items = shownItems();
        return row >= 0 && row < items.size() ? items.get(row).getData() : null;
    }

    public int getRowCount()
    {
        return shownItems().size();
    }

    /** The lines of the selected rows (and groups) in the tree as shown. */
    public int[] getSelectedIndex()
    {
        List<TreeItem> items = shownItems();
        List<TreeItem> selected = Arrays.asList(getTree().getSelection());
        List<Integer> lines = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++)
            if (selected.contains(items.get(i)))
                lines.add(i);
        int[] result = new int[lines.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = lines.get(i);
        return result;
    }

    /** The selected rows; selected groups are left out. */
    public Object[] getSelected()
    {
        List<Object> rows = new ArrayList<Object>();
        // Groups are dropped from the viewer's selection, leaving only rows.
        for (Object o : getStructuredSelection().toList())
            if (!(o instanceof Group))
                rows.add(o);
        return rows.toArray();
    }

    /** Each selected row's visible labels, each followed by the delimiter. */
    public String[] getSelectedAsString(String delimiter)
    {
        Object[] rows = getSelected();
        String[] lines = new String[rows.length];
        for (int r = 0; r < rows.length; r++)
        {
            StringBuilder sb = new StringBuilder();
            // Hidden columns are skipped, and the delimiter also follows the last label, so labels
            // a and b with "," give "a,b,".
            for (IColumn column : columns)
            {
                if (column.isVisible())
                {
                    String label = column.getLabel(rows[r]);
                    sb.append(label == null ? "" : label).append(delimiter);
                }
            }
            lines[r] = sb.toString();
        }
        return lines;
    }

    /** Selects the rows, opening their groups, and tells the selection listeners. */
    public void setSelected(Object[] rows)
    {
        // In single mode only the first row is kept.
        if (isSingle() && rows.length > 1)
            rows = new Object[] { rows[0] };
        // Revealing is what opens the groups of the selected rows.
        setSelection(new StructuredSelection(rows), true);
    }

    public void selectAll()
    {
        // Single mode ignores selectAll entirely.
        if (isSingle())
            return;
        getTree().selectAll();
        // SWT's selectAll sends no selection event of its own, so the listeners are told here.
        fireSelectionChanged(new SelectionChangedEvent(this, getSelection()));
    }

    /**
     * Redraws the rows after their values changed. Returns true when the change moves a row to
     * another place or group, so the grid needs a refresh.
     */
    public boolean updateSelected(Object[] rows)
    {
        // The given rows are redrawn in place. A fresh structure is then built without being
        // stored and compared with the shown one position by position: a change in count, a
        // different row at a position, or a different group for a row means a refresh is needed.
        update(rows, null);
        Structure fresh = build();
        if (fresh.rows.size() != structure.rows.size())
            return true;
        for (int i = 0; i < fresh.rows.size(); i++)
        {
            Object row = fresh.rows.get(i);
            // A row whose category label changes from A to B now maps to a group with key B, which
            // is not equal to its old group, so the result is true.
            if (row != structure.rows.get(i) || !Objects.equals(fresh.parents.get(row), structure.parents.get(row)))
                return true;
        }
        return false;
    }
}
