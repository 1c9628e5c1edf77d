package com.hp.ifc.ui.widgets.list;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/** A format provider that keeps every default; subclasses override what they change. */
public abstract class AbstractFormatProvider implements IFormatProvider
{
    public Font getFont(Object element)
    {
        return null;
    }

    public Color getForeground(Object element)
    {
        return null;
    }

    public Color getBackground(Object element)
    {
        return null;
    }
}
