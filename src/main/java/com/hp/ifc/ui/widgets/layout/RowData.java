package com.hp.ifc.ui.widgets.layout;

/**
 * Layout data of a control in a {@link RowLayout}: an expandable row shares the height left
 * over by the other rows; a fixed width or an alignment keeps the control from filling the row.
 */
public class RowData
{
    public static final int FILL = 0;
    public static final int LEFT = 1;
    public static final int CENTER = 2;
    public static final int RIGHT = 3;

    /** Width and height hints; -1 (SWT.DEFAULT) takes the control's preferred size. */
    public int width = -1;
    public int height = -1;
    /** Horizontal alignment in the row: FILL, LEFT, CENTER or RIGHT. */
    public int alignment = FILL;
    /**
     * Expandable rows get their preferred height plus an equal share of the height the other rows
     * leave over.
     */
    public boolean expandable;
    /**
     * An excluded control is neither measured nor placed, so its bounds stay as they were.
     */
    public boolean exclude;

    public RowData()
    {
    }

    public RowData(boolean expandable)
    {
        this.expandable = expandable;
    }

    /**
     * Only the alignment is set; width and height stay -1, so the preferred size is used.
     */
    public RowData(int alignment)
    {
        this.alignment = alignment;
    }

    public RowData(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public RowData(int width, int height, int alignment)
    {
        this(width, height);
        this.alignment = alignment;
    }
}
