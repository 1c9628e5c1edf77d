package com.hp.ifc.rep.exportConfig;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.views.AppFilterInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppList;

import java.io.Serializable;

/**
 * What an export view exports of its entity type: the items its filter finds (the fixed
 * attribute is the one the filter pane must not let change) and, of the associated entity
 * types (those of its sets of items), the ones selected.
 */
public class AppExportViewInfoFilterSelectionData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final AppFilterInfo filterInfo;
    private final AppOID fixedAttributeItem;
    private final AppList selectedAssociatedItems;

    public AppExportViewInfoFilterSelectionData(AppFilterInfo filterInfo, AppOID fixedAttributeItem,
            AppList selectedAssociatedItems) {
        this.filterInfo = filterInfo;
        this.fixedAttributeItem = fixedAttributeItem;
        this.selectedAssociatedItems = selectedAssociatedItems;
    }

    public AppFilterInfo getFilterInfo() {
        return filterInfo;
    }

    public AppOID getFixedAttributeItem() {
        return fixedAttributeItem;
    }

    /** The entity types of the filtered type's sets of items. */
    public AppList getAssociatedItems() {
        // A new list each call: each type appears once, in attribute order, even when several sets
        // share it. A null entity type gives an empty list.
        AppList l = new AppList();
        AppEntityInfo ei = filterInfo.getEntityInfo();
        AppAttributeInfo[] attribs = ei == null ? null : ei.getAttributes();
        for (int i = 0; attribs != null && i < attribs.length; i++) {
            // Same system type test as the export uses for sets.
            AppEntityInfo to = attribs[i].getSystemType() == 372965378L ? attribs[i].getEntityToInfo() : null;
            if (to != null && !l.containsItem(to.getID()))
                l.addItem(to.getID());
        }
        return l;
    }

    /**
     * May be null or empty; the export then takes the filtered items alone.
     */
    public AppList getSelectedAssociatedItems() {
        return selectedAssociatedItems;
    }
}
