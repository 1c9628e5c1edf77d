/*
 * Lets the user fill in an account's name, server, logon name and password in a two-column form
 * and, on OK, stores them through the static save method. When built with a sub-group key, the
 * fields start from the stored account, and the default box is checked if that key equals the
 * accounts group's "default" property. With no key, a new account is created. Modify listeners on
 * the name, server and logon fields keep OK enabled only while all three hold non-blank text.
 * okPressed refuses a name that AppUserAccountsDialog.isUniqueAccountName rejects, before anything
 * is saved.
 */
package com.hp.ifc.ui.options;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.rep.AppSettingsGroup;
import com.hp.ifc.sys.AppVersionInfo;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppWizard;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Adds a server account, or changes the one stored under a settings sub-group: its name (unique
 * among the accounts), server, logon name and password, and whether it is the default account.
 */
public class AppApplAccountDialog extends AppDialog {

    /**
     * Key of the account being changed; null means the dialog adds a new account.
     */
    private final String subkeyName;
    private Text eFriendlyName;
    private Text eServer;
    private Text eAccountName;
    private Text ePassword;
    private Button bDefault;

    public AppApplAccountDialog(Shell shell) {
        this(shell, null);
    }

    public AppApplAccountDialog(Shell shell, String subkeyName) {
        super(shell);
        this.subkeyName = subkeyName;
        setText(AppWizard.getLabel(3905159182L, AppVersionInfo.getApplicationVersion().getProductName()));
    }

    /**
     * Stores the account (a new one when subkeyName is null); setAsDefault makes it the default
     * account.
     */
    public static void save(String subkeyName, String friendlyName, String server, String accountName,
            String password, boolean setAsDefault) {
        // Without a key a fresh AppApplAccount is made, so save on it stores a new account; its
        // key is then read back through getSubkeyName for the default setting.
        AppApplAccount account = subkeyName != null ? new AppApplAccount(subkeyName) : new AppApplAccount();
        // Name, server and logon name are stored trimmed; the password is stored exactly as typed,
        // so leading or trailing spaces stay part of it.
        account.setFriendlyName(friendlyName.trim());
        account.setApplServer(server.trim());
        account.setApplAccountName(accountName.trim());
        account.setApplPassword(password);
        account.save();
        // Clearing the box does not clear an existing default: the "default" property is only
        // written when setAsDefault is true.
        if (setAsDefault) {
            AppSettingsGroup accounts = AppSettings.getCUAccounts();
            accounts.setProperty("default", account.getSubkeyName());
            accounts.save();
        }
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        composite.setLayout(layout);

        // With no key there is no account to read, and every field starts empty through addField's
        // null handling.
        AppApplAccount account = subkeyName != null ? new AppApplAccount(subkeyName) : null;
        String product = AppVersionInfo.getApplicationVersion().getProductName();
        eFriendlyName = addField(composite, AppMsg.translate(3940810792L, null, null, product), SWT.NONE,
            account != null ? account.getFriendlyName() : null);
        eServer = addField(composite, AppWizard.getLabel(3905159185L, product), SWT.NONE,
            account != null ? account.getApplServer() : null);
        eAccountName = addField(composite, AppWizard.getLabel(4429053969L), SWT.NONE,
            account != null ? account.getApplAccountName() : null);
        ePassword = addField(composite, AppWizard.getLabel(4429053970L), SWT.PASSWORD,
            account != null ? account.getApplPassword() : null);

        new Label(composite, SWT.NONE);
        bDefault = new Button(composite, SWT.CHECK);
        bDefault.setText(AppWizard.getLabel(4461559844L));
        String dflt = AppSettings.getCUAccounts().getProperty("default");
        // A new account (null key) never starts as default; an existing one does only if its key
        // matches the stored default.
        bDefault.setSelection(subkeyName != null && subkeyName.equals(dflt));

        ModifyListener listener = new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateOK();
            }
        };
        // The password field gets no listener because it plays no part in whether OK is enabled.
        eFriendlyName.addModifyListener(listener);
        eServer.addModifyListener(listener);
        eAccountName.addModifyListener(listener);
        eFriendlyName.setFocus();
        return composite;
    }

    private static Text addField(Composite parent, String label, int style, String value) {
        new Label(parent, SWT.LEFT).setText(label);
        Text t = new Text(parent, SWT.BORDER | SWT.SINGLE | style);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 250;
        t.setLayoutData(gd);
        // Null shows as empty text, since SWT's Text.setText does not accept null.
        t.setText(value != null ? value : "");
        return t;
    }

    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // The OK button exists only once the button bar is built, which happens after
        // createDialogArea, so this call sets its first state; earlier listener calls find no
        // button and do nothing.
        updateOK();
    }

    private void updateOK() {
        Button ok = getButton(IDialogConstants.OK_ID);
        if (ok != null) {
            // Example: a name of three spaces trims to length 0, so OK stays disabled.
            ok.setEnabled(eFriendlyName.getText().trim().length() > 0 && eServer.getText().trim().length() > 0
                && eAccountName.getText().trim().length() > 0);
        }
    }

    protected void okPressed() {
        // The trimmed name is checked together with the account's own key, or an empty string when
        // adding.
        if (!AppUserAccountsDialog.isUniqueAccountName(eFriendlyName.getText().trim(),
                subkeyName != null ? subkeyName : "")) {
            AppMessageBox.showWarning(AppMsg.translate(281478245056514L, null, null, null));
            eFriendlyName.selectAll();
            eFriendlyName.setFocus();
            // Returning before super.okPressed leaves the dialog open with the name selected for
            // correction, and nothing is saved.
            return;
        }
        save(subkeyName, eFriendlyName.getText(), eServer.getText(), eAccountName.getText(), ePassword.getText(),
            bDefault.getSelection());
        // Saving comes first, so the dialog only closes after the account is stored.
        super.okPressed();
    }
}
