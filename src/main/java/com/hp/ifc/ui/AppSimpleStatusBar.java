/*
 * A status bar with a single left-aligned CLabel; setText and getText pass straight through to
 * that label.
 */
package com.hp.ifc.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class AppSimpleStatusBar extends Composite {
    private final CLabel sbpText;

    public static final String REVISION = "$Revision: 1 $";

    public AppSimpleStatusBar(Composite parent) {
        super(parent, SWT.NONE);

        // FillLayout stretches the one label across the bar's whole area.
        setLayout(new FillLayout());
        sbpText = new CLabel(this, SWT.LEFT);
    }

    public void setText(String text) {
        sbpText.setText(text);
    }

    public String getText() {
        return sbpText.getText();
    }
}
