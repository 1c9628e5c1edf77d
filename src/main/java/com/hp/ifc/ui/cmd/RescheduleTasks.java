/*
 * Shows a dialog naming the last connected server and, if the user confirms, asks that server to
 * reschedule its queued tasks. execute opens the dialog and registers a closing listener;
 * dialogclose runs the server call under a busy cursor and reports the result. The call goes
 * through an AppORB dispatch proxy, naming the server class and the method by string. Any error
 * while opening the dialog or calling the server is shown in an error box rather than thrown.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.bus.ps.IAppSrvDispatch;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.sys.AppORB;
import com.hp.ifc.ui.AppActionsCommand;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.widgets.layout.RowLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks the server to reschedule its queued tasks after the user confirms a dialog.
 */
public class RescheduleTasks extends AppActionsCommand {

	public static final String REVISION = "$Revision: 1 $";
	
	public void execute(IAppActionInfo actionInfo) {
		try {
			final RescheduleTasksDialog dw = new RescheduleTasksDialog(getShell(actionInfo));
			dw.addOnClosing(new Listener() {
			@Override	
			public void handleEvent(Event event) {
				dialogclose(event);
			}});
			dw.show();
		} catch (Throwable t) {
			AppMessageBox.showError(t);
		}
	}
	
	/**
	 * The closing event carries the dialog in its data field; other payloads are ignored.
	 */
	private void dialogclose(Event event) {
		if (event.data instanceof AppDialog) {
			final AppDialog dw = (AppDialog) event.data;
			// Return code 0 is taken as confirmation; any other code closes without contacting the
			// server.
			if (dw.getReturnCode() == 0) {
				BusyIndicator.showWhile(Display.getCurrent(),
				new Runnable() {
					public void run() {
						try {
							IAppSrvDispatch dispatcher = (IAppSrvDispatch) AppORB
								.proxyOf(IAppSrvDispatch.class);
							// The reply is cast to Integer, so the server must return an Integer
							// or null; a different type raises a ClassCastException, which the
							// catch shows as an error.
							Integer count = (Integer) dispatcher.invoke(
								"com.hp.ifc.util.taskman.AppScheduledTasksQueue",  //$NON-NLS-1$
								"rescheduleTasks", new Object[0]); //$NON-NLS-1$
							// A non-null count is shown with the server name as message arguments;
							// null selects a separate message with no arguments.
							if (count != null) {
								AppMessageBox.showInformation(
									dw.getText(),
									281479899906195L, new String[] {"" + count.intValue(), //$NON-NLS-1$
									AppUIManager.getSession().getApplAccount().getLastConnectedToServer() });
							} else {
								AppMessageBox.showInformation(
								dw.getText(), 281479899906198L, new String[0]);
							}
						} catch (Throwable t) {
							AppMessageBox.showError(t);
						}
					}
				 });
			}
		}
	}
	
	private static class RescheduleTasksDialog extends AppDialog {
		
		public RescheduleTasksDialog(Shell shell) {
			super(shell);
			setText(281479899906192L);
			setIcon("ServiceHours"); //$NON-NLS-1$
			setHelpAvailable(false);
			setResizable();
			setHelpContextID(59);
		}
		
		/**
		 * Lays out a wrapping explanation label above a read-only field showing the last connected
		 * server.
		 */
		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite)super.createDialogArea(parent);
			RowLayout layout = new RowLayout();
			layout.marginWidth = 10;
			layout.marginHeight = 10;
			layout.spacing = 5;
			composite.setLayout(layout);			
			Label st = new Label(composite, SWT.WRAP);
			st.setText(AppUIManager.getLabelText(281479899906186L));
			AppEditField toURL = new AppEditField(AppUIManager.getSession(), composite, SWT.NONE);
			toURL.setLabelText(281479899906189L);
			toURL.setReadonly(true);
			toURL.setValue(AppUIManager.getSession().getApplAccount().getLastConnectedToServer());			
			return composite;
		}
	}	  

}
