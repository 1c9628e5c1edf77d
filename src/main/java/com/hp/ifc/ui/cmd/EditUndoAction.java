/*
 * Undoes the last edit in the focused text box by sending it the native undo message, skipping
 * disposed and read-only boxes. The action's menu text also shows the shortcut.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Edit undo action.
 */
public class EditUndoAction extends AbstractAction
{
    public EditUndoAction()
    {
        super(CommandBarToolsEnum.cbEditUndo, 1000178L, 1000180L, "undo");
        setActionDefinitionId("org.eclipse.ui.edit.undo");

        KeySequence keySeq = KeySequence.getInstance(KeyStroke.getInstance(SWT.MOD1, 'Z'));
        // The tab separates the label from the accelerator in menu text; MOD1 plus Z formats as
        // Ctrl+Z on Windows, giving the label, a tab, then Ctrl+Z.
        setText(getText() + "\t" + keySeq.format());
    }

    @Override
    public void execute()
    {
        Control control = Display.getCurrent().getFocusControl();
        if(control instanceof Text)
        {
            Text textCtrl = (Text)control;
            if(!textCtrl.isDisposed())
                if((textCtrl.getStyle() & SWT.READ_ONLY) == 0)
                    // 772 = WM_UNDO
                    OS.SendMessage(textCtrl.handle, 772, 0, 0);
        }
    }
}
