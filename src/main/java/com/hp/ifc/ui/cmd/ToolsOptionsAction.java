package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.CommandBarToolsEnum;
import com.hp.ifc.ui.options.AppUserOptionsDialog;

 /**
 * Action called to display the user options dialog.
 */
public class ToolsOptionsAction extends AbstractAction {
	
	public ToolsOptionsAction() {
		super(CommandBarToolsEnum.cbToolsOptions, 1000322L, 
			1000324L);
		// Enabled state is fixed at construction from the role's options permission and does not
		// follow later changes.
		setEnabled(AppUIManager.getSession().getRoleInfo().changeOptionsAllowed());
	}
	/**
	 * Display the options dialog.
	 */
	
	public void execute() {
		AppUserOptionsDialog dialog = new AppUserOptionsDialog(getShell());
		dialog.open();
	}
}
