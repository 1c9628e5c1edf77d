package com.hp.ifc.ui.cmd;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.actions.AppActions;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppEntityProvider;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is capable of filling items into an existing menu manager
 * with the actions menu dynamically (the currently available menu depends
 * on the selected atamic entity information)
 *
 */
public class ActionMenuBuilder {

	/**
	 * build the actions menu
	 */
	public static void buildActionsMenu(IMenuManager manager, IAppEntityProvider provider) {
		// The references entry is always added, even when the provider or its entity is null.
		manager.add(new ActionsReferencesAction(provider));
		if ((provider != null) && (provider.getEntity() != null)) {
			IAppEntity entity = provider.getEntity();
			appendActionsMenu( manager, entity, provider.getParamParentControl() );			
		}
	} // end buildActionsMenu

	/**
	 * append additional submenu entries 
	 */
	public static void appendActionsMenu(IMenuManager manager, IAppEntity entity, Object paramParentControl) {
		AppEntityInfo entityInfo = entity.getEntityInfo();

		IAppActionInfo[] actions = AppActions.getEntityActions(
			AppUIManager.getSession().getRoleInfo(),
			paramParentControl,
			entity,
			entityInfo.getID());

		// With no actions, not even the separator is added.
		if ( actions == null || actions.length <= 0 ){
			return;
		}

		manager.add(new Separator());
		int type = -1;
		
		// Build sub-menu
		for (int ii = 0; ii < actions.length; ii++) {
			final IAppActionInfo action = actions[ii];
			Action act = new Action() {
				public void run() {
					// The active shell is read when the item is run, not when the menu is built.
					Shell shell = Display.getCurrent().getActiveShell();		
					try {
						AppCursor.openWaitCursor(shell);
						action.getCommand().execute(action);
					} catch (Throwable t) {
						AppMessageBox.showError(t);
					} finally {
						AppCursor.closeWaitCursor(shell);
					}
				}
			};
			act.setText(action.toString());

			// add separator between different action-types
			if (type != action.getType()) {
				manager.add(new Separator());
			}

			// Type 5 takes its icon from the image provider and gets none when it is missing;
			// other types use the "commands/" descriptor path.
			if (action.getType() == 5) {	
				// action type 5 uses its own icon
				Image icon = AppUIManager.getImageProvider().getIcon(action.getIconName());
				if (icon != null) {
					act.setImageDescriptor(ImageDescriptor.createFromImage(icon));
				}
			} else { 
				// other action types use a command image
				act.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor("commands/" + action.getIconName()));
			}

			// add action to menu
			manager.add(act);

			type = action.getType();
		}
	} // end appendActionsMenu
}
