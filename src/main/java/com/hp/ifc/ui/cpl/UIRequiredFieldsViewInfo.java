package com.hp.ifc.ui.cpl;

/**
 * Admin console, Security > Data prevention > Required fields: which attributes must be filled
 * (attribute 369245 of the attribute items).
 */
public class UIRequiredFieldsViewInfo extends AppAttributeFlagsViewInfo {

    public UIRequiredFieldsViewInfo() {
        // Only attribute 369245 is listed; the other arguments pass to AppAttributeFlagsViewInfo
        // as given.
        super(555679767L, new long[] { 369245L }, null, 7, "RequiredField");
    }
}
