package com.hp.ifc.rep.actions;

/** The command that carries out an action. */
public interface IAppCommand {

    /**
     * Only the action is passed; the item and window come from its param getters.
     */
    void execute(IAppActionInfo actionInfo);
}
