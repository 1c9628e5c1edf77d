/*
 * Shows the associations of the entity that a provider supplies. When the set is missing or has no
 * records, an information box is shown; otherwise a references dialog opens on the set in the
 * action's shell.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppReferencesDialog;
import com.hp.ifc.ui.CommandBarToolsEnum;
import com.hp.ifc.ui.IAppEntityProvider;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

/**
 * A references (to an entity) action.
 */
public class ActionsReferencesAction extends AbstractAction
{
    // Attributes
    private IAppEntityProvider entityProvider;

    /**
     * Constructor with an entity provider.
     */
    public ActionsReferencesAction(IAppEntityProvider entityProvider)
    {
        super(CommandBarToolsEnum.cbActionsReferences, 1000709L, 1000711L, "references");
        this.entityProvider = entityProvider;

		// The enabled state is computed once, here, from the provider's entity at that moment.
		// execute uses the provider and its entity without a null check.
		setEnabled(entityProvider != null && entityProvider.getEntity() != null);
    }

	/**
	 * @return the entityProvider
	 */
	public IAppEntityProvider getEntityProvider()
    {
		return entityProvider;
	}
	
    /* (non-Javadoc)
     * @see com.hp.ifc.ui.cmd.AbstractAction#execute()
     */
    @Override
    protected void execute()
    {
		IAppEntity entity = entityProvider.getEntity();
		IAppEntitySet associations = entity.getAssociations();
		// A null association set and an empty recordset are handled the same way.
		if (associations == null || associations.getRecordset().getRecordCount() == 0)
        {
			// No associations
			AppMessageBox.showInformation(1000711L, 240840L, new String[0]);
		}
        else
        {
			AppReferencesDialog dlg = new AppReferencesDialog(getShell(), associations);
			dlg.open();
		}
    }

}
