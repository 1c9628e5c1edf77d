package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.AppHelpAbout;
import com.hp.ifc.ui.CommandBarToolsEnum;

/**
 * The HelpAbout Action is used to show information about the Application.
 */
public class HelpAboutAction extends AbstractAction {
	/**
	 * Create a new Action.
	 * @see com.hp.ifc.ui.CommandBarToolsEnum.java
	 */
	public HelpAboutAction() {
		// Uses the constructor without an image name.
		super(CommandBarToolsEnum.cbHelpAbout, 1000217L,
			1000219L);
	}
	
	/* (non-Javadoc)
	 * @see com.hp.ifc.ui.AbstractAction#execute()
	 */
	protected void execute() {
			// Opens the dialog on the action's shell; the return value is not used.
			AppHelpAbout aboutDlg = new AppHelpAbout(getShell());
			aboutDlg.open();
	}
}
