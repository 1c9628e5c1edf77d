/*
 * Registers the page rename command, passing no icon name to the base action.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

public class PageRenameAction extends AbstractAction {

	public PageRenameAction() {
		super(CommandBarToolsEnum.cbPageRename, 0xA683000DL, 0xA683000DL);
	}

}
