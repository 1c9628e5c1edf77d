/*
 * Edits a rule action that links a form insertion marker to relation paths of an entity. It
 * extends the generic relations dialog by adding an insertion marker combo box, then replaces the
 * base path panel and add button once the base pane is built. The combo lists only markers from
 * this entity's forms that no dynamic-forms action in the entity's rules already uses, but it
 * always keeps the action's own current marker. The dialog is complete when a marker is selected
 * and there is either a path in the list or a filled path panel; saving may first offer to add a
 * filled panel path to the list.
 */
package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.rep.rules.actions.AppAbstractRuleActionInfo;
import com.hp.ifc.rep.rules.actions.AppDynamicFormsByRelationsInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRuleInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRules;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.wf.AppSession;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class AppDynamicFormsByRelationsDialog extends AppGenericRelationsActionDialog {
	private AppComboBoxField cbInsertionMarker;

	public AppDynamicFormsByRelationsDialog(Shell parent, AppDynamicFormsByRelationsInfo info, AppEntityInfo entityInfo,
			long titleID) {
		// createIfNeeded puts in a new info with a fresh ID when none is given, before the base
		// dialog stores it.
		super(parent, titleID, entityInfo, createIfNeeded(info));
	}

	private static AppAbstractRuleActionInfo createIfNeeded(AppAbstractRuleActionInfo info) {
		if (info == null) {
			// create a new instance of the action info
			info = new AppDynamicFormsByRelationsInfo();
			info.setNewID();
		}
		return info;
	}

	protected void createActionPane(Composite parent) {
		AppSession session = AppUIManager.getSession();
		// set content of dialog
		cbInsertionMarker = new AppComboBoxField(session, parent, SWT.NONE);
		cbInsertionMarker.setLabelText(633318797738498L);
		((Combo) cbInsertionMarker.getDelegate()).setVisibleItemCount(5);
		// Any change of the selected marker checks again whether the dialog is complete.
		cbInsertionMarker.addChangeListener(new ChangeListener() {
			public void valueChanged(ChangeEvent e) {
				checkCompleted();
			}
		});

		// The base pane is built after the combo, so the combo comes first in the parent;
		// pathPanel and addButton are then replaced by new instances wired to this class's
		// handlers.
		super.createActionPane(parent);
		// replace the path panel and the add button of the base dialog
		pathPanel = new AppRelationsPathPanel(parent, SWT.NONE, entityInfo, new ChangeListener() {
			public void valueChanged(ChangeEvent e) {
				onPathRequiredFieldsChanged();
			}
		}, 1);
		addButton = createButton(parent, 1000056L, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onAddToList();
			}
		});
		addButton.setLayoutData(new RowData(-1, -1, 3));

		// The combo is filled here, before initialize runs, so initialize can select the stored
		// marker in it.
		fillInsertionMarkers();
	}

	@Override
	protected void initialize() {
		super.initialize();
		String insertionMarker = ((AppDynamicFormsByRelationsInfo) (Object) getInfo()).getInsertionMarker();
		// A marker is selected only when the info already has one.
		if (insertionMarker != null) {
			cbInsertionMarker.setSelectedItem(insertionMarker);
		}
	}

	private void fillInsertionMarkers() {
		AppFormInfo[] allForms = AppForms.getForms();
		List<AppComboBoxField.ListItem> allItems = new ArrayList<AppComboBoxField.ListItem>();
		// Only forms whose entity ID matches this dialog's entity supply markers, and each marker
		// is checked for use before it is listed.
		for (int i = 0; i < allForms.length; i++) {
			if (allForms[i].getEntityInfo().getID().equals(entityInfo.getID())) {
				String[] insertionMarkers = allForms[i].getUniqueInsertionMarkers();
				for (int j = 0; j < insertionMarkers.length; j++) {
					//only show those that are not already used in other rules
					if (!insertionMarkerAlreadyUsed(insertionMarkers[j])) {
						allItems.add(new AppComboBoxField.ListItem(insertionMarkers[j], insertionMarkers[j]));
					}
				}
			}
		}
		cbInsertionMarker.setItems(allItems.toArray());
		// With no free markers the combo stays empty and a warning is shown; the dialog cannot
		// then be completed, because the required-field check needs a selected index.
		if (allItems.size() == 0) {
			AppMessageBox.showMessage("Insertion Markers", "There are no insertion markers which are not in use",
					AppMessageBox.Type.OK, AppMessageBox.Severity.WARNING);
		}
	}
	
	private boolean insertionMarkerAlreadyUsed(String insertionMarker) {
		// A null marker, or the action's own current marker, counts as free, so editing an
		// existing action still lists its marker.
		if(insertionMarker == null) return false;
		//if current is kept do not check it
		if(insertionMarker.equals(((AppDynamicFormsByRelationsInfo) (Object) getInfo()).getInsertionMarker())) return false;
		//get all rules for this entity
		AppOID[] idForThisEntity = AppUIRules.getRuleIDsFromAppEntity(entityInfo.getID());
		for (int i = 0; i < idForThisEntity.length; i++) {
			//get each rule info one by one
			AppUIRuleInfo rule = AppUIRules.getRule(idForThisEntity[i]);
			if (rule != null) {
				//check any dynamic forms action for their insertion marker
				IAppActionInfo[] actions = rule.getActions();
				for (int j = 0; j < actions.length; j++) {
					// Actions of type 12 are cast to AppDynamicFormsByRelationsInfo and compared
					// by marker; the first match stops the search and returns true.
					if (actions[j].getType() == 12) {
						if(insertionMarker.equals(((AppDynamicFormsByRelationsInfo) actions[j]).getInsertionMarker())) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	protected AppAbstractRuleActionInfo createNewRuleActionInfo() {
		return new AppDynamicFormsByRelationsInfo();
	}

	protected boolean areRequiredFieldsComplete() {
		boolean result = super.areRequiredFieldsComplete();
		// The path part counts as complete when the list already holds a path or the panel's
		// required fields are filled, and a marker must be selected as well.
		if (pathsList.getList().getItemCount() == 0 && !pathPanel.isAllRequiredFieldsFilled(new AppOID(208L)))
			result = false;
		if (cbInsertionMarker.getSelectedIndex() == -1)
			result = false;
		return result;
	}

	protected void onPathRequiredFieldsChanged() {
		boolean canAdd = false;
		// The add button is enabled only while the panel's required fields are filled, and the
		// completion state is refreshed after that.
		canAdd = pathPanel.isAllRequiredFieldsFilled(new AppOID(208L));
		addButton.setEnabled(canAdd);
		checkCompleted();
	}

	protected void saveChanges() {
		// ask whether a path filled in the panel should be added to the list
		if (pathPanel.isAllRequiredFieldsFilled(new AppOID(208L))) {
			int ret = AppMessageBox.showMessage("", 4911071233L, AppMessageBox.Type.YESNO,
					AppMessageBox.Severity.WARNING, new String[0]);
			switch (ret) {
			// Response 3 moves the panel path into the list, response 4 leaves it out and blocks
			// closing if the list is then empty, and any other code throws.
			case 3:
				addFromPanelToList();
				break;
			case 4:
				if (pathsList.getList().getItemCount() == 0) {
					setAllowClosing(false);
				}
				break;
			default:
				throw new RuntimeException("Unexpected response code from dialog.");
			}
		}
		// store the insertion marker before super method is called
		((AppDynamicFormsByRelationsInfo) ruleActionInfo).setInsertionMarker((String) cbInsertionMarker.getSelectedItem());
		// The marker is set on ruleActionInfo before the base save, and afterwards also on
		// whatever getInfo returns when that is of this type.
		super.saveChanges();
		if ((Object) getInfo() instanceof AppDynamicFormsByRelationsInfo) {
			((AppDynamicFormsByRelationsInfo) (Object) getInfo()).setInsertionMarker((String) cbInsertionMarker.getSelectedItem());
		}
	}

}
