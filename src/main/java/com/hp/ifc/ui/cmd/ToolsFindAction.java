/*
 * Starts a quick find on the form's focused field when that field is a chooser field.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.CommandBarToolsEnum;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.fld.AppChooserField;

public class ToolsFindAction extends AbstractFormAction {
	public ToolsFindAction(AppDataForm form) {
		super(CommandBarToolsEnum.cbToolsQuickFind, form, 1000670L, 1000672L, null);
		setActionDefinitionId("com.hp.sd.eclipse.tools.find");
	}
	protected void execute() throws Throwable {
		// Any other focused field, or none, leaves the command doing nothing.
		IAppDataField chooser = form.getFocusedDataField();
		if (chooser instanceof AppChooserField) {
			((AppChooserField)chooser).find();
		}
	}
}
