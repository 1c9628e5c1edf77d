package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.CommandBarToolsEnum;

/**
 * The InsertAttachment Action is used to add an attachment within the Application.
 */
public class InsertAttachmentAction extends AbstractFormAction {
	
	/**
	 * Create a new Action.
	 * @param form the form this action applies to.
	 * @see com.hp.ifc.ui.CommandBarToolsEnum.java
	 */
	public InsertAttachmentAction(AppDataForm form) {
		// Uses the constructor with one label number and an image name.
		super(CommandBarToolsEnum.cbInsertAttachment, form, 2406875138L,
			"attachment");
	}
}
