package com.hp.ifc.ui.fld;

import javax.swing.event.ChangeEvent;

/** Told when a field's value changes. */
public interface ChangeListener {

    /**
     * Takes the Swing ChangeEvent type, not an SWT event.
     */
    void valueChanged(ChangeEvent e);
}
