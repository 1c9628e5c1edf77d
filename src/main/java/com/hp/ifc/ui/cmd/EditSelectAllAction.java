/*
 * Selects all text in the focused control when it is a text box; other controls are ignored.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Edit field "select all" action.
 */
public class EditSelectAllAction extends AbstractAction
{
    public EditSelectAllAction()
    {
        super(CommandBarToolsEnum.cbEditSelectAll, 1000232L, 1000234L, null);
        setActionDefinitionId("org.eclipse.ui.edit.selectAll");
    }

    @Override
    public void execute()
    {
        // Display.getCurrent() is null off the UI thread, so this must run on that thread.
        Control control = Display.getCurrent().getFocusControl();
        if(control instanceof Text)
        {
            Text textCtrl = (Text)control;
            textCtrl.selectAll();
        }
    }
}
