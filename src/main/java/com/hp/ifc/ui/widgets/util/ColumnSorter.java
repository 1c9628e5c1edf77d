package com.hp.ifc.ui.widgets.util;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.IColumn.Order;

/**
 * The sort keys of a viewer (column indexes with their orders, the first key the primary one)
 * and the comparison of rows by the values of their columns.
 */
public class ColumnSorter
{
    private static final Collator COLLATOR = Collator.getInstance();

    /**
     * Parallel lists: orders.get(i) is the order of columns.get(i), and every change adds or
     * removes both at the same index. No column appears twice.
     */
    private final List<Integer> columns = new ArrayList<Integer>();
    private final List<Order> orders = new ArrayList<Order>();

    public void setSortColumns(int[] cols, Order[] ords)
    {
        clear();
        for (int i = 0; i < cols.length; i++)
        {
            // Keys with NONE and repeated columns are dropped, and the first occurrence wins. ords
            // must be at least as long as cols.
            if (ords[i] != Order.NONE && !columns.contains(cols[i]))
            {
                columns.add(cols[i]);
                orders.add(ords[i]);
            }
        }
    }

    /** Makes the column the primary key; earlier keys stay as secondary ones. NONE removes it. */
    public void setColumnSorting(int col, Order order)
    {
        int i = columns.indexOf(col);
        if (i >= 0)
        {
            columns.remove(i);
            orders.remove(i);
        }
        if (order != Order.NONE)
        {
            // Example: keys [2 ASC, 0 DESC] and setColumnSorting(0, ASC) give [0 ASC, 2 ASC].
            columns.add(0, col);
            orders.add(0, order);
        }
    }

    public Order getColumnSorting(int col)
    {
        int i = columns.indexOf(col);
        return i < 0 ? Order.NONE : orders.get(i);
    }

    /** The header click: the primary column flips its order, any other becomes the only key. */
    public void toggle(int col)
    {
        // Clicking the ascending primary column flips it to DESC; a descending primary or any
        // other column restarts at ASC.
        Order order = !columns.isEmpty() && columns.get(0) == col && orders.get(0) == Order.ASC
            ? Order.DESC : Order.ASC;
        clear();
        columns.add(col);
        orders.add(order);
    }

    public int getPrimaryColumn()
    {
        return columns.isEmpty() ? -1 : columns.get(0);
    }

    public void clear()
    {
        columns.clear();
        orders.clear();
    }

    public boolean isSorted()
    {
        return !columns.isEmpty();
    }

    /** Sorts the rows (stably) by the keys. */
    public <T> void sort(List<T> rows, final List<? extends IColumn> cols)
    {
        if (columns.isEmpty())
            return;
        // Collections.sort is stable, so rows equal on every key keep their order.
        Collections.sort(rows, (a, b) -> compare(a, b, cols));
    }

    public int compare(Object a, Object b, List<? extends IColumn> cols)
    {
        for (int i = 0; i < columns.size(); i++)
        {
            int col = columns.get(i);
            // Keys beyond the given columns are skipped, not treated as errors.
            if (col < 0 || col >= cols.size())
                continue;
            int c = compareValues(cols.get(col), a, b);
            if (c != 0)
                return orders.get(i) == Order.DESC ? -c : c;
        }
        return 0;
    }

    /** Compares two rows by the column's values: empty first, numbers and dates by value, text by locale. */
    public static int compareValues(IColumn column, Object a, Object b)
    {
        Object v1 = normalize(column, column.getValue(a));
        Object v2 = normalize(column, column.getValue(b));
        boolean empty1 = v1 == null || "".equals(v1);
        boolean empty2 = v2 == null || "".equals(v2);
        if (empty1 || empty2)
            return empty1 == empty2 ? 0 : empty1 ? -1 : 1;
        if (v1 instanceof Number && v2 instanceof Number)
            return Double.compare(((Number) v1).doubleValue(), ((Number) v2).doubleValue());
        if (v1 instanceof String && v2 instanceof String)
            return COLLATOR.compare((String) v1, (String) v2);
        if (v1.getClass() == v2.getClass() && v1 instanceof Comparable)
        {
            @SuppressWarnings("unchecked")
            Comparable<Object> c = (Comparable<Object>) v1;
            return c.compareTo(v2);
        }
        // Mixed or non-comparable values fall back to the shown labels.
        return COLLATOR.compare(column.getLabel(a), column.getLabel(b));
    }

    private static Object normalize(IColumn column, Object value)
    {
        // Calendars compare as Dates.
        if (value instanceof Calendar)
            return ((Calendar) value).getTime();
        Class<?> type = column.getType();
        // Strings in a numeric column are parsed, so "10" sorts after "9". Text that does not
        // parse stays a string and, against a number, compares by label.
        if (value instanceof String && type != null
            && (Number.class.isAssignableFrom(type) || (type.isPrimitive() && type != boolean.class)))
        {
            try
            {
                return Double.valueOf(((String) value).trim());
            }
            catch (NumberFormatException e)
            {
                return value;
            }
        }
        return value;
    }
}
