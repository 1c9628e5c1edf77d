package com.hp.ifc.ui.cpl.exportConfig;

import com.hp.idk.rep.WFExportView;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.rep.AppSettingsGroup;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppQuickFind;
import com.hp.ifc.ui.IAppChooser;
import com.hp.ifc.ui.fld.AppChooserField;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.wf.AppSession;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Chooser field for the export view. A user setting decides between a free quick-find over all
 * items and the tree dialog of ACES items.
 */
public class AppChooseExportView extends AppChooserField {
	private final Listener exportViewChooserClose = new Listener() {
		public void handleEvent(org.eclipse.swt.widgets.Event event) {
			exportViewChooserClose(event);
		}
	};

	public AppChooseExportView(AppSession session, Composite parent, int style) {
		super(session, parent, style);

		setIcon("ConsoleConfiguration");
	}

	/**
	 * Returns null because onChoose is overridden and opens its own dialogs.
	 */
	protected IAppChooser getChooser() {
		//Not to be used when customize onChoose (overrided functions) behaviour
		return null;
	}

	protected void onChoose() {
		AppDebug.println("AppChooseExportView: Received onChoose event.");

		//If user-setting 'enableChooseAllItems' is true then allow to choose all items, else only
		//choose ACES items
		Boolean ENABLE_CHOOSE_ALL_ITEMS = Boolean.FALSE;
		// The ACES group is requested with its creation flag set. If it is missing, the choice
		// falls back to ACES items only.
		AppSettingsGroup acesGroup = AppSettings.USER_SETTINGS.getSubGroup("ACES", true);
		if (acesGroup != null) {
			ENABLE_CHOOSE_ALL_ITEMS = acesGroup.getPropertyAsBoolean("ENABLECHOOSEALLITEMS", false);
		}
		if (ENABLE_CHOOSE_ALL_ITEMS)
			chooseItem();
		else
			chooseOnlyACESItems();
	}

	protected void onFormat() {
		if (getEntity() != null) {
			String exportViewItemName = (String) getEntity().getValue(281478807028192L);
			getEdit().setText(exportViewItemName == null ? "" : exportViewItemName);
		}
	}

	private void chooseOnlyACESItems() {
		AppChooseExportViewItemDialog dlg = new AppChooseExportViewItemDialog(getShell());
		int result = dlg.show();
		if (result == Window.OK) {
			AppOID[] itemId = dlg.getSelectedItem();
			setExportViewValue(itemId);
		}
	}

	private void chooseItem() {
		IAppChooser dlg = null;

		dlg = new AppQuickFind(getShell(), "");

		AppEntityInfo ei = AppObjectModel.getEntityInfo(102L);

		dlg.setEntityInfo(ei);
		dlg.setMultiSelect(false);

		//take over the chosen item when the dialog closes
		dlg.addOnClosing(exportViewChooserClose);

		dlg.show();
	}

	private void exportViewChooserClose(org.eclipse.swt.widgets.Event event) {
		Object sender = (Object) event.data;
		if (!(sender instanceof IAppChooser))
			return;

		IAppChooser dlg = (IAppChooser) sender;

		// Removed first, so each dialog delivers its result only once.
		dlg.removeOnClosing(exportViewChooserClose);

		// This cast runs before the TrayDialog check below, so a sender that is not a TrayDialog
		// fails here.
		AppDebug.println(new StringBuilder("AppChooseExportView: ").append("dlg.getDialogResult() \"").append(((TrayDialog) dlg).getReturnCode()).append("\"(while OK =").append(Window.OK).toString());

		//process chooser dialog results if OK was pressed
		if (dlg instanceof TrayDialog && ((TrayDialog) dlg).getReturnCode() == Window.OK) {

			//there can be only one
			AppOID id = dlg.getSelectedID();

			setExportViewValue(new AppOID[] { id });

		}
	}

	/**
	 * Stores the chosen item; a second id, if present, is stored as sub item.
	 */
	private void setExportViewValue(AppOID[] ids) {

		Object oOldValue = this.getValue();
		//reset the sub item behavior when the chosen item changed
		if (oOldValue == null || (oOldValue instanceof Long && (!oOldValue.equals(ids[0].toLong())))) {
			((WFExportView) getEntity()).setNoSpecificBehaviorOnSubItem();
		}

		Long subItem = null;
		if (ids.length > 1) {
			AppDebug.println("ids[1]=" + ids[1]);
			subItem = new Long(ids[1].longValue());
		}
		//set to null
		getEntity().setValue(281478807028196L, null);
		//store the sub item
		getEntity().setValue(281478829769167L, subItem);

		this.setValue(new Long(ids[0].longValue()));
		this.setChanged(true);

		// Validation runs after the value and the changed flag are set, so it sees the new choice.
		this.validate();

	}

}
