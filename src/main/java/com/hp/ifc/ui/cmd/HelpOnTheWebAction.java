package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

import org.eclipse.swt.program.Program;

/**
 * The Help on the Web Action is used to show the product website.
 */
public class HelpOnTheWebAction extends AbstractAction {
	
	/** Home Page URL */
	private static final String OV_URL = "http://www.vendor.example/";
	
	/**
	 * Create Help on the Web Action.
	 * @see com.hp.ifc.ui.CommandBarToolsEnum.java
	 */
	public HelpOnTheWebAction() {
		super(CommandBarToolsEnum.cbHelpOnTheWeb, 2793603077L,
			2793603078L, "web");
	}
	
	/* (non-Javadoc)
	 * @see com.hp.ifc.ui.cmd.AbstractAction#execute()
	 */
	public void execute() {
		// Opens the site in the default browser; the result of launch is not checked.
		Program.launch(OV_URL);
	}
}
