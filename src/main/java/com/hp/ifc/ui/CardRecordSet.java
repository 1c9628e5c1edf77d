package com.hp.ifc.ui;

import org.eclipse.swt.graphics.Image;

/** A card of a card view: a grid row with a caption text and icon. */
public class CardRecordSet extends GridRecordSet {

    private String captionValue;
    private Image captionIcon;

    CardRecordSet(int colcount) {
        super(colcount);
    }

    public String getCaptionValue() {
        return captionValue;
    }

    public void setCaptionValue(Object value) {
        // The caption is stored as text; a null value stays null rather than becoming "null".
        captionValue = value == null ? null : value.toString();
    }

    public Image getCaptionIcon() {
        return captionIcon;
    }

    public void setCaptionIcon(Image icon) {
        captionIcon = icon;
    }
}
