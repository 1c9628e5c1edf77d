package com.hp.ifc.ui.widgets.list;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/** Font and colours of a viewer's row; null keeps the viewer's own. */
public interface IFormatProvider
{
    Font getFont(Object element);

    Color getForeground(Object element);

    Color getBackground(Object element);
}
