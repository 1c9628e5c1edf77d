/*
 * Registers the move-page-right toolbar command with its ids, icon name and tool enum.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

public class PageMoveRightAction extends AbstractAction {
	public PageMoveRightAction() {
		super(CommandBarToolsEnum.cbPageMoveRight, 0xA6830010L, 0xA6830010L, "page_move_right");
	}
}
