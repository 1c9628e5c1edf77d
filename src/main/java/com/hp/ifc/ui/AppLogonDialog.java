/*
 * Builds three labelled single-line fields prefilled from the account and picks which one gets the
 * focus. On OK it copies the texts back into the account before the base class closes the dialog.
 * createDialogArea must have run before okPressed, since the fields are made there.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.sys.AppVersionInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the logon name and password of a server account. With serverKnown false (the server
 * could not be reached) the server address can be changed too. OK (0) writes the input into the
 * account.
 */
public class AppLogonDialog extends AppDialog {

    private final AppApplAccount account;
    private final boolean serverKnown;
    private Text eServer;
    private Text eAccountName;
    private Text ePassword;

    public AppLogonDialog(Shell shell, AppApplAccount account, boolean serverKnown) {
        super(shell);
        this.account = account;
        this.serverKnown = serverKnown;
        setHelpContextID(23);
        // The title is the product name, followed by " - " and the account's friendly name when
        // one is set.
        String product = AppVersionInfo.getApplicationVersion().getProductName();
        setText(account.getFriendlyName() != null ? product + " - " + account.getFriendlyName() : product);
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        composite.setLayout(layout);

        String product = AppVersionInfo.getApplicationVersion().getProductName();
        eServer = addField(composite, AppWizard.getLabel(3905159185L, product), SWT.NONE, account.getApplServer());
        // The server field is always shown but is editable only when the server is unknown.
        // okPressed writes it back only in that case.
        eServer.setEditable(!serverKnown);
        eAccountName = addField(composite, AppWizard.getLabel(4429053969L), SWT.NONE, account.getApplAccountName());
        ePassword = addField(composite, AppWizard.getLabel(4429053970L), SWT.PASSWORD, account.getApplPassword());

        // When the server can be changed it gets the focus. Otherwise a blank account name gets
        // it, and failing that the password. selectAll lets typing replace the prefilled text.
        Text focus = serverKnown ? (isEmptyText(eAccountName) ? eAccountName : ePassword) : eServer;
        focus.selectAll();
        focus.setFocus();
        return composite;
    }

    /**
     * Adds a label and its text field as one row of the two-column grid. The field fills the row's
     * width, with a preferred width of 220 pixels, and a null value shows as empty.
     */
    private static Text addField(Composite parent, String label, int style, String value) {
        Label l = new Label(parent, SWT.LEFT);
        l.setText(label);
        Text t = new Text(parent, SWT.BORDER | SWT.SINGLE | style);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 220;
        t.setLayoutData(gd);
        t.setText(value != null ? value : "");
        return t;
    }

    private static boolean isEmptyText(Text t) {
        return t.getText().trim().length() == 0;
    }

    protected void okPressed() {
        if (!serverKnown) {
            account.setApplServer(eServer.getText().trim());
        }
        account.setApplAccountName(eAccountName.getText().trim());
        // The password is stored as typed, while the server and account name are trimmed.
        account.setApplPassword(ePassword.getText());
        super.okPressed();
    }

}
