/*
 * Shows a list of rows in a Table, keeping its own list of rows as the viewer's input; every model
 * change is followed by a refresh that rebuilds the items from that list. addColumns stores each
 * column at the same index as its TableColumn, and the label provider and the comparator look
 * columns up by that index. The comparator delegates to a ColumnSorter that header clicks and
 * setColumnSorting change. The icon view is owner-drawn: it hides the header, widens the first
 * column and zeroes the others, and paints the first column's normal image and label in the
 * MeasureItem, EraseItem and PaintItem listeners. Tool bars made by createToolBar are remembered
 * so setType keeps their radio items in step.
 */
package com.hp.ifc.ui.widgets.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import com.hp.ifc.ui.widgets.IColumn.Order;
import com.hp.ifc.ui.widgets.util.ColumnSorter;
import com.hp.ifc.ui.widgets.util.WidgetUtil;

/**
 * A list of rows on a Table, shown as a report (a column per {@link IColumn}, sortable by a
 * click on the header) or as icons (the first column's large image and label only).
 */
public class ListViewer<T> extends TableViewer
{
    public enum Type
    {
        LVS_ICON, LVS_REPORT
    }

    /**
     * Width given to visible columns whose own width is zero or below.
     */
    private static final int DEFAULT_WIDTH = 100;

    /**
     * Parallel to the Table's columns: entry i describes TableColumn i, an order that addColumns
     * keeps by appending to both together.
     */
    private final List<IColumn> columns = new ArrayList<IColumn>();
    private final ColumnSorter sorter = new ColumnSorter();
    private final List<T> model = new ArrayList<T>();
    /**
     * Every tool bar made by createToolBar, so setType can update their radio items; disposed bars
     * are skipped but stay in the list.
     */
    private final List<ToolBar> toolBars = new ArrayList<ToolBar>();
    private IFormatProvider formatProvider;
    private Type type = Type.LVS_REPORT;

