package com.hp.idk.rep;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

/** A relation between two items of any type, typed by a WFGenericRelationType. */
public class WFGenericRelation extends AppEntity {

    static final long AT_TYPE = 633318787317844L;

    static final long AT_FROM = 633318787317845L;

    static final long AT_TO = 633318787317846L;

    public WFGenericRelationType getType() {
        IAppEntity type = getValueAsEntity(AT_TYPE);
        // Null when no type is set or it is of another class; getEntityInfo then falls back to the
        // attribute's own target.
        return type instanceof WFGenericRelationType ? (WFGenericRelationType) type : null;
    }

    /** The choices of the from and to items are items of the types the relation type names. */
    public IAppEntitySet getList(AppOID attribute, AppAttributeSelection selection, AppWhere where) {
        long a = attribute.longValue();
        // Only the from and to attributes get the typed list; all others keep the default.
        if (a != AT_FROM && a != AT_TO)
            return super.getList(attribute, selection, where);
        // Items come from the home of the type the relation type names, so the choices follow the
        // relation type. A missing where becomes an empty one.
        return getSession().getEntityHome(getEntityInfo(a).getID())
                .find(selection, getListWhere(attribute, where == null ? new AppWhere() : where));
    }

    /** The entity type of the related item on the side of the attribute (from or to), as the type says. */
    public AppEntityInfo getEntityInfo(long attribute) {
        WFGenericRelationType type = getType();
        // AT_FROM maps to "FromEntity"; every other attribute maps to "ToEntity".
        AppEntityInfo info = type == null ? null
                : type.getRelatedEntityInfo(attribute == AT_FROM ? "FromEntity" : "ToEntity");
        // Falls back to the attribute's declared target when there is no type or the type names no
        // entity.
        return info != null ? info : AppObjectModel.getAttributeInfo(attribute).getEntityToInfo();
    }
}
