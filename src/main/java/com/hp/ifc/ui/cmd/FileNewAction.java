package com.hp.ifc.ui.cmd;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppChooseFormDialog;
import com.hp.ifc.ui.AppChooseTemplateDialog;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.CommandBarToolsEnum;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.IAppEntityInfoProvider;
import com.hp.ifc.ui.IAppEntitySetControl;
import com.hp.ifc.ui.IEntityInfoView;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * The New Action is used to create new items in the Application.
 */
public class FileNewAction extends AbstractAction {
	/**
	 * Create a new Action.
	 * @param entityProvider the object to provide an AppEntitySetControl
	 * to newEntity method.
	 */
	public FileNewAction(IAppEntityInfoProvider entityProvider) {
		// Unlike the menu-attaching constructors, this one builds no per-entity actions and no
		// choose-form action, so attach must not be called on an instance made here.
		super(CommandBarToolsEnum.cbFileNew, 1000160L,
			1000162L, "new");
		this.entityProvider = entityProvider;
		// Binds the action to the standard workbench "new" command so its key binding triggers it.
		setActionDefinitionId("org.eclipse.ui.newWizard");
	}

	/**
	 * Create the action and attach the menu.
	 * @param parentMenu manager to attach to.
	 */
	public FileNewAction(IMenuManager parentMenu) {
		// A null entity provider means getEntityInfo always returns null, so the menu shows only
		// the master-form actions and the choose-form entry.
		this(null, parentMenu);
	}

	/**
	 * Create the action with an action for the default form of every master
	 * entity that allows inserts, and attach the menu.
	 * @param entityProvider the object to provide an AppEntitySetControl
	 * to newEntity method.
	 * @param parentMenu manager to attach to, may be null.
	 */
	public FileNewAction(IAppEntityInfoProvider entityProvider, IMenuManager parentMenu) {
		super(CommandBarToolsEnum.cbFileNew, 1000160L,
			1000162L, "new");
		this.entityProvider = entityProvider;
		// Only the default form of each master entity gets an action, and only when the role may
		// insert into that entity.
		AppFormInfo[] forms = AppForms.getMasterForms(AppUIManager.getSession().getRoleInfo());
		for (int i = 0; i < forms.length; i++) {
			try {
				AppEntityInfo info = forms[i].getEntityInfo();
				AppOID defaultForm = AppUIManager.getSession().getRoleInfo()
						.getDefaultForm(info).getID();
				// An entity is listed once even if it has several master forms, because only the
				// form matching the role's default passes this check.
				if (forms[i].getID().equals(defaultForm)
						&& AppUIManager.getSession().getEntityHome(info.getID()).insertAllowed()) {
					IAction action = createAction(info, true);
					entityActionMap.put(info, action);
				}
			} catch (Exception e) {
				// A failure on one form is logged and skipped so the remaining forms still get
				// their actions.
				AppDebug.error("Error accessing form", e);
			}
		}
		// Opens a dialog to pick any form, then opens an empty record in it; a null data window
		// means nothing is shown.
		chooseFormAction = new Action() {

			public void run() {
				Shell shell = FileNewAction.this.getShell();
				AppChooseFormDialog cfd = new AppChooseFormDialog(
						shell, FileNewAction.this.getEntityInfo());
				if (cfd.open() == IDialogConstants.OK_ID) {
					AppFormInfo formInfo = cfd.getFormInfo();
					IAppDataWindow dw = AppUIManager.createDataWindow(
							shell, formInfo, null);
					if (dw != null) {
						dw.openNew();
						dw.show();
					}
				}
			}

		};
		chooseFormAction.setText(AppUIManager.getLabelProvider().getLabelText(1000069L) + "...");
		chooseFormAction.setImageDescriptor(AppUIManager.getImageProvider()
				.getImageDescriptor("Form", 16));
		// With a null menu the actions are built but not shown until attach is called.
		if (parentMenu != null) {
			attach(parentMenu);
		}
	}

//
// Variables
//
	/** Map from entity to action */
	private Map<AppEntityInfo, IAction> entityActionMap =
		new LinkedHashMap<AppEntityInfo, IAction>();
	/** Object to provide the AppEntitySetControl and EntityInfo for the action */
	private IAppEntityInfoProvider entityProvider;
	/** Action to show the 'Choose Form' dialog. */
	private IAction chooseFormAction;

//
// Methods
//
	/**
	 * @return Returns the entityInfo belonging to the active dataviewer.
	 */
	public AppEntityInfo getEntityInfo() {
		// For an abstract entity the concrete type comes from the selected row; with no selection
		// it falls back to the provider's own entity info or entity.
		AppEntityInfo currentEntityInfo = null;
		if (getEntityProvider() != null) {
			if (getEntityProvider().getEntitySetControl() != null) {
				currentEntityInfo = getEntityProvider().getEntitySetControl()
						.getEntityInfo();
				if ((currentEntityInfo != null) && (currentEntityInfo.isAbstract())) {
					AppOID selectedID = getEntityProvider()
							.getEntitySetControl().getSelectedID();
					if (selectedID != null) {
						currentEntityInfo = getEntityProvider()
								.getEntitySetControl()
								.getEntityInfo(selectedID);
					} else {
						// Clearing here lets the fallback below run instead of offering an
						// abstract entity.
						currentEntityInfo = null;
					}
				}
			}
			if (currentEntityInfo == null) {
				if (getEntityProvider().getEntityInfo() != null) {
					currentEntityInfo = getEntityProvider().getEntityInfo();
				} else if (getEntityProvider().getEntity() != null) {
					currentEntityInfo = getEntityProvider().getEntity()
							.getEntityInfo();
				}
			}		
		}

		return currentEntityInfo;
	}

