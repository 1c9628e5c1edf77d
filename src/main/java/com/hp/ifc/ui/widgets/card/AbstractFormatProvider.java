package com.hp.ifc.ui.widgets.card;

/** Format provider of a {@link CardViewer}: the font and colours of each card. */
public abstract class AbstractFormatProvider extends com.hp.ifc.ui.widgets.list.AbstractFormatProvider
{
}
