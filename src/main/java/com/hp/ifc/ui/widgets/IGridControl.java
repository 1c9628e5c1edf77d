package com.hp.ifc.ui.widgets;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.widgets.Control;

import com.hp.ifc.ui.widgets.IColumn.Order;

/** What the data views ask of a grid or card control: columns, a model of rows, and selection. */
public interface IGridControl
{
    Control getControl();

    void addColumns(IColumn[] columns);

    IColumn[] getColumns();

    /**
     * CardViewer returns null for an index out of range.
     */
    IColumn getColumnAt(int index);

    int getColumnCount();

    void clearColumns();

    /** The list is kept, not copied: a refresh shows what it holds then. */
    void setModel(List<?> rows);

    void clearModel();

    /** The rows in the order shown. */
    List<Object> traverse();

    void setSortColumns(int[] columns, Order[] orders);

    /** The element on the given line as shown, null beyond the ends. */
    Object getElementAtRow(int row);

    int getRowCount();

    /**
     * In CardViewer these are positions in traverse order, ascending.
     */
    int[] getSelectedIndex();

    Object[] getSelected();

    /**
     * In CardViewer each string holds every visible column's label, each followed by the
     * delimiter. For example, "a;b;".
     */
    String[] getSelectedAsString(String delimiter);

    /**
     * In CardViewer, rows not shown are skipped.
     */
    void setSelected(Object[] rows);

    void selectAll();

    void setMultiSelect(boolean multi);

    void addSelectionChangedListener(ISelectionChangedListener listener);

    void removeSelectionChangedListener(ISelectionChangedListener listener);
}