	public IAppEntityInfoProvider getEntityProvider() {
		return entityProvider;
	}

	/**
	 * Get the AppEntitySetControl for the action.
	 * @param entityInfo to check the last good AppEntitySetControl against.
	 * @return the last good AppEntitySetControl.
	 */
	private IAppEntitySetControl getEntitySetControl(
			AppEntityInfo entityInfo) {
		if ((entityProvider != null)
				&& (entityProvider.getEntitySetControl() != null)) {
			// The control is used only when it shows exactly this entity, so a new item is never
			// added to a list of a different entity. entityInfo must not be null.
			if (entityInfo.equals(entityProvider.getEntitySetControl()
					.getEntityInfo())) {
				return entityProvider.getEntitySetControl();
			}
		}
		return null;
	}

	/** return the AppEntitySetControl of the entity provider, if any */		
	public IAppEntitySetControl getEntitySetControl() {
		if (entityProvider == null) {
			return null;
		}
		return entityProvider.getEntitySetControl();
	}

	/**
	 * Set the EntitySetProvider to be used by the action.
	 * @param entityProvider the AppEntitySetProvider to be used.
	 */
	public void setEntityProvider(IAppEntityInfoProvider entityProvider) {
		this.entityProvider = entityProvider;
	}

	/**
	 * Add the Action to a specific MenuManager.
	 * @param parentMenu the MenuManager to attach the Action to.
	 * @return the sub menu that was added to the parent menu.
	 */
	public IMenuManager attach(IMenuManager parentMenu) {
		// setRemoveAllWhenShown rebuilds the submenu on every opening, so its entries follow the
		// current selection; the placeholder item keeps the empty submenu showable.
		final IMenuManager newMenuGroup = new MenuManager(getText());
		newMenuGroup.add(EmptyAction.getInstance());
		newMenuGroup.setRemoveAllWhenShown(true);
		newMenuGroup.addMenuListener(new IMenuListener() {
		    public void menuAboutToShow(IMenuManager manager) {
		    	AppEntityInfo currentEntityInfo = getEntityInfo();
		    	IAction defaultAction = null;
		    	if (currentEntityInfo != null) {
		    		// The current entity goes first, with template choice only when it is a
		    		// master; createAction may return null for entity 102.
		    		defaultAction = createAction(currentEntityInfo, currentEntityInfo.isMaster());
		    	}
		    	if (defaultAction != null) {
		    		newMenuGroup.add(defaultAction);
		    		newMenuGroup.add(new Separator());
		    	}
		    	Iterator<Map.Entry<AppEntityInfo, IAction>> actions = entityActionMap.entrySet().iterator();
		    	Map.Entry<AppEntityInfo, IAction> entityAction;
		    	while (actions.hasNext()) {
		    		entityAction = actions.next();
		    		// Skip the action already on the menu
		    		if (!entityAction.getKey().equals(currentEntityInfo)) {
		    			newMenuGroup.add(entityAction.getValue());
		    		}
		    	}
		    	newMenuGroup.add(new Separator());
		    	newMenuGroup.add(chooseFormAction);
		    }
		});
		parentMenu.add(newMenuGroup);
		return newMenuGroup;
	}

