/*
 * Closes the window the user is working in by disposing the active shell of the current display.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.CommandBarToolsEnum;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * File, close action.
 */
public class FileCloseAction extends AbstractAction
{
   
    public FileCloseAction()
    {
        super(CommandBarToolsEnum.cbFileClose,
        		2793603081L,
        		1000627L, "close");
        setActionDefinitionId("com.hp.sd.eclipse.file.close");
    }

    @Override
    protected void execute() throws Throwable
    {
        // getCurrent is null when called off the UI thread, and getActiveShell is null when no
        // window of the display is active; in either case nothing happens.
        if(Display.getCurrent() != null)
        {
            Shell shell = Display.getCurrent().getActiveShell();
            if(shell != null && !shell.isDisposed())
            {
                shell.dispose();
            }
        }
    }
    
}
