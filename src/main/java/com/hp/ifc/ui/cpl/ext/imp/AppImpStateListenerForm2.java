/*
 * Shows the progress of an import or reconciliation run in a resizable window, driven by numbered
 * events from the importer. Each event is handed to the UI thread, then routed by its code to a
 * handler. The handlers read the shared AppImpState given through setState, and update the labels,
 * three progress bars, a history list and an error text. setState must be called before the first
 * event, because every handler and getter reads state. In a reconciliation, the sort, delta,
 * instance and relation steps are mapped onto slices of the total bar.
 */
package com.hp.ifc.ui.cpl.ext.imp;

import com.hp.ifc.ext.imp.AppImpState;
import com.hp.ifc.ext.imp.AppImpStateEvent;
import com.hp.ifc.ext.imp.IAppImpStateListener;
import com.hp.ifc.ui.AppProgressBar;
import com.hp.ifc.ui.AppUIManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Top-level import progress window that also acts as the importer's state listener; its widget
 * fields stay null until createContents has run.
 */
public class AppImpStateListenerForm2 extends ApplicationWindow implements IAppImpStateListener {

    private static final String lineSep = System.getProperty("line.separator");
    /**
     * Prepended when old error lines are dropped; clipErrorsText finds it again with startsWith so
     * that it is skipped rather than counted or duplicated.
     */
    private static final String clipHeader =
        lineSep + "\t* * * Messages clipped (see log file) * * *" + lineSep + lineSep;
    /**
     * Lines are counted by "\n" alone, so a "\r\n" separator still counts once.
     */
    private static final String newLineStr = "\n";

    /**
     * Running count of newlines put into the errors text; raised by lineCount for each message and
     * brought back to 1000 each time clipping happens.
     */
    int errorsLines = 0;

	public static final String DEFAULT_DATEFORMAT = "EEE, dd/MM/yyyy HH:mm:ss";

	/**
	 * Used only from handlers that run on the UI thread through syncExec, so this one shared
	 * formatter is not used by two threads at once.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat(DEFAULT_DATEFORMAT);

	/**
	 * Counts startRecoSort calls; the first sort uses total-bar slot 0, the second slot 1, and
	 * delta processing starts where the last sort ended.
	 */
	private int sortNr = 0;

	// cumulative end percentages: sort 1, sort 2, delta, instances, relations
	private final int recoTotalProgress[] = {30,60,80,90,100};

	/**
	 * Shared with the importer; the getters and every event handler read it, so it must be set
	 * before any event arrives.
	 */
	private AppImpState state;
    private Label XMLfilename;
    private Label XMLstartTime;
    private Label XMLtimeLeft;
    private Label subLabel;
    private Label errorPanelRight;
    private Label errorPanelLeft;
    private List history;
    private Text errors;
    private Font subLabelFont;
    private Font xmlNameFont;
    private AppProgressBar totalProgress;
    private AppProgressBar progressBar1;
    private AppProgressBar progressBar2;
    public AppImpStateListenerForm2() {
		// A null parent shell makes this a top-level window.
		super(null);
		// note: this will trigger the createContents etc
		open();
	}
	
	protected Point getInitialSize() {
	    Point startSize = new Point(800, 600);
	    return startSize;
	}

	protected int getShellStyle() {
		// Adds SWT.RESIZE; the FormLayout in createContents stretches the bars and the sash to the
		// new width.
		return super.getShellStyle() | SWT.RESIZE;
	}
	
	protected void configureShell(Shell shell){
		super.configureShell(shell);
		shell.setText("Import Progress");
	    // Uses the 16-pixel image registered under "SD" as the window icon.
	    shell.setImage(AppUIManager.getImageProvider().getImage("SD",16));
	}

	
	public int getErrorState() {
		return state.getNrOfErrors();
	}
	
	public int getLoginError() {
		return state.getLoginError();
	}
	
	public int getWarningState() {
		return state.getNrOfWarnings();
	}
	


