/*
 * Opens the blocking dialog for the active shell, loading its class by name at run time.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.CommandBarToolsEnum;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ToolsBlockUnblockSelectionAction extends AbstractAction {

	public ToolsBlockUnblockSelectionAction() {
		super(CommandBarToolsEnum.cbToolsBlockUnblockSelection, 281478301679698L,
				281478301679698L);
	}

	protected void execute() throws Throwable {
		Shell shell = Display.getCurrent().getActiveShell();
		// Needs that class on the classpath with a public Shell constructor; otherwise the
		// reflection exception propagates out of execute.
		AppDialog dialog = (AppDialog) Class.forName("com.hp.itsm.blocking.UIBlockingDialog").getConstructor(new Class[] { Shell.class })
				.newInstance(new Object[] { shell });
		dialog.show();
	}

}
