/*
 * Registers the page delete command with its tool enum, ids and icon name.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

public class PageRemoveAction extends AbstractAction {

	public PageRemoveAction() {
		super(CommandBarToolsEnum.cbPageRemove, 0xA683000CL, 0xA683000CL, "page_delete");
	}

}
