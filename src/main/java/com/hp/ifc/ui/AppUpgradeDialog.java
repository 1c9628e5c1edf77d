/*
 * Shows a dialog with only a close button, titled with the running application's product name. It
 * holds a wrapping message that names the version the server reported and, below it, the version
 * of this client.
 */
package com.hp.ifc.ui;

import com.hp.ifc.sys.AppVersionInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Tells that the server needs another client version (message 3533635588, %1 the version the
 * server reported) and that this client must be upgraded before it can log on.
 */
public class AppUpgradeDialog extends AppDialog {

    /**
     * Version text that the server reported. It may be null, and createDialogArea then passes an
     * empty parameter.
     */
    private final String serverVersion;

    public AppUpgradeDialog(Shell shell, String serverVersion) {
        super(shell);
        this.serverVersion = serverVersion;
        setOnlyCloseButton();
        setText(AppVersionInfo.getApplicationVersion().getProductName());
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 15;
        layout.marginHeight = 15;
        composite.setLayout(layout);

        Label message = new Label(composite, SWT.LEFT | SWT.WRAP);
        // A null version becomes an empty string, so the message text always receives a value for
        // its parameter.
        message.setText(AppUIManager.getLabelProvider().getMessageText(3533635588L,
            serverVersion != null ? serverVersion : ""));
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        // With a 400-pixel width hint, the wrapping label breaks its text into lines rather than
        // stretching the dialog to one long line.
        gd.widthHint = 400;
        message.setLayoutData(gd);

        Label current = new Label(composite, SWT.LEFT);
        // The client's own version, from toString of the application version object, is shown
        // without wrapping under the message.
        current.setText(AppVersionInfo.getApplicationVersion().toString());
        return composite;
    }
}
