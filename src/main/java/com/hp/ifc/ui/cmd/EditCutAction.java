/*
 * Cuts the selection of the focused text box to the clipboard when the box is enabled; any other
 * focused control, combos included, is left untouched.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Edit, "cut" action
 */
public class EditCutAction extends AbstractAction
{
    public EditCutAction()
    {
        super(CommandBarToolsEnum.cbEditCut, 1000169L, 1000171L, "cut");
        setActionDefinitionId("org.eclipse.ui.edit.cut");
    }

    @Override
    public void execute()
    {
        Control control = Display.getCurrent().getFocusControl();
		if(control instanceof Text)
		{
		    Text textCtrl = (Text)control;
            if(textCtrl.isEnabled())
            	textCtrl.cut();
		}
    }
}
