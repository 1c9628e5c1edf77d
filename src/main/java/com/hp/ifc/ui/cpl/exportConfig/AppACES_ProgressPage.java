/*
 * Base wizard page that shows the progress of a job run by a worker thread: two levels of totals
 * and completed counts, a progress bar, a status line, and running error and warning totals.
 * Subclasses supply the label ids and the startProgress action, and the start button disables
 * itself before calling startProgress. The worker reports back through the monitor methods, which
 * switch to the display thread with syncExec, so the counters and fields are only changed there.
 * An error or warning may pause the worker and open the run-time dialog over the log file.
 * finished passes the exit code to the shared mediator and unlocks Next.
 */
package com.hp.ifc.ui.cpl.exportConfig;

import com.hp.ifc.ev.AppEvent;
import com.hp.ifc.ev.IAppEventHandler;
import com.hp.ifc.rep.exportConfig.AppAcesWorkerThread;
import com.hp.ifc.rep.exportConfig.IAppAcesMonitor;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.AppWizard;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppProgressField;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.wf.AppSession;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

abstract class AppACES_ProgressPage extends AppACES_WizardPage implements IAppAcesMonitor, IAppEventHandler {

	public static final String 		PROGRESS_PAGENAME = "progress";
	
	protected AppEditField			topLevelTotal;
	protected AppEditField			topLevelCompleted;
	protected AppEditField			topLevelInfo;
	protected AppEditField			subLevelTotal;
	protected AppEditField			subLevelCompleted;
	protected AppEditField			subLevelInfo;
	protected AppEditField			statusInfo;
	protected AppProgressField		progressBar;
	protected AppEditField			totalErrorsField;
	protected AppEditField			totalWarningsField;
	
	protected Button				startButton;
	protected Button				logTailButton;
	
	/**
	 * Running counts available to subclasses; clear and its helpers reset them to zero along with
	 * their fields.
	 */
	protected int					topLevelCounter = 0;
	protected int					subLevelCounter = 0;
	protected int					progressBarCounter = 0;
	
	/**
	 * Incremented only inside display-thread runnables, so the shown totals and these values stay
	 * in step; getErrorCounter and getWarningCounter read them back.
	 */
	protected int					warningCounter = 0;
	protected int					errorCounter = 0;

	/**
	 * Non-null only while the dialog is open; showRunTimeDialog checks it to refresh the open
	 * dialog instead of opening a second one.
	 */
	private AppACESRunTimeDialog	runTimeDialog = null;
	/**
	 * Set to null in handleAsyncFinished; every use here checks for null and isAlive before
	 * pausing, resuming or cancelling.
	 */
	protected AppAcesWorkerThread	workerThread = null;
	
	/**
	 * Set by handleEvent for any event it receives; nothing in this class clears it.
	 */
	protected boolean				cancelled = false;

	
	//========================================================================
	// constructor
	//========================================================================
	
	/**
	 * @param aMediator
	 */
	protected AppACES_ProgressPage(AppACES_PageMediator aMediator) {
		
		super(PROGRESS_PAGENAME, aMediator);
	}

