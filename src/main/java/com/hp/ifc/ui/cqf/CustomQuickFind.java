package com.hp.ifc.ui.cqf;

import com.hp.ifc.types.AppOID;

/**
 * A quick find offered in the context menu of a lookup field: its label, the attribute of the
 * form's item whose value restricts the find (0 for an unrestricted find), the attribute path of
 * the found items compared with that value and the comparison operator.
 */
public class CustomQuickFind {

    private final long label;
    private final long selectAttribute;
    private final AppOID[] appOids;
    private final int opCriterium;
    private final boolean isDefault;

    /**
     * A selectAttribute of 0 means an unrestricted find. The appOids array is stored as passed,
     * not copied.
     */
    public CustomQuickFind(long label, long selectAttribute, AppOID[] appOids, int opCriterium, boolean isDefault) {
        this.label = label;
        this.selectAttribute = selectAttribute;
        this.appOids = appOids;
        this.opCriterium = opCriterium;
        this.isDefault = isDefault;
    }

    public long getLabel() {
        return label;
    }

    public long getSelectAttribute() {
        return selectAttribute;
    }

    public AppOID[] getAppOids() {
        // Returns the stored array itself, so changes made through it show in this find.
        return appOids;
    }

    public int getOpCriterium() {
        return opCriterium;
    }

    /** The quick find used when the field's find runs without a choice from the menu. */
    public boolean isDefault() {
        return isDefault;
    }
}
