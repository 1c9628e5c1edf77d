/*
 * Lists the actions that belong to the current entity so that role access to each can be set, and
 * lets the user create or edit actions. The constructor sets the attribute ID fields inherited
 * from AppAccessField. addRow asks for an action type, opens a data window for a new action, and
 * adds the saved action's ID to the list when that window closes. modifyRow opens the one selected
 * action in the data window that matches its type. fillNotSelectedItems and the five-argument
 * addItem both keep only actions whose entity ID equals iEntityID.
 */
package com.hp.ifc.ui.auth;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.actions.AppActionTypeEnum;
import com.hp.ifc.rep.actions.AppActions;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * This field lists all Actions that can be selected and adds the ability to
 * create new Actions.
 */


class AppActionAccessField extends AppAccessField {

	/** Creates a new instance of AppActionAccessField */
	public AppActionAccessField (AppSession pSession, Composite pParent, int pStyle) {
		super (pSession, pParent, pStyle);

		// These inherited attribute IDs are set after super returns. The first three are the same
		// values that getAttributeSelection puts into its selection.
		lObjectIDAttribute = 21L;
		lItemAttribute = 2857959521L;
		lRoleAttribute = 2857959519L;
		lItemAccessAttribute = 2858090501L;
		lDefaultAttribute = 0L;
	}

	protected void addColumns () {
		// Two left-aligned columns are added, 300 and 100 wide, with captions looked up by ID.
		addColumn (AppUIManager.getCaptionText (20L, false), 300, IColumn.Alignment.LEFT);
		addColumn (AppUIManager.getCaptionText (20740L, false), 100, IColumn.Alignment.LEFT);
	}

	protected void addRow (SelectionEvent pSelection) {
		try {
			// The wait cursor opens before the dialog is shown, and the finally block closes it
			// even when an error is reported.
			AppCursor.openWaitCursor (getShell ());

			// ask the user which (if any) type of action
			NewActionDialog lDialog = new NewActionDialog (getShell ());
			// Only a dialog result of 0 goes on; any other result leaves the list unchanged.
			if (lDialog.show () == 0) {
				int lActionType = lDialog.getActionType ();
				// pick the entity that edits the chosen action type
				long lActionEntity = (lActionType == 1) ? 2720202755L :
														  416361L;
				// Type 1 opens the first entity and every other type opens the second. modifyRow,
				// by contrast, also splits out type 2.
				IAppDataWindow lDataWindow = AppUIManager.createDataWindow (getShell (),
					AppObjectModel.getEntityInfo (new AppOID (lActionEntity)));
				lDataWindow.setOnlyTransferChangesWhenSave (false);
				// The anonymous listener below captures this final copy of the window.
				final IAppDataWindow lDataWindow2 = lDataWindow;
				// The closing listener is added and the window is shown only when openNew returns
				// true.
				if (lDataWindow.openNew (null, new AppOID (416189L),
										 iEntityID, null, null)) {

					// When the window closes, only a saved window's entity ID is passed to the
					// one-argument addItem.
					lDataWindow.addOnClosing (new Listener () {
						public void handleEvent (Event e) {
							if (lDataWindow2.isSaved ()) {
								// we need to find out which ActionID was just added
								AppOID lActionID = lDataWindow2.getEntity ().getID ();
							    if (lActionID != null) {
									addItem (lActionID);
								}
							}
						}
					});
					lDataWindow.show ();
				}
			}
		}
		catch (Throwable pThrowable) {
			AppMessageBox.showError (pThrowable);
		}
		finally {
			AppCursor.closeWaitCursor (getShell ());
		}
	}

	protected void addItem (AppOID pRoleObjectID, AppOID pItemID,
							boolean pAllowed, String pItemObjectID, String pItemGroup) {

		// only add actions that belong to the current entity
		IAppActionInfo lActionInfo = AppActions.getAction (pItemID);
		// Actions that are unknown or belong to another entity are dropped silently. Any other
		// action is forwarded together with its own entity info.
		if ((lActionInfo != null) && lActionInfo.getEntityID ().equals (iEntityID))
			addItem (pRoleObjectID, pItemID, pAllowed, lActionInfo.getEntityInfo (), pItemObjectID, pItemGroup);
	}

	protected void modifyRow (TypedEvent pSelection) {
		try {
			AppCursor.openWaitCursor (getShell ());

			AppListView.ListItem [] lSelectedItems = oField.getSelectedItems ();
			// Zero selected rows or several selected rows do nothing.
			if ((lSelectedItems != null) && (lSelectedItems.length == 1)) {
				AppListView.ListItem lSelectedItem = lSelectedItems [0];
				String lSelectedObjectID = (String) lSelectedItem.getSubItem (3);
				// Sub-item 3 holds the action's object ID as a string, so a null or empty value
				// skips the edit.
				if ((lSelectedObjectID != null) && (lSelectedObjectID.length () > 0)) {

					IAppActionInfo lActionInfo = AppActions.getAction (new AppOID (lSelectedObjectID));
                    int lActionType = lActionInfo.getType ();
					// pick the entity that edits this action type
					long lActionEntity = (lActionType == 1) ? 2720202755L :
												((lActionType == 2) ? 416361L : 2873688069L);

				    // Type 1 maps to the first entity and type 2 to the second, the same one
				    // addRow uses for types other than 1. Any other type maps to the third.
				    IAppDataWindow lDataWindow = AppUIManager.createDataWindow (getShell (),
						AppObjectModel.getEntityInfo (new AppOID (lActionEntity)));
					// The existing action is opened by its ID, not created anew.
					lDataWindow.open (new AppOID (lSelectedObjectID), false);
					lDataWindow.show ();
				}
			}
		}
		catch (Throwable pThrowable) {
			AppMessageBox.showError (pThrowable);
		}
		finally {
			AppCursor.closeWaitCursor (getShell ());
		}
	}

	protected String getName (AppOID pActionID) {
		return AppActions.getAction (pActionID).toString ();
	}

	protected String getType (AppOID pActionID) {
		IAppActionInfo lActionInfo = AppActions.getAction (pActionID);
	    // The numeric action type is turned into display text by AppActionTypeEnum.
	    return AppActionTypeEnum.toString (lActionInfo.getType ());
	}

	protected void fillNotSelectedItems () {
		IAppActionInfo lActions [] = AppActions.getActions ();
		// Each action of the current entity is appended only if it is not already in
		// vNotSelectedItems, so repeated calls add no duplicates.
		for (int i = 0; i < lActions.length; ++i)
			if (lActions [i].getEntityID ().equals (iEntityID) &&	// is it for the object we're dealing with?
				!vNotSelectedItems.contains (lActions [i].getID ()))
				vNotSelectedItems.addElement (lActions [i].getID ());
	}

	/*
	 *  Utility methods
	 */

    public static AppAttributeSelection getAttributeSelection () {
		AppAttributeSelection lSelection = new AppAttributeSelection ();

		// The values are added in the same order as lObjectIDAttribute, lItemAttribute and
		// lRoleAttribute in the constructor.
		lSelection.putValue (21L);
		lSelection.putValue (2857959521L);
		lSelection.putValue (2857959519L);
		return lSelection;
    }
}
