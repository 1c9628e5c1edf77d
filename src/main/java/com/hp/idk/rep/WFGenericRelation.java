package com.hp.idk.rep;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.IAppEntity;

/** A relation between two items of any type, typed by a WFGenericRelationType. */
public class WFGenericRelation extends AppEntity {

    static final long AT_TYPE = 633318787317844L;

    static final long AT_FROM = 633318787317845L;

    public WFGenericRelationType getType() {
        IAppEntity type = getValueAsEntity(AT_TYPE);
        return type instanceof WFGenericRelationType ? (WFGenericRelationType) type : null;
    }

    /** The entity type of the related item on the side of the attribute (from or to), as the type says. */
    public AppEntityInfo getEntityInfo(long attribute) {
        WFGenericRelationType type = getType();
        AppEntityInfo info = type == null ? null
                : type.getRelatedEntityInfo(attribute == AT_FROM ? "FromEntity" : "ToEntity");
        return info != null ? info : AppObjectModel.getAttributeInfo(attribute).getEntityToInfo();
    }
}
