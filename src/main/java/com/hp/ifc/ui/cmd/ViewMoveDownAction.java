package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

/**
 * Display the next item in a list UI control.
 */
public class ViewMoveDownAction extends AbstractAction {
    public ViewMoveDownAction() {
        // Both label IDs are the same; the image name is shared with ViewNextItemAction.
        super(CommandBarToolsEnum.cbViewMoveDown, 281478626279427L, 281478626279427L, "next");
    }
}
