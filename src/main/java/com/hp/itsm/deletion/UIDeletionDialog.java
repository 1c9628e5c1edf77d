/*
 * Lets the user pick an entity type from those that offers accepts, build a filter for it, count
 * the matches with Find Now, and on OK pass the matching ids to apply. createDialogArea fills the
 * combo from the object model through offers, so a subclass can override offers and apply to
 * change which types appear and what is done with the matches, as UIBlockingDialog does. getHome
 * and getWhere read the current combo selection and filter pane on each press, so a count or an OK
 * always uses what is shown at that moment. A failure in Find Now or OK is shown in a message box,
 * and OK then returns without closing the dialog.
 */
package com.hp.itsm.deletion;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppFilterPane;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityHome;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Tools > Selective deletion: the user chooses an entity type and a filter, sees how many items
 * match (Find Now) and deletes them with OK.
 */
public class UIDeletionDialog extends AppDialog {

	/**
	 * Button id for Find Now; buttonPressed routes on it, so it must not clash with the ids of the
	 * buttons the base class adds.
	 */
	protected static final int FIND_ID = 10;

	/**
	 * Each list item's data value is the AppEntityInfo itself, which getHome and the selection
	 * listener read back.
	 */
	protected AppComboBoxField cbLookFor;
	protected AppFilterPane filterPane;
	/**
	 * Shows the last Find Now count and is cleared when the entity type changes, so a count is
	 * never shown against a type it was not taken for.
	 */
	protected AppEditField countField;

	public UIDeletionDialog(Shell shell) {
		// The public constructor uses the deletion title; subclasses pass their own text id
		// through the protected constructor.
		this(shell, 281478301679694L);
	}

	protected UIDeletionDialog(Shell shell, long textId) {
		super(shell);
		setText(textId);
		setResizable();
		setHelpAvailable(false);
	}

	/** The entity types offered: those whose items the role may delete. */
	protected boolean offers(AppEntityInfo ei) {
		// Keeps only non-abstract types that the role sees in advanced find and whose items it may
		// delete.
		return AppUIManager.getSession().getRoleInfo().isShowInAdvancedFind(ei) && !ei.isAbstract()
				&& AppUIManager.getSession().getRoleInfo().deleteAllowed(ei);
	}

	/** Deletes the matching items. */
	protected void apply(AppEntityHome home, AppOID[] ids) {
		// Deletes one id at a time; if a delete throws, the loop stops, the ids before it have
		// already been passed to delete, and okPressed reports the error.
		for (int i = 0; i < ids.length; i++)
			home.delete(ids[i]);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		RowLayout layout = new RowLayout();
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		layout.spacing = 5;
		composite.setLayout(layout);

		cbLookFor = new AppComboBoxField(AppUIManager.getSession(), composite, SWT.NONE);
		cbLookFor.setLabelText(1000022L);
		cbLookFor.setRequired(true);
		// Built from every entity in the object model; if offers accepts none, the combo is empty
		// and getHome returns null for every press.
		List<AppComboBoxField.ListItem> items = new ArrayList<AppComboBoxField.ListItem>();
		AppEntityInfo[] ei = AppObjectModel.getAllEntities();
		for (int i = 0; i < ei.length; i++)
			if (offers(ei[i]))
				items.add(new AppComboBoxField.ListItem(ei[i].getText(), ei[i]));
		cbLookFor.setItems(items.toArray(new AppComboBoxField.ListItem[items.size()]));
		((Combo) cbLookFor.getDelegate()).addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// On a new type the filter pane is reset to that type, and the old count is
				// cleared because it belongs to the previous type.
				filterPane.setEntityInfo((AppEntityInfo) cbLookFor.getSelectedDataValue());
				countField.setValue(null);
			}
		});

		filterPane = new AppFilterPane(composite);
		filterPane.setLayoutData(new RowData(true));

		countField = new AppEditField(AppUIManager.getSession(), composite, SWT.NONE);
		countField.setLabelText(281481134932011L);
		countField.setReadonly(true);
		return composite;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Created before the base buttons, so Find Now comes first in the bar; false keeps it from
		// being the default button.
		createButton(parent, FIND_ID, AppUIManager.getCaptionText(1000009L, true), false);
		super.createButtonsForButtonBar(parent);
	}

	protected void buttonPressed(int buttonId) {
		// Find Now is handled here and does not close the dialog; every other id goes to the base
		// class.
		if (buttonId == FIND_ID) {
			try {
				AppEntityHome home = getHome();
				// With no entity type selected there is no home, and the press does nothing.
				if (home != null)
					countField.setValue(String.valueOf(home.count(getWhere())));
			} catch (Throwable t) {
				// Catches Throwable so that any failure of the count query is shown to the user
				// rather than propagating out of the button handler.
				AppMessageBox.showError(t);
			}
		} else {
			super.buttonPressed(buttonId);
		}
	}

	protected void okPressed() {
		try {
			AppEntityHome home = getHome();
			if (home == null)
				return;
			// Finds the matching ids with an empty attribute selection, because only the id list
			// is used, and hands them to apply.
			apply(home, home.find(new AppAttributeSelection(), getWhere()).getIdList());
		} catch (Throwable t) {
			AppMessageBox.showError(t);
			// Returning here skips super.okPressed, so the dialog stays open after an error; items
			// handled before the error stay handled.
			return;
		}
		// Reached only when apply has finished for every id.
		super.okPressed();
	}

	private AppEntityHome getHome() {
		AppEntityInfo ei = (AppEntityInfo) cbLookFor.getSelectedDataValue();
		// Null when nothing is selected in the combo, which both callers treat as nothing to do.
		return ei == null ? null : AppUIManager.getSession().getEntityHome(ei.getID());
	}

	private AppWhere getWhere() {
		// Builds the where clause afresh from the filter pane on each call, using the current
		// session.
		return filterPane.getFilterInfo().getWhere(AppUIManager.getSession());
	}
}
