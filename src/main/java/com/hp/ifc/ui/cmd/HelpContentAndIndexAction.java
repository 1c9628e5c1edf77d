package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.AppHelpManager;
import com.hp.ifc.ui.CommandBarToolsEnum;

/**
 * The Content and Index Action is used to show Help Contents and the Index within the Application.
 */
public class HelpContentAndIndexAction extends AbstractAction {
	/**
	 * Create new Action.
	 * @see com.hp.ifc.ui.CommandBarToolsEnum.java
	 */
	public HelpContentAndIndexAction() {
		super(CommandBarToolsEnum.cbHelpContentsAndIndex, 1000265L,
			1000267L, "contents_view");
	}
	
	/* (non-Javadoc)
	 * @see com.hp.ifc.ui.AbstractAction#execute()
	 */
	protected void execute() {
		// Opens global help, not tied to any form.
		AppHelpManager.displayHelp();
	}
}
