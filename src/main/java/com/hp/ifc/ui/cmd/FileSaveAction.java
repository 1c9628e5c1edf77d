package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

/**
 * The Save Action is used to save items within the Application.
 */
public class FileSaveAction extends AbstractAction {
	/**
	 * Create new FileSave Action.
	 * @see com.hp.ifc.ui.CommandBarToolsEnum.java
	 */
	public FileSaveAction() {
		// Bound to the shared save command id, which FileSaveSearchAction also uses.
		super(CommandBarToolsEnum.cbFileSave, 1000166L,
			1000168L, "save");
		setActionDefinitionId("com.hp.sd.eclipse.file.save");
	}
}
