package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.CommandBarToolsEnum;

/**
 * The PrintPreview Action is used to print preview pages within the Application.
 */
public class FilePrintPreviewAction extends AbstractFormAction {
	/**
	 * Create a new Action.
	 * @param form the form this action applies to.
	 * @see com.hp.ifc.ui.CommandBarToolsEnum.java
	 */
	public FilePrintPreviewAction(AppDataForm form) {
		// Previews the bound form, so form must not be null when the action runs.
		super(CommandBarToolsEnum.cbFilePrintPreview, form, 1000319L,
			1000321L, "printpreview");
	}
	/* (non-Javadoc)
	 * @see com.hp.ifc.ui.AbstractFormAction#execute()
	 */
	protected void execute() throws Throwable {
		form.preview();
	}
}
