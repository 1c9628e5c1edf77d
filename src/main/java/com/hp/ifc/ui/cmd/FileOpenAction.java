package com.hp.ifc.ui.cmd;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppOpenDialog;
import com.hp.ifc.ui.CommandBarToolsEnum;
import com.hp.ifc.ui.IAppEntityInfoProvider;
import com.hp.ifc.ui.ViewUtils;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * The Open Action is used to open items within the Application.
 */
public class FileOpenAction extends AbstractAction {
	/**
	 * Create a new Action.
	 * @param entityProvider the object to provide an AppEntitySetControl
	 * to the execute method.
	 */
	public FileOpenAction(IAppEntityInfoProvider entityProvider) {
		super(CommandBarToolsEnum.cbFileOpen, 1000163L,
			1000165L, "open");
		this.entityProvider = entityProvider;
		setActionDefinitionId("com.hp.sd.eclipse.file.open");
	}
	
	/* (non-Javadoc)
	 * @see com.hp.ifc.ui.AbstractAction#execute()
	 */
	protected void execute() {
		// Master items are opened through the open dialog, others directly
		if (entityProvider.getEntitySetControl() != null) {
		AppOID itemId = entityProvider.getEntitySetControl().getSelectedID();
		AppEntityInfo entityInfo = entityProvider.getEntitySetControl()
					.getEntityInfo(itemId);
			if (entityInfo != null) {
				// entity stays null when nothing is selected, so the dialog starts without a
				// current item.
				if (entityInfo.isMaster()) {
					IAppEntity entity = itemId == null ? null : entityProvider
							.getEntitySetControl().getEntitySet().open(itemId);					
					Shell shell = getShell();
					AppOpenDialog cfd = new AppOpenDialog(shell, entityInfo, entity);
	    			if (cfd.open() == IDialogConstants.OK_ID){
	    				ViewUtils.openItems(shell, cfd.getFormInfo(), cfd.getItemID());				
					}
				} else {
					// Non-master items open directly from the list.
					entityProvider.getEntitySetControl().openItems(2);
				}
			}				
		}
	}
	/**
	 * Object to provide an AppEntitySetControl to the execute method.
	 */
	private IAppEntityInfoProvider entityProvider;
}
