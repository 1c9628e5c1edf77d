package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

/**
 * The Properties Action is used to show properties for items within the Application.
 */
public class FilePropertiesAction extends AbstractAction {
	/**
	 * Create new FileProperties Action.
	 * @see com.hp.ifc.ui.CommandBarToolsEnum.java
	 */
	public FilePropertiesAction() {
		// The same number is passed twice, so both label slots share one text.
		super(CommandBarToolsEnum.cbFileProperties, 2793603080L,
			2793603080L, "form_properties");
	}
}
