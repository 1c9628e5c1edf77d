package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

/**
 * Action to save the current search criteria.
 */
public class FileSaveSearchAction extends AbstractAction {

	/**
	 * Create New Action.
	 * @see com.hp.ifc.ui.CommandBarToolsEnum.java
	 */
	public FileSaveSearchAction() {
		// The same number is passed twice and it shares the save command id with FileSaveAction.
		super(CommandBarToolsEnum.cbFileSaveSearch, 281478883246086L,
			281478883246086L, "save");
		setActionDefinitionId("com.hp.sd.eclipse.file.save");
	}

}
