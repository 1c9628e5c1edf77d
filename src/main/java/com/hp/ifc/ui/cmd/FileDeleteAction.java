/*
 * Configures the delete command and its definition ID; running it is left to the base action.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

/**
 * File delete action.
 */
public class FileDeleteAction extends AbstractAction
{	
    public FileDeleteAction()
    {
        super(CommandBarToolsEnum.cbFileDelete, 1000235L, 1000237L, "delete");
        setActionDefinitionId("com.hp.sd.eclipse.edit.delete");
    }    
}
