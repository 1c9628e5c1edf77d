/*
 * Abstract tabbed dialog that hosts property pages, records edits to their controls as a dirty
 * flag, and applies every page together. createDialogArea builds the TabFolder, calls add for each
 * page from getInitialPages, then calls initialize. add wraps each page in a padded Composite,
 * lets the page build and init itself, and registers its controls with SWTUtils, so their events
 * reach handleEvent and mark the sheet dirty while tracking is on. The dirty flag drives whether
 * Apply is enabled. onApplyClick applies all pages and then the sheet, and clears the flag only
 * when all succeed; closing or cancelling while dirty asks the user first.
 */
package com.hp.ifc.ui;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.wf.AppAudit;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public abstract class AppPropertySheet extends AppDialog implements Listener, ChangeListener {

	
	/**
	 * Button ID for Apply, passed to createButton and matched in buttonPressed; it differs from
	 * the IDs 0 and 1 used here for ok and cancel.
	 */
	public static final int APPLY_ID = 1025;


	/**
	 * Created in createDialogArea and null before that, so pages can only be added once the dialog
	 * area exists.
	 */
	private TabFolder tc;

	/**
	 * Maps each added page to its tab. Being a HashMap, getPages and onApplyClick see pages in no
	 * fixed order, and adding the same page twice replaces the stored tab while the earlier tab
	 * stays in the folder.
	 */
	private Map<IAppPropertyPage, TabItem> htPages = new HashMap<IAppPropertyPage, TabItem>();

	private String title;

	private Button bApply;

	/**
	 * Unsaved-changes flag, set through handleEvent and cleared after a successful apply or a
	 * discard in handleClose.
	 */
	private boolean bDirty = false;

	/**
	 * While false, handleEvent ignores control events, so changes made in that time leave the
	 * dirty flag alone.
	 */
	private boolean bTracking = true;




	public AppPropertySheet(Shell shell) {

		this(shell, "Property Sheet");

	}




	public AppPropertySheet(Shell shell, String title) {

		super(shell);
		
		this.title = title;

	}



	/**
	 * Also syncs the Apply button, which exists only after createButtonsForButtonBar; before then
	 * only the flag is stored, and createButtonsForButtonBar copies it.
	 */
	public final void setDirty(boolean flag) {

		bDirty = flag;

		if (bApply != null)
			bApply.setEnabled(flag);
	}



	public final boolean getDirty() {

		return bDirty;
	}


	public void setTracking(boolean b) {
		
		bTracking = b;
	}


	public final TabFolder getTabPane() {

		return tc;

	}


	public final IAppPropertyPage[] getPages() {

		// Returns a new array in HashMap order, not in the order pages were added.
		return htPages.keySet().toArray(new IAppPropertyPage[htPages.size()]);

	}

	// add a page
	public final void add(final IAppPropertyPage pp) {

		// A failure while building the tab is only logged, and the page is not put in htPages; a
		// tab item created before the failure stays in the folder.
		try {

			TabItem page = new TabItem(tc, 0);

			page.setText(pp.getText());

			// The anonymous subclass only gives the container a toString that names the page.
			Composite container = new Composite(tc, 0) {

				public String toString() {

					return "AppPropertyPage: " + pp.getText();
				}
			};

			RowLayout layout = new RowLayout();

			layout.marginLeft = 10;

			layout.marginRight = 10;

			layout.marginTop = 10;

			layout.marginBottom = 10;

			layout.spacing = 5;

			container.setLayout(layout);

			try {

				// The page builds its widgets first and init runs after; if either throws, the tab
				// still appears but shows the stack trace instead.
				pp.createPage(container);

				pp.init();

			} catch (Throwable t) {

				// show the stack trace of the failed page in place of its content
				Text text = new Text(container, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);

				text.setEditable(false);

				StringWriter sw = new StringWriter();

				t.printStackTrace(new PrintWriter(sw));

				StringBuffer sb = sw.getBuffer();

				text.setText(sb.toString());

				try {

					sw.close();

				} catch (IOException e) {

				}
			}

			page.setControl(container);

			// ITrackable pages choose which controls mark the sheet dirty; for other pages, the
			// container's direct children are handed to SWTUtils.
			if ((pp instanceof IAppPropertyPage.ITrackable))
				trackControls(((IAppPropertyPage.ITrackable) pp).getTrackableControls());
			else
				trackControls(container.getChildren());

			// Registered last, so a page whose setup threw outside the inner catch is never
			// applied or returned by getPages.
			htPages.put(pp, page);

		} catch (Throwable t) {

			AppLog.log("GUI", t);

		}
	}



	public final void remove(IAppPropertyPage pp) {

		// Untracks the same set of controls that add tracked, before dispose; the cast relies on
		// the tab control being the Composite set in add. Pages never added are ignored.
		TabItem page = getPage(pp);

		if (page != null) {

			if ((pp instanceof IAppPropertyPage.ITrackable))
				unTrackControls(((IAppPropertyPage.ITrackable) pp).getTrackableControls());
			else
				unTrackControls(((Composite) page.getControl()).getChildren());

			page.dispose();

			htPages.remove(pp);
		}
	}



	public final TabItem getPage(IAppPropertyPage pp) {

		return htPages.get(pp);
	}



	/**
	 *@param event org.eclipse.swt.widgets.Event
	 */
	public void handleEvent(Event event) {

		// Any event from a tracked control marks the sheet dirty, whatever its type; the event is
		// not read, which lets valueChanged pass null.
		if (bTracking)
			setDirty(true);

	}



	/**
	 *@param e javax.swing.event.ChangeEvent
	 */
	public void valueChanged(ChangeEvent e) {

		handleEvent(null);

	}



	/**
	 *@param cs org.eclipse.swt.widgets.Control[]
	 */
	protected final void unTrackControls(Control[] cs) {

		SWTUtils.unTrackControls(cs, this, this);
	}



	/**
	 *@param cs org.eclipse.swt.widgets.Control[]
	 */
	private final void trackControls(Control[] cs) {

		SWTUtils.trackControls(cs, this, this);
	}

	/**
	 * Hook for subclasses; null by default. onApplyClick stores the result in AppAudit while the
	 * pages apply.
	 */
	protected AppOID getAuditSetting() {

		return null;
	}




	/**
	 * Stores the shell title and audit setting in static AppAudit fields for the duration of the
	 * page applies. Every page is applied even after one returns false; the sheet's own apply runs
	 * only if all returned true, and the flag clears only if that also returns true.
	 */
	protected final void onApplyClick() {

		try {

			AppAudit.PROPERTYSHEET_CONTEXT = getShell().getText();

			AppAudit.setting = getAuditSetting();

			AppCursor.openWaitCursor(this.getShell());

			boolean allTrue = true;

			for (Iterator iterator = htPages.keySet().iterator(); iterator.hasNext();) {

				IAppPropertyPage page = (IAppPropertyPage) iterator.next();

				if (!page.apply())
					allTrue = false;
			}

			if (allTrue) {

				if (apply())
					setDirty(false);

			}

			AppAudit.PROPERTYSHEET_CONTEXT = null;

			AppAudit.setting = null;

		} catch (Throwable t) {

			AppMessageBox.showError(t);

			// The sheet is marked dirty again so Apply stays enabled for another try.
			setDirty(true);

		} finally {

			AppCursor.closeWaitCursor(getShell());

		}
	}




	/**
	 * Sheet-level hook, run after every page applied successfully; returning false keeps the sheet
	 * dirty.
	 */
	protected boolean apply() {

		return true;
	}



	/**
	 * Returns false to keep the dialog open. When dirty, a yes/no/cancel box is shown: result 3
	 * applies and then closes even if apply did not succeed, 2 keeps the dialog open, 4 clears the
	 * flag and closes; any other result closes.
	 */
	private boolean handleClose() {

		if (getDirty()) {

			String message = AppUIManager.getLabelProvider().getMessageText(158581L);

			int n = AppMessageBox.showConfirm(getShell().getText(), message, new Object[]{AppMessageBox.Type.YESNOCANCEL});

			switch (n) {

				case 3:
					onApplyClick();
					break;

				case 2:
					return false;

				case 4:
					setDirty(false);
					break;

			}
		}
		return true;
	}



	/**
	 *Overrides method in super class.
	 *@return int
	 */
	protected int getShellStyle() {

		return super.getShellStyle() | SWT.MAX | SWT.RESIZE;
	}



	/**
	 *Creates the dialog and then enlarges the shell if the button bar
	 *needs more room.
	 */
	public void create() {

		super.create();

		// Runs after super.create, because the shell and button bar exist only from then on.
		updateSize();
	}



	/**
	 * Grows the shell to at least the button bar's preferred size in each dimension and never
	 * shrinks it; for example, shell 300x200 and button bar 350x40 give 350x200.
	 */
	private void updateSize() {

		// Update shell size if required.
		Shell shell = getShell();

		Point shellSize = shell.getSize();

		// Size button bar.
		Point buttonBarSize = super.getButtonBar().computeSize(-1, -1);

		shellSize.x = Math.max(shellSize.x, buttonBarSize.x);

		shellSize.y = Math.max(shellSize.y, buttonBarSize.y);

		if ((shellSize.x > 0) || (shellSize.y > 0))
			setShellSize(shellSize.x, shellSize.y);

	}

	/**
	 *@param width int
	 *@param height int
	 */
	private void setShellSize(int width, int height) {

		Rectangle size = getShell().getBounds();

		size.height = height;

		size.width = width;

		// Keeps the current position and passes the new bounds through getConstrainedShellBounds
		// before applying them.
		getShell().setBounds(getConstrainedShellBounds(size));

	}

	/**
	 *Overrides method in super class.
	 *@param initialSize org.eclipse.swt.graphics.Point
	 *@return org.eclipse.swt.graphics.Point
	 */
	protected Point getInitialLocation(Point initialSize) {

		// Default is to center in relation to parent.
		Shell parent = this.getParentShell();
		// Centers on the parent, which must exist; for example, parent x 100, width 800 and dialog
		// width 400 give x = (800 - 400) / 2 + 100 = 300.
		Rectangle parentSize = parent.getBounds();
		int locationX, locationY;

		locationX = (parentSize.width - initialSize.x) / 2 + parentSize.x;
		locationY = (parentSize.height - initialSize.y) / 2 + parentSize.y;

		return new Point(locationX, locationY);
	}



	/**
	 *@param newShell org.eclipse.swt.widgets.Shell
	 */
	protected void configureShell(Shell newShell) {

		super.configureShell(newShell);

		newShell.setText(title);

		// Uses the parent shell's icon only when no icon was set.
		if (newShell.getImage() == null) {

			newShell.setImage(getParentShell().getImage());
		}
	}



	/**
	 *@param parent org.eclipse.swt.widgets.Composite
	 *@return org.eclipse.swt.widgets.Control
	 */
	protected Control createDialogArea(Composite parent) {

		// Compose child area of dialog.
		Composite composite = (Composite) super.createDialogArea(parent);

		FillLayout layout = new FillLayout();

		layout.marginWidth = 5;

		layout.marginHeight = 5;

		composite.setLayout(layout);

		// create the tab folder
		tc = new TabFolder(composite, SWT.TOP);

		// add the pages.
		IAppPropertyPage[] pages = getInitialPages();

		for (IAppPropertyPage page : pages) {

			add(page);
		}

		initialize();

		return composite;
	}

	protected void initialize() {

	}



	/**
	 *@return com.hp.ifc.ui.IAppPropertyPage[]
	 */
	protected IAppPropertyPage[] getInitialPages() {

		return new IAppPropertyPage[0];

	}




	/**
	 *This method is added in addition to the respective method in the super
	 *class since we need to set the enable state of bApply depending on the
	 *current state of this class' dirty indicator.
	 *@param parent org.eclipse.swt.widgets.Composite
	 */
	protected void createButtonsForButtonBar(Composite parent) {

		// Create ok/yes button.
		createButton(parent, 0, AppUIManager.getLabelText(1000058L), true);

		// Create cancel button.
		createButton(parent, 1, AppUIManager.getLabelText(1000059L), false);

		// Create apply button.
		bApply = createButton(parent, APPLY_ID, AppUIManager.getLabelText(1000063L), false);

		// The sheet may already be dirty when the button is created, so its enabled state is
		// copied from bDirty here.
		bApply.setEnabled(bDirty);

	}



	protected void handleShellCloseEvent() {

		if (!handleClose())
			return;

		super.handleShellCloseEvent();

	}


	/**
	 * Cancel (1) asks first and stops if handleClose returns false; OK (0) applies only when
	 * dirty, then closes whatever the apply result; Apply applies and returns early so the dialog
	 * stays open. Other IDs go straight to super.
	 */
	protected void buttonPressed(int buttonId) {

		if (buttonId == 1) {

			if (!handleClose())
				return;

		} else if (buttonId == 0) {

			if (getDirty())
				onApplyClick();

		} else if (buttonId == APPLY_ID) {

			onApplyClick();

			return;
		}

		super.buttonPressed(buttonId);
	}






}
