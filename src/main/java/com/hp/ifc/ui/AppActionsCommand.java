package com.hp.ifc.ui;

import com.hp.ifc.rep.actions.IAppActionInfo;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** A command of the Actions menu: carries out a repository action on its item. */
public abstract class AppActionsCommand extends AppCommand {

    public abstract void execute(IAppActionInfo actionInfo);

    /** The control the action was started from, or else the active shell. */
    protected static Control getControl(IAppActionInfo actionInfo) {
        Object c = actionInfo.getParamParentControl();
        // A disposed control throws on use, so the active shell stands in for it.
        if (c instanceof Control && !((Control) c).isDisposed())
            return (Control) c;
        // Must run on the UI thread, since Display.getCurrent is null elsewhere. The active shell
        // may be null, and getShell then returns null.
        return Display.getCurrent().getActiveShell();
    }

    protected static Shell getShell(IAppActionInfo actionInfo) {
        Control c = getControl(actionInfo);
        return c == null ? null : c.getShell();
    }
}
