/*
 * Shows a resizable, modeless list of one entity type's objects and lets the user open the
 * selected one, or create a new one, in a data window. The constructor only stores the entity
 * info, the criteria and optional ids, and sets the title and icon. The table is built in
 * createDialogArea. Its rows are loaded once, in afterShow, from either the ids or the criteria's
 * where clause. The buttons then hand the table's current selection or the table itself to a new
 * data window.
 */
package com.hp.ifc.ui.cli;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppHelpManager;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * The <CODE>AppCmdLineListDialog</CODE> is a dialog that's used to show a list of objects,
 * that may be opend in a data window.
 *
 */
public class AppCmdLineListDialog extends AppDialog {

/** Show data only after activate (optimization) */
	private boolean firstActivate = true;

	private AppTableView dataViewer;
	private AppEntityInfo ei;
	private AppCmdLineCriteria criteria;
	/**
	 * Optional explicit ids; only null, empty or one-element arrays replace the criteria's where
	 * clause in afterShow, and longer arrays fall back to the criteria.
	 */
	private AppOID entityIds[] = null;
	
	/**
	 * Same as the four-argument form with no ids, so rows always come from the criteria's where
	 * clause.
	 */
	public AppCmdLineListDialog(Shell p, AppEntityInfo ei, AppCmdLineCriteria cri) {
		this(p, ei, cri, null);
	}
	
	public AppCmdLineListDialog(Shell p, AppEntityInfo ei, AppCmdLineCriteria cri, AppOID entityIds[]) {
		super(p);
		// Any failure while reading the entity info is shown in a message box instead of being
		// thrown, so the caller still gets a dialog object.
		try {
			this.ei = ei;
			this.criteria = cri;
			this.entityIds = entityIds;

			setIcon(this.ei.getIconName());
			setText(this.ei.getText());
			setShellStyle(SWT.MODELESS | SWT.CLOSE | SWT.TITLE| SWT.MIN | SWT.MAX | SWT.BORDER 
				| SWT.RESIZE | getDefaultOrientation());
			
			// add a key listener for F5
			addKeyListener(new Listener () {
				// F5 refreshes the table. This relies on dataViewer, which exists only once
				// createDialogArea has run.
				public void handleEvent (Event e) {
					if (e.keyCode == SWT.F5) {
						dataViewer.refresh();
					}
				}
			});
		} catch (Throwable t) {
			AppMessageBox.showError(t);
		}
	}
	
	protected Control createDialogArea(Composite p) {
		Composite comp = (Composite)super.createDialogArea(p);

		dataViewer = new AppTableView(comp);
		// The rows load only after the dialog is packed, so the list asks for its size itself.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// A 500 by 300 hint gives the table a usable size even though it is still empty when the
		// dialog is laid out.
		gd.widthHint = 500;
		gd.heightHint = 300;
		dataViewer.setLayoutData(gd);

		return comp;
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		// Button ids 10 and 11 are handled by buttonPressed below. Id 1 goes to the superclass,
		// and 11 is the default button.
		createButton(parent, 10, AppUIManager.getLabelText(2246L), false);
		createButton(parent, 11, AppUIManager.getLabelText(1000076L), true);
		createButton(parent, 1, AppUIManager.getLabelText(222877L), false);
	}

	protected void buttonPressed(int id) {
		if (id == 10) {
			newClick();
		} else if (id == 11) {
			openClick();
		} else {
			super.buttonPressed(id);
		}
	}

	/**
	 * Opens the table's current selection in a fresh data window for the same entity type.
	 */
	private void openClick() {
		IAppDataWindow dw = AppUIManager.createDataWindow(getShell(), ei);
		dw.open(dataViewer.getSelectedID(), false);
		dw.show();
	}

	private void newClick() {
		IAppDataWindow dw = AppUIManager.createDataWindow(getShell(), ei);
		// A new object is filled from the criteria's fill criteria only when openNew succeeds.
		// Otherwise the unused data window is closed.
		if (dw.openNew(dataViewer)) {
			new AppCmdLineFillers(dw.getEntity(), criteria.getFillCriteria());
			dw.show();
		} else {
			dw.close();
		}
	}

	protected void afterShow() {
		super.afterShow();

		try {
			AppCursor.openWaitCursor(getShell());

			// The flag is cleared only after a successful load, so the query runs on the first
			// show and not on later ones.
			if (firstActivate) {
				try {
					AppWhere w = null;
					
					// Example: null ids use criteria.getWhere(). An empty array builds a
					// primary-key criterium on a fixed AppOID. One id builds a criterium on that
					// array. Three ids fall back to criteria.getWhere().
					if ( entityIds != null && entityIds.length <= 1 ) {
						AppCriterium criterium = null;
						long oidValue = ei.getPrimaryKeyID().longValue();
						if ( entityIds.length == 0 ){
							criterium = new AppCriterium( oidValue, new AppOID( -999L ));
						} else {
							criterium = new AppCriterium( oidValue, entityIds );
						}
						w = new AppWhere();
						w.putValue(1, criterium);
					} else {
						w = criteria.getWhere();
					}
	
					// The default view is cloned before its filter and groups are cleared, so the
					// shared default view is left untouched.
					IAppViewInfo vi  = (IAppViewInfo)AppUIManager.getDataViewManager().getDefaultView(ei).clone();
					vi.setFilterInfo(null);
					vi.setGroups(null);
					
					dataViewer.setViewInfo(vi);
					dataViewer.setWhere(w);
					dataViewer.load();

					if (dataViewer.getEntityInfo() != null) {
						setHelpContextID(AppHelpManager.getContextID(dataViewer.getEntityInfo().getDataViewsContextTopicString()));
					}

					// With no rows, the Open button (id 11) is disabled, because there is nothing
					// to open.
					if (dataViewer.getItemCount() > 0) {
						dataViewer.moveFirst();
					} else {
						Button bOpen = getButton(11);
						bOpen.setEnabled(false);
					}
					firstActivate = false;
				} catch (CloneNotSupportedException ex) {}
			}
		} finally {
			AppCursor.closeWaitCursor(getShell());
		}
	}


}
