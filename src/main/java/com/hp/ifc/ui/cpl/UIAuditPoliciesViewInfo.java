package com.hp.ifc.ui.cpl;

/**
 * Admin console, Security > Logging > Audit policies: which attributes' changes are written to
 * the history (attribute 900000512 of the attribute items).
 */
public class UIAuditPoliciesViewInfo extends AppAttributeFlagsViewInfo {

    public UIAuditPoliciesViewInfo() {
        // No audit setting is passed, so saves from this page leave AppAudit.setting null.
        super(3983933465L, new long[] { 900000512L }, null, 16, "AuditRule");
    }
}
