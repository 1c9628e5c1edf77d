package com.hp.ifc.ui;

import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.actions.IAppCommand;

/** A system action's command named Workorder, as a rule's action reference runs it; counts its runs. */
public class Workorder implements IAppCommand {

    /**
     * Read by tests after the action has run; volatile so a run on another thread is seen.
     */
    static volatile int runs;

    public void execute(IAppActionInfo actionInfo) {
        runs++;
    }
}
