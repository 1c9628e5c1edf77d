/*
 * Pastes clipboard text into the focused control when it is an enabled text box or a combo that is
 * not read-only; nothing happens for other controls.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Edit paste action.
 */
public class EditPasteAction extends AbstractAction
{
    public EditPasteAction()
    {
        super(CommandBarToolsEnum.cbEditPaste, 1000175L, 1000177L, "paste");
        setActionDefinitionId("org.eclipse.ui.edit.paste");
    }

    @Override
    public void execute()
    {
        Control control = Display.getCurrent().getFocusControl();
        // Text boxes are checked for being enabled, while combos are checked for lacking the
        // READ_ONLY style bit.
        if(control instanceof Text)
		{
		    Text textCtrl = (Text)control;
            if(textCtrl.isEnabled())        	
            	textCtrl.paste();
		}
        else
            if(control instanceof Combo)
            	if((control.getStyle() & SWT.READ_ONLY) == 0)
                    ((Combo)control).paste();
    }
}
