/*
 * Binds a command-bar action to an AppDataForm that subclasses can reach through getDataForm.
 * Every constructor chains to the five-argument one. When no tooltip id is given, the label id
 * doubles as the tooltip. When no icon name is given, the action has no image.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.CommandBarToolsEnum;

/**
 * Command sub-class to use with DataForm toolbar 
 *
 */
public abstract class AbstractFormAction extends AbstractAction {
	protected AppDataForm form;

	public AbstractFormAction(CommandBarToolsEnum id, AppDataForm form, long label) {
		this(id, form, label, label, null);
	}
	
	public AbstractFormAction(CommandBarToolsEnum id, AppDataForm form, long label, long tooltip) {
		this(id, form, label, tooltip, null);
	}
	
	public AbstractFormAction(CommandBarToolsEnum id, AppDataForm form, long label, String iconName) {
		this(id, form, label, label, iconName);
	}

	/**
	 * The label and tooltip ids are resolved by the superclass through the label provider.
	 */
	public AbstractFormAction(CommandBarToolsEnum id, AppDataForm form, long label, long tooltip, String iconName) {
		super(id, label, tooltip, iconName);
		this.form = form;
	}

	/**
	 * @return Returns the form.
	 */
	public AppDataForm getDataForm() {
		return form;
	}
}
