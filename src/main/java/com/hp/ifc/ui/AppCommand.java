/*
 * Base JFace Action for application commands whose ID and displayed text are one string, either
 * given or taken from the runtime class name.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.actions.IAppCommand;

import org.eclipse.jface.action.Action;

public abstract class AppCommand extends Action implements IAppCommand {

	private final String toolId;

	public AppCommand() {
		// For a.b.Outer$Inner this yields Outer$Inner.
		String className = getClass().getName();
		int index = className.lastIndexOf('.');
		if (index != -1)
			className = className.substring(index + 1);
		toolId = className;
	}

	public AppCommand(String toolId) {
		this.toolId = toolId;
	}

	public String getID() {
		return toolId;
	}

	public String getText() {
		return toolId;
	}

	/**
	 * Executes the action. Does nothing by default.
	 */
	public void execute(IAppActionInfo actionInfo) {
	}
}
