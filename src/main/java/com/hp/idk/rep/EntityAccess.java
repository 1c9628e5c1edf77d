package com.hp.idk.rep;

import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntity;

/** A role's access to an entity type, with its attribute access records. */
public class EntityAccess extends AppEntity {

    static final long ID = 21L;

    static final long AT_ATTRIBUTE = 2253L;

    static final long AT_HIDE = 2255L;

    /** The columns of an attribute access record: its ID, the attribute, the hide flag. */
    public static AppAttributeSelection getAttributeSelectionAttributeAccess() {
        // A new selection on each call, so callers may add columns without affecting one another.
        AppAttributeSelection sel = new AppAttributeSelection();
        sel.putValue(ID);
        sel.putValue(AT_ATTRIBUTE);
        sel.putValue(AT_HIDE);
        return sel;
    }
}
