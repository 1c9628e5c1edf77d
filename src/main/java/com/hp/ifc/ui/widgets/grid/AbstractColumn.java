/*
 * Holds the settings of one grid column in plain fields, with defaults of an empty header, width
 * -1, left alignment, and a column that is visible, sortable and resizable. A subclass supplies
 * only getValue, and getLabel derives the shown text from it. GridViewer reads these settings when
 * the column is added and again each time it draws, sorts or groups rows.
 */
package com.hp.ifc.ui.widgets.grid;

import org.eclipse.swt.graphics.Image;

import com.hp.ifc.ui.widgets.IColumn;

/** Base of the columns of a {@link GridViewer}: subclasses give the value of a row. */
public abstract class AbstractColumn implements IColumn
{
    private String headerText = "";
    private String description;
    private Class<?> type;
    /**
     * -1 means no width is set; GridViewer then opens the column at its default width, as it does
     * for any width of zero or less.
     */
    private int width = -1;
    private Alignment alignment = Alignment.LEFT;
    private boolean visible = true;
    private boolean autoFit;
    private boolean checkable;
    private boolean sortable = true;
    private boolean resizable = true;

    public abstract Object getValue(Object element);

    /**
     * A null value gives an empty string rather than null; any other value uses its toString, so
     * an Integer 42 gives "42".
     */
    public String getLabel(Object element)
    {
        Object value = getValue(element);
        return value == null ? "" : value.toString();
    }

    public Image getImage(Object element)
    {
        return null;
    }

    public String getColumnHeaderText()
    {
        return headerText;
    }

    public void setColumnHeaderText(String headerText)
    {
        this.headerText = headerText;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public Class<?> getType()
    {
        return type;
    }

    public void setType(Class<?> type)
    {
        this.type = type;
    }

    public int getWidth()
    {
        return width;
    }

    /**
     * GridViewer also calls this each time the user resizes a visible column, so the value tracks
     * the on-screen width.
     */
    public void setWidth(int width)
    {
        this.width = width;
    }

    public Alignment getAlignment()
    {
        return alignment;
    }

    public void setAlignment(Alignment alignment)
    {
        this.alignment = alignment;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public boolean isAutoFit()
    {
        return autoFit;
    }

    public void setAutoFit(boolean autoFit)
    {
        this.autoFit = autoFit;
    }

    /**
     * Fixed at false here, so the grid draws this column's text; a subclass that returns true
     * leaves the text cells empty.
     */
    public boolean isIconColumn()
    {
        return false;
    }

    public boolean isCheckable()
    {
        return checkable;
    }

    public void setCheckable(boolean checkable)
    {
        this.checkable = checkable;
    }

    public boolean isSortable()
    {
        return sortable;
    }

    public void setSortable(boolean sortable)
    {
        this.sortable = sortable;
    }

    public boolean isResizable()
    {
        return resizable;
    }

    public void setResizable(boolean resizable)
    {
        this.resizable = resizable;
    }
}
