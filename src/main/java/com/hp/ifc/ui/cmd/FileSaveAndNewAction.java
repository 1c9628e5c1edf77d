package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

/**
 * The FileSaveAndNew Action is used to save and create a new item within the Application.
 */
public class FileSaveAndNewAction extends AbstractAction {
	/**
	 * Create a new Action.
	 * @see com.hp.ifc.ui.CommandBarToolsEnum.java
	 */
	public FileSaveAndNewAction() {
		// Has no command id and no execute override here.
		super(CommandBarToolsEnum.cbFileSaveAndNew, 1000682L,
				1000684L, "saveandnew");
	}
}
