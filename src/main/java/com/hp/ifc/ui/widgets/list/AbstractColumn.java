package com.hp.ifc.ui.widgets.list;

import org.eclipse.swt.graphics.Image;

/** Base of the columns of a {@link ListViewer}: subclasses give the value of a row. */
public abstract class AbstractColumn extends com.hp.ifc.ui.widgets.grid.AbstractColumn implements IColumn
{
    public Image getNormalImage(Object element)
    {
        return null;
    }
}