    public ListViewer(Composite parent, int style)
    {
        super(parent, style);
        getTable().setHeaderVisible(true);
        setContentProvider(new IStructuredContentProvider()
        {
            public Object[] getElements(Object input)
            {
                // The input is always the model list, so each refresh reads the current rows from
                // it.
                return model.toArray();
            }

            public void dispose()
            {
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
            {
            }
        });
        setLabelProvider(new ListLabelProvider());
        setComparator(new ViewerComparator()
        {
            public int compare(Viewer viewer, Object e1, Object e2)
            {
                return sorter.compare(e1, e2, columns);
            }
        });
        Listener iconPainter = new Listener()
        {
            public void handleEvent(Event e)
            {
                // Only the first column is custom-drawn, and only in the icon view; the report
                // view keeps the Table's native drawing.
                if (type == Type.LVS_ICON && e.index == 0)
                    paintIcon(e);
            }
        };
        getTable().addListener(SWT.MeasureItem, iconPainter);
        getTable().addListener(SWT.EraseItem, iconPainter);
        getTable().addListener(SWT.PaintItem, iconPainter);
        // Set last, once the content provider, label provider and comparator are in place.
        setInput(model);
    }

    // ----- columns -----

    public void addColumns(IColumn[] cols)
    {
        for (final IColumn column : cols)
        {
            // Captured before the add, so the header listener sorts by this column's own position.
            final int index = columns.size();
            columns.add(column);
            final TableColumn tc = new TableColumn(getTable(), column.getAlignment().getValue());
            tc.setText(column.getColumnHeaderText() == null ? "" : column.getColumnHeaderText());
            tc.setToolTipText(column.getDescription());
            // Hidden columns get zero width and are not resizable, so the user cannot drag them
            // open.
            tc.setWidth(!column.isVisible() ? 0 : column.getWidth() > 0 ? column.getWidth() : DEFAULT_WIDTH);
            tc.setResizable(column.isVisible() && column.isResizable());
            tc.addListener(SWT.Resize, e -> {
                // Widths are written back only in the report view, since the icon view's forced
                // widths would otherwise overwrite the column's stored width.
                if (type == Type.LVS_REPORT && column.isVisible())
                    column.setWidth(tc.getWidth());
            });
            tc.addListener(SWT.Selection, e -> {
                if (column.isSortable())
                {
                    sorter.toggle(index);
                    refreshSort();
                }
            });
        }
        // New TableColumns are created with report widths, so in the icon view the widths are set
        // again.
        if (type == Type.LVS_ICON)
            applyType();
    }

    public void setColumnSorting(int index, Order order)
    {
        sorter.setColumnSorting(index, order);
        refreshSort();
    }

    private void refreshSort()
    {
        Table table = getTable();
        int primary = sorter.getPrimaryColumn();
        // A primary key beyond the table's columns leaves the header's sort indicator as it is,
        // but the rows are still re-sorted by refresh.
        if (primary >= 0 && primary < table.getColumnCount())
        {
            table.setSortColumn(table.getColumn(primary));
            table.setSortDirection(sorter.getColumnSorting(primary) == Order.DESC ? SWT.DOWN : SWT.UP);
        }
        refresh();
    }

    /** Sizes the column to its contents now. */
    public void setColumnAutoFit(int index)
    {
        getTable().getColumn(index).pack();
    }

    public void setFormatProvider(IFormatProvider formatProvider)
    {
        this.formatProvider = formatProvider;
        refresh();
    }

    // ----- model -----

    public void setModel(List<T> rows)
    {
        model.clear();
        if (rows != null)
            model.addAll(rows);
        refresh();
    }

    public void setModel(T[] rows)
    {
        setModel(rows == null ? null : Arrays.asList(rows));
    }

    /** A copy of the rows, in the order they were given. */
    public List<T> getModel()
    {
        return new ArrayList<T>(model);
    }

    public void clearModel()
    {
        // The cast picks the List overload; null clears the model.
        setModel((List<T>) null);
    }

    public void addElement(T row)
    {
        model.add(row);
        refresh();
    }

    public void addElement(T row, int index)
    {
        // The index must lie between 0 and the row count, or List.add throws
        // IndexOutOfBoundsException.
        model.add(index, row);
        refresh();
    }

    public void removeElement(T row)
    {
        // Removes only the first row that is equal by equals.
        model.remove(row);
        refresh();
    }

    public int getElementCount()
    {
        return model.size();
    }

    public int getItemCount()
    {
        return getTable().getItemCount();
    }

    // ----- selection -----

    public Object[] getSelected()
    {
        return getStructuredSelection().toArray();
    }

    public void setSelected(T[] rows)
    {
        // Passing true for reveal scrolls the table to the selected rows.
        setSelection(new StructuredSelection(rows), true);
    }

    /** Redraws the rows after their values changed. */
    public void updateSelected(T[] rows)
    {
        update(rows, null);
    }

    // ----- icon and report views -----

    public void setType(Type type)
    {
        // Returning early skips resetting the column widths when the view does not change.
        if (this.type == type)
            return;
        this.type = type;
        applyType();
        // Each radio item carries its Type as data, so only the item matching the new view ends up
        // checked.
        for (ToolBar bar : toolBars)
            if (!bar.isDisposed())
                for (ToolItem item : bar.getItems())
                    item.setSelection(item.getData() == type);
        // The refresh makes the label provider drop or restore the column images for the new view.
        refresh();
    }

    private void applyType()
    {
        Table table = getTable();
        boolean icons = type == Type.LVS_ICON;
        table.setHeaderVisible(!icons);
        TableColumn[] tcs = table.getColumns();
        for (int i = 0; i < tcs.length; i++)
        {
            IColumn c = columns.get(i);
            if (icons)
                tcs[i].setWidth(i == 0 ? Math.max(tcs[0].getWidth(), table.getClientArea().width) : 0);
            else
                tcs[i].setWidth(!c.isVisible() ? 0 : c.getWidth() > 0 ? c.getWidth() : DEFAULT_WIDTH);
        }
    }

    private void paintIcon(Event e)
    {
        TableItem item = (TableItem) e.item;
        Object row = item.getData();
        Image image = normalImage(row);
        // Without an image a 32 by 32 box is assumed, so rows still get an icon-sized height.
        Rectangle ib = image == null ? new Rectangle(0, 0, 32, 32) : image.getBounds();
        switch (e.type)
        {
        case SWT.MeasureItem:
            // Rows grow to the image height plus 4 pixels, but never shrink below the Table's own
            // height.
            e.height = Math.max(e.height, ib.height + 4);
            break;
        case SWT.EraseItem:
            // Clearing FOREGROUND stops the Table from drawing the cell's own text and image,
            // leaving PaintItem to draw them.
            e.detail &= ~SWT.FOREGROUND;
            break;
        case SWT.PaintItem:
            int x = e.x + 2;
            if (image != null)
            {
                // Centred vertically: with a row 36 high and a 32-pixel image the image is drawn 2
                // pixels down. The text starts 6 pixels after the image, or 2 pixels in from the
                // cell when there is no image.
                e.gc.drawImage(image, x, e.y + (e.height - ib.height) / 2);
                x += ib.width + 6;
            }
            String text = item.getText(0);
            e.gc.drawText(text, x, e.y + (e.height - e.gc.textExtent(text).y) / 2, true);
            break;
        }
    }

    private Image normalImage(Object row)
    {
        if (columns.isEmpty() || row == null)
            return null;
        IColumn first = columns.get(0);
        Image image = first.getNormalImage(row);
        // Falls back to the column's ordinary image when it has no normal one.
        return image != null ? image : first.getImage(row);
    }

    public ToolBar createToolBar(Composite parent)
    {
        return createToolBar(parent, SWT.FLAT);
    }

    /** A tool bar whose two radio items switch between the icon and the report view. */
    public ToolBar createToolBar(Composite parent, int style)
    {
        ToolBar bar = new ToolBar(parent, style);
        // Items are made in icon then report order; each stores its Type as data for setType.
        for (final Type t : new Type[] { Type.LVS_ICON, Type.LVS_REPORT })
        {
            ToolItem item = new ToolItem(bar, SWT.RADIO);
            item.setData(t);
            item.setImage(typeImage(bar.getDisplay(), t));
            item.setSelection(t == type);
            item.addListener(SWT.Selection, e -> {
                // Only an item that is now selected switches the view; an item being deselected is
                // ignored.
                if (((ToolItem) e.widget).getSelection())
                    setType(t);
            });
        }
        toolBars.add(bar);
        return bar;
    }

    /** 16-pixel pictures of the two views, made once per display. */
    private static Image typeImage(Display display, Type t)
    {
        // One picture per Type is cached on the display under this key and disposed with the
        // display.
        String key = "ListViewer." + t;
        Image image = (Image) display.getData(key);
        if (image == null)
        {
            image = new Image(display, 16, 16);
            GC gc = new GC(image);
            gc.setBackground(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
            gc.fillRectangle(0, 0, 16, 16);
            gc.setBackground(display.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
            if (t == Type.LVS_ICON)
            {
                // Icon picture: a 2 by 2 grid of 5-pixel squares at offsets 2 and 9.
                for (int x = 2; x < 14; x += 7)
                    for (int y = 2; y < 14; y += 7)
                        gc.fillRectangle(x, y, 5, 5);
            }
            else
            {
                // Report picture: three lines at y 2, 6 and 10, each a short bullet then a longer
                // bar.
                for (int y = 2; y < 14; y += 4)
                {
                    gc.fillRectangle(1, y, 3, 2);
                    gc.fillRectangle(6, y, 9, 2);
                }
            }
            gc.dispose();
            display.setData(key, image);
            display.disposeExec(image::dispose);
        }
        return image;
    }

    private class ListLabelProvider extends LabelProvider
        implements ITableLabelProvider, ITableColorProvider, ITableFontProvider
    {
        /**
         * Icon columns and hidden columns show no text, and a null label becomes an empty string.
         */
        public String getColumnText(Object element, int index)
        {
            IColumn column = columns.get(index);
            if (!column.isVisible() || column.isIconColumn())
                return "";
            String label = column.getLabel(element);
            return label == null ? "" : label;
        }

        public Image getColumnImage(Object element, int index)
        {
            IColumn column = columns.get(index);
            // No column images in the icon view, where paintIcon draws the first column's image
            // itself.
            if (type == Type.LVS_ICON || !column.isVisible())
                return null;
            if (column.isCheckable())
                return WidgetUtil.getCheckImage(getTable().getDisplay(), WidgetUtil.isTrue(column.getValue(element)));
            return column.getImage(element);
        }

        public Color getForeground(Object element, int index)
        {
            // The column index is ignored, so the provider formats a whole row at once.
            return formatProvider == null ? null : formatProvider.getForeground(element);
        }

        public Color getBackground(Object element, int index)
        {
            return formatProvider == null ? null : formatProvider.getBackground(element);
        }

        public Font getFont(Object element, int index)
        {
            return formatProvider == null ? null : formatProvider.getFont(element);
        }
    }
}
