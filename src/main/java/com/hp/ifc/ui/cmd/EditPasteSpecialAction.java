package com.hp.ifc.ui.cmd;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.CommandBarToolsEnum;

/**
 * Edit, "paste special" action
 */
public class EditPasteSpecialAction extends AbstractFormAction
{
    /**
     * Not used by execute; held only for callers that set and read it.
     */
    private AppOID targetID = null;
    
    
    public EditPasteSpecialAction(AppDataForm form)
    {
        super(CommandBarToolsEnum.cbEditPasteSpecial, form,
        		281484907381530L, 281484907381530L);
    }    

    /* (non-Javadoc)
     * @see com.hp.ifc.ui.cmd.AbstractAction#execute()
     */
    @Override
    protected void execute() throws Throwable
    {
        // The whole paste is delegated to the form.
        form.doSpecialPaste();
    }

	/**
	 * Get the target entity ID.
	 * 
	 * @return The target entity ID.
	 */
	public AppOID getTargetID()
	{
		return targetID;
	}
	
    /**
     * Set the target entity ID.
     * 
     * @param targetID The target entity ID.
     */
    public void setTargetID(AppOID targetID)
    {
		this.targetID = targetID;
	}    
}
