package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppHelpManager;
import com.hp.ifc.ui.CommandBarToolsEnum;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

/**
 * The WhatsThis Action is used to show Help about the active field of a form within the Application.
 */
public class HelpWhatsThisAction extends AbstractFormAction {
	
	/**
	 * Create new WhatsThis Action.
	 * @param form the form this action applies to.
	 */
	public HelpWhatsThisAction(AppDataForm form) {
		super(CommandBarToolsEnum.cbHelpWhatsThis, form, 1000268L,
				1000270L);
		// Shift+F1 asks for help on the focused field, unlike plain F1.
		setAccelerator(SWT.SHIFT | SWT.F1);
	}
	
	/* (non-Javadoc)
	 * @see com.hp.ifc.ui.AbstractFormAction#execute()
	 */
	protected void execute() throws Throwable {
		Object item = form.getActiveDataField();
		// Only a Control field gets help; any other active field or null does nothing.
		if (item instanceof Control) {
			AppHelpManager.processHelpKey(SWT.SHIFT | SWT.F1);
			AppHelpManager.showHelp((Control)item);
		}
	}
}
