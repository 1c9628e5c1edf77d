/*
 * A display-only field that draws a captioned separator line instead of an input control; its
 * label text is the separator's own caption.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.widgets.separator.Separator;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * The separator field draws a caption line style separator with the specified label text.
 *
 * @see com.hp.ifc.ui.widgets.separator.Separator
 */

public class AppSeparator extends AppAbstractDataField {
    protected Separator separator;

    public AppSeparator(Composite parent) {
        // Uses the UI manager's session and no style bits.
        this(AppUIManager.getSession(), parent, SWT.NONE);
    }

    public AppSeparator(AppSession session, Composite parent, int style) {
        super(session, parent, style | 0x80000000);
    }

    protected void initialize() {
        // Replaces the base initialize without calling it, only setting displayFormat to 1.
        displayFormat = 1;
    }

    /**
     * Create the UI for this field
     */
    protected Control createField(Composite parent) {
        separator = new Separator(parent, 16388);
        // The colour comes from the current display, so the field must be created on the UI
        // thread.
        separator.setForeground(Display.getCurrent().getSystemColor(31));
        return separator;
    }

    public void setLabelText(String text) {
        // The caption lives on the separator, so getLabelText returns what was set here.
        separator.setText(text);
    }

    public String getLabelText() {
        return separator.getText();
    }

    public void setLabelText(long textLabel) {
        setLabelText(AppUIManager.getLabelText(textLabel));
    }
}
