/*
 * Copies the selection of the focused text box, or of a combo that is not read-only, to the
 * clipboard; no other control is handled.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Edit copy action.
 */
public class EditCopyAction extends AbstractAction
{
    public EditCopyAction()
    {
        super(CommandBarToolsEnum.cbEditCopy, 1000172L, 1000174L, "copy");
        setActionDefinitionId("org.eclipse.ui.edit.copy");
    }

    @Override
    public void execute()
    {
        Control control = Display.getCurrent().getFocusControl();
        // Unlike the combo branch, a text box is copied from even when it is read-only or
        // disabled.
        if(control instanceof Text)
        {
            Text textCtrl = (Text)control;
            textCtrl.copy();
        }
        else
            if(control instanceof Combo)
                if((control.getStyle() & SWT.READ_ONLY) == 0)
                    ((Combo)control).copy();
    }
}
