package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

/**
 * The PageMoveLeft Action is used to move pages to the left within the Application.
 */
public class PageMoveLeftAction extends AbstractAction {
	/**
	 * Create a new Action.
	 * @see com.hp.ifc.ui.CommandBarToolsEnum.java
	 */
	public PageMoveLeftAction() {
		// The same number is passed twice; has no execute override here.
		super(CommandBarToolsEnum.cbPageMoveLeft, 2793603087L,
			2793603087L, "page_move_left");
	}
}
