/*
 * Builds a set of the items that refer to one item, filled in memory rather than by a query. Each
 * row from findReferences gives an entity type (column 0) and an item ID (column 1). The nearest
 * type that all found types inherit from decides the selected attributes. Each item is opened
 * through its own type's home to fill the string columns. The types map, refilled by refresh and
 * extended by addNew, lets typeOf give each item its own type. The constructor calls refresh at
 * once, so the set is filled on creation.
 */
package com.hp.ifc.wf;

import java.util.LinkedHashMap;
import java.util.Map;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppFieldFactory;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

/** Items of several entity types; the recordset holds each item's ID (column 0) and the other columns of the selection. */
public class AppMultiEntitySet extends AppAbstractEntitySet {

    /**
     * Maps an item ID to its entity type ID; a linked map keeps rows in the server's order, and a
     * repeated ID keeps its first place but its last type.
     */
    private final Map<AppOID, AppOID> types = new LinkedHashMap<AppOID, AppOID>();

    private final AppOID referred;

    /** The items that refer to an item. */
    AppMultiEntitySet(AppEntityHome home, AppOID referred) {
        super(home, new AppAttributeSelection(), null, null, null);
        this.referred = referred;
        refresh();
    }

    /**
     * The referring items: their ID and the search and default-show attributes of their (common)
     * entity type.
     */
    public void refresh() {
        AppSession session = home.getSession();
        AppRecordset found = session.getServer().findReferences(session.getID(), referred);
        types.clear();
        AppEntityInfo common = null;
        boolean first = true;
        for (found.moveFirst(); !found.getEOF(); found.moveNext()) {
            // Both columns arrive as doubles and are cast to long to form OIDs.
            AppEntityInfo type = AppObjectModel.getEntityInfo(new AppOID((long) found.getField(0).getDouble()));
            types.put(new AppOID((long) found.getField(1).getDouble()), type.getID());
            // Climbs from the current common type until the new type inherits from it; for
            // example, with B and C both inheriting from A, rows B then C leave A. If the chain
            // runs out, common stays null for all later rows.
            while (common != null && !isKindOf(type, common))
                common = common.getInheritedFromInfo();
            if (first)
                common = type;
            first = false;
        }
        selection = new AppAttributeSelection();
        if (common != null) {
            selection.putValue(common.getPrimaryKeyID());
            if (common.getSearchAttributeID() != null)
                selection.putValue(common.getSearchAttributeID());
            AppOID show = common.getDefaultShowAttributeID();
            if (show != null && !show.equals(common.getSearchAttributeID()))
                selection.putValue(show);
        }
        int n = selection.getSize();
        // There is at least one field, so the ID column exists even with an empty selection;
        // columns 1 to n-1 match selection positions 1 to n-1.
        AppField[] fields = new AppField[Math.max(n, 1)];
        fields[0] = AppFieldFactory.getInstance().createField(AppField.DOUBLE, "ID", 0);
        for (int i = 1; i < n; i++)
            fields[i] = AppFieldFactory.getInstance().createField(AppField.STRING, "Column" + i, 255);
        AppRecordset rs = new AppRecordset();
        rs.setFields(fields);
        rs.open();
        for (Map.Entry<AppOID, AppOID> e : types.entrySet()) {
            // The set's common selection is used for every type; an item that opens as null leaves
            // its string columns null.
            IAppEntity item = session.getEntityHome(e.getValue()).open(e.getKey(), selection);
            rs.addNew();
            rs.getField(0).setValue(e.getKey());
            for (int i = 1; i < n; i++)
                rs.getField(i).setValue(item == null ? null : item.getValueAsString(selection.getAttributeId(i)));
        }
        setRows(rs, 0);
    }

    private static boolean isKindOf(AppEntityInfo info, AppEntityInfo type) {
        // The chain includes info itself, so a type is a kind of itself; types are compared by ID.
        for (AppEntityInfo i = info; i != null; i = i.getInheritedFromInfo())
            if (i.getID().equals(type.getID()))
                return true;
        return false;
    }

    protected AppOID typeOf(AppOID id) {
        AppOID type = types.get(id);
        return type != null ? type : getEntity();
    }

    /** A new item of the given type; with useDefaultTemplate the role's default template fills it. */
    public IAppEntity addNew(AppOID template, Object parent, AppAttributeSelection selection, AppOID entityID,
            boolean useDefaultTemplate) {
        AppOID t = template;
        // An explicit template wins; only without one does useDefaultTemplate ask the role for the
        // entity type's default.
        if (t == null && useDefaultTemplate)
            t = home.getSession().getRoleInfo().getDefaultTemplate(home.getSession().getEntityHome(entityID).getEntityInfo());
        IAppEntity e = addNew(t, selection, entityID);
        // Records the new item's own type so that typeOf does not fall back to the set's entity.
        types.put(e.getID(), entityID);
        return e;
    }
}
