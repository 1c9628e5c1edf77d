package com.hp.ifc.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/** A page of a property sheet. */
public interface IAppPropertyPage {

    String getText();

    void createPage(Composite parent);

    void init();

    boolean apply();

    /** A page that names the controls whose changes the sheet tracks. */
    interface ITrackable {

        Control[] getTrackableControls();
    }
}
