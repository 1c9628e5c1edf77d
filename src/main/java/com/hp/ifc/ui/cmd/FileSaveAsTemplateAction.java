package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.CommandBarToolsEnum;

/**
 * The SaveAsTemplate Action is used to save an item as a template within the Application.
 */
public class FileSaveAsTemplateAction extends AbstractFormAction {
	/**
	 * Create a new FileSaveAsTemplate Action.
	 * @param form the form this action applies to.
	 * @see com.hp.ifc.ui.CommandBarToolsEnum.java
	 */
	public FileSaveAsTemplateAction(AppDataForm form) {
		// A null image name; it is a form action with no execute override here.
		super(CommandBarToolsEnum.cbFileSaveAsTemplate, form, 1000748L,
			1000750L, null);
	}
}
