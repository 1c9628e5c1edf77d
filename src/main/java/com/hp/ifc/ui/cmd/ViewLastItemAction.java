package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

/**
 * Display the last item in a list UI control.
 */
public class ViewLastItemAction extends AbstractAction {
    public ViewLastItemAction() {
        // Registers the last-item command with its two label IDs and no image.
        super(CommandBarToolsEnum.cbViewLastItem, 1000697L, 1000699L, null);
    }
}
