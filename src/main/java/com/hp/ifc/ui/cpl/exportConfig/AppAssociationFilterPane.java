/*
 * Lays out an association filter tab above a push button, and every public call other than the
 * constructor is forwarded to that tab. Pressing the button reads the entity info and filter from
 * the tab, looks up the entity home, runs a find with the filter's where clause, and opens a
 * ResultDialog that repeats the same find and lists the rows in a table. Afterwards the record
 * count of the first find is checked against the entity's query restriction. ResultDialog is an
 * inner class, so it reads the same filter through the pane's getFilterInfo.
 */
package com.hp.ifc.ui.cpl.exportConfig;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.exportConfig.AppExportViewInfoFilterSelectionData;
import com.hp.ifc.rep.views.AppFilterInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class AppAssociationFilterPane extends Composite {
	/**
	 * Holds all of the filter state; the pane itself keeps nothing but this tab and the button.
	 */
	private final AppAssociationFilterTab tabPane;
	private Button filterShowResultButton;

	public AppAssociationFilterPane(Composite parent) {
		super(parent, SWT.NONE);

		// Configure Parent Layout
		FormLayout layout = new FormLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		this.setLayout(layout);

		// Create Subcontrols
		this.tabPane = new AppAssociationFilterTab(this);
		this.filterShowResultButton = AppUIManager.createAppButton(this, 281481108062209L, SWT.PUSH);
		// Clicking the button runs the query and opens the result display in showFilterResults.
		this.filterShowResultButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showFilterResults();
			}
		});

		// Configure Subcontrol Layout

		// "Find matching records button" relative to anchor point
		FormData fd = new FormData();
		// The button is pinned to the bottom-left corner and is the anchor for the tab above it.
		fd.bottom = new FormAttachment(100, 0);
		fd.left = new FormAttachment(0, 0);
		this.filterShowResultButton.setLayoutData(fd);

		// tabItems generally relative to anchor point
		fd = new FormData();
		// The tab fills the rest of the pane and ends 15 pixels above the button, so the button
		// has to exist before this attachment is made.
		fd.bottom = new FormAttachment(this.filterShowResultButton, -15);
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		this.tabPane.setLayoutData(fd);
	}

	public void setSelectionData(AppExportViewInfoFilterSelectionData selectionData) {
		this.tabPane.setSelectionData(selectionData);
	}

	public void addOnValueChanged(Listener listener) {
		this.tabPane.addOnValueChanged(listener);
	}

	public AppExportViewInfoFilterSelectionData getSelectionData() {
		return this.tabPane.getSelectionData();
	}

	public void clearAll() {
		this.tabPane.clearAll();
	}

	public AppEntityInfo getEntityInfo() {
		return this.tabPane.getEntityInfo();
	}

	public AppFilterInfo getFilterInfo() {
		return this.tabPane.getFilterInfo();
	}

	private void showFilterResults() // kick off a look like query using the where clause
	{
		// Stays 0 when the home is missing or the query throws, and the finally block then checks
		// the restriction with that 0.
		int count = 0;
		AppEntityInfo info = getEntityInfo();

		IAppEntitySet rsData = null;
		try {
			AppEntityHome home = AppUIManager.getSession().getEntityHome(info.getID());

			// Returning here still runs the finally block.
			if (home == null)
				return;

			// Uses the entity's find view when it has one, otherwise the default view. The dialog
			// calls setFilterInfo(null) on the view it receives, so it gets the result of clone
			// rather than the instance returned by the view manager.
			AppTableViewInfo tv = (info.getFindTableViewID() != null ? (AppTableViewInfo) AppUIManager.getDataViewManager().getView(info.getFindTableViewID()).clone()
					: (AppTableViewInfo) AppUIManager.getDataViewManager().getDefaultView(info).clone());

			AppWhere wWhere = getFilterInfo().getWhere(AppUIManager.getSession());

			AppDebug.println(wWhere);
			// The view decides which attributes are fetched and the filter decides which records
			// are returned.
			rsData = home.find(tv.toAttributeSelection(), wWhere);

			if (rsData != null) {
				ResultDialog oDialog = new ResultDialog(getShell());
				oDialog.setResults(tv, home);
				oDialog.show();
				// The count comes from this first find, not from the dialog's own query.
				count = rsData.getRecordset().getRecordCount();
			}
		} catch (Throwable e) {
			AppMessageBox.showError(e);
			AppDebug.printStackTrace(e);
		} finally {
			if (rsData != null) {
				rsData = null;
			}

			String s = count + " " + AppUIManager.getSession().getDictionary().getLabelText(350522L);
			int qs = info.getQueryRestriction();
			// A restriction of -1 turns the check off. For example, with qs 100 a count of 100 or
			// more is flagged, while 99 is not.
			boolean queryRestrictionExceeded = count >= qs && qs > -1;
			if (queryRestrictionExceeded)
			{
				s += " (" + AppUIManager.getLabelText(350521L) + ")";
			}
			if (queryRestrictionExceeded && AppUIManager.getUserResources().getProperty("QueryRestriction.ShowDialogWhenExceeded", true)) {
				// the dialog can be switched off with the user resource QueryRestriction.ShowDialogWhenExceeded
				AppMessageBox.showInformation(350521L, 281478669336584L, new String[] { String.valueOf(qs) });
			}
		}
	}

	/**
	 * setResults must be called before show, because createDialogArea reads tv and home without a
	 * null check.
	 */
	private class ResultDialog extends AppDialog {
		private AppTableViewInfo tv;
		private AppEntityHome home;

		public ResultDialog(Shell shell) {
			super(shell);
			setResizable();
		}

		public void setResults(AppTableViewInfo tv, AppEntityHome home) {
			this.tv = tv;
			this.home = home;
		}

		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite) super.createDialogArea(parent);
			composite.setLayout(new FillLayout());

			IAppEntitySet rsData = null;
			// Records are limited by the where clause set below, not by any filter info stored in
			// the view.
			this.tv.setFilterInfo(null);

			AppTableView results = new AppTableView(composite);
			results.setViewInfo(null);

			AppWhere wWhere = getFilterInfo().getWhere(AppUIManager.getSession());
			AppDebug.println(wWhere);
			results.setWhere(wWhere);

			// Runs a second find with the same attributes and where clause, and hands its set to
			// the table.
			rsData = this.home.find(tv.toAttributeSelection(), wWhere);

			results.setViewInfo(tv);
			results.setEntitySet(rsData);
			results.setMultiSelect(false);

			return composite;
		}
	}

	public void setFieldFocusListener(IAppDataField field, Window form) {
		this.tabPane.setFieldFocusListener(field, form);
	}
}
