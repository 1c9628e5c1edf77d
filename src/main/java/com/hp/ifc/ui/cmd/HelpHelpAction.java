/*
 * Shows context help on F1, either for a data form or for the data viewer behind an entity
 * provider. The provider constructor chains to the form constructor with a null form, so both
 * share the same command, labels and F1 binding, and execute then takes the provider branch.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppHelpManager;
import com.hp.ifc.ui.CommandBarToolsEnum;
import com.hp.ifc.ui.IAppDataViewer;
import com.hp.ifc.ui.IAppEntityInfoProvider;
import com.hp.ifc.ui.IAppEntitySetControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * The Help Action is used to show Help within the Application.
 */
public class HelpHelpAction extends AbstractFormAction {
	
	/**
	 * Create a new Action.
	 * @param form the form this action applies to.
	 */
	public HelpHelpAction(AppDataForm form) {
		super(CommandBarToolsEnum.cbHelpHelp, form, 1000262L,
			1000264L, "help_contents");
		setAccelerator(SWT.F1);
		setActionDefinitionId("com.hp.sd.eclipse.help.help");
	}
	
	public HelpHelpAction(IAppEntityInfoProvider entityInfoProvider) {
		// The cast picks the form constructor; the form stays null, which routes execute to the
		// provider branch.
		this((AppDataForm) null);
		this.entityInfoProvider = entityInfoProvider;
	}
	
	/* (non-Javadoc)
	 * @see com.hp.ifc.ui.AbstractAction#execute()
	 */
	protected void execute() {
		// Display.getCurrent is null off the UI thread, so nothing is shown there.
		if (Display.getCurrent() != null) {
			if (form != null) {
				AppHelpManager.processHelpKey(SWT.F1);
				AppHelpManager.showHelp(form);
			} else if ((entityInfoProvider != null)&& (entityInfoProvider.getEntitySetControl() != null)) {
				AppHelpManager.processHelpKey(SWT.F1);
				IAppEntitySetControl entitySetControl = entityInfoProvider.getEntitySetControl();
				// The set control must also be an IAppDataViewer for this cast to succeed.
				final IAppDataViewer dataViewer = (IAppDataViewer)entitySetControl;
				AppHelpManager.showHelp(dataViewer);
			}
		}
	}
	
	private IAppEntityInfoProvider entityInfoProvider;
}
