/*
 * Supplies the general-setting IDs that the inherited password policy sheet reads and saves for
 * the system panel, one ID for each policy value its getters name.
 */
package com.hp.ifc.ui.cpl;

import org.eclipse.swt.widgets.Shell;

/**
 * The system panel's password policy: the general settings it reads and saves.
 */
public class AppSDPasswordSettingsPropertySheet extends AppAbstractPasswordSettingsPropertySheet {

    public AppSDPasswordSettingsPropertySheet(Shell shell) {
        super(shell);
    }

    public long getPWMinLength() {
        return 900000501L;
    }

    public long getPWOneUppercase() {
        return 900000502L;
    }

    public long getPWOneNumber() {
        return 900000503L;
    }

    public long getPWRestrictValidity() {
        return 900000504L;
    }

    public long getPWValidityPeriod() {
        return 900000505L;
    }

    public long getPWWarningPeriod() {
        return 900000506L;
    }
}
