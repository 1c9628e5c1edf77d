/*
 * Dialog that asks for one line of text below a label. A value given to setString fills the text
 * box when the dialog area is built. On OK the typed text replaces it, so getString returns the
 * user's entry. Otherwise the earlier value remains.
 */
package com.hp.ifc.ui;

import com.hp.ifc.ui.widgets.layout.RowLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AppStringDialog extends AppDialog {

    private Text oText;
    private Label oLabel;
    private String oString;

    public AppStringDialog(Shell shell) {
        super(shell);
    }

    protected Control createDialogArea(Composite parent) {

        Composite composite = (Composite)super.createDialogArea(parent);

        RowLayout layout = new RowLayout();
        layout.marginWidth = 5;
        layout.marginHeight = 5;
        composite.setLayout(layout);

        // Label
        oLabel = new Label(composite, SWT.LEFT);
        oLabel.setText(AppUIManager.getLabelProvider().getLabelText(20L));

        // Text
        oText = new Text(composite, SWT.LEFT | SWT.SINGLE | SWT.BORDER);
        // A null preset is shown as an empty box.
        oText.setText(oString != null ? oString : ""); //$NON-NLS-1$

        return composite;
    }

    public void setString(String text) {
        oString = text;
    }

    public String getString() {
        return oString;
    }

    /**
     * Works only after createDialogArea has created oLabel; that method sets the label's default
     * text.
     */
    public void setLabelText(String text) {
        oLabel.setText(text);
    }

    protected void okPressed() {
        // The typed text is copied before the base OK handling runs, so getString returns the
        // user's entry.
        oString = oText.getText();
        super.okPressed();
    }
}
