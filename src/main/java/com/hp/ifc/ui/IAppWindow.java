package com.hp.ifc.ui;

import org.eclipse.swt.widgets.Listener;

/** A window of the client: a form or dialog that is shown and closed. */
public interface IAppWindow {

    int show();

    boolean close();

    boolean getVisible();

    boolean getAllowClosing();

    void addOnClosing(Listener listener);

    void removeOnClosing(Listener listener);
}
