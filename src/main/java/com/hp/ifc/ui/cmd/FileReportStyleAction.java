package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.CommandBarToolsEnum;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

/**
 * The ReportStyle Action is used to get a styled report within the Application.
 */
public class FileReportStyleAction extends AbstractFormAction implements IMenuListener {
	/**
	 * Create a new Action.
	 * @param form the form this action applies to.
	 * @see com.hp.ifc.ui.CommandBarToolsEnum.java
	 */
	public FileReportStyleAction(AppDataForm form) {
		// A null image name; the menu is built by the ReportStyleAction that is held here.
		super(CommandBarToolsEnum.cbFileReportStyle, form,
				281479312244737L, 281479312244738L, null);
		action = new ReportStyleAction(form);
	}

	public void attach(IMenuManager menu) {
		// Passes this as the listener, so menuAboutToShow forwards each menu opening to the inner
		// action.
		action.attach(menu,this);
	}

	public void menuAboutToShow(IMenuManager menuMgr) {
		action.menuAboutToShow(menuMgr);
	}

	/**
	 * Get the report style action.
	 * @return the ReportStyleAction used by this action
	 */
	public ReportStyleAction getAction() {
		return action;
	}

	/** The action that builds the report style menu. */
	private ReportStyleAction action = null;
}