	/**
	 * @return the action creating an item of the current entity, or null.
	 */
	public IAction getDefaultAction() {
		AppEntityInfo currentEntityInfo = getEntityInfo();
		IAction defaultAction = null;
		if (currentEntityInfo != null) {
			// Template choice is off here, so the toolbar or command path always creates the item
			// straight away.
			defaultAction = createAction(currentEntityInfo, false);
		}
		return defaultAction;
	}
	
	public IAction getAction(AppEntityInfo ei) {
		return entityActionMap.get(ei);
	}

	/** Perform actual work for creating a new entity.
	 * @param ei the entity to create an item of
	 * @param chooseTemplate whether a template may be chosen first
	 */
	protected void newEntity(AppEntityInfo ei, boolean chooseTemplate) {
			IAppEntitySetControl esc = getEntitySetControl(ei);
			// The template dialog is shown only if templates exist for this role and the role may
			// view attribute 25 of the entity.
			boolean openTemplateDialog = (chooseTemplate &&
					ei.getTemplateAttributeID() != null &&
					AppTemplates.getTemplates(ei.getID(),
							AppUIManager.getSession().getRoleInfo()).length != 0
							&& AppUIManager .getSession().getRoleInfo()
									.viewAllowed(ei,
											AppObjectModel.getAttributeInfo(25L)));
			if (openTemplateDialog) {
				Shell shell = getShell();
				AppChooseTemplateDialog dlg = new AppChooseTemplateDialog(
						shell, ei, true);
				if (dlg.open() == IDialogConstants.OK_ID) {
					IAppDataWindow dw = AppUIManager.createDataWindow(
							shell, dlg.getEntityInfo());
					if (dw == null) {
						return;
					}
					// With no template attribute on the chosen entity, or no template picked, an
					// empty item is opened.
					if (dlg.getEntityInfo().getTemplateAttributeID() == null
							|| dlg.getSelectedID() == null) {
						dw.openNew(esc);
					} else {
						dw.openNew(esc, dlg.getSelectedID());
					}
					dw.show();
				}
			} else {
				// When a matching list is on screen the new item is added inline; otherwise a data
				// window is opened.
				if (esc != null) {
					esc.newItem();
				} else {
					IAppDataWindow dw = AppUIManager.createDataWindow(getShell(), ei);
					if (dw != null) {
						dw.openNew(esc);
						dw.show();
					}
				}
			}
	}
	
	/* (non-Javadoc)
	 * @see com.hp.ifc.ui.AbstractAction#execute()
	 */
	protected void execute() {
		IAction defaultAction = getDefaultAction();
		if (defaultAction != null) {
			defaultAction.run();
		}
	}
	
	private Action createAction(final AppEntityInfo entityInfo,
			final boolean chooseTemplate) {
		final IAppEntitySetControl esc = getEntitySetControl(entityInfo);
		final IEntityInfoView eiView = esc instanceof IEntityInfoView ? (IEntityInfoView)esc : null;
		// Entity 102 gets an action only from a matching IEntityInfoView or in designer builds;
		// otherwise null is returned and callers must handle it.
		if (entityInfo.getID().longValue() == 102L && eiView == null 
				&& !AppCompilerDirectives.KERNELDESIGNER && !AppCompilerDirectives.APPDESIGNER) {
			return null;
		}
		Action action = new Action() {

			public void run() {
				newEntity(entityInfo, chooseTemplate);
			}

		};

		if (eiView == null) {
			action.setText(entityInfo.getText());
			action.setImageDescriptor(AppUIManager.getImageProvider()
					.getImageDescriptor(entityInfo, 16));
			// Abstract entities are never enabled, since a concrete type must be chosen first.
			action.setEnabled(!entityInfo.isAbstract() && 
					AppUIManager.getSession().getEntityHome(entityInfo.getID()).insertAllowed());
		} else {
			action.setText(eiView.getText());
			action.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor(eiView.getImage(), 16));
			action.setEnabled(!entityInfo.isAbstract() && 
					AppUIManager.getSession().getEntityHome(entityInfo.getID()).insertAllowed() && eiView.insertAllowed());
		}
		return action;
	}

}
