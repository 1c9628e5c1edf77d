package com.hp.ifc.ui.widgets.list;

import org.eclipse.swt.graphics.Image;

/** A column of a {@link ListViewer}; the first column's large image shows in the icon view. */
public interface IColumn extends com.hp.ifc.ui.widgets.IColumn
{
    Image getNormalImage(Object element);
}
