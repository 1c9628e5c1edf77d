package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

/**
 * The PageAdd Action is used to add pages within the Application.
 */
public class PageAddAction extends AbstractAction {
	/**
	 * Create a new Action.
	 * @see com.hp.ifc.ui.CommandBarToolsEnum.java
	 */
	public PageAddAction() {
		// The same number is passed twice, so both label slots share one text.
		super(CommandBarToolsEnum.cbPageAdd, 2793603083L,
			2793603083L, "page_add");
	}
}
