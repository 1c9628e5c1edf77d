/*
 * Builds a close-only About dialog listing, top to bottom, the product name in the banner font,
 * the system banner, and one wrapped line for each installed cartridge's version.
 */
package com.hp.ifc.ui;

import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.sys.AppVersionInfo;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Help > About: the application's name and version and those of the installed cartridges.
 */
public class AppHelpAbout extends AppDialog {

    public AppHelpAbout(Shell shell) {
        super(shell);
        setOnlyCloseButton();
        setText(AppUIManager.getLabelText(1000217L));
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        // One column, the GridLayout default, with 15-pixel margins and 8 pixels between the
        // stacked lines.
        GridLayout layout = new GridLayout();
        layout.marginWidth = 15;
        layout.marginHeight = 15;
        layout.verticalSpacing = 8;
        composite.setLayout(layout);

        AppVersionInfo version = AppVersionInfo.getApplicationVersion();
        Label product = new Label(composite, SWT.LEFT);
        product.setText(version.getProductName());
        product.setFont(JFaceResources.getBannerFont());
        addLine(composite, AppSystem.getBanner());

        IAppCartridge[] cartridges = AppCartridgeManager.getAllCartridges();
        // A null cartridge array shows no cartridge lines, and a cartridge without version info is
        // skipped.
        for (int i = 0; cartridges != null && i < cartridges.length; i++) {
            AppVersionInfo info = cartridges[i].getVersionInfo();
            if (info != null) {
                addLine(composite, info.toString());
            }
        }
        return composite;
    }

    private static void addLine(Composite parent, String text) {
        // Wrapping plus horizontal fill lets long version text break at the dialog width instead
        // of widening the dialog.
        Label label = new Label(parent, SWT.LEFT | SWT.WRAP);
        label.setText(text);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }
}
