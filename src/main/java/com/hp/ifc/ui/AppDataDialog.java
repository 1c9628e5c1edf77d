package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import org.eclipse.swt.widgets.Shell;

/**
 * 
 * AppDataDialog wird verwendet um Dialoge zu implementieren
 * 
 */
public class AppDataDialog extends AppDataForm implements IAppDataWindow {

	public AppDataDialog(Shell parent, AppFormInfo formInfo) {
		// The form name comes from formInfo.toString(). No attribute selection is passed, and the
		// dialog is never lazily created.
		this(parent, formInfo.getEntityInfo(), null, formInfo.toString(),
				formInfo, false);
	}
	
	protected AppDataDialog(Shell parent, AppEntityInfo entityInfo, 
			AppAttributeSelection attributes, String formName) {
		this(parent, entityInfo, attributes, formName, null, false);
	}
	
	protected AppDataDialog(Shell parent, AppEntityInfo entityInfo, 
			AppAttributeSelection attributes, String formName, 
			boolean isLazyCreated) {
		this(parent, entityInfo, attributes, formName, null, isLazyCreated);
	}
	
	private AppDataDialog(Shell parent, AppEntityInfo entityInfo, 
			AppAttributeSelection attributes, String formName, 
			AppFormInfo formInfo, boolean isLazyCreated) {
		// The base form receives true and 1 for every dialog. Help is enabled after super returns,
		// whichever constructor was used.
		super(parent, entityInfo, attributes, formName, formInfo, true,
				1, isLazyCreated);
		setHelpAvailable(true);
	}

	protected boolean isShowInTaskbar() {
		// Dialogs stay out of the taskbar.
		return false;
	}

	protected int getDefaultStyle() {
		// APPLICATION_MODAL | BORDER | CLOSE | TITLE | RESIZE
		return 0x10870 | getDefaultOrientation();
	}

	/**
	 * In diesem Layout existiert eine Standardschaltflaechenleiste unten im
	 * Dialog.
	 * 
	 * @return true
	 */
	protected boolean isShowButtonBar() {
		return true;
	}

	/**
	 * <p>
	 * Diese Methode laesst den Dialog sich oeffnen.
	 * 
	 * @return Der Knopf, der den Dialog abgeschlossen hat.
	 */
	public int open() {
		return super.open();
	}

	/**
	 * Durch druecken des Abbrechen Knopfes werden die DataBinder Aenderungen
	 * ruckgaengig gemacht und der Dialog beendet.
	 */
	protected void cancelPressed() {
		// Binder edits are reverted before the base class closes, so no pending changes survive
		// the cancel.
		cancelEditDataEntity();
		super.cancelPressed();
	}

	/**
	 * Durch druecken des OK Knopfes werden die Daten gespeichert und der Dialog
	 * geschlossen.
	 */
	protected void okPressed() {
		boolean result = doSave();

		// A failed save blocks closing and skips super.okPressed, so the dialog stays open with
		// the user's input intact.
		setAllowClosing(result);
		if (result) {
			super.okPressed();
		}
	}

	/**
	 * Meldet den Dialog ab und schliesst ihn.
	 * 
	 * @return true, wenn die Maske erfolgreich geschlossen wurde.
	 */
	public boolean close() {
		// Unregistering happens before super.close(), so it takes effect even when close() returns
		// false.
		AppDataFormManager.unregisterDirect(this);
		return super.close();
	}

	protected boolean canHandleShellCloseEvent() {
		// A shell close is accepted only when pending changes could be applied.
		return updatePendingChanges();
	}

}
