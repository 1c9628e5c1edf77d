package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;

/**
 * Table of the items of one entity type, in the order of its ordering attribute (or else by the
 * shown attribute); items are opened in their data forms and moved up and down in the grid.
 */
public class AppSortedTableViewInfo extends AppTableViewInfo {

    public AppSortedTableViewInfo(AppEntityInfo ei) {
        super(ei.getID(), ei.getID(), AppUIManager.getSession().getRoleInfo());
        AppOID show = ei.getDefaultShowAttributeID();
        AppOID ordering = ei.getOrderingAttributeID();
        AppFieldInfo shown = new AppFieldInfo(new AppOID[] { show });
        // The ordering attribute is added as a hidden column only so rows can be sorted by it.
        // When there is none, or it is the shown attribute, the shown attribute becomes the sort
        // key.
        if (ordering != null && !ordering.equals(show)) {
            AppFieldInfo order = new AppFieldInfo(new AppOID[] { ordering });
            order.setVisible(false);
            setFields(new AppFieldInfo[] { shown, order });
            setSortKeys(new AppOrderInfo[] { new AppOrderInfo(order, 1, 0) });
        } else {
            setFields(new AppFieldInfo[] { shown });
            setSortKeys(new AppOrderInfo[] { new AppOrderInfo(shown, 1, 0) });
        }
    }

    public int getType() {
        return 8;
    }
}
