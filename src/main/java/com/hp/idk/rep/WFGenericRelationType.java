package com.hp.idk.rep;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.AppEntity;

/** A kind of generic relation: which entity types it relates. */
public class WFGenericRelationType extends AppEntity {

    /** The entity type the attribute named "FromEntity" or "ToEntity" holds, or null. */
    AppEntityInfo getRelatedEntityInfo(String attributeName) {
        AppAttributeInfo[] attributes = getEntityInfo().getAttributes();
        for (int i = 0; i < attributes.length; i++) {
            // An attribute with the name but no OID or number value is skipped, and the search
            // goes on.
            if (attributeName.equals(attributes[i].getName())) {
                // The value may be an OID or a plain number; either is looked up as an entity ID.
                Object value = getValue(attributes[i].getID());
                if (value instanceof AppOID)
                    return AppObjectModel.getEntityInfo((AppOID) value);
                if (value instanceof Number)
                    return AppObjectModel.getEntityInfo(((Number) value).longValue());
            }
        }
        return null;
    }
}
