package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

/**
 * Display the next item in a list UI control.
 */
public class ViewNextItemAction extends AbstractAction {
    public ViewNextItemAction() {
        // Registers the next-item command using the "next" image.
        super(CommandBarToolsEnum.cbViewNextItem, 1000691L, 1000693L, "next");
    }
}
