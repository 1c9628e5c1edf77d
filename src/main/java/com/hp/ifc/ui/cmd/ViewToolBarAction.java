/*
 * Toolbar view command built with the three-argument constructor, whose execute is overridden to
 * do nothing.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

public class ViewToolBarAction extends AbstractAction {
    public ViewToolBarAction() {
        super(CommandBarToolsEnum.cbViewToolBars, 1000253L, 1000255L);
    }

    protected void execute() {
    }
}
