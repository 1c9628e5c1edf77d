package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

/**
 * The Page Setup Action is used to set up pages for printing within the Application.
 */
public class FilePageSetupAction extends AbstractAction {
	/**
	 * Create a new Action.
	 * @see com.hp.ifc.ui.CommandBarToolsEnum.java
	 */
	public FilePageSetupAction() {
		// Has no execute override; running it does only what AbstractAction does by default.
		super(CommandBarToolsEnum.cbFilePageSetup, 1000760L,
			1000762L, "pagesetup");
	}
}
