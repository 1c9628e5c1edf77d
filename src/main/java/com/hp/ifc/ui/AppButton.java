/*
 * Makes SWT buttons whose caption is looked up in the dictionary by a label ID. The two shorter
 * overloads both go through the one that takes an explicit style, using a push button.
 */
package com.hp.ifc.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/** Buttons captioned from the dictionary. */
public final class AppButton {

    /**
     * Never instantiated: all members are static.
     */
    private AppButton() {
    }

    public static Button createButton(Composite parent, long labelID, int style) {
        Button button = new Button(parent, style);
        button.setText(AppUIManager.getCaptionText(labelID, false));
        return button;
    }

    public static Button createButton(Composite parent, long labelID) {
        return createButton(parent, labelID, SWT.PUSH);
    }

    /** With ellipsis, the caption ends in "..." (the button opens a dialog). */
    public static Button createButton(Composite parent, long labelID, boolean ellipsis) {
        // The ellipsis is appended to the caption the dictionary lookup has already set.
        Button button = createButton(parent, labelID, SWT.PUSH);
        if (ellipsis)
            button.setText(button.getText() + "...");
        return button;
    }
}
