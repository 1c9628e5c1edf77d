package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.AppCommandBar;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.CommandBarToolsEnum;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Base for toolbar and menu actions: sets id, label, tooltip and icon from the command code and
 * runs the work under a wait cursor.
 */
public abstract class AbstractAction extends Action {

	/** The command code associated with this action */
	protected final CommandBarToolsEnum commandId;
	/** back pointer to the command bar, can be null */
	protected AppCommandBar commandBar;

	/**
	 * @return Returns the commandBar.
	 */
	public AppCommandBar getCommandBar() {
		return commandBar;
	}
	
	/**
	 * @param commandBar The commandBar to set.
	 */
	public void setCommandBar(AppCommandBar commandBar) {
		this.commandBar = commandBar;
	}
	
	protected AbstractAction(CommandBarToolsEnum commandId, long labelId, String iconName) {
		// The label id is also used as the tooltip id.
		this(commandId, labelId, labelId, iconName);
	}
	
	protected AbstractAction(CommandBarToolsEnum commandId, long labelId, long tooltipId) {
		this(commandId, labelId, tooltipId, null);
	}
	
	protected AbstractAction(CommandBarToolsEnum commandId, long labelId, long tooltipId, String iconName) {
		this.commandId = commandId;
		this.setId(commandId.toString());
		this.setText(AppUIManager.getLabelProvider().getLabelText(labelId));
		this.setToolTipText(AppUIManager.getLabelProvider().getLabelText(tooltipId));
		if (iconName != null) {
			// Icons are looked up under "/commands/".
			this.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor("/commands/"+iconName));
		}
	}

	/**
	 * @return Returns the commandId.
	 */
	public CommandBarToolsEnum getCommandId() {
		return commandId;
	}
	
	/**
	 * Retrieve the associated shell to use for cursor-handling.
	 * @return the cmd bar's shell, or the current active shell
	 */
	public Shell getShell() {
		if (this.getCommandBar() != null) {
			return this.getCommandBar().getShell();
		}
		// Without a command bar the active shell is used, so run must be called on the UI thread.
		return Display.getCurrent().getActiveShell();
	}

	/**
	 * Runs this action under a wait cursor, using the command bar's
	 * executor for this command if one is registered.
	 * <p>
	 * Subclasses override the execute method to perform the actual action.
	 *
	 */
	public final void run() {
		// The shell is fetched once so the same shell's wait cursor is opened and closed.
		Shell shell = this.getShell();
		try {
			AppCursor.openWaitCursor(shell);

			if (this.getCommandBar() != null) {
				// An executor registered on the command bar for this command replaces execute.
				Runnable executor = this.getCommandBar().getActionExecutor(commandId);
				if (executor != null) {
					executor.run();
				} else {
					execute();
				}
			} else {
				execute();
			}
		} catch (Throwable t) {
			AppMessageBox.showError(t);
		} finally {
			AppCursor.closeWaitCursor(shell);
		}
	}

	protected void execute() throws Throwable {
		AppMessageBox.showInformation(getClass().getName(), "Not implemented yet");
	}
	
	/**
	 * A shared disabled placeholder action labelled "Empty".
	 */
	public static class EmptyAction extends Action {
		private EmptyAction(){
			super("Empty");
			this.setEnabled(false);
		}
		public static EmptyAction getInstance(){
			return instance;
		}
		private static EmptyAction instance = new EmptyAction();
	}
}
