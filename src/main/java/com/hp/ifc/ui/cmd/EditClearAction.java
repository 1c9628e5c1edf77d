/*
 * Clears the focused input. If it sits inside an application data field, that field's value is set
 * to null and validated; otherwise an enabled, editable text box is emptied, and any other focused
 * control is left alone.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;
import com.hp.ifc.ui.IAppDataField;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edit field "clear" action
 */
public class EditClearAction extends AbstractAction
{
    public EditClearAction()
    {
        super(CommandBarToolsEnum.cbEditClear, 1000229L, 1000231L, "clear");
    }

    @Override
    public void execute()
    {
        Control control = Display.getCurrent().getFocusControl();
        if (control != null)
        {
            IAppDataField field = findParent(control);
            if (field != null)
            {
                field.setValue(null);
                // Marked changed and checked, the clear is handed on as the user's change.
                field.setChanged(true);
                field.validate();
            }
            else if (control instanceof Text)
            {
                Text textCtrl = (Text)control;
                if (textCtrl.isEnabled() && textCtrl.getEditable())
                    textCtrl.setText("");
            }
        }
    }

    /**
     * The walk starts at the control's parent, so the focused control itself is never tested. It
     * returns null on reaching a Shell or running out of parents, which keeps the search inside
     * the current window.
     */
    private IAppDataField findParent(Control control)
    {
        Control parent = control.getParent();
        while (!(parent instanceof IAppDataField))
        {
            if (parent instanceof Shell || parent == null)
                return null;
            parent = parent.getParent();
        }

        return (IAppDataField)parent;
    }
}
