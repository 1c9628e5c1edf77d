package com.hp.ifc.wf;

import java.util.HashMap;
import java.util.Map;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

/** Items of several entity types; the recordset holds each item's type (column 0) and OID (column 1). */
public class AppMultiEntitySet extends AppAbstractEntitySet {

    private final Map<AppOID, AppOID> types = new HashMap<AppOID, AppOID>();

    private final AppOID referred;

    /** The items that refer to an item. */
    AppMultiEntitySet(AppEntityHome home, AppOID referred) {
        super(home, new AppAttributeSelection(), null, null, null);
        this.referred = referred;
        refresh();
    }

    public void refresh() {
        AppSession session = home.getSession();
        AppRecordset rs = session.getServer().findReferences(session.getID(), referred);
        types.clear();
        for (rs.moveFirst(); !rs.getEOF(); rs.moveNext())
            types.put(new AppOID((long) rs.getField(1).getDouble()), new AppOID((long) rs.getField(0).getDouble()));
        setRows(rs, 1);
    }

    protected AppOID typeOf(AppOID id) {
        AppOID type = types.get(id);
        return type != null ? type : getEntity();
    }

    /** A new item of the given type; with useDefaultTemplate the role's default template fills it. */
    public IAppEntity addNew(AppOID template, Object parent, AppAttributeSelection selection, AppOID entityID,
            boolean useDefaultTemplate) {
        AppOID t = template;
        if (t == null && useDefaultTemplate)
            t = home.getSession().getRoleInfo().getDefaultTemplate(home.getSession().getEntityHome(entityID).getEntityInfo());
        IAppEntity e = addNew(t, selection, entityID);
        types.put(e.getID(), entityID);
        return e;
    }
}
