package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

/**
 * Display the first item in a list UI control.
 */
public class ViewFirstItemAction extends AbstractAction {
    public ViewFirstItemAction() {
        // Registers the first-item command with its two label IDs and no image.
        super(CommandBarToolsEnum.cbViewFirstItem, 1000694L, 1000696L, null);
    }
}
