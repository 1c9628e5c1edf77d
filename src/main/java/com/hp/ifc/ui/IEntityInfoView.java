package com.hp.ifc.ui;

/** A view that gives its own title, icon name and whether new items may be added. */
public interface IEntityInfoView {

    String getText();

    String getImage();

    boolean insertAllowed();
}