    /**
     * syncExec blocks the calling thread until the handler has finished on the UI thread; called
     * from the UI thread itself, it runs at once.
     */
    public void impStateEvent(final AppImpStateEvent e) {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                internelImpStateEvent(e);
            }
        });
    }
    /**
     * Codes with no case here, for example 6, 10, 11 and 13, fall to default and change nothing.
     * Codes 14 and 15 append the latest warning or error on a new line through clipErrorsText.
     */
    private void internelImpStateEvent(AppImpStateEvent e) {
		switch(e.event) {
		case 1:
			startXML();
			break;

		case 2:
			stopXML();
			break;

		case 3:
			startChunk();
			break;
			
		case 4:
			stopChunk();
			break;
			
		case 5:
			startParse();
			break;
			
		case 7:
			stopParse();
			break;		
		
		case 8:
			startInstances();
			break;

		case 9:
			progressInstances();
			break;
			
		case 12:
			progressRelations();
			break;

		case 14:
			errors.setText(clipErrorsText(errors.getText(), lineSep + "warning: "
					+ state.getLastWarning()));
			break;

		case 15:
			errors.setText(clipErrorsText(errors.getText(), lineSep + "ERROR: "
					+ state.getLastError()));
			break;
			
		case 16:
			startRecoSort();
			break;
			
		case 17:
			progressRecoSort();
			break;
			
		case 18:
			stopRecoSort();
			break;
			
		case 19:
			startRecoDelta();
			break;
			
		case 20:
			progressRecoDelta();
			break;

		case 21:
			stopRecoDelta();
			break;

		default:
			break;
		}
    }

    private void startXML() {
        // With several tasks the name gets a prefix, e.g. task 2 of 5 shows "Batch 2/5: a.xml".
        if (state.getTotalNrOfTasks() > 1) {
            XMLfilename.setText("Batch " + state.getTaskNr() + "/" + state.getTotalNrOfTasks()
                    + ": " + parseFilename(state.getXmlName()));
        } else {
            XMLfilename.setText(parseFilename(state.getXmlName()));
        }
        XMLtimeLeft.setText("");
        XMLstartTime.setText(showDate(state.getXmlStartTime()) + ".");
		// An empty reconciliation file name marks a plain import; any other value marks a
		// reconciliation, which has a different history text and first step.
		if (state.getRecoFileName().equals("")) {
			addHistoryLine("Importing " + state.getXmlName() + " started at "
					+ showDate(state.getXmlStartTime()) + ".");
			subLabel.setText("Creating chunks...");
		} else {
			addHistoryLine("Reconciliation " + state.getRecoFileName() + " => "
					+ state.getXmlName() + " started at "
					+ showDate(state.getXmlStartTime()) + ".");
			subLabel.setText("Initializing...");
		}
        totalProgress.reset(true);
    }
    private void stopXML() {
        XMLstartTime.setText("Finished in " + getElapsedTime() + ".");
        addHistoryLine("");
        addHistoryLine("Finished in " + getElapsedTime() + ".");
        addHistoryLine("");
        // Only the master clears the step text; a servant keeps its last message.
        if (state.isMaster()) {
            subLabel.setText("");
        }
        
        XMLtimeLeft.setText("");
    }
    private void startChunk() {
        // A servant has no overall figure, so it hides the total bar and shows the current time as
        // its start.
        if (!state.isMaster()) {
            XMLfilename.setText("Connected and running as servant.");
            totalProgress.setVisible(false);
            XMLstartTime.setText(showDate(new Date().getTime()) + ".");
            XMLtimeLeft.setText("see master for total import progress");
        }
    }

    private void stopChunk() {
        // Closes the history line opened by startParse and later additions, then empties both bars
        // for the next chunk.
        addHistoryLine("Finished in " + formatDuration(state.getChunkEndTime() - state.getChunkStartTime()) + ".");
        resetInstanceProgress(0);
        resetRelationProgress(0);
        subLabel.setText("Searching for chunk...");
    }

    /**
     * On the master the total bar is chunkNr*100/totalXmlChunks with integer division. For chunk 2
     * of 8 it shows 25, and the history range reads "(25-37%)". totalXmlChunks must be nonzero
     * here. The history line stays open so that stopParse can append its time to it.
     */
    private void startParse() {
        subLabel.setText("Parsing chunk " + parseFilename(state.getChunkName()) + "...");
        addHistory("Parsing chunk " + state.getChunkName());
		if (state.isMaster()) {
			totalProgress.setMinimumText("0");
			totalProgress.setMaximumText("" + state.getTotalXmlChunks());
			totalProgress.setValue(state.getChunkNr() * 100
					/ state.getTotalXmlChunks());
			addHistory(" ("
					+ Integer.toString(state.getChunkNr() * 100
							/ state.getTotalXmlChunks())
					+ "-"
					+ Integer.toString((state.getChunkNr() + 1) * 100
							/ state.getTotalXmlChunks()) + "%) ");
		}
		addHistory("...");
    }

    
    private void stopParse() {
        // Parse time is measured from chunk start to parse end.
        subLabel.setText("Parsed chunk " + state.getChunkName()
                + " in "
                + formatDuration(state.getChunkEndParseTime() - state.getChunkStartTime())
                + ". Importing...");
        addHistoryLine(" Finished in "
                + formatDuration(state.getChunkEndParseTime() - state.getChunkStartTime()) + ".");
    }

    private void startInstances() {
        // Appended to the open history line without ending it.
        addHistory("Start actual import of " + state.getXmlName() + "...");
        resetInstanceProgress(state.getNrOfInstances());
        progressBar1.reset(true);
    }

    /**
     * The instance number is zero-based, hence +1. Instance 49 of 200 gives 50*100/200 = 25. The
     * zero check avoids division by zero. In a reconciliation this maps to slot 3, which runs
     * 80..90.
     */
    private void progressInstances() {
        if (state.getNrOfInstances() != 0) {
            progressBar1.setValue((state.getInstanceNr() + 1) * 100
                    / state.getNrOfInstances());
			if (!state.getRecoFileName().equals("")) {
				showRecoTotalProgress(3,progressBar1.getValue());
			}
        }
    }

    /**
     * Same scheme as instances; in a reconciliation it maps to slot 4, which runs 90..100.
     */
    private void progressRelations() {
        if (state.getNrOfRelations() != 0) {
            progressBar2.setValue((state.getRelationNr() + 1) * 100
                    / state.getNrOfRelations());
			if (!state.getRecoFileName().equals("")) {
				showRecoTotalProgress(4,progressBar2.getValue());
			}
        }
    }

    
	/**
	 * Sets the bar's labels from the argument, but enables the bar according to the instance count
	 * held in state.
	 */
	private void resetInstanceProgress(int nrOfInstances) {
		progressBar1.setMinimumText("0");
		progressBar1.setMaximumText("" + nrOfInstances);
		progressBar1.setText(nrOfInstances + " instances");
		if (state.getNrOfInstances() == 0) {
			progressBar1.setEnabled(false);
		} else {
			progressBar1.setEnabled(true);
		}
		progressBar1.reset(true);
	}

    /**
     * Sets the bar's labels from the argument, but enables the bar according to the relation count
     * held in state.
     */
    private void resetRelationProgress(int nrOfRelations) {
        progressBar2.setMinimumText("0");
        progressBar2.setMaximumText("" + nrOfRelations);
        progressBar2.setText(nrOfRelations + " relations");
        if (state.getNrOfRelations() == 0) {
            progressBar2.setEnabled(false);
        } else {
            progressBar2.setEnabled(true);
        }
        progressBar2.reset(true);
    }

	
	private void startRecoSort() {
		addHistoryLine("Start sorting " + state.getRecoSortFileName() + " at "
				+ showDate(state.getRecoSortStartTime()) + ".");
		progressBar1.setMinimumText("0");
		progressBar1.setMaximumText("100%");
		progressBar1.setText("Sorting " + state.getRecoSortFileName());
		progressBar1.setEnabled(true);
		subLabel.setText("Sorting...");
		// Incremented before any progress event for this sort, so progressRecoSort's sortNr-1 is 0
		// for the first sort and 1 for the second.
		sortNr++;
		progressBar1.reset(true);
	}
	private void stopRecoSort() {
		// Forces a full bar whatever the last progress event reported.
		progressBar1.setValue(100);
		progressBar1.setText("Sorted " + state.getRecoSortFileName());
		addHistoryLine("Finished (" + formatDuration(state.getRecoSortStopTime() - state.getRecoSortStartTime()) + ").");
	}

	private void startRecoDelta() {
		addHistoryLine("Start delta processing at "
				+ showDate(state.getRecoDeltaStartTime()) + ".");
		progressBar2.setMinimumText("0");
		progressBar2.setMaximumText("100%");
		progressBar2.setText("Delta processing");
		progressBar2.setEnabled(true);
		subLabel.setText("Delta processing...");
		progressBar2.reset(true);
	}

	private void progressRecoDelta() {
		// Only changed values are pushed, which avoids redrawing and recomputing the estimate for
		// repeated values.
		if (progressBar2.getValue() != state.getRecoDeltaProgress()) {
			progressBar2.setValue(state.getRecoDeltaProgress());
			showRecoTotalProgress(2,state.getRecoDeltaProgress());
		}
	}

	private void stopRecoDelta() {
		progressBar2.setValue(100);
		addHistoryLine("Finished (" + formatDuration(state.getRecoDeltaStopTime() - state.getRecoDeltaStartTime()) + ").");
		subLabel.setText("Importing...");
		// Both bars are cleared before the instance and relation phase starts using them.
		progressBar1.clear();
		progressBar2.clear();
	}

	private void progressRecoSort() {
		// The step is sortNr-1. For the second sort the slice is 30..60, so 50% sort progress
		// gives 30 + 30*50/100 = 45 on the total bar.
		if (progressBar1.getValue() != state.getRecoSortProgress()) {
			progressBar1.setValue(state.getRecoSortProgress());
			showRecoTotalProgress(sortNr-1,state.getRecoSortProgress());
		}
	}

	private void addHistory(String text) {
		// appends to the last line, so there must be one
		if (history.getItemCount() == 0) {
			history.add("");
		}
		// Text is concatenated onto the last item, so several addHistory calls build a single line
		// until addHistoryLine starts a new one.
		String line = history.getItem(history.getItemCount() - 1);
		history.setItem(history.getItemCount() - 1, line + text);
		// Selecting the last item highlights the newest entry.
		history.select(history.getItemCount() - 1);
	}
	
	/**
	 * Maps a step's 0..100 onto its slice of recoTotalProgress. Step 0 starts at 0. The delta step
	 * (2) starts at the end of the last sort, recoTotalProgress[sortNr-1]. Any other step starts
	 * at the previous slot. After two sorts, 50% delta gives 60 + 20*50/100 = 70. Math.min keeps
	 * the value at or below the slice end.
	 */
	private void showRecoTotalProgress(int stepNr, int stepProgress) {
		int start = 0;
		if (stepNr > 0 && sortNr > 0) {
			if (stepNr==2) {
				start=recoTotalProgress[sortNr-1];
			} else {
				start=recoTotalProgress[stepNr-1];
			}
		}
		int end = recoTotalProgress[stepNr];
		int progress = start + (end-start) * stepProgress / 100;
		totalProgress.setValue(Math.min(progress, end));
		// The end time is only shown once there is progress to base the bar's time-left estimate
		// on.
		if (totalProgress.getValue() > 0) {
			long timeReady = new Date().getTime()+totalProgress.getEstimatedTimeLeft();
			XMLtimeLeft.setText("Expected end of this task: " + showDate(timeReady));
		}
	}
	
	private void addHistoryLine(String text) {
		addHistory(text);
		// Ends the current line by starting an empty one, so the next addHistory begins on a fresh
		// line.
		history.add("");
	}

    public boolean processEventQue() {
        return true;
    }

    public void setState(AppImpState state) {
		this.state = state;
	}
	
    
	/**
	 * Keeps the text after the last backslash, e.g. "C:\data\a.xml" becomes "a.xml". Names without
	 * a backslash, including forward-slash paths, come back unchanged.
	 */
	private String parseFilename(String s) {
		int i = s.lastIndexOf("\\");
		if (i > -1) {
			s = s.substring(i + 1);
		}
		return s;
	}
	
	private String showDate(long d) {
		Date date = new Date(d);
		return dateFormatter.format(date);
	}
	/**
	 * Whole seconds, split into hours, minutes and seconds. 3,725,000 ms gives 3725 s, shown as "1
	 * hrs. 2 min. 5 secs.".
	 */
	public String getElapsedTime() {
		long mSecs = state.getXmlEndTime() - state.getXmlStartTime();
		mSecs = mSecs / 1000;
		long sec = mSecs % 60;
		mSecs = mSecs / 60;
		long min = mSecs % 60;
		mSecs = mSecs / 60;
		long hr = mSecs;
		return "" + hr + " hrs. " + min + " min. " + sec + " secs.";
	}

	/**
	 * Shows at most two units, the largest and the next one, and the second only when it is
	 * nonzero. The thresholds are strict, so exactly 60000 ms reads "60 seconds". 90,061,000 ms
	 * reads "1 day 1 hour", with minutes dropped. Anything under a second reads "0 seconds".
	 */
	private String formatDuration(long miliseconds) {
		int hours;
		int minutes;
		int seconds;
		int days;

		String theTime = "";

		if(miliseconds > 86400000) {
			days = (int) (miliseconds / 86400000);
			theTime = theTime + days + " day";
			if(days != 1) {
				theTime = theTime + "s";
			}
			miliseconds -= days * 86400000;
			hours = (int) (miliseconds / 3600000);
			if(hours > 0) {
				theTime = theTime + " " + hours + " hour";
				if (hours != 1) {
					theTime = theTime + "s";
				}
			}
		} else if (miliseconds > 3600000) {
			hours = (int) (miliseconds / 3600000);
			theTime = theTime + hours + " hour";
			if (hours != 1) {
				theTime = theTime + "s";
			}
			miliseconds -= hours * 3600000;
			minutes = (int) (miliseconds / 60000);
			if(minutes > 0) {
				theTime = theTime + " " + minutes + " minute";
				if (minutes != 1) {
					theTime = theTime + "s";
				}
			}
		} else if (miliseconds > 60000) {
			minutes = (int) (miliseconds / 60000);
			theTime = theTime + minutes + " minute";
			if (minutes != 1) {
				theTime = theTime + "s";
			}
			miliseconds -= minutes * 60000;
			seconds = (int) (miliseconds / 1000);
			if(seconds > 0) {
				theTime = theTime + " " + seconds + " second";
				if (seconds != 1) {
					theTime = theTime + "s";
				}
			}
		} else {
			seconds = (int) (miliseconds / 1000);
			theTime = theTime + seconds + " second";
			if (seconds != 1) {
				theTime = theTime + "s";
			}
		}
		return theTime;
	}

    /**
     * make sure we only hold a max of 1000 lines. If longer we clip lines
     * in the front and place a header at the start.
     */
    private String clipErrorsText(String historyText, String newText) {
        StringBuffer text;
        int deleteIndex = -1;
        // The start index is set to the header's last character, so the newline search starts just
        // after it. Without a header it stays at -1 and the search starts at 0.
        if (historyText.startsWith(clipHeader)) {
            // skip the existing header
            deleteIndex = clipHeader.length() - 1;

        }
        // newText starts with lineSep, so each message adds at least one line.
        errorsLines += lineCount(newText);
        if (errorsLines > 1000) {
            // find where the text should be chopped
            while (errorsLines > 1000) {
                deleteIndex = historyText.indexOf(newLineStr, deleteIndex + 1);
                errorsLines--;
            }
            // A single header replaces the old one, because the skipped part, header included, is
            // not copied.
            text = new StringBuffer(clipHeader);
            text.append(historyText.substring(deleteIndex + 1, historyText.length()));
        } else {
            text = new StringBuffer(historyText);
        }
        text.append(newText);
        return text.toString();
    }
    private int lineCount(String text) {
        int index = -1;
        int count = 0;
        // Counts occurrences of "\n"; text with no newline counts 0.
        while ((index = text.indexOf(newLineStr, index + 1)) != -1) {
            count++;
        }
        return count;
    }
    public boolean close() {
        // The fonts were built with a null device in createContents, so they are not tied to a
        // widget and must be disposed here before the shell closes.
        xmlNameFont.dispose();
        subLabelFont.dispose();
        return super.close();
    }
    protected Control createContents(Composite parent) {
        Composite composite;
        FormLayout layout;
        FormData fd;
        // Widgets are created in this order, then chained top to bottom with FormData below.
        composite = (Composite) super.createContents(parent);
        // setup a layout
        layout = new FormLayout();
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        composite.setLayout(layout);
        
        // Font with a null device falls back to the current display; it is released in close.
        xmlNameFont = new Font(null,"Bookman Old Style",12,SWT.BOLD);
        XMLfilename = new Label(composite, SWT.LEFT);
        XMLfilename.setText("Please be patient... Connecting to server...");
        XMLfilename.setFont(xmlNameFont);

        totalProgress = new AppProgressBar(composite, "total progress", "0",
                "100%", 10, 40);

        subLabel = new Label(composite, SWT.LEFT);
        subLabelFont = new Font(null,"Bookman Old Style",12,SWT.NORMAL);
        subLabel.setText("");

        progressBar1 = new AppProgressBar(composite, "", "", "", 10, 40);
        progressBar2 = new AppProgressBar(composite, "", "", "", 10, 40);

        // The history list and the error text sit side by side in a sash, so the user can drag the
        // divider between them.
        SashForm sf = new SashForm(composite, SWT.HORIZONTAL);
        history = new List(sf, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        errors = new Text(sf, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL
                | SWT.H_SCROLL | SWT.LEFT);
        errors.setText("");

        errorPanelLeft = new Label(composite, SWT.LEFT);
        errorPanelLeft.setText("History");

        errorPanelRight = new Label(composite, SWT.RIGHT);
        errorPanelRight.setText("Errors and warnings ");
        XMLtimeLeft = new Label(composite, SWT.RIGHT);
        XMLtimeLeft.setText("time left: ");

        XMLstartTime = new Label(composite, SWT.LEFT);
        XMLstartTime.setText("started at: ");
        
        fd = new FormData();
        // The file name is pinned to the top-left corner; every later row attaches below a widget
        // above it.
        fd.top = new FormAttachment(0, 0);
        fd.left = new FormAttachment(0, 0);
        XMLfilename.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(XMLfilename, 5);
        fd.left = new FormAttachment(0, 0);
        XMLstartTime.setLayoutData(fd);
        
        // The time-left label shares the start-time row but is pinned to the right edge.
        fd = new FormData();
        fd.top = new FormAttachment(XMLfilename, 5);
        fd.right = new FormAttachment(100, 0);
        XMLtimeLeft.setLayoutData(fd);
        
        
        fd = new FormData();
        fd.top = new FormAttachment(XMLstartTime, 5);
        fd.left = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        totalProgress.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(totalProgress, 5);
        fd.left = new FormAttachment(0, 0);
        subLabel.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(subLabel, 5);
        fd.left = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        progressBar1.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(progressBar1, 5);
        fd.left = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        progressBar2.setLayoutData(fd);

        // Both panel captions attach under the second bar: "History" on the left, errors on the
        // right.
        fd = new FormData();
        fd.top = new FormAttachment(progressBar2, 10);
        fd.left = new FormAttachment(0, 0);
        errorPanelLeft.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(progressBar2, 10);
        fd.right = new FormAttachment(100, 0);
        errorPanelRight.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(errorPanelLeft, 5);
        fd.left = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        // The sash alone reaches the bottom edge, so it takes all the height left when the window
        // is resized.
        fd.bottom = new FormAttachment(100, 0);

        sf.setLayoutData(fd);
        return composite;
    } 
}
