package com.hp.ifc.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

/** A column of a grid, list or card viewer: its header, and the label, image and value of a row. */
public interface IColumn
{
    enum Alignment
    {
        LEFT(SWT.LEFT), CENTER(SWT.CENTER), RIGHT(SWT.RIGHT);

        private final int value;

        Alignment(int value)
        {
            this.value = value;
        }

        /** The SWT style: SWT.LEFT, SWT.CENTER or SWT.RIGHT. */
        public int getValue()
        {
            return value;
        }

        public static Alignment valueOf(int swtStyle)
        {
            // Only an exact SWT.CENTER or SWT.RIGHT is matched. Anything else, including a style
            // with other bits set, gives LEFT.
            if (swtStyle == SWT.CENTER)
                return CENTER;
            if (swtStyle == SWT.RIGHT)
                return RIGHT;
            return LEFT;
        }
    }

    enum Order
    {
        /**
         * NONE means the column takes no part in sorting.
         */
        NONE, ASC, DESC;

        /** The order of a stored sort order: 1 ascending, -1 descending, anything else none. */
        public static Order valueOf(int sortOrder)
        {
            return sortOrder == 1 ? ASC : sortOrder == -1 ? DESC : NONE;
        }
    }

    String getColumnHeaderText();

    /** Tool tip of the column header. */
    String getDescription();

    /**
     * CardViewer shows a null label as an empty string.
     */
    String getLabel(Object element);

    Image getImage(Object element);

    /** The value the column sorts and groups by. */
    Object getValue(Object element);

    /** The class of the values, when they are to be compared as numbers or dates; else null. */
    Class<?> getType();

    int getWidth();

    /**
     * CardViewer never calls this, since its cards use their own width.
     */
    void setWidth(int width);

    Alignment getAlignment();

    boolean isVisible();

    boolean isAutoFit();

    /** An icon column shows its image and no text. */
    boolean isIconColumn();

    /** A checkable column shows a check box for its boolean value. */
    boolean isCheckable();

    boolean isSortable();

    boolean isResizable();
}
