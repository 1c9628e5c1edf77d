package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

/**
 * Action used to open the search form.
 */
public class FileOpenSearchAction extends AbstractAction {
	
	/**
	 * Create new action.
	 * @see com.hp.ifc.ui.CommandBarToolsEnum.java
	 */
	public FileOpenSearchAction() {
		// The same number is passed twice, so both label slots share one text.
		super(CommandBarToolsEnum.cbFileOpenSearch, 281478883246084L,
			281478883246084L, "open");
		// Shares the file-open command id, so the open key binding also reaches this action.
		setActionDefinitionId("com.hp.sd.eclipse.file.open");
	}
	

}
