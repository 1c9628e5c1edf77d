package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

/**
 * Display the previous item in a list UI control.
 */
public class ViewPreviousItemAction extends AbstractAction {
    public ViewPreviousItemAction() {
        // Registers the previous-item command using the "prev" image.
        super(CommandBarToolsEnum.cbViewPreviousItem, 1000688L, 1000690L, "prev");
    }
}
