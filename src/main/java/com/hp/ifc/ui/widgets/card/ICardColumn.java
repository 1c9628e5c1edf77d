package com.hp.ifc.ui.widgets.card;

import org.eclipse.swt.graphics.Image;

import com.hp.ifc.ui.widgets.IColumn;

/** A column of a {@link CardViewer}; it also gives the caption shown on top of each card. */
public interface ICardColumn extends IColumn
{
    /**
     * The caption text for this element's card.
     */
    String getCardCaptionLabel(Object element);

    Image getCardCaptionImage(Object element);
}
