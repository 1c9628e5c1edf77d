package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

/**
 * Display the previous item in a list UI control.
 */
public class ViewMoveUpAction extends AbstractAction {
    public ViewMoveUpAction() {
        // Both label IDs are the same; the image name is shared with ViewPreviousItemAction.
        super(CommandBarToolsEnum.cbViewMoveUp, 281478626279426L, 281478626279426L, "prev");
    }
}
