package com.hp.ifc.ui;

/** Told when a view or its view info changes. */
public interface IViewListener {

    void notifyViewEvent(ViewEvent e);
}
