package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

import org.eclipse.swt.program.Program;

/**
 * The HelpEcaseSupport Action is used to show support information within the Application.
 */
public class HelpEcaseSupportAction extends AbstractAction {
	/** Support URL */
	private static final String ECASE_URL = "http://support.vendor.example/support.jsp?fromPROD=sdsk_4_5";
	
	/**
	 * Create new HelpEcaseSupport Action.
	 * @see com.hp.ifc.ui.CommandBarToolsEnum.java
	 */
	public HelpEcaseSupportAction() {
		super(CommandBarToolsEnum.cbHelpEcareSupport, 281485115130896L,
			281485115130900L);
	}
	
	/* (non-Javadoc)
	 * @see com.hp.ifc.ui.cmd.AbstractAction#execute()
	 */
	public void execute() {
		// Program.launch hands the URL to the system's default browser; a failure to launch is not
		// checked.
		Program.launch(ECASE_URL);		
	}
}
