/*
 * Loads the rows of a set of one entity type with the server's find call, using the set's
 * selection and where clause. It then hands the rows to the base class together with the column
 * that holds each row's primary key. Every item is reported as the set's own entity type.
 */
package com.hp.ifc.wf;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

/** The items of one entity type that match a where clause. */
public class AppEntitySet extends AppAbstractEntitySet {

    AppEntitySet(AppEntityHome home, AppAttributeSelection selection, AppWhere where, AppEntity parent,
            AppOID parentAttribute) {
        super(home, selection, where, parent, parentAttribute);
    }

    public void refresh() {
        AppSession session = home.getSession();
        AppRecordset rs = session.getServer().find(session.getID(), getEntity(), selection, where, null, null);
        int key = indexOfKey();
        // If no one-step path to the primary key is selected, the last column counts as the key;
        // for example, three paths without the key give column 2.
        setRows(rs, key >= 0 ? key : rs.getFields().length - 1);
    }

    /** A set of a new parent: no rows yet, in the layout a query would give. */
    void empty() {
        AppSession session = home.getSession();
        AppWhere none = new AppWhere();
        // The one criterion compares the primary key with OID 0, so the query yields the
        // selection's columns in the same layout refresh gets.
        none.putValue(1, new AppCriterium(
                home.getEntityInfo().getPrimaryKeyID().longValue(), new AppOID(0L)));
        AppRecordset rs = session.getServer().find(session.getID(), getEntity(), selection, none, null, null);
        int key = indexOfKey();
        setRows(rs, key >= 0 ? key : rs.getFields().length - 1);
    }

    private int indexOfKey() {
        AppOID[][] paths = selection.getAttribsSet();
        AppOID pk = home.getEntityInfo().getPrimaryKeyID();
        // Only a path of length 1 counts, so a key reached through a reference does not match; the
        // result is -1 when none matches.
        for (int i = 0; i < paths.length; i++)
            if (paths[i].length == 1 && paths[i][0].equals(pk))
                return i;
        return -1;
    }

    protected AppOID typeOf(AppOID id) {
        return getEntity();
    }
}
