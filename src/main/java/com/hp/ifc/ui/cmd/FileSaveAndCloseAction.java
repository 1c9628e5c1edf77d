package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

/**
 * The FileSaveAndClose Action is used to save and close items within the Application.
 */
public class FileSaveAndCloseAction extends AbstractAction {
	/**
	 * Create a new Action.
	 * @see com.hp.ifc.ui.CommandBarToolsEnum.java
	 */
	public FileSaveAndCloseAction() {
		// Reuses the "save" image but has its own command id.
		super(CommandBarToolsEnum.cbFileSaveAndClose, 1000679L,
			1000681L, "save");
		setActionDefinitionId("com.hp.sd.eclipse.file.saveAndClose");
	}
}
