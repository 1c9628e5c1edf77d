/*
 * Wraps an SWT Tree with check boxes and full-row selection in a fill-layout composite and offers
 * an index-based list API over its top-level items: adding, editing, removing, checking and
 * selecting. Items are addressed by their position in the tree, so indices shift after a remove. A
 * mouse-up handler lets a left click on an item's text toggle its check and then fires a Selection
 * event with detail SWT.CHECK, the same detail a click on the box itself carries, so listeners
 * added through addSelectionListener can treat both with isCheckEvent.
 */
package com.hp.ifc.ui.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A list of items with check boxes, each with a text, an optional image and data. Selection
 * listeners hear selections and checks; {@link #isCheckEvent} tells them apart.
 */
public class CheckableList extends Composite
{
    private final Tree tree;
    /**
     * On by default; see setCheckOnClick.
     */
    private boolean checkOnClick = true;

    public CheckableList(Composite parent, int style)
    {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        // SWT.CHECK and SWT.FULL_SELECTION are always added to the caller's style bits.
        tree = new Tree(this, style | SWT.CHECK | SWT.FULL_SELECTION);
        tree.addListener(SWT.MouseUp, this::onMouseUp);
    }

    /** With check on click, a click on an item's text toggles its check box too. */
    public void setCheckOnClick(boolean checkOnClick)
    {
        this.checkOnClick = checkOnClick;
    }

    private void onMouseUp(Event e)
    {
        // Only button 1 counts; other buttons leave the checks alone.
        if (!checkOnClick || e.button != 1)
            return;
        // Null when the click falls on no item, for example below the last one.
        TreeItem item = tree.getItem(new Point(e.x, e.y));
        // A click left of the text is on the check box, which toggles by itself.
        if (item == null || e.x < item.getBounds().x)
            return;
        // The toggle happens before notification so listeners reading getChecked see the new
        // state.
        item.setChecked(!item.getChecked());
        Event check = new Event();
        check.item = item;
        check.detail = SWT.CHECK;
        // The event built here carries only item and detail; its other fields such as x and y stay
        // zero.
        tree.notifyListeners(SWT.Selection, check);
    }

    public Tree getTree()
    {
        return tree;
    }

    public boolean isCheckEvent(SelectionEvent e)
    {
        return e.detail == SWT.CHECK;
    }

    public void addSelectionListener(SelectionListener listener)
    {
        // Listeners go on the inner tree, so the event source they see is the Tree, not this
        // composite.
        tree.addSelectionListener(listener);
    }

    public void addMouseListener(MouseListener listener)
    {
        tree.addMouseListener(listener);
    }

    // ----- items -----

    public int add(String text, boolean checked)
    {
        return add(text, null, checked);
    }

    public int add(String text, Object data)
    {
        return add(text, data, false);
    }

    /** Adds an item at the end and returns its index. */
    public int add(String text, Object data, boolean checked)
    {
        TreeItem item = new TreeItem(tree, SWT.NONE);
        item.setText(text);
        item.setData(data);
        item.setChecked(checked);
        // The new item is always appended last, so its index is the count minus one.
        return tree.getItemCount() - 1;
    }

    public void setItem(int index, String text)
    {
        // Like every index-based method here, an index outside 0 to getItemCount() - 1 makes
        // Tree.getItem throw.
        tree.getItem(index).setText(text);
    }

    public void setItem(int index, String text, Object data)
    {
        setItem(index, text);
        setItemData(index, data);
    }

    public void setItemText(int index, String text)
    {
        setItem(index, text);
    }

    public void setItemData(int index, Object data)
    {
        tree.getItem(index).setData(data);
    }

    public void setItemImage(int index, Image image)
    {
        tree.getItem(index).setImage(image);
    }

    public String getItem(int index)
    {
        return tree.getItem(index).getText();
    }

    public Object getItemData(int index)
    {
        return tree.getItem(index).getData();
    }

    /** The data of every item, in order. */
    public Object[] getItemDatas()
    {
        TreeItem[] items = tree.getItems();
        Object[] data = new Object[items.length];
        for (int i = 0; i < items.length; i++)
            data[i] = items[i].getData();
        return data;
    }

    public int getItemCount()
    {
        return tree.getItemCount();
    }

    /** The index of the first item with this text, or -1. */
    public int indexOf(String text)
    {
        TreeItem[] items = tree.getItems();
        for (int i = 0; i < items.length; i++)
            if (items[i].getText().equals(text))
                return i;
        return -1;
    }

    public void remove(int index)
    {
        // Disposing removes the item from the tree, so every later item moves down by one index.
        tree.getItem(index).dispose();
    }

    public void removeAll()
    {
        tree.removeAll();
    }

    public void clear()
    {
        // Same effect as removeAll.
        tree.removeAll();
    }

    // ----- checks -----

    public void check(int index, boolean checked)
    {
        tree.getItem(index).setChecked(checked);
    }

    public boolean isChecked(int index)
    {
        return tree.getItem(index).getChecked();
    }

    /** Whether the item holding this data is checked. */
    public boolean isChecked(Object data)
    {
        // Matching uses Objects.equals, so null data matches the first item without data; only the
        // first match counts, and no match answers false.
        for (TreeItem item : tree.getItems())
            if (Objects.equals(item.getData(), data))
                return item.getChecked();
        return false;
    }

    public int[] getCheckedIndices()
    {
        // Indices are collected in ascending order before being copied to a primitive array.
        List<Integer> checked = new ArrayList<Integer>();
        TreeItem[] items = tree.getItems();
        for (int i = 0; i < items.length; i++)
            if (items[i].getChecked())
                checked.add(i);
        int[] result = new int[checked.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = checked.get(i);
        return result;
    }

    // ----- selection -----

    /** The index of the (first) selected item, or -1. */
    public int getSelectionIndex()
    {
        TreeItem[] selection = tree.getSelection();
        // indexOf gives the item's position among the top-level items.
        return selection.length == 0 ? -1 : tree.indexOf(selection[0]);
    }

    public int getSelectionCount()
    {
        return tree.getSelectionCount();
    }

    public void select(int index)
    {
        // In a tree with SWT.MULTI, Tree.select keeps the items already selected.
        tree.select(tree.getItem(index));
    }

    public void deselectAll()
    {
        tree.deselectAll();
    }
}
