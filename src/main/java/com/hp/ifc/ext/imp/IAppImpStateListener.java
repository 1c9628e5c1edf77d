package com.hp.ifc.ext.imp;

public interface IAppImpStateListener {

    /**
     * Called from AppImpState.fire, only after processEventQue returned true.
     */
    void impStateEvent(AppImpStateEvent e);

    /** Whether the listener keeps up with the events (true: go on). */
    boolean processEventQue();
}
