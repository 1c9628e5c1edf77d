package com.hp.idk.rep;

import com.hp.ifc.wf.AppEntity;

/** An export view of the export configuration. */
public class WFExportView extends AppEntity {

    static final long AT_SUB_ITEM = 281478829769167L;

    /** Forgets the sub item, and with it what was set for it, when the main item changes. */
    public void setNoSpecificBehaviorOnSubItem() {
        // Null leaves the view with no sub item.
        setValue(AT_SUB_ITEM, null, false);
    }
}
