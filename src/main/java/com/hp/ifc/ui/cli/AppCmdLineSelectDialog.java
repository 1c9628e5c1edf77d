/*
 * Lets the user pick one object of an attribute's target entity type from a table. The choice is
 * exposed through the chooser interface. The constructor takes the entity type from the attribute.
 * createDialogArea builds the table, and afterShow loads it once from the criteria's where clause.
 * Selecting stores the selected id before the dialog ends. With advanced filling, New and Search
 * close the dialog with the return codes NEW or SEARCH, so the caller can tell those paths from a
 * normal selection.
 */
package com.hp.ifc.ui.cli;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppHelpManager;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppChooser;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The <CODE>AppCmdLineSelectDialog</CODE> is a dialog used to choose an object,
 * which can be inserted in a field. It may show the data view of the Entity
 * to choose from.
 *
 */
public class AppCmdLineSelectDialog extends AppDialog implements IAppChooser {
	/** Show data only after activate (optimization) */
	private boolean firstActivate = true;
	/** The criteria for the search */
	private AppCmdLineCriteria criteria;
	/** The viewer */
	private AppTableView dataViewer;
	private AppEntityInfo ei;
	/** The id of the selected object */
	private AppOID oidSelectedItem = null;

	/** advanced filling? */
	private boolean advFill = false;
	
	/**
	 * Return codes set by newPressed and searchPressed before close, distinct from the ids of the
	 * buttons that trigger them.
	 */
	static final int NEW = 100;
	static final int SEARCH = 101;
	
	/**
	 * The entity type comes from the attribute's target entity, but the title uses the attribute's
	 * own text. Errors are shown rather than thrown.
	 */
	public AppCmdLineSelectDialog(Shell p, AppAttributeInfo ai, AppCmdLineCriteria cri, boolean advFill) {
		super(p);
		try {
			this.ei = ai.getEntityToInfo();
			this.criteria = cri;
			this.advFill = advFill;

			setIcon(this.ei.getIconName());
			setText(ai.getText());
			setShellStyle(SWT.MODELESS | SWT.CLOSE | SWT.TITLE| SWT.MIN | SWT.MAX | SWT.BORDER 
				| SWT.RESIZE | getDefaultOrientation());

		} catch (Throwable t) {
			AppMessageBox.showError(t);
		}
	}
	
	protected Control createDialogArea(Composite p) {
		Composite comp = (Composite)super.createDialogArea(p);

		dataViewer = new AppTableView(comp, false);
		dataViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		return comp;
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, 1, AppUIManager.getLabelText(222877L), false);
		// Without advanced filling, only the superclass-handled buttons 1 and 0 appear, and 0 is
		// the default.
		if (advFill) {
			createButton(parent, 11, AppUIManager.getLabelText(2246L), false);

			// The search button (id 10) is added only when the session role shows this entity type
			// in advanced find.
			if (AppUIManager.getSession().getRoleInfo().isShowInAdvancedFind(ei)) {
				createButton(parent, 10, AppUIManager.getLabelText(281479176585220L), false);
			}
		}
		createButton(parent, 0, AppUIManager.getLabelText(1000116L), true);
	}

	/**
	 * Button 10 maps to search and 11 to new. Other ids, such as 0 and 1, are handed to the
	 * superclass.
	 */
	protected void buttonPressed(int id) {
		if (id == 10) {
			searchPressed();
		 } else if (id == 11) {
			newPressed();
		} else {
			super.buttonPressed(id);
		}
	}

	protected void afterShow() {
		super.afterShow();

		try {
			AppCursor.openWaitCursor(getShell());
			// Loads rows only on the first show, using a cloned default view stripped of filter
			// and groups, with the criteria's where clause.
			if (firstActivate) {
				try {
					AppWhere w = criteria.getWhere();
					IAppViewInfo vi  = (IAppViewInfo)AppUIManager.getDataViewManager().getDefaultView(ei).clone();
					vi.setFilterInfo(null);
					vi.setGroups(null);

					dataViewer.setViewInfo(vi);
					dataViewer.setWhere(w);
					dataViewer.load();
					if (dataViewer.getEntityInfo() != null) {
						setHelpContextID(AppHelpManager.getContextID(dataViewer.getEntityInfo().getDataViewsContextTopicString()));
					}

					if (dataViewer.getItemCount() > 0) {
						dataViewer.moveFirst();
					} else {
						// With no rows, the select button (id 0) is disabled, so nothing can be
						// picked.
						Button bSelect = getButton(0);
						bSelect.setEnabled(false);
					}
					firstActivate = false;
				} catch (CloneNotSupportedException ex) {}
			}
		} finally {
			AppCursor.closeWaitCursor(getShell());
		}
	}

	public void setSelectedID(AppOID id) {
	}

	public AppOID getSelectedID() {
		return oidSelectedItem;
	}

	public void setMultiSelect(boolean v) {
	}

	public boolean getMultiSelect() {
		return false;
	}

	public void setEntityInfo(AppEntityInfo ei) {
	}

	public IAppEntitySet getResultSet() {
		return dataViewer.getEntitySet();
	}

	public void setData(Object obj) {
	}

	public void setWhere(AppWhere where) {
	}

	/**
	 * The selected id is copied into oidSelectedItem before the superclass runs, so getSelectedID
	 * still answers after close has disposed the table.
	 */
	protected void okPressed() {
		oidSelectedItem = dataViewer.getSelectedID();
		super.okPressed();
	}

	public void setSelectedItems(AppOID[] ids) {
	}

	public AppOID[] getSelectedItems() {
		return null;
	}

	/**
	 * The search and new paths end the dialog without setting oidSelectedItem, so getSelectedID
	 * keeps returning null for them.
	 */
	public void searchPressed() {
		setReturnCode(SEARCH);
		close();
	}

	public void newPressed() {
		setReturnCode(NEW);
		close();
	}

	public void cancelPressed() {
		super.cancelPressed();
	}
	
	/**
	 * Disposes the table before the superclass closes the dialog. The null check covers a close
	 * before createDialogArea has run.
	 */
	public boolean close() {
		if (dataViewer != null) {
			dataViewer.dispose();
		}

		return super.close();
	}
}
