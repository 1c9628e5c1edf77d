package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;

/**
 * This class represent an AppTableView filtered on one attribute with one
 * attribute value.
 */
public class AppFilteredTableViewInfo extends AppTableViewInfo {

    public static final String REVISION = "$Revision: 10 $";

    public AppFilteredTableViewInfo() {
    }

    /**
     * Constructs an AppFilteredTableViewInfo for the specified Entity and filter
     * The ViewID is generated based on the entityID, attributeID and value
     * 
     * @param entityID
     * @param attributeID
     * @param value
     */
    public AppFilteredTableViewInfo(long entityID, long attributeID, AppOID value) {
        // The view ID is the plain sum of the three IDs, so different combinations can produce the
        // same ID.
        this(entityID + attributeID + value.longValue(), entityID, attributeID, value);
    }

    /**
     * Constructs an AppFilteredTableViewInfo for the specified Entity, View and filter. 
     * 
     * @param viewID the specified View
     * @param entityID
     * @param attributeID
     * @param value
     */
    public AppFilteredTableViewInfo(long viewID, long entityID, long attributeID, AppOID value) {
        // The session must already exist, because its role info is read here.
        super(new AppOID(entityID), new AppOID(viewID), AppUIManager.getSession().getRoleInfo());
        
        //add default show attribute to the view
        AppFieldInfo field1 = new AppFieldInfo(new AppOID[] { getEntityInfo().getDefaultShowAttributeID() });
        AppFieldInfo[] fields = new AppFieldInfo[] { field1 };
        setFields(fields);
        
        // The view sorts by the entity's default show attribute, which is also its only field.
        setSortKeys(new AppOrderInfo[] { new AppOrderInfo(field1, 1, 0) });
        setShowGroupByBox(false);

        // the filter
        setFilter(new AppOID(attributeID), value);
    }

    public int getType() {
        return 8;
    }

    public static class TypeInfo extends AppTableViewInfo.TypeInfo {

    	public TypeInfo(){
    	}    	
    }
}