	/**
	 * Builds the fields from top to bottom as a chain of FormData attachments. Paired fields split
	 * the width at 50% with a 4-pixel margin on each side, leaving 8 pixels between them. Each row
	 * sits 8 pixels below the control above it.
	 */
	protected void createPageControls(Composite parent) {
		
		AppSession session  = AppUIManager.getSession();
		
		topLevelTotal = new AppEditField(session, parent, 0);
		topLevelTotal.setLabelText(getTopLevelHeaderText());
		topLevelTotal.setReadonly(true);
		
		topLevelCompleted = new AppEditField(session, parent, 0);
		topLevelCompleted.setLabelText(getTopLevelCompletedText());
		topLevelCompleted.setReadonly(true);
		
		topLevelInfo = new AppEditField(session, parent, 0);
		topLevelInfo.setLabelText(getTopLevelInfoText());
		topLevelInfo.setReadonly(true);
		
		subLevelTotal = new AppEditField(session, parent, 0);
		subLevelTotal.setLabelText(getSubLevelHeaderText());
		subLevelTotal.setReadonly(true);
		
		subLevelCompleted = new AppEditField(session, parent, 0);
		subLevelCompleted.setLabelText(getSubLevelCompletedText());
		subLevelCompleted.setReadonly(true);
		
		subLevelInfo = new AppEditField(session, parent, 0);
		subLevelInfo.setLabelText(getSubLevelInfoText());
		subLevelInfo.setReadonly(true);
		
		progressBar = new AppProgressField(session, parent, SWT.HORIZONTAL);
		progressBar.setLabelText(getProgressLabel());
		
		statusInfo = new AppEditField(session, parent, 0);
		statusInfo.setLabelText(getStatusInfoText());
		statusInfo.setReadonly(true);
		
		totalErrorsField = new AppEditField(session, parent, 0);
		totalErrorsField.setLabelText(281478301876337L);
		totalErrorsField.setReadonly(true);
		
		totalWarningsField = new AppEditField(session, parent, 0);
		totalWarningsField.setLabelText(281478301876339L);
		totalWarningsField.setReadonly(true);
		
		startButton = new Button(parent, SWT.PUSH);
		startButton.setText(AppWizard.getLabel(getStartButtonLabel()));
		
		// Start is disabled and the tail button enabled before startProgress runs, so a second
		// click cannot start the job again while it runs.
		startButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				setStartAndTailButton(false);
				startProgress();
			}
		});
		
		logTailButton = new Button(parent, SWT.PUSH);
		logTailButton.setText(AppUIManager.getLabelProvider().getLabelText(281478301876341L));
		
		logTailButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				showTailOfLogFile();
			}
		});
		
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(50, -4);
		topLevelTotal.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(50, 4);
		fd.right = new FormAttachment(100, 0);
		topLevelCompleted.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(topLevelTotal, 8);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		topLevelInfo.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(topLevelInfo, 8);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(50, -4);
		subLevelTotal.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(topLevelInfo, 8);
		fd.left = new FormAttachment(50, 4);
		fd.right = new FormAttachment(100, 0);
		subLevelCompleted.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(subLevelTotal, 8);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		subLevelInfo.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(subLevelInfo, 8);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		statusInfo.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(statusInfo, 8);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		progressBar.setLayoutData(fd);
				
		fd = new FormData();
		fd.top = new FormAttachment(progressBar, 8);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(50, -4);
		totalErrorsField.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(progressBar, 8);
		fd.left = new FormAttachment(50, 4);
		fd.right = new FormAttachment(100, 0);
		totalWarningsField.setLayoutData(fd);
		
		// Both buttons get the width of the wider one, so they line up at equal size.
		int width = SWTUtils.getMaximumWidth(new Control[] { startButton, logTailButton });
		
		fd = new FormData();
		fd.top = new FormAttachment(totalErrorsField, 8);
		fd.left = new FormAttachment(0, 0);
		fd.width = width;
		startButton.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(totalErrorsField, 8);
		fd.left = new FormAttachment(startButton, 8);
		fd.width = width;
		logTailButton.setLayoutData(fd);
	}
	
	protected abstract long getTopLevelHeaderText();
	protected abstract long getTopLevelCompletedText();
	protected abstract long getTopLevelInfoText();
	
	protected abstract long getSubLevelHeaderText();
	protected abstract long getSubLevelCompletedText();
	protected abstract long getSubLevelInfoText();
	
	protected abstract long getProgressLabel();
	
	protected abstract long getStartButtonLabel();
	
	protected abstract long getStatusInfoText();
	
	protected abstract void startProgress();

	/**
	 * Runs each time the page is initialized: Back is allowed, Next is blocked until finished,
	 * start is enabled and log tail disabled, and then all fields and counters are zeroed.
	 */
	public void initialize() {
		
		super.initialize();
		
		setBackAndNext(true, false);
		setStartAndTailButton(true);
		
		clear();
	}
	
	/**
	 * back=false freezes the page so the user cannot leave it backwards; next becomes the
	 * page-complete flag as it is.
	 */
	protected void setBackAndNext(boolean back, boolean next) {

		super.setPageFrozen(back == false);
		super.setPageComplete(next);
	}
	
	public void setStatusText(long label) {
	
		setStatusText(label, new String[0]);
	}
	
	public void setStatusText(long label, String arg) {
	
		setStatusText(label, new String[] { arg });
	}
	
	/**
	 * syncExec resolves the label with its arguments and updates the field on the display thread,
	 * and it blocks the caller until that is done, so the worker thread can report status through
	 * this method.
	 */
	public void setStatusText(final long label, final String[] args) {
		
		getControl().getDisplay().syncExec(new Runnable() {
			public void run() {
				statusInfo.setValue(AppUIManager.getLabelText(label, args));
			}
		});
	}
	
	public void setStatusText(String text) {
		
		final String info = text;
		
		getControl().getDisplay().syncExec(new Runnable() {
			public void run() {
				statusInfo.setValue(info);
			}
		});
	}
	
	/**
	 * Resets the top level, sub level, progress and error and warning totals in one display-thread
	 * pass. The helpers it calls do no thread switch of their own, so any other caller must
	 * already be on the display thread.
	 */
	public void clear() {
		
		getControl().getDisplay().syncExec(new Runnable() {
			public void run() {
				topLevelCounter = 0;
				topLevelTotal.setValue("0");
				topLevelCompleted.setValue("0");
				topLevelInfo.setValue("");
				
				clearSubLevelAndProgress();
				clearErrorsAndWarnings();
			}
		});
	}
	
	protected void clearSubLevelAndProgress() {
		
		subLevelCounter = 0;
		subLevelTotal.setValue("0");
		subLevelCompleted.setValue("0");
		subLevelInfo.setValue("");
		
		clearProgress();
	}
	
	/**
	 * Also empties the status line, so every sub-level reset wipes the current status as well.
	 */
	protected void clearProgress() {
		
		progressBarCounter = 0;
		progressBar.setValue(0);
		statusInfo.setValue("");
	}
	
	protected void clearErrorsAndWarnings() {
		
		errorCounter = 0;
		warningCounter = 0;
		totalErrorsField.setValue("0");
		totalWarningsField.setValue("0");
	}
	
	/**
	 * After the increment, the mediator is asked whether condition 1, used for errors, should
	 * pause the job. For example, the third error first shows 3 and may then pause the worker and
	 * open the log dialog.
	 */
	public void incrementErrorCounter() {
		
		getControl().getDisplay().syncExec(new Runnable() {
			public void run() {
				totalErrorsField.setValue(new Integer(++errorCounter));
				checkPauseCondition(1);
			}
		});
	}
	
	/**
	 * Same as the error path, but it uses condition 2 for warnings.
	 */
	public void incrementWarningCounter() {
		
		getControl().getDisplay().syncExec(new Runnable() {
			public void run() {
				totalWarningsField.setValue(new Integer(++warningCounter));
				checkPauseCondition(2);
			}
		});
	}
	
	public int getErrorCounter() {
		return(errorCounter);
	}
	
	public int getWarningCounter() {
		return(warningCounter);
	}
	
	
	/**
	 * Runs on the display thread. It drops the worker reference, disables both buttons so nothing
	 * can restart, freezes Back, completes the page and shows the mediator's exit message. The
	 * nested setStatusText runs inline, because SWT runs syncExec directly when already on the
	 * display thread.
	 */
	private void handleAsyncFinished() {

		getControl().getDisplay().syncExec(
			new Runnable() {
				public void run() {
					
					workerThread = null;
					logTailButton.setEnabled(false);
					
					startButton.setEnabled(false);
					setBackAndNext(false, true);
					
					String msg = aMediator.getExitMessage();
					setStatusText(msg);
				}
			}
		);
	}
	
	/* Event handling implementaion of IAppEventHandler */
	public void handleEvent(AppEvent ev) {
		
		cancelled = true;
	}

	/* Implementation of IAppAcesMonitor */
	public void finished(int exitCode) {
		
		// The exit code is stored before handleAsyncFinished reads the mediator's exit message.
		aMediator.setExitCode(exitCode);
		handleAsyncFinished();
	}

	/**
	 * Returns true only when a live worker exists, and in that case the run-time dialog takes over
	 * the cancel decision; without a log file the worker is cancelled directly.
	 */
	public synchronized boolean cancelDispatchedToWorker() {
				
		if (workerThread != null && workerThread.isAlive()) {
			if (aMediator.getLogFile() == null) {
				workerThread.cancel(this);
			} else {
				showRunTimeDialog();
			}
			return true;
		} else {
			return false;
		}
	}
	
	private void showTailOfLogFile() {
		
		showRunTimeDialog();	
	}
	
	/**
	 * The worker is paused before the dialog opens, so it stays stopped while the user reads the
	 * log. showRunTimeDialog resumes it afterwards, even when there is no log file and no dialog
	 * appears.
	 */
	private void checkPauseCondition(int pauseConditon) {
		
		if (aMediator.shouldPause(pauseConditon)) {
			if (workerThread != null && workerThread.isAlive()) {
				workerThread.doPause();
			}
			showRunTimeDialog();	
		}
	}
	
	/**
	 * Only one dialog exists at a time: a call while it is open refreshes it instead. When the
	 * dialog closes, a live worker is cancelled if the result is 0 and resumed in every case.
	 * Resuming matters because checkPauseCondition may have paused it. The method is synchronized
	 * together with cancelDispatchedToWorker.
	 */
	private synchronized void showRunTimeDialog() {
		
		if (runTimeDialog == null) {
			
			File logFile = aMediator.getLogFile();
			if (logFile == null) {
				if (workerThread != null && workerThread.isAlive()) {
					workerThread.doResume();
				}
				return;
			}
			
			runTimeDialog = new AppACESRunTimeDialog(this, logFile.getAbsolutePath());
			int result = runTimeDialog.open();
			
			if (workerThread != null && workerThread.isAlive()) {
				
				if (result == 0) {
					workerThread.cancel(this);
				} 
				// resume a worker that may have been paused
				workerThread.doResume();
			}
			runTimeDialog = null;
		} else {
			runTimeDialog.refresh();
		}
	}
	
	/**
	 * Start and log tail are always set opposite to each other, so the tail button is usable only
	 * while start is disabled.
	 */
	protected void setStartAndTailButton(boolean b) {
				
		startButton.setEnabled(b);
		logTailButton.setEnabled(!b);
	}
}
