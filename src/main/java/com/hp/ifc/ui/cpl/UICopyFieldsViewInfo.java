package com.hp.ifc.ui.cpl;

import com.hp.ifc.wf.AppAudit;

/**
 * Admin console, Data > Copy fields: which attributes a copied item takes over from its original
 * (attribute 900000511 of the attribute items).
 */
public class UICopyFieldsViewInfo extends AppAttributeFlagsViewInfo {

    public UICopyFieldsViewInfo() {
        // Saves made on this page are audited under AppAudit.CopyFieldSetting.
        super(281480777629712L, new long[] { 900000511L }, AppAudit.CopyFieldSetting, 57, "CopyField");
    }
}
